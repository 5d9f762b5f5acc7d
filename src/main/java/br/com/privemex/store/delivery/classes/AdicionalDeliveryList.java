/*
 * Wraps the add-on list; the getter returns the live list, so changes a caller makes reach this
 * object.
 */
package br.com.privemex.store.delivery.classes;

import java.util.ArrayList;
import java.util.List;

public class AdicionalDeliveryList {

	private List<AdicionalDelivery> adicionallist = new ArrayList<>();

	public List<AdicionalDelivery> getAdicionallist() {
		return adicionallist;
	}
}
