/*
 * Offer detail payload: the Discount, the announcing company, its phones, a review list typed as
 * NoticiaClass, and a seller login. The two lists start empty and are returned live, while the
 * three single objects are null until filled.
 */
package br.com.privemex.store.loja.classes;

import java.util.ArrayList;
import java.util.List;

public class DiscountMobile {

	private Discount discount;

	private InfoCompany anuncio;

	private List<Phone> phonelist = new ArrayList<>();

	private List<NoticiaClass> reviewlist = new ArrayList<>();

	// the private seller, used when discount.announce is 0
	private Login login;

	public Discount getDiscount() {
		return discount;
	}

	public InfoCompany getAnuncio() {
		return anuncio;
	}

	public List<Phone> getPhonelist() {
		return phonelist;
	}

	public List<NoticiaClass> getReviewlist() {
		return reviewlist;
	}

	public Login getLogin() {
		return login;
	}

}
