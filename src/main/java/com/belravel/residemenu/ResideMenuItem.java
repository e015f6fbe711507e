/*
 * Builds one horizontal menu row in code: an icon loaded from a URL and, when a title is given, a
 * white 18 sp title beside it. type and url are only stored for callers.
 */
package com.belravel.residemenu;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

/**
 * One row of the 3D menu: an icon and a title, or (header) an image only.
 */
public class ResideMenuItem extends LinearLayout {

	public final String type;
	public final String url;
	public final boolean isHeader;
	private final ImageView icon;
	private final TextView title;

	/** A header row showing only the image at imageUrl. */
	public ResideMenuItem(Context context, String imageUrl) {
		// With no title the image keeps its natural size instead of the 30 dp icon box.
		this(context, null, null, imageUrl, null, true);
	}

	public ResideMenuItem(Context context, String type, String url, String iconUrl, String titleText, boolean isHeader) {
		super(context);
		this.type = type;
		this.url = url;
		this.isHeader = isHeader;
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		// Padding and icon size are in dp: on a density-2.0 screen, 8 dp gives 16 px and the 30 dp
		// icon box 60 px.
		int pad = (int) (8 * getResources().getDisplayMetrics().density);
		setPadding(pad, pad, pad, pad);
		icon = new ImageView(context);
		int size = (int) (30 * getResources().getDisplayMetrics().density);
		addView(icon, new LayoutParams(titleText == null ? LayoutParams.WRAP_CONTENT : size, titleText == null ? LayoutParams.WRAP_CONTENT : size));
		if (!TextUtils.isEmpty(iconUrl)) Picasso.with(context).load(iconUrl).into(icon);
		title = new TextView(context);
		title.setPadding(pad, 0, 0, 0);
		title.setTextColor(0xFFFFFFFF);
		title.setTextSize(18);
		if (isHeader) title.setTypeface(Typeface.DEFAULT_BOLD);
		// Without a title the TextView is built but never added, so getTitle then returns its
		// empty text.
		if (titleText != null) {
			title.setText(titleText);
			addView(title);
		}
	}

	public CharSequence getTitle() {
		return title.getText();
	}
}
