/*
 * Home-screen payload: an InfoCompany (anuncio), a banner, two category lists, a contact login and
 * three Portal records. The lists start empty and are returned live, while every single object is
 * null until filled and needs a null check before use. There are no setters, so every value
 * arrives by field-level filling.
 */
package br.com.privemex.store.loja.classes;

import br.com.privemex.activity.classes.CategoriaLoja;
import br.com.privemex.activity.classes.Portal;

import java.util.ArrayList;
import java.util.List;

public class HomeClass {

	private InfoCompany anuncio;

	private Banner banner;

	private List<CategoriaLoja> mainlist = new ArrayList<>();

	private List<CategoriaLoja> categorylist = new ArrayList<>();

	// the guide's contact: only email and phone are read
	private Login company;

	private Portal portal;

	// city and state are portal-shaped records (name, database, website, local)
	private Portal city;

	private Portal state;

	public InfoCompany getAnuncio() {
		return anuncio;
	}

	public Banner getBanner() {
		return banner;
	}

	public List<CategoriaLoja> getMainlist() {
		return mainlist;
	}

	public List<CategoriaLoja> getCategorylist() {
		return categorylist;
	}

	public Login getCompany() {
		return company;
	}

	public Portal getPortal() {
		return portal;
	}

	public Portal getCity() {
		return city;
	}

	public Portal getState() {
		return state;
	}

}
