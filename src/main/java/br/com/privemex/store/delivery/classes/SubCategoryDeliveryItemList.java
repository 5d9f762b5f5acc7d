/*
 * Wraps a list of price items; the lowercase getlist returns the live list itself.
 */
package br.com.privemex.store.delivery.classes;

import java.util.ArrayList;
import java.util.List;

public class SubCategoryDeliveryItemList {

	private List<SubCategoryDeliveryItem> list = new ArrayList<>();

	public List<SubCategoryDeliveryItem> getlist() {
		return list;
	}
}
