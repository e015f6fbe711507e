package com.belravel.common.android.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The heading row of a stats or standings list section; tapping it tells the listener which
 * section (object) it heads.
 */
public class StatGroupHeaderCell extends LinearLayout implements View.OnClickListener {

	public interface StatsGroupHeaderCellListener {
		void onHeaderClicked(Object section);
	}

	public final TextView header;
	public StatsGroupHeaderCellListener listener;
	public Object object;

	public StatGroupHeaderCell(Context context) {
		this(context, null);
	}

	public StatGroupHeaderCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		int pad = (int) (8 * getResources().getDisplayMetrics().density);
		header = new TextView(context);
		header.setTypeface(Typeface.DEFAULT_BOLD);
		header.setPadding(pad, pad, pad, pad);
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (listener != null) listener.onHeaderClicked(object);
	}
}
