package com.belravel.common.android.util;

/**
 * A value with its name (for example the extra analytics data of a screen).
 */
public class NamedValue {

	public final String name;
	public final String value;

	public NamedValue(String name, String value) {
		this.name = name;
		this.value = value;
	}

	@Override
	public String toString() {
		// Gives name=value, e.g. screen=home; a null part prints as null.
		return name + "=" + value;
	}
}
