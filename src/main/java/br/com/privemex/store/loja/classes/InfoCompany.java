/*
 * Store listing: identity and page name, image names and server details, descriptions, feature
 * flags, delivery times and minimum, address parts, web links and phones. Besides bitmap, only id,
 * title, logoname, server, serverurl and phonelist have setters; every other field is fixed once
 * filled. bitmap is transient, so Gson skips it and it stays null until setBitmap is called.
 */
package br.com.privemex.store.loja.classes;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class InfoCompany {

	private long id;

	private String title;

	private String pagename;

	/**
	 * logoname and thumbnail start as empty strings, while pagename, server and serverurl start
	 * null.
	 */
	private String logoname = "";

	private String thumbnail = "";

	private String server;

	private String serverurl;

	private String shortdescription = "";

	private String description = "";

	/**
	 * The seven boolean flags default to false, so a listing filled without them reads false for
	 * each one.
	 */
	private boolean paid;

	private boolean menu;

	private boolean delivery;

	private boolean schedule;

	private boolean onlineorder;

	private boolean showschedule;

	private boolean showaddress;

	// delivery time in minutes
	private int mintime;

	/**
	 * Nothing here checks that maxtime is at least mintime, and both are 0 when not sent.
	 */
	private int maxtime;

	/**
	 * minimum is a double that defaults to 0; nothing in this class compares a total with it.
	 */
	private double minimum;

	/**
	 * The address parts have no defaults and are null when not sent, while the web fields below
	 * start as empty strings.
	 */
	private String address;

	private String numbering;

	private String neighborhood;

	private String city;

	private String state;

	private String website = "";

	private String facebook = "";

	private String instagram = "";

	private String aplicativo = "";

	/**
	 * phonelist starts empty. setPhonelist stores the given list itself, so the caller and this
	 * listing share it, and a null argument replaces it with null.
	 */
	private List<Phone> phonelist = new ArrayList<>();

	private transient Bitmap bitmap;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPagename() {
		return pagename;
	}

	public String getLogoname() {
		return logoname;
	}

	public void setLogoname(String logoname) {
		this.logoname = logoname;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public String getServer() {
		return server;
	}

	public void setServer(String server) {
		this.server = server;
	}

	public String getServerurl() {
		return serverurl;
	}

	public void setServerurl(String serverurl) {
		this.serverurl = serverurl;
	}

	public String getShortdescription() {
		return shortdescription;
	}

	public String getDescription() {
		return description;
	}

	public boolean getPaid() {
		return paid;
	}

	public boolean getMenu() {
		return menu;
	}

	public boolean getDelivery() {
		return delivery;
	}

	public boolean getSchedule() {
		return schedule;
	}

	public boolean getOnlineorder() {
		return onlineorder;
	}

	public boolean getShowschedule() {
		return showschedule;
	}

	public boolean getShowaddress() {
		return showaddress;
	}

	public int getMintime() {
		return mintime;
	}

	public int getMaxtime() {
		return maxtime;
	}

	public double getMinimum() {
		return minimum;
	}

	public String getAddress() {
		return address;
	}

	public String getNumbering() {
		return numbering;
	}

	public String getNeighborhood() {
		return neighborhood;
	}

	public String getCity() {
		return city;
	}

	public String getState() {
		return state;
	}

	public String getWebsite() {
		return website;
	}

	public String getFacebook() {
		return facebook;
	}

	public String getInstagram() {
		return instagram;
	}

	public String getAplicativo() {
		return aplicativo;
	}

	public List<Phone> getPhonelist() {
		return phonelist;
	}

	public void setPhonelist(List<Phone> phonelist) {
		this.phonelist = phonelist;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

}
