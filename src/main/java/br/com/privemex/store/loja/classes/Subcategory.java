/*
 * Only a name, read through its getter and null until filled.
 */
package br.com.privemex.store.loja.classes;

public class Subcategory {

	private String name;

	public String getName() {
		return name;
	}

}
