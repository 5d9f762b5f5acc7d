package br.com.privemex.store.delivery.classes;

import java.util.ArrayList;
import java.util.List;

import br.com.privemex.store.loja.classes.Phone;

/**
 * Gson target of /mobile/panel/delivery/pedido: the placed order and the store's phones.
 */
public class StatusDelivery {

	private Order pedido;
	private List<Phone> phonelist = new ArrayList<>();

	public Order getPedido() {
		return pedido;
	}

	public List<Phone> getPhonelist() {
		return phonelist;
	}
}
