/*
 * Supplies header cells for a table view. Each column's cell is inflated fresh from the given
 * layout and takes an optional per-column gravity. It shows the matching item's title, with the
 * item's description as its content description.
 */
package com.belravel.nba.mobile.statistics.team;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * Header cells of a stats table: each column's abbreviation, inflated from the given cell layout
 * (a TextView), with the full description read out for accessibility.
 */
public class TableHeaderAdapter extends de.codecrafters.tableview.TableHeaderAdapter {

    public static class TableHeaderItem {
        public final String title;
        public final String description;

        public TableHeaderItem(String title, String description) {
            this.title = title;
            this.description = description;
        }
    }

    @LayoutRes
    private final int cellLayout;
    private final TableHeaderItem[] items;
    /**
     * Maps a column index to a gravity; columns without an entry keep the layout's own gravity.
     */
    private final Map<Integer, Integer> alignments = new HashMap<>();

    public TableHeaderAdapter(Context context, @LayoutRes int cellLayout, TableHeaderItem[] items) {
        super(context);
        this.cellLayout = cellLayout;
        this.items = items;
    }

    public void setAlignColumn(int column, int alignment) {
        alignments.put(column, alignment);
    }

    @Override
    public View getHeaderView(int columnIndex, ViewGroup parentView) {
        // Inflated with attachToRoot false, so the table adds the view itself.
        TextView view = (TextView) getLayoutInflater().inflate(cellLayout, parentView, false);
        if (alignments.containsKey(columnIndex))
            view.setGravity(alignments.get(columnIndex));
        // Columns past the end of items still get a cell, only with no text: with three items,
        // column 4 shows a blank header.
        if (columnIndex < items.length) {
            view.setText(items[columnIndex].title);
            view.setContentDescription(items[columnIndex].description);
        }
        return view;
    }
}
