/*
 * Shows a stats table as two bound TableViews. The primary table holds the columns up to and
 * including the primary column, and the data table holds the rest, with both fed the same row
 * list. populateData first copies each column's descriptions onto every player's stats. It then
 * builds header items and column weights for each side, and gives the data table's adapter an
 * offset so that its column 0 maps to the first non-primary stat. Unless the table is set to
 * scroll, the parent's height is fitted to the measured rows plus the header.
 */
package com.belravel.nba.mobile.statistics;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belravel.common.android.util.tablet.SortStat;
import com.belravel.common.android.util.tablet.StatsGroup;
import com.belravel.common.android.util.tablet.StatsGroups;
import com.belravel.nba.mobile.statistics.team.TableHeaderAdapter;
import com.belravel.nba.mobileapp.R;

import de.codecrafters.tableview.TableView;

import java.util.ArrayList;
import java.util.List;

public class StatsTable<T extends StatsGroups> {

    @BindView(R.id.data_table)
    TableView<T> dataTable;
    @BindView(R.id.primary_table)
    TableView<T> primaryTable;

    @LayoutRes
    private int mStatsHeaderCell = R.layout.stats_header_cell;

    /**
     * Relative column weights for the data table, chosen from each column's width code ("L", "M"
     * or other). StatsGroupTableAdapter allows two-line cells only in columns with the large
     * weight.
     */
    protected static int SMALL_COLUMN_WEIGHT = 2;
    protected static int MEDIUM_COLUMN_WEIGHT = 3;
    protected static int LARGE_COLUMN_WEIGHT = 5;

    private final Context mContext;
    private final ViewGroup mParentView;
    private int mPrimaryColumn;
    private boolean isScrollable;

    public StatsTable(Context context, ViewGroup viewGroup) {
        mContext = context;
        mParentView = viewGroup;

        // Binds dataTable and primaryTable from the parent view, so that view must contain both
        // ids.
        ButterKnife.bind(this, mParentView);
    }

    /**
     * Populates two parallel table views: one for the columns up to the primary column and one for the rest.
     *
     * @param columns Descriptions of the columns
     * @param data Data to be displayed in the table
     */
    public void populateData(StatsGroup columns, ArrayList<T> data) {
        mPrimaryColumn = columns.primary;

        // Apply the column descriptions to individual players
        for (StatsGroups group: data) {
            // Each stat takes the descriptions of the header column at the same index. A row needs
            // no more stats than there are columns.
            for(StatsGroup grp : group) {
                for (int i = 0; i < grp.size(); i++) {
                    SortStat stat = grp.get(i);
                    SortStat headerStat = columns.get(i);
                    stat.pluralDesc = headerStat.pluralDesc;
                    stat.singluarDesc = headerStat.singluarDesc;
                }
            }
        }

        List<TableHeaderAdapter.TableHeaderItem> primaryTableHeader = new ArrayList<>();
        for (int i = 0, l = getPrimaryColumn() + 1; i < l; ++i) {
            final SortStat stat = columns.get(i);
            primaryTableHeader.add(new TableHeaderAdapter.TableHeaderItem(stat.value, stat.pluralDesc));

            // In the primary table, only "L" columns are given a weight, a fixed 2; the rest keep
            // the table's default.
            if (stat.width.equals("L")) {
                primaryTable.setColumnWeight(i, 2);
            }
        }
        primaryTable.setColumnCount(primaryTableHeader.size());
        final TableHeaderAdapter primaryHeaderAdapter = new TableHeaderAdapter(mContext, mStatsHeaderCell, primaryTableHeader.toArray(new TableHeaderAdapter.TableHeaderItem[primaryTableHeader.size()]));
        // Column 0 is start-aligned in both the header and the cells.
        primaryHeaderAdapter.setAlignColumn(0, Gravity.START);
        primaryTable.setHeaderAdapter(primaryHeaderAdapter);

        final StatsGroupTableAdapter<T> primaryTableAdapter = createPrimaryTableAdapter(mContext, data);
        primaryTableAdapter.setAlignColumn(0, Gravity.START);
        primaryTable.setDataAdapter(primaryTableAdapter);

        primaryTable.setHeaderBackgroundColor(mContext.getResources().getColor(R.color.team_secondary));

        // Add the remaining columns
        List<TableHeaderAdapter.TableHeaderItem> tableHeaderItems = new ArrayList<>();

        int index = 0;

        // The data table's column index restarts at 0. For example, with primary 1 and 10 columns,
        // stats 2–9 become data columns 0–7, and the offset set below is 2.
        for(final SortStat item : columns.subList(getPrimaryColumn() + 1, columns.size())) {
            tableHeaderItems.add(new TableHeaderAdapter.TableHeaderItem(item.value, item.pluralDesc));

            if (item.width.equals("L")) {
                dataTable.setColumnWeight(index, LARGE_COLUMN_WEIGHT);
            } else if (item.width.equals("M")){
                dataTable.setColumnWeight(index, MEDIUM_COLUMN_WEIGHT);
            } else {
                dataTable.setColumnWeight(index, SMALL_COLUMN_WEIGHT);
            }
            ++index;
        }
        final TableHeaderAdapter headerAdapter = new TableHeaderAdapter(mContext, mStatsHeaderCell, tableHeaderItems.toArray(new TableHeaderAdapter.TableHeaderItem[tableHeaderItems.size()]));
        dataTable.setHeaderAdapter(headerAdapter);

        final StatsGroupTableAdapter<T> dataTableAdapter = createDataTableAdapter(mContext, data);

        // Must match the sublist start above, or cells would show the wrong stats under each
        // header.
        dataTableAdapter.setOffset((getPrimaryColumn() + 1));
        dataTable.setColumnCount(tableHeaderItems.size());
        for (int i = 0, l = tableHeaderItems.size(); i < l; ++i) {
            dataTable.setColumnWeight(i, dataTable.getColumnWeight(i));
        }

        // Runs before the data table adapter is set, but after the primary table adapter, whose
        // rows it measures. setScrollable must be called before populateData to change this.
        if (!isScrollable) setHeightBasedOnItems();
        dataTable.setDataAdapter(dataTableAdapter);

        dataTable.setMinimumWidth((int) mContext.getResources().getDimension(R.dimen.stats_group_table_column_width_small));
    }

