/*
 * Turns StatisticsRow items into list views according to each row's type. The view type is the
 * type's ordinal, so recycled views come back only for rows of the same type. Only Player rows are
 * enabled. Header cells keep the listener and their section so a header can report events for that
 * section, and a flag chosen at construction sets player rows' background.
 */
package com.belravel.nba.mobile.statistics.list;

import android.content.Context;
import android.view.View;

import com.belravel.common.android.ui.ArrayListAdapter;
import com.belravel.common.android.ui.StatGroupHeaderCell;
import com.belravel.common.android.ui.StatGroupStatCell;
import com.belravel.nba.mobileapp.R;

/**
 * Statistics adapter
 */
public class StatisticsAdapter extends ArrayListAdapter<StatisticsRow> {

    /**
     * Handed to every header cell built by getPlayerHeaderView.
     */
    private StatGroupHeaderCell.StatsGroupHeaderCellListener listener;

    private boolean rowsAreClickable;

    public StatisticsAdapter(Context context, StatGroupHeaderCell.StatsGroupHeaderCellListener passedListener, boolean passedRowsClickable) {
		super(context);
        listener = passedListener;
        rowsAreClickable = passedRowsClickable;
	}

    @Override
    public int getViewTypeCount() {
        // One view type per enum constant, so each ordinal returned below falls in range.
        return StatisticsRow.Type.values().length;
    }

    @Override
    public int getItemViewType(StatisticsRow listRow) {
        return listRow.type.ordinal();
    }

    @Override
    public boolean isEnabled(StatisticsRow listRow) {
        // Only Player rows can be tapped; headers, team rows and any other type are disabled.
        switch (listRow.type) {
            case PlayerHeader: {
                return false;
            }
            case Player: {
                return true;
            }
            case Team: {
                return false;
            }
        }

        return false;
    }

    @Override
	protected View getView(View view, StatisticsRow listRow, int position)
	{
        switch (listRow.type) {
            case PlayerHeader: {
                return getPlayerHeaderView(view, listRow);
            }
            case Player: {
                return getPlayerView(view, listRow);
            }
            case Team: {
                return getTeamView(view, listRow);
            }
        }

        // A type not handled above gets the passed view back unchanged.
        return view;
	}

    private View getPlayerView(View view, StatisticsRow listRow)
    {
        // A recycled view here came from a Player row, so the cast to StatGroupStatCell below
        // holds.
        if (view == null) {
            view = new StatGroupStatCell(context);
        }

        StatGroupStatCell cell = (StatGroupStatCell)view;

        // The clickable flag picks between the pressed-state background and a blank one.
        cell.row_view.setBackgroundResource(rowsAreClickable?R.drawable.list_item_state:R.drawable.list_item_blank);

        cell.name.setText(listRow.player.name);
        cell.name.setPadding(5, 0, 0, 0);
        cell.number.setText(listRow.player.number);
        cell.number.setVisibility(View.VISIBLE);

        return view;
    }

    private View getPlayerHeaderView(View view, StatisticsRow listRow)
    {
        if (view == null) {
            view = new StatGroupHeaderCell(context);
        }

        StatGroupHeaderCell cell = (StatGroupHeaderCell)view;

        cell.header.setText(listRow.section.heading);
        cell.listener = listener;
        // The header cell keeps its section so the listener can tell which section an event is
        // about.
        cell.object = listRow.section;

        return view;
    }

    private View getTeamView(View view, StatisticsRow listRow)
    {
        // Team rows get the recycled view back unchanged, which is null when none is passed in.
        return view;
    }
}
