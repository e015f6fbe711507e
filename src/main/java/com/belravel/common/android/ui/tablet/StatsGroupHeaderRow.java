package com.belravel.common.android.ui.tablet;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.belravel.common.android.ui.SizeReportingView;
import com.belravel.common.android.util.tablet.StatsGroup;

/**
 * The header row of a stats table: the column names, tagged with their column index; when the
 * table is clickable a tap on a column sorts by it (the sorted column shows its direction).
 */
public class StatsGroupHeaderRow extends StatsGroupCells {

	public StatsGroupHeaderRow(Context context) {
		this(context, null);
	}

	public StatsGroupHeaderRow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void populateRow(StatsGroupStatRow.StatType type, StatsGroup group, int start, int end, int primaryColumn, boolean clickable,
			int selectedColumn, boolean ascending, View.OnClickListener columnClick, SizeReportingView.SizeReportListener sizeListener) {
		fill(group, start, end, selectedColumn, sizeListener);
		mark(start, selectedColumn, ascending, clickable ? columnClick : null);
	}

	public void populateStandingsRow(StatsGroup group, int start, int end, int primaryColumn, boolean clickable,
			int selectedColumn, boolean ascending) {
		fill(group, start, end, selectedColumn, null);
		mark(start, selectedColumn, ascending, null);
	}

	private void mark(int start, int selectedColumn, boolean ascending, View.OnClickListener columnClick) {
		for (int i = 0; i < cells.size(); i++) {
			int column = Math.max(0, start) + i;
			View cell = cells.get(i);
			cell.setTag(column);
			TextView text = text(cell);
			text.setTypeface(Typeface.DEFAULT_BOLD);
			if (column == selectedColumn) text.setText(text.getText() + (ascending ? " \u25B2" : " \u25BC"));
			if (columnClick != null) cell.setOnClickListener(columnClick);
		}
	}
}
