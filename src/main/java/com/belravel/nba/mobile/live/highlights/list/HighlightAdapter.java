/*
 * Flattens HighlightData into one row list: each section adds its heading String followed by its
 * Highlight objects, so Strings and Highlights are mixed in one adapter. Heading rows are disabled
 * and drawn without an icon. Highlight rows show time and title, with an icon chosen by play type.
 */
package com.belravel.nba.mobile.live.highlights.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.belravel.nba.mobile.live.highlights.data.Highlight;
import com.belravel.nba.mobile.live.highlights.data.HighlightData;
import com.belravel.nba.mobile.live.highlights.data.HighlightSection;
import com.belravel.nba.mobileapp.R;

/**
 * The rows of the highlights list: each section's heading, then its highlights with the icon of
 * their kind of play.
 */
public class HighlightAdapter extends ArrayAdapter<Object>
{
    public HighlightAdapter(Context context, HighlightData data)
    {
        super(context, android.R.layout.simple_list_item_1);
        for (HighlightSection section : data)
        {
            add(section.heading);
            addAll(section);
        }
    }

    @Override
    public boolean isEnabled(int position)
    {
        // Only Highlight rows can be clicked; heading Strings cannot.
        return getItem(position) instanceof Highlight;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        TextView view = (TextView) super.getView(position, convertView, parent);
        Object item = getItem(position);
        if (item instanceof Highlight)
        {
            Highlight highlight = (Highlight) item;
            // For example, time 3:15 and title Dunk show as "3:15  Dunk" with two spaces; without
            // a time, only the title shows.
            view.setText(highlight.time == null ? highlight.title : highlight.time + "  " + highlight.title);
            view.setCompoundDrawablesWithIntrinsicBounds(iconForType(highlight.type), 0, 0, 0);
        }
        else
        {
            // Clears any icon that a recycled highlight row left on this heading row.
            view.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        return view;
    }

    public static int iconForType(Highlight.Type type)
    {
        if (type == Highlight.Type.SCORE)
            return R.drawable.icon_highlight_score;
        if (type == Highlight.Type.DEFENSE)
            return R.drawable.icon_highlight_defense;
        // OTHER and a null type both fall through to the other-play icon.
        return R.drawable.icon_highlight_other;
    }
}
