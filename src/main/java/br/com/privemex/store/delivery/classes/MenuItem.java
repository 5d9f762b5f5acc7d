/*
 * Mutable cart line: id, texts, price and totals, a quantity, the chosen subcategory and option as
 * strings, a note, and lists of add-ons and complement groups. Complement groups are not set
 * directly but copied through cloneComplementolistlist, so ticking entries here leaves the source
 * lists untouched. Strings default to empty and lists to empty ArrayLists, so a freshly built item
 * has no null fields.
 */
package br.com.privemex.store.delivery.classes;

import java.util.ArrayList;
import java.util.List;

public class MenuItem {

	private long id;
	private String name = "";
	private String description = "";
	private double price;
	/**
	 * subtotal and total are stored values, not computed ones: nothing here recomputes them when
	 * price, quantity or add-ons change, so they keep whatever was last set.
	 */
	private double subtotal;
	private double total;
	private boolean minprice;
	private String subcategory = "";
	private String opcao = "";
	private String obs = "";
	/**
	 * quantity starts at 1, so an item added without changing it counts once; nothing here rejects
	 * 0 or negative values.
	 */
	private int quantity = 1;
	private List<AdicionalDelivery> adicionallist = new ArrayList<>();
	private List<ComplementoList> complementolistlist = new ArrayList<>();

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public double getSubtotal() {
		return subtotal;
	}

	public void setSubtotal(double subtotal) {
		this.subtotal = subtotal;
	}

	public double getTotal() {
		return total;
	}

	public void setTotal(double total) {
		this.total = total;
	}

	public boolean getMinprice() {
		return minprice;
	}

	public void setMinprice(boolean minprice) {
		this.minprice = minprice;
	}

	public String getSubcategory() {
		return subcategory;
	}

	public void setSubcategory(String subcategory) {
		this.subcategory = subcategory;
	}

	public String getOpcao() {
		return opcao;
	}

	public void setOpcao(String opcao) {
		this.opcao = opcao;
	}

	public String getObs() {
		return obs;
	}

	public void setObs(String obs) {
		this.obs = obs;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public List<AdicionalDelivery> getAdicionallist() {
		return adicionallist;
	}

	/**
	 * Stores the given list itself, not a copy, so later changes to that list show up in this
	 * item.
	 */
	public void setAdicionallist(List<AdicionalDelivery> adicionallist) {
		this.adicionallist = adicionallist;
	}

	/**
	 * Returns the live list; cloneComplementolistlist replaces it with a new list instead of
	 * editing it.
	 */
	public List<ComplementoList> getComplementolistlist() {
		return complementolistlist;
	}

	/**
	 * Copies the store's complement groups into this item, entry by entry, so the checks made
	 * for this item stay off the store's shared lists.
	 */
	public void cloneComplementolistlist(List<ComplementoList> source) {
		// A new list replaces the old one, so earlier groups are dropped rather than merged, and a
		// reference taken earlier from getComplementolistlist keeps the old groups.
		complementolistlist = new ArrayList<>();
		// An empty source leaves an empty list. A null source throws NullPointerException here,
		// after the old list has already been replaced.
		for (ComplementoList group : source) {
			// Each group and each entry is a new object, and only the immutable name String and
			// the checked boolean are carried over, so setChecked on this item's entries never
			// reaches the source. Example: a source with two groups of 3 and 2 entries gives 2 new
			// ComplementoList objects holding 5 new ComplementoItem objects.
			ComplementoList copy = new ComplementoList();
			for (ComplementoItem entry : group.getList()) {
				ComplementoItem item = new ComplementoItem();
				item.setName(entry.getName());
				item.setChecked(entry.getChecked());
				copy.getList().add(item);
			}
			complementolistlist.add(copy);
		}
	}
}
