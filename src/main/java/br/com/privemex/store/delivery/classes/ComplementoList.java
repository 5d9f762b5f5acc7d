/*
 * Holds one group's entries; getList returns the live list, and MenuItem's copy appends to it.
 */
package br.com.privemex.store.delivery.classes;

import java.util.ArrayList;
import java.util.List;

public class ComplementoList {

	private List<ComplementoItem> list = new ArrayList<>();

	public List<ComplementoItem> getList() {
		return list;
	}
}
