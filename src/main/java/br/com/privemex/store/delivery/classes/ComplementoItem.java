/*
 * One complement entry with a mutable name and checked flag, so a copy can be ticked without
 * touching its source (see MenuItem.cloneComplementolistlist).
 */
package br.com.privemex.store.delivery.classes;

public class ComplementoItem {

	private String name = "";
	private boolean checked;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean getChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
