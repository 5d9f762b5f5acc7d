/*
 * Read-only portal record with six text fields and four boolean flags. There are no setters or
 * constructors, so the private fields can only be filled by field-level reflection, as Gson does.
 * Until then every string is null and every flag is false.
 */
package br.com.privemex.activity.classes;

public class Portal {

	private String name;

	private String database;

	private String website;

	private String local;

	private String playstore;

	private String state;

	private boolean bus;

	private boolean job;

	private boolean neighborhood;

	private boolean city;

	public String getName() {
		return name;
	}

	public String getDatabase() {
		return database;
	}

	public String getWebsite() {
		return website;
	}

	public String getLocal() {
		return local;
	}

	public String getPlaystore() {
		return playstore;
	}

	public String getState() {
		return state;
	}

	public boolean getBus() {
		return bus;
	}

	public boolean getJob() {
		return job;
	}

	public boolean getNeighborhood() {
		return neighborhood;
	}

	public boolean getCity() {
		return city;
	}

}
