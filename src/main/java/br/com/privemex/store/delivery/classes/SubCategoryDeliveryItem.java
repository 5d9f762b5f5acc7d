/*
 * Holds only a price, 0 when not filled; it has no name or id.
 */
package br.com.privemex.store.delivery.classes;

public class SubCategoryDeliveryItem {

	private double price;

	public double getPrice() {
		return price;
	}
}
