/*
 * Mutable bean with an id, name, a city count, initials, pagename and a selected flag, each read
 * and written through plain getters and setters. The no-argument constructor leaves the numbers at
 * zero, the strings null and selected false.
 */
package br.com.privemex.activity.classes;

public class State {

	private long id;
	
	private String name;
	
	/**
	 * A count held as a long, not a collection of cities.
	 */
	private long cities;

	private String initials;

	private String pagename;

	private boolean selected;

	public State() {
		
	}
	
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getCities() {
		return cities;
	}

	public void setCities(long cities) {
		this.cities = cities;
	}
	
	public String getInitials() {
		return this.initials;
	}

	public void setInitials(String initials) {
		this.initials = initials;
	}

	public String getPagename() {
		return this.pagename;
	}

	public void setPagename(String pagename) {
		this.pagename = pagename;
	}

	public boolean getSelected() {
		return this.selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

}
