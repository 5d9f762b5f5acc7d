/*
 * Holds one feed entry as data: ids, text, contact details, price, rating, five boolean kind
 * flags, a list of comments and two bitmaps. Only companyid, productid and the two bitmaps have
 * setters; every other field is read-only here and is filled by whatever writes the private
 * fields. Both bitmaps are transient, so serialization that honours the keyword skips them.
 */
package br.com.privemex.store.loja.classes;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class NoticiaClass {

	private long id;

	// author's user id
	private long login;

	private String title;

	private String description;

	private String author;

	private String registration;

	/**
	 * This field and the contact fields below default to "" rather than null, so their getters
	 * return "" when nothing sets them.
	 */
	private String thumbnail = "";

	private String pagename;

	private String phone = "";

	private String whatsapp = "";

	private String website = "";

	private String address = "";

	private double price;

	private int rating;

	// set for a review of a company / of an offer
	private long companyid;

	private long productid;

	private boolean photo;

	private boolean post;

	private boolean product;

	private boolean lostfound;

	private boolean review;

	/**
	 * Starts empty and never null; the getter returns the live list, not a copy.
	 */
	private List<CommentaryClass> commentarylist = new ArrayList<>();

	/**
	 * Null until a caller sets it through setBitmap once the image is available.
	 */
	private transient Bitmap bitmap;

	/**
	 * Likewise null until setUserbitmap is called.
	 */
	private transient Bitmap userbitmap;

	public long getId() {
		return id;
	}

	public long getLogin() {
		return login;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getAuthor() {
		return author;
	}

	public String getRegistration() {
		return registration;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public String getPagename() {
		return pagename;
	}

	public String getPhone() {
		return phone;
	}

	public String getWhatsapp() {
		return whatsapp;
	}

	public String getWebsite() {
		return website;
	}

	public String getAddress() {
		return address;
	}

	public double getPrice() {
		return price;
	}

	public int getRating() {
		return rating;
	}

	public long getCompanyid() {
		return companyid;
	}

	public void setCompanyid(long companyid) {
		this.companyid = companyid;
	}

	public long getProductid() {
		return productid;
	}

	public void setProductid(long productid) {
		this.productid = productid;
	}

	public boolean getPhoto() {
		return photo;
	}

	public boolean getPost() {
		return post;
	}

	public boolean getProduct() {
		return product;
	}

	public boolean getLostfound() {
		return lostfound;
	}

	public boolean getReview() {
		return review;
	}

	public List<CommentaryClass> getCommentarylist() {
		return commentarylist;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public Bitmap getUserbitmap() {
		return userbitmap;
	}

	public void setUserbitmap(Bitmap userbitmap) {
		this.userbitmap = userbitmap;
	}

}
