// Stand-in for the Adobe Primetime media heartbeat library (not served by a registry).
package com.adobe.primetime.va.simple;

import java.util.HashMap;
import java.util.Map;

/** A tracked media item or ad, with its values. */
public class MediaObject {

	private final Map<String, Object> values = new HashMap<String, Object>();

	public void setValue(String key, Object value) {
		values.put(key, value);
	}

	public Object getValue(String key) {
		return values.get(key);
	}
}
