package com.belravel.common.android.ui.fonts;

public class FontTextView extends android.widget.TextView {
	public FontTextView(android.content.Context context) {
		super(context);
	}

	public FontTextView(android.content.Context context, android.util.AttributeSet attrs) {
		super(context, attrs);
	}


}
