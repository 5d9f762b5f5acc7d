package br.com.privemex.store.loja.classes;

import java.util.ArrayList;
import java.util.List;

public class DiscountList {

	// read directly as a field by AdapterSchedule
	public List<Discount> discountlist = new ArrayList<>();

	public List<Discount> getDiscountlist() {
		return discountlist;
	}

}
