/*
 * Public-field list row pairing an index, tag and title with one HorarioOnibusClass.
 */
package br.com.privemex.activity.classes;

import br.com.privemex.informative.HorarioOnibusClass;

public class IndexBus {

	public int index;
	public String title;
	public String tag;
	public HorarioOnibusClass bus;
	
}
