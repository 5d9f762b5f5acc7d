/*
 * Opening and closing times for each weekday from Monday (segunda) to Sunday (domingo), kept as
 * fourteen read-only strings. Every field starts empty, so a day the source leaves out reads as ""
 * rather than null. The class never parses or checks the text, so the time format is whatever the
 * source sends.
 */
package br.com.privemex.store.loja.classes;

public class BusinessTime {

	/**
	 * Each day is a pair of separate fields rather than a list entry, so reading days by index, or
	 * adding a day, means going through each getter.
	 */
	private String segundaopen = "";

	private String segundaclose = "";

	private String tercaopen = "";

	private String tercaclose = "";

	private String quartaopen = "";

	private String quartaclose = "";

	private String quintaopen = "";

	private String quintaclose = "";

	private String sextaopen = "";

	private String sextaclose = "";

	private String sabadoopen = "";

	private String sabadoclose = "";

	private String domingoopen = "";

	private String domingoclose = "";

	public String getSegundaopen() {
		return segundaopen;
	}

	public String getSegundaclose() {
		return segundaclose;
	}

	public String getTercaopen() {
		return tercaopen;
	}

	public String getTercaclose() {
		return tercaclose;
	}

	public String getQuartaopen() {
		return quartaopen;
	}

	public String getQuartaclose() {
		return quartaclose;
	}

	public String getQuintaopen() {
		return quintaopen;
	}

	public String getQuintaclose() {
		return quintaclose;
	}

	public String getSextaopen() {
		return sextaopen;
	}

	public String getSextaclose() {
		return sextaclose;
	}

	public String getSabadoopen() {
		return sabadoopen;
	}

	public String getSabadoclose() {
		return sabadoclose;
	}

	public String getDomingoopen() {
		return domingoopen;
	}

	public String getDomingoclose() {
		return domingoclose;
	}

}
