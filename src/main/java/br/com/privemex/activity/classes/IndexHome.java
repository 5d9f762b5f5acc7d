/*
 * Public-field row holder carrying an index, title and tag plus a Banner, an InfoCompany and a
 * CategoriaLoja.
 */
package br.com.privemex.activity.classes;

import br.com.privemex.store.loja.classes.Banner;
import br.com.privemex.store.loja.classes.InfoCompany;

public class IndexHome {

	public int index;
	public String title;
	public String tag;
	public Banner banner;
	public InfoCompany anuncio;
	public CategoriaLoja category;

}
