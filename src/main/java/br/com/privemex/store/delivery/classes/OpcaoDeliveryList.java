/*
 * Wraps the option list; the getter returns the live list, not a copy.
 */
package br.com.privemex.store.delivery.classes;

import java.util.ArrayList;
import java.util.List;

public class OpcaoDeliveryList {

	private List<OpcaoDelivery> opcaolist = new ArrayList<>();

	public List<OpcaoDelivery> getOpcaolist() {
		return opcaolist;
	}
}
