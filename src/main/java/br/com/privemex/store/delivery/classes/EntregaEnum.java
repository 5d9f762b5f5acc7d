package br.com.privemex.store.delivery.classes;

/**
 * Gson reads and writes the constant name ("DELIVERY", "BALCAO", "MESA"); toString is not
 * overridden, so Checkout sends the name as "entrega".
 */
public enum EntregaEnum {

	DELIVERY("Entrega"),
	BALCAO("Retirar no balcão"),
	MESA("Mesa");

	private final String label;

	EntregaEnum(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}
}
