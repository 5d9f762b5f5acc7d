/*
 * Wraps the subcategory list; getlist returns the live list, not a copy.
 */
package br.com.privemex.store.delivery.classes;

import java.util.ArrayList;
import java.util.List;

public class SubCategoryDeliveryList {

	private List<SubCategoryDelivery> list = new ArrayList<>();

	public List<SubCategoryDelivery> getlist() {
		return list;
	}
}
