package com.belravel.common.android.util;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;

/**
 * Helpers for URLs.
 */
public class NetworkUtilities {

	/** The decoded value of the first query parameter with the name, or null. */
	public static String getQueryParameterValue(URL url, String name) {
		if (url == null || url.getQuery() == null) return null;
		for (String pair : url.getQuery().split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			if (key.equals(name)) {
				// A bare name, as in ?a&b, counts as present with an empty value.
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				try {
					return URLDecoder.decode(value, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					// UTF-8 is always supported, so the raw value is only a fallback.
					return value;
				}
			}
		}
		return null;
	}
}
