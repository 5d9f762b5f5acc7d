/*
 * Holds two live lists: group headers (Complemento) and groups of entries (ComplementoList).
 * Nothing here keeps the two lists the same length or in matching order.
 */
package br.com.privemex.store.delivery.classes;

import java.util.ArrayList;
import java.util.List;

public class ComplementoListList {

	private List<Complemento> complementolist = new ArrayList<>();
	private List<ComplementoList> complementolistlist = new ArrayList<>();

	public List<Complemento> getComplementolist() {
		return complementolist;
	}

	public List<ComplementoList> getComplementolistlist() {
		return complementolistlist;
	}
}
