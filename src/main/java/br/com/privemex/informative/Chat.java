/*
 * Conversation record between user1 and user2, each with a viewed flag of its own. Every field
 * except bitmap is read-only. bitmap is transient, so Gson skips it; it is filled afterwards
 * through setBitmap and stays null until then.
 */
package br.com.privemex.informative;

import android.graphics.Bitmap;

import java.util.Date;

public class Chat {

	private long login;

	private String name;

	private boolean photo;

	private Date registration;

	private long user1;

	private long user2;

	private boolean viewed1;

	private boolean viewed2;

	private transient Bitmap bitmap;

	public long getLogin() {
		return login;
	}

	public String getName() {
		return name;
	}

	public boolean getPhoto() {
		return photo;
	}

	public Date getRegistration() {
		return registration;
	}

	public long getUser1() {
		return user1;
	}

	public long getUser2() {
		return user2;
	}

	public boolean getViewed1() {
		return viewed1;
	}

	public boolean getViewed2() {
		return viewed2;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

}
