/*
 * Read-only budget request: id, registration as text, the announcing company's name, and the
 * requester's name, email, phone and message. No defaults are set, so any field the source leaves
 * out stays null.
 */
package br.com.privemex.store.loja.classes;

public class Budget {

	private long id;

	private String registration;

	// company name shown as is (TextView.setText)
	private String announce;

	private String name;

	private String email;

	private String phone;

	private String message;

	public long getId() {
		return id;
	}

	public String getRegistration() {
		return registration;
	}

	public String getAnnounce() {
		return announce;
	}

	public String getName() {
		return name;
	}

	public String getEmail() {
		return email;
	}

	public String getPhone() {
		return phone;
	}

	public String getMessage() {
		return message;
	}

}
