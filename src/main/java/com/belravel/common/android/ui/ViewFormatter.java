package com.belravel.common.android.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Fills the views of a row or screen: text and images looked up by id in a parent view.
 */
public class ViewFormatter {

	public TextView formatTextView(View parent, int id, String text) {
		return formatTextView(parent, id, text, false);
	}

	/** With hideWhenEmpty, an empty or null text hides the view (GONE) instead of showing nothing. */
	public TextView formatTextView(View parent, int id, String text, boolean hideWhenEmpty) {
		TextView tv = (TextView) parent.findViewById(id);
		// A missing view gives null rather than an exception.
		if (tv == null) return null;
		// A null text shows as empty rather than as "null".
		tv.setText(text == null ? "" : text);
		if (hideWhenEmpty) tv.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
		return tv;
	}

	/** The same, looked up in a screen. */
	public TextView formatTextView(Activity screen, int id, String text) {
		TextView tv = (TextView) screen.findViewById(id);
		// The screen variant never hides the view.
		if (tv != null) tv.setText(text == null ? "" : text);
		return tv;
	}

	public TextView formatTextView(View parent, int id, int stringRes) {
		// The string is read from the parent's resources.
		return formatTextView(parent, id, parent.getResources().getString(stringRes));
	}

	public ImageView formatImageView(View parent, int id, Bitmap bitmap) {
		return formatImageView(parent, id, bitmap, false);
	}

	/** With hideWhenMissing, a null bitmap leaves the view INVISIBLE. */
	public ImageView formatImageView(View parent, int id, Bitmap bitmap, boolean hideWhenMissing) {
		ImageView iv = (ImageView) parent.findViewById(id);
		if (iv == null) return null;
		formatImageView(iv, bitmap);
		// INVISIBLE, not GONE, so the layout keeps the image's space.
		if (hideWhenMissing) iv.setVisibility(bitmap == null ? View.INVISIBLE : View.VISIBLE);
		return iv;
	}

	/** Shows a drawable resource, such as a play type's icon. */
	public ImageView formatImageView(View parent, int id, int resId) {
		ImageView iv = (ImageView) parent.findViewById(id);
		if (iv != null) iv.setImageResource(resId);
		return iv;
	}

	public ImageView formatImageView(ImageView view, Bitmap bitmap) {
		// A null bitmap leaves the current image in place.
		if (view != null && bitmap != null) view.setImageBitmap(bitmap);
		return view;
	}

	public View setViewVisibility(View parent, int id, int visibility) {
		View v = parent.findViewById(id);
		if (v != null) v.setVisibility(visibility);
		return v;
	}

	public View setViewVisibility(View view, int visibility) {
		if (view != null) view.setVisibility(visibility);
		return view;
	}
}
