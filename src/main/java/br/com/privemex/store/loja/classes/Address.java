/*
 * Mutable postal address: id, street text, number, neighborhood, reference, city and state. No
 * defaults are set, so a string never assigned is null, unlike Order.address, which starts empty.
 * Order holds one of these as endereco.
 */
package br.com.privemex.store.loja.classes;

public class Address {

	private long id;

	private String address;

	/**
	 * numbering is text rather than a number, so it keeps whatever characters it is given, leading
	 * zeros included.
	 */
	private String numbering;

	private String neighborhood;

	private String reference;

	private String city;

	private String state;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getNumbering() {
		return numbering;
	}

	public void setNumbering(String numbering) {
		this.numbering = numbering;
	}

	public String getNeighborhood() {
		return neighborhood;
	}

	public void setNeighborhood(String neighborhood) {
		this.neighborhood = neighborhood;
	}

	public String getReference() {
		return reference;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

}
