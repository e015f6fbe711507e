/*
 * Shows event types as tappable rows, each with a display label, and reports the tapped type to an
 * optional listener. The rows index straight into the list passed to the constructor. The context
 * saved when a row view is created is later used to look up label string resources.
 * EventTypeToString maps a type to its label.
 */
package com.belravel.nba.mobile.calendar.events;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belravel.nba.mobileapp.R;

import java.util.List;

public class MSGEventTypeAdapter extends RecyclerView.Adapter<MSGEventTypeAdapter.ViewHolder>{


    /**
     * Held by reference, so changes to the caller's list show up here once the adapter is
     * refreshed.
     */
    private List<VenueEvent.EventType> eventTypeList;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Set each time a row view is created and null before the first one; appResources relies on
     * this.
     */
    private Context context;

    public MSGEventTypeAdapter(List<VenueEvent.EventType> eventTypeList){
        this.eventTypeList = eventTypeList;
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.event_type_row,parent,false);
        return new ViewHolder(view);
    }
    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener){
        this.mOnItemClickListener = mOnItemClickListener;
    }
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        for (VenueEvent.EventType type : eventTypeList)
        {
            Log.d("xxx", type.name() + " " + type.toString());
        }
        Log.d("now", "onBindViewHolder: "+position + " " + String.valueOf(eventTypeList.get(position)));
        VenueEvent.EventType eventType = eventTypeList.get(position);
        holder.title.setText(EventTypeToString(eventType));
        // On a tap, the list is read again at the bound position, so the listener gets whatever
        // type sits at that index then. With no listener set, a tap does nothing.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mOnItemClickListener != null)
                    mOnItemClickListener.onItemClick(eventTypeList.get(position));
            }
        });


    }

    // App strings are not part of the system resources, so the context's resources are preferred
    private Resources appResources() {
        // Before any row exists the system resources are used, which do not hold the app's own
        // strings.
        return context != null ? context.getResources() : Resources.getSystem();
    }

    /**
     * Matches the type's toString() ignoring case. For example, NBA resolves the nba_calendar
     * string resource, and any type not listed gives null.
     */
    public String EventTypeToString(VenueEvent.EventType eventType){
        if(eventType.toString().equalsIgnoreCase("NFL"))
            return "Patriots Games";
        else if (eventType.toString().equalsIgnoreCase("MLS"))
            return "Revolution Games";
        else if (eventType.toString().equalsIgnoreCase("S"))
            return "Concerts/Other Events";
        else if(eventType.toString().equalsIgnoreCase("NBA"))
            return appResources().getString(R.string.nba_calendar);
        else if(eventType.toString().equalsIgnoreCase("NHL"))
            return appResources().getString(R.string.nhl_calendar);
        else if(eventType.toString().equalsIgnoreCase("ALL"))
            return "All Events";
        else
            return null;
    }
    @Override
    public int getItemCount() {
        return eventTypeList.size();
    }

    /**
     * Package-private, so only classes in this package can implement it.
     */
    interface OnItemClickListener{
        void onItemClick(VenueEvent.EventType eventType);
    }
    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView title;


        public ViewHolder(View itemView) {
            super(itemView);
            // Looked up once per row view and reused when the row is rebound.
            title = (TextView) itemView.findViewById(R.id.title);

        }
    }
}