    /**
     * The two adapter factories can be overridden to give either side a different adapter type.
     */
    public StatsGroupTableAdapter<T> createPrimaryTableAdapter(Context context, List<T> data) {
        return new StatsGroupTableAdapter<>(getContext(), data);
    }

    public StatsGroupTableAdapter<T> createDataTableAdapter(Context context, List<T> data) {
        return new StatsGroupTableAdapter<>(getContext(), data);
    }


    /**
     * Sets the height of the parent layout to the height of the items + header in the table to remove empty space
     */
    protected void setHeightBasedOnItems() {

        // Adds up the heights of the primary table's rows and its header. Both tables hold the
        // same rows, so one side is enough.
        int iTotalItemHeight = 0;
        ListAdapter listAdapter = primaryTable.getDataAdapter();

        int numberOfItems = listAdapter.getCount(); // Get number of items

        //Get total height
        for (int i = 0; i < numberOfItems; i++) {
            View item = listAdapter.getView(i, null, primaryTable);
            // Measures with unspecified width and height (0), so each row reports its natural
            // height without being bound by the parent.
            item.measure(0, 0);
            iTotalItemHeight += item.getMeasuredHeight();
        }

        // Then get headers
        View header = primaryTable.getHeaderAdapter().getHeaderView(0, primaryTable);
        header.measure(0, 0);
        iTotalItemHeight += header.getMeasuredHeight();
        ViewGroup.LayoutParams layoutParams = mParentView.getLayoutParams();
        // Replaces the parent's height with the measured total, so the table no longer scrolls
        // within a fixed box.
        layoutParams.height = iTotalItemHeight;
        mParentView.setLayoutParams(layoutParams);
        mParentView.requestLayout();
    }

    /**
     * When scrollable, the parent layout keeps its own height instead of being fitted to the table's items.
     *
     * @param isScrollable Determines whether the parent height is left as it is
     */
    public void setScrollable(boolean isScrollable) {
        this.isScrollable = isScrollable;
    }

    protected Context getContext() {
        return mContext;
    }

    protected int getPrimaryColumn() {
        return mPrimaryColumn;
    }

    public void setStatsHeaderCell(@LayoutRes int res) {
        mStatsHeaderCell = res;
    }
}
