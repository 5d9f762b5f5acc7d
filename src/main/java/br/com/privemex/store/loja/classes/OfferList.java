/*
 * Two lists of Discount entries, offers and products; each starts empty and its getter returns the
 * live list.
 */
package br.com.privemex.store.loja.classes;

import java.util.ArrayList;
import java.util.List;

public class OfferList {

	private List<Discount> offerlist = new ArrayList<>();

	private List<Discount> productlist = new ArrayList<>();

	public List<Discount> getOfferlist() {
		return offerlist;
	}

	public List<Discount> getProductlist() {
		return productlist;
	}

}
