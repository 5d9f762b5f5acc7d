/*
 * Holds one payment type name; with no setter, it is read-only.
 */
package br.com.privemex.store.loja.classes;

public class PaymentType {

	private String name;

	public String getName() {
		return name;
	}

}
