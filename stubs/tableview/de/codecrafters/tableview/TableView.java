// Stand-in for the TableView library's (de.codecrafters.tableview) table view, from the app's calls.
package de.codecrafters.tableview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * A header row over one row per data item; columns share the width by their weights (default 1).
 * Rows are laid out directly, without scrolling of their own.
 */
public class TableView<T> extends LinearLayout {

    private final SparseIntArray weights = new SparseIntArray();
    private int columnCount;
    // headings show on dark grey until the app sets a colour
    private int headerColor = 0xFF555555;
    private TableHeaderAdapter headerAdapter;
    private TableDataAdapter<T> dataAdapter;

    public TableView(Context context) {
        this(context, null);
    }

    public TableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
        render();
    }

    public int getColumnCount() {
        return columnCount;
    }

    public void setColumnWeight(int columnIndex, int weight) {
        weights.put(columnIndex, weight);
    }

    public int getColumnWeight(int columnIndex) {
        return weights.get(columnIndex, 1);
    }

    public void setHeaderBackgroundColor(int color) {
        headerColor = color;
        render();
    }

    public void setHeaderAdapter(TableHeaderAdapter headerAdapter) {
        this.headerAdapter = headerAdapter;
        render();
    }

    public TableHeaderAdapter getHeaderAdapter() {
        return headerAdapter;
    }

    public void setDataAdapter(TableDataAdapter<T> dataAdapter) {
        this.dataAdapter = dataAdapter;
        dataAdapter.table = this;
        render();
    }

    public TableDataAdapter<T> getDataAdapter() {
        return dataAdapter;
    }

    /**
     * Rows are built only here, so notifyDataSetChanged on the data adapter shows nothing until a
     * setter runs; the library's list redraws.
     */
    private void render() {
        removeAllViews();
        if (headerAdapter != null) {
            LinearLayout header = new LinearLayout(getContext());
            header.setBackgroundColor(headerColor);
            for (int i = 0; i < columnCount; i++) {
                View cell = headerAdapter.getHeaderView(i, header);
                header.addView(cell, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, getColumnWeight(i)));
            }
            addView(header);
        }
        if (dataAdapter != null) {
            for (int i = 0; i < dataAdapter.getCount(); i++)
                addView(dataAdapter.getView(i, null, this));
        }
    }
}
