package com.belravel.common.android.ui.tablet;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.belravel.common.android.ui.SizeReportingView;
import com.belravel.common.android.util.tablet.StatsGroup;


/**
 * A row of a stats table (a player, a season, a game, a standings team).
 */
public class StatsGroupStatRow extends StatsGroupCells {

	/** What the rows are: players (by number and position), seasons, or games. */
	public enum StatType { NUMBER_POS, SEASON, GAME }

	public StatsGroupStatRow(Context context) {
		this(context, null);
	}

	public StatsGroupStatRow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void populateRow(StatType type, StatsGroup group, int start, int end, int primaryColumn, boolean clickable,
			int selectedColumn, boolean ascending, SizeReportingView.SizeReportListener sizeListener) {
		fill(group, start, end, selectedColumn, sizeListener);
		setClickable(clickable);
	}

	/** A standings row; the client team's row is bold and its rank shows in the first cell. */
	public void populateStandingsRow(StatsGroup group, int start, int end, int primaryColumn, boolean isClientTeam,
			boolean clickable, int selectedColumn, boolean ascending, int rank) {
		fill(group, start, end, selectedColumn, null);
		if (start == 0 && !cells.isEmpty() && rank > 0) {
			TextView first = text(cells.get(0));
			first.setText(rank + ". " + first.getText());
		}
		if (isClientTeam) {
			for (View cell : cells) text(cell).setTypeface(Typeface.DEFAULT_BOLD);
		}
		setClickable(clickable);
	}
}
