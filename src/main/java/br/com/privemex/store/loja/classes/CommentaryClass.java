/*
 * Read-only comment record: id, author login id and name, comment text, registration text and a
 * photo flag. file is transient, so Gson skips it; it holds the image given to setFile and is null
 * before that.
 */
package br.com.privemex.store.loja.classes;

import android.graphics.Bitmap;

public class CommentaryClass {

	private long id;

	private long login;

	private String name;

	private String commentary;

	private String registration;

	private boolean photo;

	private transient Bitmap file;

	public long getId() {
		return id;
	}

	public long getLogin() {
		return login;
	}

	public String getName() {
		return name;
	}

	public String getCommentary() {
		return commentary;
	}

	public String getRegistration() {
		return registration;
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
