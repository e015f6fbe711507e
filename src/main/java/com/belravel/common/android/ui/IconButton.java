package com.belravel.common.android.ui;

public class IconButton extends android.widget.ImageButton {
	public IconButton(android.content.Context context) {
		super(context);
	}

	public IconButton(android.content.Context context, android.util.AttributeSet attrs) {
		super(context, attrs);
	}


}
