package br.com.privemex.store.delivery.classes;

/**
 * /mobile/delivery/opentime fills opened and message; each entry of
 * /painel/delivery/schedule/day fills message (the label shown) and opentime (the day sent back).
 */
public class OpenTime {

	private boolean opened;
	private String message = "";
	private String opentime = "";

	public boolean getOpened() {
		return opened;
	}

	public String getMessage() {
		return message;
	}

	public String getOpentime() {
		return opentime;
	}
}
