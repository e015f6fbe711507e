/*
 * Feeds one side of a split stats table, showing each row's first stat group as text cells. A
 * column index in this table is shifted by an offset to find the stat it shows, which lets two
 * tables share the same data and show different column ranges. Per-column gravity and the offset
 * must be set before cells are drawn.
 */
package com.belravel.nba.mobile.statistics;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belravel.common.android.util.tablet.StatsGroup;
import com.belravel.common.android.util.tablet.StatsGroups;
import com.belravel.nba.mobile.util.config.Config;
import com.belravel.nba.mobileapp.R;

import de.codecrafters.tableview.TableDataAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StatsGroupTableAdapter<T extends StatsGroups> extends TableDataAdapter<T> {
    /**
     * Added to the table's column index to get the stat index. For example, with offset 3, table
     * column 0 shows stat 3.
     */
    protected int mOffset = 0;
    /**
     * Maps a column index to a Gravity value. Columns that are not in the map keep the layout's
     * default gravity.
     */
    private Map<Integer, Integer> mAlignments = new HashMap<>();
    public StatsGroupTableAdapter(final Context context, final List<T> data) {
        super(context, data);
    }

    @Override
    public View getCellView(int rowIndex, int columnIndex, ViewGroup parentView) {
        // Each call inflates a fresh cell rather than reusing one.
        final TextView view = (TextView) getLayoutInflater().inflate(R.layout.stats_cell, parentView, false);

        if (mAlignments.containsKey(columnIndex)) {
            view.setGravity(mAlignments.get(columnIndex));
        }

        StatsGroups statsGroup = getRowData(rowIndex);

        StatsGroup statsCol = statsGroup.get(0);

        String dataStr = statsCol.get(mOffset + columnIndex).value;
        view.setText(dataStr);
        // Large columns may wrap onto two lines, except when the AHL or NRL app config is active.
        if (getColumnWeight(columnIndex) == StatsTable.LARGE_COLUMN_WEIGHT && !Config.isAHLApp() && !Config.isNRLApp()) {//Only large weight column can have two lines.
            view.setLines(2);
        }

        String desc = statsGroup.get(0).get(columnIndex + mOffset).getContentDesc();
        // The accessibility text joins the shown value with its description, for example "12
        // points". When the stat has no description, the default is left unchanged.
        if (desc != null)
            view.setContentDescription(dataStr + " " + desc);

        return view;
    }

    public void setOffset(int offset) {
        mOffset = offset;
    }

    public void setAlignColumn(int column, int alignment) {
        mAlignments.put(column, alignment);
    }

    @Override
    public boolean isEnabled(int position) {
        // Rows of this table are never selectable.
        return false;
    }
}
