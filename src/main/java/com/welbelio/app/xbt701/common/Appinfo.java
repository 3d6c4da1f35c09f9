package com.welbelio.app.xbt701.common;

/**
 * An app whose notifications are read: its kind (MessageList.SNS_TYPE or MESSENGER_TYPE), display
 * name and package. Equal by value.
 */
public class Appinfo {
	private int type;
	private String name;
	private String packageName;

	public Appinfo(int type, String name, String packageName) {
		this.type = type;
		this.name = name;
		this.packageName = packageName;
	}

	public int getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public String getPackageName() {
		return packageName;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Appinfo))
			return false;
		Appinfo other = (Appinfo) o;
		return type == other.type && name.equals(other.name) && packageName.equals(other.packageName);
	}

	@Override
	public int hashCode() {
		return (type * 31 + name.hashCode()) * 31 + packageName.hashCode();
	}
}
