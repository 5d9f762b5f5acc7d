/*
 * Phone number text, "" by default, with a whatsapp flag.
 */
package br.com.privemex.store.loja.classes;

public class Phone {

	private String phone = "";

	private boolean whatsapp;

	public String getPhone() {
		return phone;
	}

	public boolean getWhatsapp() {
		return whatsapp;
	}

}
