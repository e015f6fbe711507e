package com.belravel.common.android.ui.tablet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belravel.common.android.R;
import com.belravel.common.android.ui.SizeReportingView;
import com.belravel.common.android.util.tablet.SortStat;
import com.belravel.common.android.util.tablet.StatsGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The column labels of a stats table, columns start to end of the header group. With clickable
 * headers each cell carries its column index as tag and tells the click listener; the sorted
 * column shows an arrow for its order. The primary column's cell reports its size.
 */
public class StatsGroupHeaderRow extends LinearLayout {

	private final List<View> cells = new ArrayList<>();

	public StatsGroupHeaderRow(Context context) {
		this(context, null);
	}

	public StatsGroupHeaderRow(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setBackgroundResource(R.color.team_secondary);
	}

	public void populateRow(StatsGroupStatRow.StatType type, StatsGroup section, int start, int end, int primaryColumn,
							boolean clickable, int selectedColumn, boolean ascending,
							View.OnClickListener listener, SizeReportingView.SizeReportListener sizeListener) {
		removeAllViews();
		cells.clear();
		// Columns run from start to end inclusive, cut at the group's size. Start 2 and end 10
		// over 5 stats gives columns 2, 3 and 4. A start past the end gives an empty row.
		for (int i = start; i <= end && i < section.size(); i++) {
			SizeReportingView cell = new SizeReportingView(getContext(), R.layout.stats_group_header_cell,
					i == primaryColumn ? sizeListener : null);
			TextView label = (TextView) cell.getChildAt(0);
			SortStat stat = section.get(i);
			// An up arrow marks ascending and a down arrow descending, only on the sorted column
			// of a clickable header.
			String arrow = (clickable && i == selectedColumn) ? (ascending ? " \u25B2" : " \u25BC") : "";
			label.setText(stat.value + arrow);
			// The spoken label is the plural description, without the arrow.
			label.setContentDescription(stat.pluralDesc);
			if (clickable) {
				// The tag is the column's index in the group, not the cell's index in the row.
				cell.setTag(Integer.valueOf(i));
				cell.setOnClickListener(listener);
			}
			cells.add(cell);
			addView(cell);
		}
	}

	public void populateStandingsRow(StatsGroup section, int start, int end, int primaryColumn, boolean clickable,
									 int selectedColumn, boolean ascending) {
		populateRow(null, section, start, end, primaryColumn, false, selectedColumn, ascending, null, null);
	}

	public List<View> getChildCells() {
		// The row's own list, cleared and refilled on each populate.
		return cells;
	}
}
