package com.belravel.common.android.ui.tablet;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belravel.common.android.R;
import com.belravel.common.android.ui.SizeReportingView;
import com.belravel.common.android.util.tablet.StatsGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of a stats table, columns start to end of the row's group; the sorted column is set in
 * bold, and the primary column's cell reports its size. A standings row prefixes its first cell
 * with the team's rank and sets the app's own team in bold.
 */
public class StatsGroupStatRow extends LinearLayout {

	/**
	 * What the rows list: players by number and position, or seasons / games.
	 */
	public enum StatType {NUMBER_POS, SEASON}

	private final List<View> cells = new ArrayList<>();

	public StatsGroupStatRow(Context context) {
		this(context, null);
	}

	public StatsGroupStatRow(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	public void populateRow(StatType type, StatsGroup section, int start, int end, int primaryColumn, boolean clickable,
							int selectedColumn, boolean ascending, SizeReportingView.SizeReportListener sizeListener) {
		removeAllViews();
		cells.clear();
		// Only clickable rows get the pressed-state background.
		setBackgroundResource(clickable ? R.drawable.list_item_state : R.drawable.list_item_blank);
		for (int i = start; i <= end && i < section.size(); i++) {
			SizeReportingView cell = new SizeReportingView(getContext(), R.layout.stats_group_stat_cell,
					i == primaryColumn ? sizeListener : null);
			TextView value = (TextView) cell.getChildAt(0);
			value.setText(section.get(i).value);
			if (i == selectedColumn)
				value.setTypeface(value.getTypeface(), Typeface.BOLD);
			cells.add(cell);
			addView(cell);
		}
	}

	public void populateStandingsRow(StatsGroup section, int start, int end, int primaryColumn, boolean isClientTeam,
									 boolean clickable, int selectedColumn, boolean ascending, int rank) {
		// Builds the plain cells without a size listener, then adjusts them.
		populateRow(null, section, start, end, primaryColumn, clickable, selectedColumn, ascending, null);
		for (int i = 0; i < cells.size(); i++) {
			TextView value = (TextView) ((SizeReportingView) cells.get(i)).getChildAt(0);
			if (isClientTeam)
				value.setTypeface(value.getTypeface(), Typeface.BOLD);
			// cells.get(0) is column start, so the rank goes in only when the row begins at column
			// 0. Rank 3 and "Team" give "3  Team", with two spaces.
			if (i == 0 && start == 0)
				value.setText(rank + "  " + value.getText());
		}
	}

	public List<View> getChildCells() {
		// The row's own list, cleared and refilled on each populate.
		return cells;
	}
}
