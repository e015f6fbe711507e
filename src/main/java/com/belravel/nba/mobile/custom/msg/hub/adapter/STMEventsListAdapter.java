/*
 * Shows a JSON array of event objects as an expandable list: each group row has the event name, an
 * expand arrow and an interest checkbox image, and its single child row has the description and an
 * interested button. Both the checkbox and the button route taps to handleClickEvent. That method
 * flips the event's "ShownInterest" flag inside the JSON objects held by the array given to
 * setEvents, then redraws the list. Selecting an event that is not "Unrestricted" counts against
 * limit through the shared currentlySelected counter. setEvents and setLimit should both be called
 * before the list is shown.
 */
package com.belravel.nba.mobile.custom.msg.hub.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belravel.nba.mobileapp.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class STMEventsListAdapter extends BaseExpandableListAdapter
{
    /**
     * Stays null until setEvents is called; getGroupCount reports 0 groups in that state.
     */
    JSONArray events;
    Context mContext;
    /**
     * limit and currentlySelected stay 0 until setLimit is called, so with the defaults only
     * events marked "Unrestricted" can be selected (0 < 0 is false).
     */
    int limit;
    int currentlySelected;

    public STMEventsListAdapter(Context context)
    {
        mContext = context;
    }

    public void setEvents(JSONArray events)
    {
        this.events = events;
    }

    /**
     * currentlySelected must be the number of restricted events already selected; clicks then
     * raise and lower it. No redraw is requested here.
     */
    public void setLimit(int limit, int currentlySelected)
    {
        this.limit = limit;
        this.currentlySelected = currentlySelected;
    }

    @Override
    public int getGroupCount()
    {
        if(events != null)
        {
            return events.length();
        }
        else
        {
            return 0;
        }
    }

    @Override
    public int getChildrenCount(int groupPosition)
    {
        // Each event has exactly one child row, its details, so getChild returns the same JSON
        // object as getGroup.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition)
    {
        try
        {
            return events.get(groupPosition);
        }
        catch (JSONException e) { e.printStackTrace(); }
        // Reached when the lookup throws, for example for a position outside the array.
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition)
    {
        try
        {
            return events.get(groupPosition);
        }
        catch (JSONException e) { e.printStackTrace(); }
        return null;
    }

    @Override
    public long getGroupId(int groupPosition)
    {
        // Every group and child reports id 0; because hasStableIds returns false, the list does
        // not rely on these ids to track rows.
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition)
    {
        return 0;
    }

    @Override
    public boolean hasStableIds()
    {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
    {
        final JSONObject event = (JSONObject)getGroup(groupPosition);
        ParentViewHolder viewHolder;

        // A recycled row already carries its holder in the tag, so layout inflation and view
        // lookups happen once per row view, not once per bind.
        if(convertView == null)
        {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.events_base_level, parent, false);
            viewHolder = new ParentViewHolder(convertView);

            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ParentViewHolder)convertView.getTag();
        }

        if(isExpanded)
        {
            viewHolder.expandIndicator.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.forward_arrow_thin_down));
        }
        else
        {
            viewHolder.expandIndicator.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.forward_arrow_thin_right));
        }


        // The listener is replaced on every bind because a recycled row may have shown a different
        // event; the final event captured here is the one this row now displays.
        viewHolder.checkbox.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                handleClickEvent(event);
            }
        });

        try
        {
            if(event.getBoolean("ShownInterest"))
            {
                viewHolder.checkbox.setImageDrawable(ContextCompat.getDrawable(mContext, com.belravel.nba.mobileapp.R.drawable.event_selection));
            }
            else
            {
                viewHolder.checkbox.setImageDrawable(ContextCompat.getDrawable(mContext, com.belravel.nba.mobileapp.R.drawable.event_no_selection));
            }
        }
        catch (JSONException e) {e.printStackTrace();}

        // The name is read in its own try so that a missing "ShownInterest" key does not stop the
        // name from being set.
        try
        {
            viewHolder.name.setText(event.getString("Name"));
        }
        catch (JSONException e) {e.printStackTrace();}

        return convertView;
    }

    /**
     * There are three outcomes. If the event is already selected, it is deselected at once. If it
     * is unselected and a slot is free, or it is unrestricted, a confirmation dialog opens.
     * Otherwise a toast is shown. Example with limit 2 and currentlySelected 2: deselecting a
     * restricted event lowers the count to 1; selecting a restricted event shows "Already at limit
     * of 2"; selecting an unrestricted event still opens the dialog.
     */
    private void handleClickEvent(final JSONObject event)
    {
        try
        {
            if(event.getBoolean("ShownInterest"))
            {
                if(!event.getBoolean("Unrestricted"))
                {
                    currentlySelected--;
                }

                // Here the flag is true, so it becomes false.
                event.put("ShownInterest", !event.getBoolean("ShownInterest"));
                notifyDataSetChanged();
            }
            else if(currentlySelected < limit || event.getBoolean("Unrestricted"))
            {

                // Only the positive button applies the selection; closing the dialog any other way
                // leaves the event unselected.
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext)
                        .setMessage("Thank you for your submission!\nA member of our team will be in contact once event details are finalized.")
                        .setPositiveButton(com.belravel.nbamoji.R.string.ok, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                try
                                {
                                    // The flag is checked again because another tap may have
                                    // selected this event while the dialog was open; returning
                                    // here stops the counter from being raised twice.
                                    if (event.getBoolean("ShownInterest"))
                                    {
                                        return;
                                    }
                                    if (!event.getBoolean("Unrestricted"))
                                    {
                                        currentlySelected++;
                                    }

                                    event.put("ShownInterest", !event.getBoolean("ShownInterest"));
                                    // The redraw refreshes both the group checkbox image and the
                                    // child button styling from the updated flag.
                                    notifyDataSetChanged();

                                }
                                catch (JSONException e) {e.printStackTrace();}

                            }
                        });

                dialogBuilder.create().show();
            }
            else
            {
                Toast.makeText(mContext, "Already at limit of " + limit, Toast.LENGTH_SHORT).show();
            }
        }
        catch (JSONException e) {e.printStackTrace();}
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
    {
        final JSONObject event = (JSONObject)getChild(groupPosition, childPosition);
        ChildViewHolder viewHolder;

        if(convertView == null)
        {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.events_expanded_level, parent, false);
            viewHolder = new ChildViewHolder(convertView);

            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ChildViewHolder)convertView.getTag();
        }

        try
        {
            viewHolder.description.setText(event.getString("Description"));

            viewHolder.interestedButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    handleClickEvent(event);
                }
            });

            // INVISIBLE rather than GONE keeps the checkmark's space in the layout, so the button
            // does not change size between the two states.
            if(event.getBoolean("ShownInterest"))
            {
                viewHolder.checkBox.setVisibility(View.VISIBLE);
                viewHolder.interestedButton.setBackground(ContextCompat.getDrawable(mContext, R.drawable.interest_button_background_interested));
                viewHolder.interestedText.setTextColor(ContextCompat.getColor(mContext, android.R.color.black));
            }
            else
            {
                viewHolder.checkBox.setVisibility(View.INVISIBLE);
                viewHolder.interestedButton.setBackground(ContextCompat.getDrawable(mContext, R.drawable.interest_button_background));
                viewHolder.interestedText.setTextColor(ContextCompat.getColor(mContext, R.color.team_primary));
            }
        }
        catch (JSONException e) {e.printStackTrace();}

        // The padding is applied after setBackground, which can replace padding with the
        // drawable's own. It sits outside the try so it is applied even if reading the JSON fails.
        // The values are 25 dp left, 7 dp top, 55 dp right and 7 dp bottom.
        viewHolder.interestedButton.setPadding(convertDpToPixel(25, mContext), convertDpToPixel(7, mContext), convertDpToPixel(55, mContext), convertDpToPixel(7, mContext));

        return convertView;
    }

    /**
     * Scales by densityDpi / 160, then truncates. For example, 25 dp at 480 dpi gives 25 × 3 = 75
     * px, and 7 dp at 240 dpi gives 10.5, cast to 10.
     */
    public static int convertDpToPixel(float dp, Context context){
        float px = dp * (context.getResources().getDisplayMetrics().densityDpi / 160f);
        return (int)px;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
        // Child rows are never selectable; the only action in a child row is through the
        // interested button's click listener.
        return false;
    }

    /**
     * Caches the group row's views; one is created for each inflated row view and stored in its
     * tag.
     */
    private class ParentViewHolder
    {
        TextView name;
        ImageView checkbox;
        ImageView expandIndicator;

        public ParentViewHolder(View view)
        {
            checkbox = (ImageView) view.findViewById(R.id.event_item_checkbox);
            expandIndicator = (ImageView) view.findViewById(R.id.event_item_expand_indicator);
            name = (TextView) view.findViewById(R.id.event_title_text);
        }
    }

    /**
     * Caches the child row's views in the same way for the expanded layout.
     */
    private class ChildViewHolder
    {
        TextView description;
        LinearLayout interestedButton;
        TextView interestedText;
        ImageView checkBox;

        public ChildViewHolder(View view)
        {
            description = (TextView) view.findViewById(R.id.event_item_description);
            interestedButton = (LinearLayout) view.findViewById(R.id.event_item_interested_button);
            interestedText = (TextView) view.findViewById(R.id.event_item_interested_text);
            checkBox = (ImageView) view.findViewById(R.id.checkmark);
        }
    }
}
