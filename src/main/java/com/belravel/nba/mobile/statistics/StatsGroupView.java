/*
 * Draws a stats section as two side-by-side frames. The left frame holds the header and row cells
 * up to the primary column, and the right frame holds the remaining columns. setData fills it from
 * player-style rows that can be sorted by tapping a header, while setStandingsData fills it from
 * standings with fixed widths and optional divider lines. Both paths clear and rebuild every row
 * on each call. The view is also the click and size listener for the rows it creates. Row clicks
 * go to an external listener, header clicks re-sort, and once every row has reported its size, the
 * primary column is resized to the widest one.
 */
package com.belravel.nba.mobile.statistics;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.belravel.common.android.ui.SizeReportingView;
import com.belravel.common.android.ui.tablet.StatsGroupHeaderRow;
import com.belravel.common.android.ui.tablet.StatsGroupStatRow;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.tablet.SortStat;
import com.belravel.common.android.util.tablet.StatsGroup;
import com.belravel.common.android.util.tablet.StatsGroups;
import com.belravel.nba.mobile.gamestats.player.data.GamePlayerPlayer;
import com.belravel.nba.mobile.statistics.data.StatisticsPlayer;
import com.belravel.nba.mobile.standings.data.Standing;
import com.belravel.nba.mobileapp.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class StatsGroupView extends FrameLayout implements View.OnClickListener, SizeReportingView.SizeReportListener {

    private static final String BUTTON_LABEL_REC = "REC";
    private static final String BUTTON_LABEL_RUSH = "RUSH";
    private static final String BUTTON_LABEL_PASS = "PASS";
    private Context context;

    private LinearLayout primaryFrame;
    private LinearLayout statsFrame;
    private StatsGroups section;
    /**
     * Always kept in its given order; sorting works on copies of this list.
     */
    private ArrayList<? extends StatsGroups> childRows;
    private boolean clickableRows;
    private boolean isSortable;
    // saves which column is currently being sorted
    private int selectedColumn = -1;
    // the index of the primary column
    private int primaryColumn = -1;
    // saves whether the stats are currently going from least to greatest
    private boolean ascending;
    /**
     * Passed through to every header and stat row so that they render for this stat category.
     */
    private StatsGroupStatRow.StatType type;

    /**
     * Widest primary cell reported so far. It only grows, and it is used by resizePrimaryColumn.
     */
    private int primaryWidth;
    private int primaryFrameWidth;
    /**
     * Counts size reports since the last populate(). The resize fires when the count reaches the
     * header row plus one report per child row.
     */
    private int report_count;

    private View.OnClickListener listener;

    private ArrayList<Standing> standingRows;
    /**
     * Conference rank after which a divider line is drawn. The default of -1 matches a row only if
     * its rank is -1.
     */
    private int divider_row = -1;
    private boolean isDivision;

    private View root;

    /**
     * Links the left and right halves of one table row, so a click on either half can identify the
     * whole row through the view tag.
     */
    public static class StatRow {
        public View left;
        public View right;
        public String tag; // can be used to identify rows

        public StatRow(View left, View right, String tag) {
            this.left = left;
            this.right = right;
            this.tag = tag;
        }
    }

    public StatsGroupView(Context context, boolean isDivision) {
        this(context, null, isDivision);
    }

    public StatsGroupView(Context context) {
        this(context, null, false);
    }

    public StatsGroupView(Context context, AttributeSet attrs, int defStyle, boolean isDivision) {
        super(context, attrs, defStyle);
        this.context = context;
        this.isDivision = isDivision;

        init(context);
    }

    public StatsGroupView(Context context, AttributeSet attrs, boolean isDivision) {
        this(context, attrs, 0, isDivision);
    }

    private void init(Context context) {
        root = inflate(context, R.layout.stats_group_stat_view, null);
        super.addView(root);
        primaryFrame = (LinearLayout) root.findViewById(R.id.primary_frame);
        statsFrame = (LinearLayout) root.findViewById(R.id.stats_frame);
    }

    public void setRowClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    /**
     * Needs both section and rows to be set. Clearing both frames and the report count first keeps
     * size reports from a previous build from triggering a resize too early.
     */
    private void populate(ArrayList<? extends StatsGroups> rows) {
        if (section != null && rows != null) {
            primaryFrame.removeAllViews();
            statsFrame.removeAllViews();
            report_count = 0;
            populateRows(section, rows);
            root.setVisibility(View.VISIBLE);
        } else {
            DLog.v("FOund null: sec:"+(section == null)+" rows: "+((childRows == null) ?true:false));
        }
    }

    private void populateStandings() {
        if (section != null && standingRows != null) {
            primaryFrame.removeAllViews();
            statsFrame.removeAllViews();
            populateStandingsRows(section, standingRows, this.clickableRows, this.divider_row);
            root.setVisibility(View.VISIBLE);
        }
    }

    public void setData(StatsGroupStatRow.StatType type, StatsGroups section, ArrayList<? extends StatsGroups> rows) {
        setData(type, section, rows, true, false);
    }

    /**
     * Uses the section's own primary column as the first sort column, in ascending order.
     */
    public void setData(StatsGroupStatRow.StatType type, StatsGroups section, ArrayList<? extends StatsGroups> rows, boolean clickable, boolean isSortable) {
        setData(type, section, rows, clickable, isSortable, section.getPrimaryColumn(), true);
    }

    public void setData(StatsGroupStatRow.StatType type, StatsGroups section, ArrayList<? extends StatsGroups> rows, boolean clickable, boolean isSortable, int start_column, boolean start_ascending) {
        this.section = section;
        this.childRows = rows;
        // Stored inverted because sort() flips the direction when it is asked for the column
        // already selected. For example, start_ascending true sets ascending to false, and sort()
        // then flips it to true and calls sortAscending.
        this.ascending = (!start_ascending);
        this.isSortable = isSortable;
        this.clickableRows = clickable;
        this.type = type;
        primaryColumn = section.getPrimaryColumn();

        // A sort column chosen earlier is kept across later setData calls, so start_column only
        // applies the first time. A non-sortable table clears the selection, and its headers then
        // show no sort state.
        if (this.isSortable && this.selectedColumn == -1)
            this.selectedColumn = start_column;
        else if (!this.isSortable)
            this.selectedColumn = -1;

        if (this.isSortable)
            populate(sort(this.selectedColumn));
        else
            populate(this.childRows);
    }

    /**
     * Standings tables are never sortable. The left frame is given a fixed width instead of the
     * size-report resize, and no column is marked as selected.
     */
    public void setStandingsData(StatsGroups section, ArrayList<Standing> rows, int primaryColumn, int width, boolean clickable, int dividerRow) {
        this.section = section;
        this.standingRows = rows;
        this.clickableRows = clickable;
        this.divider_row = dividerRow;

        this.primaryFrameWidth = width;
        primaryFrame.setLayoutParams(new LinearLayout.LayoutParams(this.primaryFrameWidth, LinearLayout.LayoutParams.WRAP_CONTENT));

        this.primaryColumn = primaryColumn;
        this.selectedColumn = -1;
        this.isSortable = false;

        populateStandings();
    }

    private void populateRows(StatsGroups group, ArrayList<? extends StatsGroups> rows) {
        StatsGroup section = group.get(0);

        // populate header
        StatsGroupHeaderRow primaryHeader = new StatsGroupHeaderRow(context);
        // The left frame gets columns 0 through primaryColumn, and the right frame gets
        // primaryColumn+1 through the last column. For example, with 8 stats and primaryColumn 1,
        // the split is 0–1 and 2–7.
        primaryHeader.populateRow(type, section, 0, this.primaryColumn, this.primaryColumn, clickableRows, selectedColumn, ascending, this, this);
        StatsGroupHeaderRow statsHeader = new StatsGroupHeaderRow(context);
        statsHeader.populateRow(type, section, this.primaryColumn+1, section.size()-1, this.primaryColumn, clickableRows, selectedColumn, ascending, this, this);
        primaryFrame.addView(primaryHeader);
        statsFrame.addView(statsHeader);

        // populate all rows
        DLog.v("Populating rows: rows count: "+rows.size());
        for (StatsGroups statRow : rows) {
            StatsGroup remainingSection = statRow.get(0);
            StatsGroupStatRow primary = new StatsGroupStatRow(context);
            // Row click listeners are attached only when rows are clickable. Clicks then pass
            // through onClick to the external listener.
            if (clickableRows) {
                primary.setOnClickListener(this);
            }
            primary.populateRow(type, remainingSection, 0, this.primaryColumn, this.primaryColumn, clickableRows, selectedColumn, ascending, this);
            StatsGroupStatRow stats = new StatsGroupStatRow(context);
            if (clickableRows) {
                stats.setOnClickListener(this);
            }
            stats.populateRow(type, remainingSection, this.primaryColumn+1, remainingSection.size()-1, this.primaryColumn, clickableRows, selectedColumn, ascending, this);

            // Only player rows get a StatRow tag carrying their id. Any other row types are left
            // untagged.
            if (statRow instanceof StatisticsPlayer) {
                String tag = ((StatisticsPlayer)statRow).id;
                StatRow row = new StatRow(primary, stats, tag);
                primary.setTag(row);
                stats.setTag(row);
            } else if (statRow instanceof GamePlayerPlayer) {
                String tag = ((GamePlayerPlayer)statRow).id;
                StatRow row = new StatRow(primary, stats, tag);
                primary.setTag(row);
                stats.setTag(row);
            }

            primaryFrame.addView(primary);
            statsFrame.addView(stats);
        }
    }

    private void populateStandingsRows(StatsGroups group, ArrayList<Standing> rows, boolean clickable, int divider_row) {
        StatsGroup section = group.get(0);

        // populate header
        StatsGroupHeaderRow primaryHeader = new StatsGroupHeaderRow(context);
        // Header cells follow the same left/right column split as the data rows below.
        primaryHeader.populateStandingsRow(section, 0, this.primaryColumn, this.primaryColumn, clickable, selectedColumn, ascending);
        StatsGroupHeaderRow statsHeader = new StatsGroupHeaderRow(context);
        statsHeader.populateStandingsRow(section, this.primaryColumn+1, section.size()-1, this.primaryColumn, clickable, selectedColumn, ascending);
        primaryFrame.addView(primaryHeader);
        statsFrame.addView(statsHeader);

        // populate all rows
        for (int i = 0; i < rows.size(); i++) {
            Standing row = rows.get(i);
            StatsGroup section2 = row.get(0);
            StatsGroupStatRow primary = new StatsGroupStatRow(context);
            StatsGroupStatRow stat = new StatsGroupStatRow(context);

            // Division tables show each team's division rank, while conference tables show the
            // conference rank.
            if (!this.isDivision) {
                primary.populateStandingsRow(section2, 0, this.primaryColumn, this.primaryColumn, row.is_client_team, clickable, selectedColumn, ascending, row.conf_rank);
                stat.populateStandingsRow(section2, this.primaryColumn+1, section2.size()-1, this.primaryColumn, row.is_client_team, clickable, selectedColumn, ascending, row.conf_rank);
            } else {
                primary.populateStandingsRow(section2, 0, this.primaryColumn, this.primaryColumn, row.is_client_team, clickable, selectedColumn, ascending, row.div_rank);
                stat.populateStandingsRow(section2, this.primaryColumn+1, section2.size()-1, this.primaryColumn, row.is_client_team, clickable, selectedColumn, ascending, row.div_rank);
            }

            primaryFrame.addView(primary);
            statsFrame.addView(stat);

            // Divider lines appear only in conference tables. A divider is inflated straight into
            // both frames, so the two sides stay level with each other.
            if (row.conf_rank == divider_row & !this.isDivision) {
                DLog.v("Adding divider row");
                inflate(context, R.layout.stats_group_divider_row, primaryFrame);
                inflate(context, R.layout.stats_group_divider_row, statsFrame);
            }
        }
    }

    @Override
    public void setClickable(boolean clickable) {
        // Only records the flag for the next rebuild. Rows that have already been created keep
        // their listeners, and the base class's clickable state is not changed.
        this.clickableRows = clickable;
    }

    @Override
    public void onClick(View clickedView) {
        DLog.v("Calling onCLick()");
        Object object = clickedView.getTag();
        // A stat row click is forwarded to the external listener, if one is set. A click on any
        // other view whose tag is an Integer is read as a column index and re-sorts the table, but
        // only when sorting is on.
        if (clickedView instanceof StatsGroupStatRow) {
            if (this.listener != null)
                this.listener.onClick(clickedView);
        } else if ((object instanceof Integer) && (isSortable)) {
            populate(sort(((Integer) object).intValue()));
        }
    }

    /**
     * Tapping the selected column flips the direction. Tapping a different column selects it and
     * keeps the current direction, so after a descending sort on column 2, a tap on column 5 sorts
     * column 5 descending.
     */
    private ArrayList<? extends StatsGroups> sort(final int column) {
        if (column == selectedColumn) {
            if (ascending) {
                ascending = false;
                return sortDescending(column);
            } else {
                ascending = true;
                return sortAscending(column);
            }
        } else {
            // changing columns
            selectedColumn = column;
            return (ascending) ? sortAscending(selectedColumn) : sortDescending(selectedColumn);
        }
    }

    private ArrayList<? extends StatsGroups> sortAscending(final int column) {
        // Sorting a shallow copy leaves childRows in its original order. Because Collections.sort
        // is stable, rows with equal rank keep that original order.
        ArrayList<? extends StatsGroups> clone = (ArrayList<? extends StatsGroups>) childRows.clone();
        Collections.sort(clone, new Comparator<StatsGroups> () {
            @Override
            public int compare(StatsGroups lhs, StatsGroups rhs) {
                StatsGroup section1 = lhs.getCurrentGroup();
                StatsGroup section2 = rhs.getCurrentGroup();
                SortStat sortStat1 = section1.get(column);
                SortStat sortStat2 = section2.get(column);
                return sortStat1.rank.compareTo(sortStat2.rank);
            }
        });
        return clone;
    }

    private ArrayList<? extends StatsGroups> sortDescending(final int column) {
        ArrayList<? extends StatsGroups> clone = (ArrayList<? extends StatsGroups>) childRows.clone();
        // Reversing the same rank comparator keeps the two directions consistent. Equal ranks keep
        // their relative order in both directions.
        Collections.sort(clone, Collections.reverseOrder(new Comparator<StatsGroups> () {
            @Override
            public int compare(StatsGroups lhs, StatsGroups rhs) {
                StatsGroup section1 = lhs.getCurrentGroup();
                StatsGroup section2 = rhs.getCurrentGroup();
                SortStat sortStat1 = section1.get(column);
                SortStat sortStat2 = section2.get(column);
                return sortStat1.rank.compareTo(sortStat2.rank);
            }
        }));
        return clone;
    }

    @Override
    public void onSizeReported(int width, int height, int old_width,
                               int old_height) {
        // Keeps the maximum width seen. The resize runs only when the count reaches
        // childRows.size() + 1, so it needs childRows to be set; with 10 rows, for example, it
        // waits for the 11th report.
        primaryWidth = (width > primaryWidth) ? width : primaryWidth;
        report_count++;
        if (report_count == childRows.size()+1) {
            DLog.v("StatsGroup", "Calling resize primary column with current row count: "+report_count);
            resizePrimaryColumn(primaryWidth);
        }
    }

    private void resizePrimaryColumn(int width) {
        // Only header and stat rows are resized, each at the primaryColumn cell. Any other
        // children of the frame are skipped, such as inflated divider layouts.
        for (int i = 0; i < primaryFrame.getChildCount(); i++) {
            View child = primaryFrame.getChildAt(i);
            if (child instanceof StatsGroupHeaderRow) {
                StatsGroupHeaderRow row = (StatsGroupHeaderRow)child;
                SizeReportingView cell = (SizeReportingView)row.getChildCells().get(this.primaryColumn);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, LayoutParams.MATCH_PARENT);
                params.gravity = Gravity.CENTER_VERTICAL;
                cell.setLayoutParams(params);
            } else if (child instanceof StatsGroupStatRow) {
                StatsGroupStatRow row = (StatsGroupStatRow)child;
                SizeReportingView cell = (SizeReportingView)row.getChildCells().get(this.primaryColumn);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, LayoutParams.MATCH_PARENT);
                params.gravity = Gravity.CENTER_VERTICAL;
                cell.setLayoutParams(params);
            }
        }
    }


}
