package com.belravel.common.android.ui.fonts;

public class FontButton extends android.widget.Button {
	public FontButton(android.content.Context context) {
		super(context);
	}

	public FontButton(android.content.Context context, android.util.AttributeSet attrs) {
		super(context, attrs);
	}


}
