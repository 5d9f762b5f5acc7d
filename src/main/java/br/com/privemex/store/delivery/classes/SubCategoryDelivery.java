/*
 * A subcategory that holds only its name, empty by default.
 */
package br.com.privemex.store.delivery.classes;

public class SubCategoryDelivery {

	private String name = "";

	public String getName() {
		return name;
	}
}
