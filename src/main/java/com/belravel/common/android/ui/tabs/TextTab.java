/*
 * A centered text view that carries the TabType of the screen it opens, parsed leniently from
 * config text.
 */
package com.belravel.common.android.ui.tabs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A tab of the tab bar: its label, and the screen it stands for.
 */
public class TextTab extends TextView {

	public enum TabType {
		HOME, LOCATE, SCHEDULE, MEDIA, NEWS, MORE;

		public static TabType fromString(String s) {
			for (TabType t : values()) {
				// Matching ignores case and surrounding spaces, so " news " gives NEWS; null or
				// unknown text falls back to HOME.
				if (t.name().equalsIgnoreCase(s == null ? "" : s.trim())) return t;
			}
			return HOME;
		}
	}

	public TabType id;

	public TextTab(Context context) {
		this(context, (AttributeSet) null);
	}

	public TextTab(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
	}

	public TextTab(Context context, TabType id, String label) {
		this(context);
		this.id = id;
		setText(label);
	}
}
