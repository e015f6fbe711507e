/*
 * Builds, in code rather than from a layout, a vertical box of a title line over one row of four
 * equal-width cells, each a value text above a label text. setTitle and setStat only set text on
 * the views made in the constructor.
 */
package com.belravel.nba.mobile.gamestats.drive.list;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A box of a title over four stats side by side, each a value above its label.
 */
public class StatBox extends LinearLayout {

    private static final int STATS = 4;

    private final TextView title;
    private final TextView[] values = new TextView[STATS];
    private final TextView[] labels = new TextView[STATS];

    public StatBox(Context context) {
        this(context, null);
    }

    public StatBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        title = new TextView(context);
        addView(title);
        LinearLayout row = new LinearLayout(context);
        for (int i = 0; i < STATS; i++) {
            LinearLayout cell = new LinearLayout(context);
            cell.setOrientation(VERTICAL);
            cell.setGravity(Gravity.CENTER_HORIZONTAL);
            values[i] = new TextView(context);
            labels[i] = new TextView(context);
            cell.addView(values[i]);
            cell.addView(labels[i]);
            // Zero width with weight 1 gives each cell an equal share, so the four cells take a
            // quarter of the row each.
            row.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        addView(row);
    }

    /**
     * A null or empty title hides the title line.
     */
    public void setTitle(String text) {
        title.setText(text);
        title.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    /**
     * The index picks a cell from 0 to STATS - 1; any other index throws
     * ArrayIndexOutOfBoundsException.
     */
    public void setStat(int index, String label, String value) {
        labels[index].setText(label);
        values[index].setText(value);
    }
}
