package com.belravel.common.android.util;

/**
 * A choice of a spinner: its label (the key, which is what the spinner shows) and its value.
 */
public class KeyValuePair<T> {

	private final String key;
	private final T value;

	public KeyValuePair(String key, T value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public T getValue() {
		return value;
	}

	/**
	 * A spinner's ArrayAdapter shows toString(), so this returns the label and never the value.
	 */
	@Override
	public String toString() {
		return key;
	}
}
