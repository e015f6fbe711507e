/*
 * Wraps a TextView; trim returns its whitespace-trimmed text, or null when the view or its text is
 * null.
 */
package com.dranotix.servos.util;

import android.widget.TextView;

public final class Trimmer {
	TextView		v;

	public static Trimmer on(TextView v) {
		return new Trimmer(v);
	}

	private Trimmer(TextView v) {
		this.v = v;
	}

	public String trim() {
		CharSequence s = (v != null ? v.getText() : null);
		return (s != null ? s.toString().trim() : null);
	}

}
