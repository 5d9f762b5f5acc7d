/*
 * Read-only banner with link url, logo file name, color, text and button text, all empty by
 * default. logobitmap is transient, so Gson skips it; it is filled later through setLogobitmap and
 * stays null until then.
 */
package br.com.privemex.store.loja.classes;

import android.graphics.Bitmap;

public class Banner {

	private long id;

	private String url = "";

	private String logo = "";

	private String color = "";

	private String text = "";

	private String button = "";

	private transient Bitmap logobitmap;

	public long getId() {
		return id;
	}

	public String getUrl() {
		return url;
	}

	public String getLogo() {
		return logo;
	}

	public String getColor() {
		return color;
	}

	public String getText() {
		return text;
	}

	public String getButton() {
		return button;
	}

	public Bitmap getLogobitmap() {
		return logobitmap;
	}

	public void setLogobitmap(Bitmap logobitmap) {
		this.logobitmap = logobitmap;
	}

}
