/*
 * A complement group's name, empty by default, and max, which is 0 if never filled.
 */
package br.com.privemex.store.delivery.classes;

public class Complemento {

	private String name = "";
	private int max;

	public String getName() {
		return name;
	}

	public int getMax() {
		return max;
	}
}
