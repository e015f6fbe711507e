/*
 * Shows a list of STMPerk objects as an expandable list, with the perk name in the group row and
 * its description in the single child row. It reuses the event layouts, so on every bind it hides
 * the checkbox in the group row and the interested button in the child row, leaving perks
 * read-only. The list passed to the constructor is kept by reference, and each row reads its perk
 * through getGroup or getChild. The view holder pattern inflates each row once and reuses it
 * through the view tag.
 */
package com.belravel.nba.mobile.custom.msg.hub.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belravel.nba.mobile.custom.msg.hub.data.STMPerk;
import com.belravel.nba.mobileapp.R;

import java.util.List;

public class STMPerksListAdapter extends BaseExpandableListAdapter
{
    Context mContext;
    List<STMPerk> perks;

    public STMPerksListAdapter(Context context, List<STMPerk> perks)
    {
        mContext = context;
        this.perks = perks;
    }

    @Override
    public int getGroupCount()
    {
        // A null list shows as empty, so the list does not ask for any group when constructed with
        // null.
        if(perks != null)
        {
            return perks.size();
        }
        else
        {
            return 0;
        }
    }

    @Override
    public int getChildrenCount(int groupPosition)
    {
        // Each perk has one child row holding its description; getChild returns the same perk as
        // getGroup.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition)
    {
        // There is no range check here; valid positions come from getGroupCount.
        return perks.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition)
    {
        return perks.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition)
    {
        // All ids are 0; hasStableIds returning false tells the list not to rely on them.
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
        final STMPerk perk = (STMPerk)getGroup(groupPosition);
        ParentViewHolder viewHolder;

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

        // The layout is shared with event rows, so the checkbox is hidden on every bind, including
        // on recycled views.
        viewHolder.checkbox.setVisibility(View.GONE);
        viewHolder.name.setText(perk.Name);

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
    {
        STMPerk perk = (STMPerk)getChild(groupPosition, childPosition);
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

        // GONE removes the interested button from the layout entirely, so the description fills
        // the child row.
        viewHolder.interestedButton.setVisibility(View.GONE);
        viewHolder.description.setText(perk.Description);

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
        // Child rows are not selectable; perks offer no action.
        return false;
    }

    /**
     * Looks up the group row views once per inflated view.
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
     * Looks up the child row views once per inflated view.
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
