/*
 * Shows seat rows on a wheel, ordered by the comparator from NameSortableWheelAdapter applied to
 * getRowName. The text for each wheel position is read from the sorted list, and
 * notifyDataChangedEvent only defers to the parent.
 */
package com.valtetro.android.widget;

import android.content.Context;

import com.valtetro.android.data.RowNew;

import java.util.ArrayList;

import kankan.wheel.widget.WheelView;

public class RowWheelAdapter extends NameSortableWheelAdapter<RowNew> {
    public RowWheelAdapter(Context context,
                           WheelView wheelView,
                           ArrayList<RowNew> rowList) {
        super(context,
              wheelView,
              rowList);
    }

    @Override
    protected String getItemName(RowNew row) {
        return row.getRowName();
    }

    @Override
    protected CharSequence getItemText(int index) {
        ArrayList<RowNew> rowList = getList();

        // An empty list yields empty text instead of an index error; on a non-empty list, an index
        // past the end still throws.
        if (rowList != null && rowList.size() > 0) {
            return rowList.get(index).getRowName();
        }
        else {
            return "";
        }
    }

    @Override
    public void notifyDataChangedEvent() {

        super.notifyDataChangedEvent();
    }
}
