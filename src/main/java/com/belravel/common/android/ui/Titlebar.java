/*
 * Shows either the built-in title text or one custom view, both centred in the bar. setCenterTitle
 * removes any custom view and shows the title again; setCenterView hides the title and replaces
 * any earlier custom view, so at most one custom view is held at a time.
 */
package com.belravel.common.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The title bar of the tabbed screens: a centred title, or a view in its place (for example
 * segmented buttons, whose LEFT/CENTER/RIGHT position names the selected one).
 */
public class Titlebar extends RelativeLayout {

	/**
	 * This class does not use Position.
	 */
	public enum Position { LEFT, CENTER, RIGHT }

	private final TextView centerTitle;
	private View centerView;

	public Titlebar(Context context) {
		this(context, null);
	}

	public Titlebar(Context context, AttributeSet attrs) {
		super(context, attrs);
		centerTitle = new TextView(context);
		// Opaque white as ARGB.
		centerTitle.setTextColor(0xFFFFFFFF);
		// setTextSize(float) takes scaled pixels (sp).
		centerTitle.setTextSize(18);
		centerTitle.setGravity(Gravity.CENTER);
		LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.addRule(CENTER_IN_PARENT);
		addView(centerTitle, lp);
	}

	public void setCenterTitle(String title) {
		if (centerView != null) removeView(centerView);
		centerView = null;
		centerTitle.setVisibility(VISIBLE);
		centerTitle.setText(title);
	}

	public void setCenterView(View view) {
		if (centerView != null) removeView(centerView);
		centerTitle.setVisibility(GONE);
		centerView = view;
		LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.addRule(CENTER_IN_PARENT);
		// The view must have no parent, or addView throws IllegalStateException.
		addView(view, lp);
	}
}
