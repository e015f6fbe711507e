package com.belravel.common.android.util;

/**
 * A key with a value, e.g. a spinner entry: the key is what the list shows.
 */
public class KeyValuePair<T>  {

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

	@Override
	public String toString() {
		return key;
	}
}
