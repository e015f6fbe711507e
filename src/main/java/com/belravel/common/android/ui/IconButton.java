/*
 * A clickable frame holding one ImageView built in code and centred with 8 dp padding. Image and
 * animation calls are passed to that icon, so the icon can turn while the frame stays still.
 */
package com.belravel.common.android.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.belravel.common.android.R;

/**
 * A title bar button showing one icon (the view_button_titlebar_icon child), which can be
 * animated on its own (for example a turning refresh icon).
 */
public class IconButton extends FrameLayout {

	private final ImageView icon;

	public IconButton(Context context) {
		this(context, null);
	}

	public IconButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		icon = new ImageView(context);
		// The fixed id lets callers find the icon with findViewById.
		icon.setId(R.id.view_button_titlebar_icon);
		// 8 dp converted to pixels and truncated; at density 2 that is 16 px.
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
		icon.setPadding(pad, pad, pad, pad);
		addView(icon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		// Makes the frame itself take the clicks.
		setClickable(true);
	}

	public void setImageResource(int drawable) {
		icon.setImageResource(drawable);
	}

	public Drawable getDrawable() {
		return icon.getDrawable();
	}

	public ImageView getIcon() {
		return icon;
	}

	public void animateIcon(Animation animation) {
		icon.startAnimation(animation);
	}
}
