/*
 * Category page payload: the category, its listings (InfoCompany), two Discount lists
 * (discountlist and usadoslist) and its subcategories. The lists start empty and their getters
 * return the live lists, while categoria has no default and is null until filled.
 */
package br.com.privemex.store.loja.classes;

import br.com.privemex.activity.classes.CategoriaLoja;

import java.util.ArrayList;
import java.util.List;

public class CategoryMobile {

	private CategoriaLoja categoria;

	private List<InfoCompany> anunciolist = new ArrayList<>();

	private List<Discount> discountlist = new ArrayList<>();

	private List<Discount> usadoslist = new ArrayList<>();

	private List<CategoriaLoja> subcategorylist = new ArrayList<>();

	public CategoriaLoja getCategoria() {
		return categoria;
	}

	public List<InfoCompany> getAnunciolist() {
		return anunciolist;
	}

	public List<Discount> getDiscountlist() {
		return discountlist;
	}

	public List<Discount> getUsadoslist() {
		return usadoslist;
	}

	public List<CategoriaLoja> getSubcategorylist() {
		return subcategorylist;
	}

}
