/*
 * Shows seats on a wheel, ordered through NameSortableWheelAdapter by the leading number in
 * getSeatName, and each wheel position shows that name. getItem reads the sorted copy kept by
 * SortableWheelAdapter.
 */
package com.valtetro.android.widget;

import android.content.Context;

import com.valtetro.android.data.SeatNew;

import java.util.ArrayList;

import kankan.wheel.widget.WheelView;

public class SeatWheelAdapter extends NameSortableWheelAdapter<SeatNew> {

    public SeatWheelAdapter(Context context,
                            WheelView wheelView,
                            ArrayList<SeatNew> seatList) {
        super(context,
              wheelView,
              seatList);
    }

    @Override
    protected String getItemName(SeatNew seat) {
        return seat.getSeatName();
    }

    @Override
    protected CharSequence getItemText(int index) {
        SeatNew item = getItem(index);

        // A null entry in the list shows as empty text.
        if (item != null) {
            return item.getSeatName();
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
