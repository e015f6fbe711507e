package com.belravel.common.android.util;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Splits stored comma separated lists.
 */
public class Tokenizer {

	/** "a,b,c" gives [a, b, c]; empty fields and a null string give nothing. */
	public static ArrayList<String> tokenizeString(String s) {
		ArrayList<String> tokens = new ArrayList<String>();
		if (s == null) return tokens;
		// StringTokenizer skips empty fields, so "a,,b" gives [a, b]; spaces around a value are
		// kept.
		StringTokenizer st = new StringTokenizer(s, ",");
		while (st.hasMoreTokens()) tokens.add(st.nextToken());
		return tokens;
	}
}
