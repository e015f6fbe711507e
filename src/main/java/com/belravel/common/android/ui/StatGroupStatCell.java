package com.belravel.common.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of a stats or standings list: a number (jersey, rank) and a name.
 */
public class StatGroupStatCell extends LinearLayout {

	public final View row_view;
	public final TextView number;
	public final TextView name;

	public StatGroupStatCell(Context context) {
		this(context, null);
	}

	public StatGroupStatCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		int pad = (int) (8 * getResources().getDisplayMetrics().density);
		setPadding(pad, pad, pad, pad);
		row_view = this;
		number = new TextView(context);
		number.setMinEms(2);
		addView(number);
		name = new TextView(context);
		addView(name, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
	}
}
