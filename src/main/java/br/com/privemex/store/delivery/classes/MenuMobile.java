/*
 * Bundles one menu entry with its choice lists: subcategory names (SubCategoryDelivery), a
 * separate list of SubCategoryDeliveryItem prices, options, add-ons, complement headers and
 * complement entry groups. Every list starts as an empty ArrayList. Each setter stores the list it
 * is given, not a copy, so this holder and the caller share that list.
 */
package br.com.privemex.store.delivery.classes;

import java.util.ArrayList;
import java.util.List;

public class MenuMobile {

	/**
	 * menu has no default and is null until it is set or filled.
	 */
	private Menu menu;
	/**
	 * Nothing here links entries of subcategorylist to entries of subcategoryitemlist, or checks
	 * that the two lists have the same size.
	 */
	private List<SubCategoryDelivery> subcategorylist = new ArrayList<>();
	private List<SubCategoryDeliveryItem> subcategoryitemlist = new ArrayList<>();
	private List<OpcaoDelivery> opcaolist = new ArrayList<>();
	private List<AdicionalDelivery> adicionallist = new ArrayList<>();
	private List<Complemento> complementolist = new ArrayList<>();
	private List<ComplementoList> complementolistlist = new ArrayList<>();

	public Menu getMenu() {
		return menu;
	}

	public void setMenu(Menu menu) {
		this.menu = menu;
	}

	public List<SubCategoryDelivery> getSubcategorylist() {
		return subcategorylist;
	}

	public void setSubcategorylist(List<SubCategoryDelivery> subcategorylist) {
		this.subcategorylist = subcategorylist;
	}

	public List<SubCategoryDeliveryItem> getSubcategoryitemlist() {
		return subcategoryitemlist;
	}

	public void setSubcategoryitemlist(List<SubCategoryDeliveryItem> subcategoryitemlist) {
		this.subcategoryitemlist = subcategoryitemlist;
	}

	public List<OpcaoDelivery> getOpcaolist() {
		return opcaolist;
	}

	public void setOpcaolist(List<OpcaoDelivery> opcaolist) {
		this.opcaolist = opcaolist;
	}

	public List<AdicionalDelivery> getAdicionallist() {
		return adicionallist;
	}

	public void setAdicionallist(List<AdicionalDelivery> adicionallist) {
		this.adicionallist = adicionallist;
	}

	public List<Complemento> getComplementolist() {
		return complementolist;
	}

	public void setComplementolist(List<Complemento> complementolist) {
		this.complementolist = complementolist;
	}

	/**
	 * No getter in this class pairs with this setter.
	 */
	public void setComplementolistlist(List<ComplementoList> complementolistlist) {
		this.complementolistlist = complementolistlist;
	}
}
