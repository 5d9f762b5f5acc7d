/*
 * A menu entry as received: read-only id, name, description, photo file name, price and four flags
 * (subcategory, opcao, adicional, complemento). file is transient, so Gson never reads or writes
 * it; it holds the image given to setFile and is null until then.
 */
package br.com.privemex.store.delivery.classes;

import android.graphics.Bitmap;

public class Menu {

	private long id;
	private String name = "";
	private String description = "";
	private String photo = "";
	private double price;
	private boolean subcategory;
	private boolean opcao;
	private boolean adicional;
	private boolean complemento;
	private transient Bitmap file;

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getPhoto() {
		return photo;
	}

	public double getPrice() {
		return price;
	}

	public boolean getSubcategory() {
		return subcategory;
	}

	public boolean getOpcao() {
		return opcao;
	}

	public boolean getAdicional() {
		return adicional;
	}

	public boolean getComplemento() {
		return complemento;
	}

	public Bitmap getFile() {
		return file;
	}

	public void setFile(Bitmap file) {
		this.file = file;
	}
}
