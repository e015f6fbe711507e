/*
 * An immutable key-value pair compared by value, usable as a hash key.
 */
package com.belravel.common.android.util;

/**
 * A key with a value.
 */
public class Pair<K, V> {

	private final K key;
	private final V value;

	public Pair(K key, V value) {
		this.key = key;
		this.value = value;
	}

	public K getKey() {
		return key;
	}

	public V getValue() {
		return value;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Pair)) return false;
		Pair<?, ?> p = (Pair<?, ?>) o;
		// Null-aware on both sides, so two (null, null) pairs are equal.
		return (key == null ? p.key == null : key.equals(p.key)) && (value == null ? p.value == null : value.equals(p.value));
	}

	@Override
	public int hashCode() {
		// Agrees with equals; for example, (null, null) hashes to 0.
		return (key == null ? 0 : key.hashCode()) * 31 + (value == null ? 0 : value.hashCode());
	}
}
