/*
 * RecyclerView adapter that lists VenueEvent.EventType values. Each row inflates event_type_row
 * and shows the value's toString() in its title view. A click on a row is passed, with that value,
 * to an optional listener set through setOnItemClickListener.
 */
package com.belravel.nba.mobile.calendar.events;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belravel.nba.mobileapp.R;

import java.util.List;

public class EventTypeAdapter extends RecyclerView.Adapter<EventTypeAdapter.ViewHolder> {
    /**
     * Stored as given; each bind and each count read this list directly.
     */
    private List<VenueEvent.EventType> eventTypeList;
    private OnItemClickListener mOnItemClickListener;

    interface OnItemClickListener {
        void onItemClick(VenueEvent.EventType item);
    }

    public EventTypeAdapter(List<VenueEvent.EventType> eventTypeList) {
        this.eventTypeList = eventTypeList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.event_type_row, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Can be set or replaced at any time because it is read when the click happens; while it is
     * null, clicks do nothing.
     */
    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        Log.d("now", "onBindViewHolder: " + position + " " + eventTypeList.get(position));
        final VenueEvent.EventType eventType = eventTypeList.get(position);
        holder.title.setText(eventType.toString());

        // The click uses the position captured at bind time, so it reports the item that sat at
        // that index when the row was bound.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnItemClickListener != null){
                    mOnItemClickListener.onItemClick(eventTypeList.get(position));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return eventTypeList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView title;

        public ViewHolder(View itemView) {
            super(itemView);
            // The row layout must contain a TextView with id title, or rows cannot be bound.
            title = (TextView) itemView.findViewById(R.id.title);
        }
    }
}
