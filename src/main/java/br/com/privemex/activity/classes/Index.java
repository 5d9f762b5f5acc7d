/*
 * Public-field list row for AdapterLojas: "title" rows use title, and "company" rows use store.
 */
package br.com.privemex.activity.classes;

import br.com.privemex.store.loja.classes.Discount;
import br.com.privemex.store.loja.classes.InfoCompany;

public class Index {

	public int index;
	public String title;
	public String tag;
	public InfoCompany store;
	public Discount discount;
	public CategoriaLoja subcategory;
	
}
