/*
 * Read-only résumé record: id, name, four position strings kept as separate fields instead of a
 * list, birthday as plain text, contact details, neighborhood and a cv flag. With no setters and
 * no defaults, the fields are filled at field level, and any string the source leaves out stays
 * null.
 */
package br.com.privemex.informative;

public class Curriculum {

	private long id;

	private String name;

	private String position1;

	private String position2;

	private String position3;

	private String position4;

	private String birthday;

	private String email;

	private String phone;

	private String neighborhood;

	private boolean cv;

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPosition1() {
		return position1;
	}

	public String getPosition2() {
		return position2;
	}

	public String getPosition3() {
		return position3;
	}

	public String getPosition4() {
		return position4;
	}

	public String getBirthday() {
		return birthday;
	}

	public String getEmail() {
		return email;
	}

	public String getPhone() {
		return phone;
	}

	public String getNeighborhood() {
		return neighborhood;
	}

	public boolean getCv() {
		return cv;
	}

}
