/*
 * Read-only user record: id, name, email, phone, and the newsletter and photo flags. file is
 * transient, so Gson skips it; it is set through setFile and is null until then, whatever photo
 * says.
 */
package br.com.privemex.store.loja.classes;

import android.graphics.Bitmap;

public class Login {

	private long id;

	private String name;

	private String email;

	private String phone;

	private boolean newsletter;

	private boolean photo;

	private transient Bitmap file;

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getEmail() {
		return email;
	}

	public String getPhone() {
		return phone;
	}

	public boolean getNewsletter() {
		return newsletter;
	}

	public boolean getPhoto() {
		return photo;
	}

	public Bitmap getFile() {
		return file;
	}

	public void setFile(Bitmap file) {
		this.file = file;
	}

}
