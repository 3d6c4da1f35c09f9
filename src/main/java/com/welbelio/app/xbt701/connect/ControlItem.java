package com.welbelio.app.xbt701.connect;

/**
 * One row of the Gaia and reader lists: icon resource, label, selected flag and details.
 */
public class ControlItem {
	int image;
	String name;
	boolean selected = false;
	String details;

	public ControlItem(int image, String name, boolean selected, String details) {
		this.image = image;
		this.name = name;
		this.selected = selected;
		this.details = details;
	}

	public int getImageView() {
		return image;
	}

	public String getName() {
		return name;
	}

	public String getDetails() {
		return details;
	}
}
