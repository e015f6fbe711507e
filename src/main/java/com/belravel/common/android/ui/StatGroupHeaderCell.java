package com.belravel.common.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belravel.common.android.R;

/**
 * A list header for a group of stat rows; a tap hands the group it shows (object) to the listener.
 */
public class StatGroupHeaderCell extends LinearLayout implements View.OnClickListener {

	public interface StatsGroupHeaderCellListener {
		void onHeaderCellClicked(Object object);
	}

	public TextView header;
	public StatsGroupHeaderCellListener listener;
	/**
	 * Handed back unchanged on a tap; set it when binding the cell.
	 */
	public Object object;

	public StatGroupHeaderCell(Context context) {
		this(context, null);
	}

	public StatGroupHeaderCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(context, R.layout.stat_group_header_cell, this);
		header = (TextView) findViewById(R.id.stat_group_header_cell_text);
		setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// With no listener set, a tap does nothing.
		if (listener != null)
			listener.onHeaderCellClicked(object);
	}
}
