/*
 * Wraps a public list of HorarioOnibusClass entries, which stays null until assigned.
 */
package br.com.privemex.informative;

import java.util.List;

public class BusClass {

	public List<HorarioOnibusClass> cityList;
	
}
