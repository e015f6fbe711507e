/*
 * Shows sections on a wheel, ordered through NameSortableWheelAdapter by the leading number in
 * getSectionName, and each wheel position shows that name. getItem reads the sorted copy kept by
 * SortableWheelAdapter.
 */
package com.valtetro.android.widget;

import android.content.Context;

import com.valtetro.android.data.SectionNew;

import java.util.ArrayList;

import kankan.wheel.widget.WheelView;

public class SectionWheelAdapter extends NameSortableWheelAdapter<SectionNew> {
    public SectionWheelAdapter(Context context,
                               WheelView wheelView,
                               ArrayList<SectionNew> sectionList) {
        super(context,
              wheelView,
              sectionList);
    }

    @Override
    protected String getItemName(SectionNew section) {
        return section.getSectionName();
    }

    @Override
    protected CharSequence getItemText(int index) {
        SectionNew item = getItem(index);

        // A null entry in the list shows as empty text.
        if (item != null) {
            return item.getSectionName();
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
