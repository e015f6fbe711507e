package com.belravel.common.android.ui.tablet;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belravel.common.android.R;
import com.belravel.common.android.ui.SizeReportingView;
import com.belravel.common.android.util.tablet.SortStat;
import com.belravel.common.android.util.tablet.StatsGroup;

import java.util.ArrayList;

/**
 * The cells of a stats table row: one per column from start to end of a StatsGroup, reporting
 * their size so that the split table can line up its fixed part; the sorted column is bold.
 */
abstract class StatsGroupCells extends LinearLayout {

	protected final ArrayList<View> cells = new ArrayList<View>();

	StatsGroupCells(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	public ArrayList<View> getChildCells() {
		return cells;
	}

	protected void fill(StatsGroup group, int start, int end, int selectedColumn, SizeReportingView.SizeReportListener sizeListener) {
		removeAllViews();
		cells.clear();
		for (int i = Math.max(0, start); i <= end && i < group.size(); i++) {
			SortStat stat = group.get(i);
			SizeReportingView cell = new SizeReportingView(getContext(), R.layout.stats_group_cell, sizeListener);
			TextView text = text(cell);
			text.setText(stat.value);
			text.setTypeface(i == selectedColumn ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
			cells.add(cell);
			addView(cell);
		}
	}

	protected static TextView text(View cell) {
		return (TextView) cell.findViewById(R.id.stats_group_cell_text);
	}
}
