/*
 * Read-only offer record: title, period, description, two prices, two flags, payment, warranty and
 * expiry text, image names, page name, announcer id, company, and server details. Only period,
 * thumbnail and logoname default to empty strings, and the other strings are null when not sent.
 * bitmap is transient, so Gson skips it; it is set through setBitmap and stays null until then.
 */
package br.com.privemex.store.loja.classes;

import android.graphics.Bitmap;

public class Discount {

	private long id;

	private String title;

	private String period = "";

	private String description;

	/**
	 * price and discount are separate doubles that both default to 0. Nothing here checks that
	 * discount is below price, or derives a percentage from the two.
	 */
	private double price;

	// promotional price
	private double discount;

	private boolean minprice;

	private boolean promocao;

	private String payment;

	private String warranty;

	/**
	 * expiring is plain text that is never parsed here.
	 */
	private String expiring;

	private String thumbnail = "";

	private String logoname = "";

	private String pagename;

	// 0 = used product of a private seller
	private long announce;

	// may be null (the adapters test it)
	private String company;

	private String server;

	private String serverurl;

	private transient Bitmap bitmap;

	public long getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getPeriod() {
		return period;
	}

	public String getDescription() {
		return description;
	}

	public double getPrice() {
		return price;
	}

	public double getDiscount() {
		return discount;
	}

	public boolean getMinprice() {
		return minprice;
	}

	public boolean getPromocao() {
		return promocao;
	}

	public String getPayment() {
		return payment;
	}

	public String getWarranty() {
		return warranty;
	}

	public String getExpiring() {
		return expiring;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public String getLogoname() {
		return logoname;
	}

	public String getPagename() {
		return pagename;
	}

	public long getAnnounce() {
		return announce;
	}

	public String getCompany() {
		return company;
	}

	public String getServer() {
		return server;
	}

	public String getServerurl() {
		return serverurl;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

}
