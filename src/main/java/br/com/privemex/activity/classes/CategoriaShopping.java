/*
 * An empty class with only a no-argument constructor and no state.
 */
package br.com.privemex.activity.classes;

public class CategoriaShopping {

	public CategoriaShopping() {

	}

}
