/*
 * A single option that holds only a name, empty by default.
 */
package br.com.privemex.store.delivery.classes;

public class OpcaoDelivery {

	private String name = "";

	public String getName() {
		return name;
	}
}
