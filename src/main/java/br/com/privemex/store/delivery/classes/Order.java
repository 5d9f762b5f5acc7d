/*
 * Order state: line items, money totals, delivery mode, destination fields, payment text and a
 * nested Status. subtotal, total, tax and minprice are plain stored values with setters; nothing
 * here derives them from itemlist, so whoever edits the items must keep them in step. id,
 * itemlist, status, datahora, company and observation have getters only, so they come from
 * field-level filling; itemlist is returned live, so items are added through that list.
 */
package br.com.privemex.store.delivery.classes;

import java.util.ArrayList;
import java.util.List;

import br.com.privemex.store.loja.classes.Address;

/**
 * The cart (AppController.order) and, read back through StatusDelivery.getPedido(), a placed
 * order. status, datahora, company and observation come only from the placed order.
 */
public class Order {

	private long id;
	private List<MenuItem> itemlist = new ArrayList<>();
	private double subtotal;
	private double total;
	private double tax;
	private boolean minprice;
	/**
	 * entrega defaults to DELIVERY, so an order whose mode is never set reads as DELIVERY;
	 * setEntrega also accepts null.
	 */
	private EntregaEnum entrega = EntregaEnum.DELIVERY;
	/**
	 * There are two destination fields: address as text, empty by default, and endereco as an
	 * Address record, null by default. Nothing here keeps the two consistent, and getEndereco can
	 * return null.
	 */
	private String address = "";
	private Address endereco = null;
	/**
	 * mesa, change, whendelivery and payment are free text with empty defaults, and nothing here
	 * checks them against entrega.
	 */
	private String mesa = "";
	private String change = "";
	private String whendelivery = "";
	private String payment = "";
	/**
	 * status has no default, so getStatus returns null until the field is filled, and calling
	 * getLabel on it then throws.
	 */
	private Status status;
	private String datahora = "";
	private String company = "";
	private String observation = "";

	public long getId() {
		return id;
	}

	public List<MenuItem> getItemlist() {
		return itemlist;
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

	public double getTax() {
		return tax;
	}

	public void setTax(double tax) {
		this.tax = tax;
	}

	public boolean getMinprice() {
		return minprice;
	}

	public void setMinprice(boolean minprice) {
		this.minprice = minprice;
	}

	public EntregaEnum getEntrega() {
		return entrega;
	}

	public void setEntrega(EntregaEnum entrega) {
		this.entrega = entrega;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public Address getEndereco() {
		return endereco;
	}

	public void setEndereco(Address endereco) {
		this.endereco = endereco;
	}

	public String getMesa() {
		return mesa;
	}

	public void setMesa(String mesa) {
		this.mesa = mesa;
	}

	public String getChange() {
		return change;
	}

	public void setChange(String change) {
		this.change = change;
	}

	public String getWhendelivery() {
		return whendelivery;
	}

	public void setWhendelivery(String whendelivery) {
		this.whendelivery = whendelivery;
	}

	public String getPayment() {
		return payment;
	}

	public void setPayment(String payment) {
		this.payment = payment;
	}

	public Status getStatus() {
		return status;
	}

	public String getDatahora() {
		return datahora;
	}

	public String getCompany() {
		return company;
	}

	public String getObservation() {
		return observation;
	}

	/**
	 * The order's status as the server names it. The panel writes it after "Status: " (hence
	 * toString) and compares getLabel() with "Processando".
	 */
	public static class Status {

		/**
		 * label starts empty, so a Status filled without a label prints as an empty string.
		 */
		private String label = "";

		public String getLabel() {
			return label;
		}

		@Override
		public String toString() {
			return label;
		}
	}
}
