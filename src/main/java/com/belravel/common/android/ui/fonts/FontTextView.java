package com.belravel.common.android.ui.fonts;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's text view with the typefaces of its style attributes: the agent library's FontTextView
 * under the framework's name.
 */
public class FontTextView extends com.belravel.sobek.agent.android.ui.FontTextView {

	/**
	 * Each constructor only passes its arguments to the agent library's view.
	 */
	public FontTextView(Context context) {
		super(context);
	}

	public FontTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FontTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
