/*
 * An add-on's name and price; name starts empty and price at 0.
 */
package br.com.privemex.store.delivery.classes;

public class AdicionalDelivery {

	private String name = "";
	private double price;

	public String getName() {
		return name;
	}

	public double getPrice() {
		return price;
	}
}
