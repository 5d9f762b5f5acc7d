/*
 * Holds a category's id, display name and page name. pagename starts as an empty string rather
 * than null, and id has no setter.
 */
package br.com.privemex.activity.classes;

public class CategoriaLoja {

	private long id;

	private String name;

	private String pagename = "";

	public CategoriaLoja() {

	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPagename() {
		return pagename;
	}

	public void setPagename(String pagename) {
		this.pagename = pagename;
	}

}
