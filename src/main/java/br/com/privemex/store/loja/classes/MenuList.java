package br.com.privemex.store.loja.classes;

import br.com.privemex.store.delivery.classes.ComplementoListList;
import br.com.privemex.store.delivery.classes.Menu;
import br.com.privemex.store.delivery.classes.OpcaoDeliveryList;
import br.com.privemex.store.delivery.classes.SubCategoryDeliveryItemList;

import java.util.ArrayList;
import java.util.List;

/**
 * One menu group of StoreMobile.menulist. The option lists are indexed like menulist (one entry
 * per menu item).
 */
public class MenuList {

	// read directly as a field by AdapterCardapio
	public List<Menu> menulist = new ArrayList<>();

	// size prices of each item
	private List<SubCategoryDeliveryItemList> subcategorylist = new ArrayList<>();

	private List<OpcaoDeliveryList> opcaolist = new ArrayList<>();

	private List<ComplementoListList> complementolistlist = new ArrayList<>();

	public List<Menu> getMenulist() {
		return menulist;
	}

	public List<SubCategoryDeliveryItemList> getSubcategorylist() {
		return subcategorylist;
	}

	public List<OpcaoDeliveryList> getOpcaolist() {
		return opcaolist;
	}

	public List<ComplementoListList> getComplementolistlist() {
		return complementolistlist;
	}

}
