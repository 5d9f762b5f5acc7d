/*
 * Pairs an announce id with a Date; both have setters, and date stays null until set.
 */
package br.com.privemex.store.loja.classes;

import java.util.Date;

public class PhoneCount {

	private long announce;

	private Date date;

	public long getAnnounce() {
		return announce;
	}

	public void setAnnounce(long announce) {
		this.announce = announce;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

}
