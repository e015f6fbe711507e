package com.belravel.common.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belravel.common.android.R;

/**
 * A list row for one member of a stat group: a number (or rank) and a name.
 */
public class StatGroupStatCell extends LinearLayout {

	public View row_view;
	public TextView number;
	public TextView name;

	public StatGroupStatCell(Context context) {
		this(context, null);
	}

	public StatGroupStatCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(context, R.layout.stat_group_stat_cell, this);
		// The views come from stat_group_stat_cell; an id missing there leaves its field null.
		row_view = findViewById(R.id.stat_group_stat_cell_row);
		number = (TextView) findViewById(R.id.stat_group_stat_cell_number);
		name = (TextView) findViewById(R.id.stat_group_stat_cell_name);
	}
}
