package com.belravel.common.android.ui.fonts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.belravel.common.android.util.FontService;

/**
 * A button in the app's primary typeface (bold when its text style asks for bold).
 */
public class FontButton extends Button {

	public FontButton(Context context) {
		super(context);
		applyFont();
	}

	public FontButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyFont();
	}

	private void applyFont() {
		// The typeface here is the one the XML textStyle gave, so bold has to be read before it is
		// replaced.
		boolean bold = getTypeface() != null && getTypeface().isBold();
		Typeface face = bold ? FontService.primaryBold() : FontService.primaryRegular();
		// Without a face from the service, the button keeps its framework typeface.
		if (face != null) setTypeface(face);
	}
}
