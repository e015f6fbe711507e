/*
 * Draws a standings table whose primary and data parts both use the same cell adapter. That
 * adapter styles each cell from its row's Standing after the base adapter has built it.
 */
package com.belravel.nba.mobile.statistics.team;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belravel.nba.mobile.standings.data.Standing;
import com.belravel.nba.mobile.statistics.StatsGroupTableAdapter;
import com.belravel.nba.mobile.statistics.StatsTable;
import com.belravel.nba.mobileapp.R;

import java.util.List;

/**
 * A standings table: the app's own team is set in bold, and the row of the team ranked at the
 * divider index gets a divider line under it (none when the index is -1).
 */
public class StandingsStatsTable extends StatsTable<Standing> {

    /**
     * -1 means no divider; it stays -1 until setDividerIndex is called.
     */
    private int dividerIndex = -1;

    public StandingsStatsTable(Context context, ViewGroup viewGroup) {
        super(context, viewGroup);
    }

    /**
     * The value is read each time a cell is built, so cells already created keep their earlier
     * styling.
     */
    public void setDividerIndex(int dividerIndex) {
        this.dividerIndex = dividerIndex;
    }

    @Override
    public StatsGroupTableAdapter<Standing> createPrimaryTableAdapter(Context context, List<Standing> data) {
        return new StandingAdapter(getContext(), data);
    }

    @Override
    public StatsGroupTableAdapter<Standing> createDataTableAdapter(Context context, List<Standing> data) {
        return new StandingAdapter(getContext(), data);
    }

    private class StandingAdapter extends StatsGroupTableAdapter<Standing> {

        StandingAdapter(Context context, List<Standing> data) {
            super(context, data);
        }

        @Override
        public View getCellView(int rowIndex, int columnIndex, ViewGroup parentView) {
            // The cast requires the base adapter to build TextView cells.
            TextView view = (TextView) super.getCellView(rowIndex, columnIndex, parentView);
            Standing standing = getRowData(rowIndex);
            if (standing.is_client_team)
                view.setTypeface(view.getTypeface(), Typeface.BOLD);
            // Compares against conf_rank, not the row position: with dividerIndex 8, every cell of
            // the team whose conference rank is 8 gets the divider background, wherever that row
            // sits.
            if (dividerIndex != -1 && standing.conf_rank == dividerIndex)
                view.setBackgroundResource(R.drawable.standings_divider_cell);
            return view;
        }
    }
}
