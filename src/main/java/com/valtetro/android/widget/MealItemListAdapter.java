/*
 * Shows meal items in RecyclerView rows, loading each row's picture and, on the last row only, a
 * sponsor terms footer whose text and link come from the session settings. The adapter keeps two
 * lists: mItems is what the rows show, and mAllItems is the source that ItemFilter reads before it
 * replaces mItems with its result. Row taps go to an optional OnItemClickListener with the item's
 * current position. A tap on the footer opens the terms link in another app when a link is set.
 */
package com.valtetro.android.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valtetro.android.AppUtil;
import com.valtetro.android.AppetizeSession;
import com.valtetro.android.R;
import com.valtetro.android.data.Counter;
import com.valtetro.android.data.Item;
import com.valtetro.android.data.Venue;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class MealItemListAdapter extends RecyclerView.Adapter<MealItemListAdapter.ViewHolder>
    implements Filterable {
    /**
     * Rows are bound from this list. After setItems it is the same list as mAllItems, but after a
     * filter with a non-empty constraint it is a separate filtered list, so changes made to it
     * then do not reach mAllItems.
     */
    private ArrayList<Item> mItems;
    private OnItemClickListener onItemClickListener;

    private final Context mContext;
    private final LayoutInflater mInflater;
    private final Venue mStadium;
    private final Counter mCounter;
    private Filter filter;
    /**
     * Unfiltered source for ItemFilter; an empty constraint puts this very list back into mItems.
     */
    private ArrayList<Item> mAllItems;

    /**
     * Both fields get the same reference, so later add or clear calls also change the filter
     * source until a non-empty filter runs.
     */
    public void setItems(ArrayList<Item> items) {
        mItems = items;
        mAllItems = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (mItems != null) {
            return mItems.size();
        } else {
            return 0;
        }
    }

    /**
     * The add, addAll and clear methods change mItems without notifying RecyclerView, so the
     * caller has to call a notify method afterwards for the rows to update.
     */
    public void add(Item object) {
        mItems.add(object);
    }

    public void add(int index, Item object) {
        mItems.add(index, object);
    }

    public void addAll(List<Item> items) {
        mItems.addAll(items);
    }

    public void addAll(int index, ArrayList<Item> items) {
        mItems.addAll(index, items);
    }

    public void clear() {
        mItems.clear();
    }

    public List<Item> getItems() {
        return mItems;
    }

    public Item getItem(int position) {
        return mItems.get(position);
    }

    /**
     * Ids equal positions, so an item's id changes when the item moves.
     */
    public long getItemId(int position) {
        return position;
    }

    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * Both lists start empty and separate, so getItemCount is 0 until setItems or add is called.
     */
    public MealItemListAdapter(Context context, Venue stadium, Counter counter) {
        mContext = context;
        mItems = new ArrayList<Item>();
        mAllItems = new ArrayList<Item>();
        mInflater = LayoutInflater.from(mContext);
        mStadium = stadium;
        mCounter = counter;
    }

    public interface OnItemClickListener {
        void onItemClicked(MealItemListAdapter adapter, int position, Item item);
    }

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final ImageView icon;
        public final ProgressBar spinner;
        public final TextView chaseTerms;

        public ViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.meal_image);
            spinner = (ProgressBar) itemView.findViewById(R.id.image_progress);
            chaseTerms = (TextView) itemView.findViewById(R.id.chase_terms);
        }
    }

    /**
     * Every row inflates the same layout; viewType is not used.
     */
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View v = mInflater.inflate(R.layout.row_meals_item, parent, false);
        ViewHolder holder = new ViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        Item item = getItem(position);

        ProgressBar spinner = holder.spinner;

        // Only the first image of the item is loaded; the spinner is made visible here and handed
        // to the loader's callback.
        if (item.getImages() != null && item.getImages().size() > 0) {
            spinner.setVisibility(View.VISIBLE);
            MImageLoader.displayImage(mContext,
                                      item.getImages().get(0).getImage(),
                                      holder.icon,
                                      0,
                                      new MImageLoader.HideOnFinishCallback(spinner));
        }
        else {
            // Items without images fall back to a drawable that AppUtil.getIcon picks from
            // item.getImage().
            holder.icon.setImageDrawable(AppUtil.getIcon(item.getImage(),
                                                         mContext));
        }

        // The footer belongs only to the last row, and only when footer text is set; with five
        // items it shows at position 4.
        if (position == mItems.size() -1 &&
            AppetizeSession.getInstance(mContext).getAppetizeSettings().getSponsorTermsOfServiceFooterTextForBundlesOffer() != null &&
            AppetizeSession.getInstance(mContext).getAppetizeSettings().getSponsorTermsOfServiceFooterTextForBundlesOffer().length() > 0) {

            holder.chaseTerms.setVisibility(View.VISIBLE);

            holder.chaseTerms.setFocusable(false);
            holder.chaseTerms.setFocusableInTouchMode(false);

            holder.chaseTerms.setText(AppetizeSession.getInstance(mContext).getAppetizeSettings().getSponsorTermsOfServiceFooterTextForBundlesOffer());

            if (AppetizeSession.getInstance(mContext).getAppetizeSettings().getSponsorTermsOfServiceUrlStringForBundlesOffer() != null &&
                AppetizeSession.getInstance(mContext).getAppetizeSettings().getSponsorTermsOfServiceUrlStringForBundlesOffer().length() > 0) {
                holder.chaseTerms.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openTermsOfUseUrl();
                    }
                });
            }
            else {
                // Clearing the listener matters because holders are recycled, and a holder bound
                // earlier while a URL was set would still open it.
                holder.chaseTerms.setOnClickListener(null);
            }
        }
        else {
            // Hiding the footer in this branch is needed because a recycled holder that once
            // showed it would otherwise keep it on a middle row.
            holder.chaseTerms.setVisibility(View.GONE);
        }

        // The position is read at click time rather than taken from the bind, because rows can
        // shift after binding. NO_POSITION means the holder is no longer tied to an item, so the
        // tap is dropped.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    int adapterPosition = holder.getAdapterPosition();
                    if (adapterPosition == RecyclerView.NO_POSITION) {
                        return;
                    }
                    Item item = mItems.get(adapterPosition);
                    onItemClickListener.onItemClicked(MealItemListAdapter.this, adapterPosition, item);
                }
            }
        });
    }

    /**
     * One ItemFilter is created on first use and reused afterwards.
     */
    public Filter getFilter() {
        if (filter == null) {
            filter = new ItemFilter();
        }
        return filter;
    }

    private class ItemFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            constraint = constraint != null ? constraint.toString().toLowerCase() : null;
            FilterResults result = new FilterResults();
            if (constraint != null && constraint.toString().length() > 0) {
                ArrayList<Item> filteredItems = new ArrayList<Item>();

                // mAllItems is copied into a local list under a lock on this filter, and the loop
                // then runs over the copy.
                ArrayList<Item> items = new ArrayList<Item>();
                synchronized (this) {
                    items.addAll(mAllItems);
                }

                for (int i = 0, l = items.size(); i < l; i++) {
                    Item m = items.get(i);
                    if (("BUNDLE".equalsIgnoreCase(constraint.toString()) &&
                         m.getType().equalsIgnoreCase(constraint.toString()))){
                        filteredItems.add(m);
                    }
                }
                result.count = filteredItems.size();
                result.values = filteredItems;
            }
            else {
                synchronized(this) {
                    // An empty or null constraint returns the unfiltered list.
                    result.values = mAllItems;
                    result.count = mAllItems.size();
                }
            }

            return result;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            mItems = (ArrayList<Item>)results.values;
            notifyDataSetChanged();
        }
    }

    /**
     * The link is read from the settings again at tap time and first checked with java.net.URL. A
     * MalformedURLException leaves url null, so nothing opens. FLAG_ACTIVITY_NEW_TASK lets
     * startActivity work when mContext is not an Activity, and any failure to start, such as no
     * app for the link, is ignored.
     */
    private void openTermsOfUseUrl() {
        String sponsorTermsOfServiceUrlStringForBundlesOffer = AppetizeSession.getInstance(mContext).getAppetizeSettings().getSponsorTermsOfServiceUrlStringForBundlesOffer();

        URL url = null;

        try {
            url = new URL(sponsorTermsOfServiceUrlStringForBundlesOffer);
        } catch (MalformedURLException e) {

        }

        if (url != null) {
            try {
                Intent i = new Intent(Intent.ACTION_VIEW,
                                      Uri.parse(sponsorTermsOfServiceUrlStringForBundlesOffer));
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(i);
            } catch (Exception e) {
                //ignore the exception
            }
        }
    }
}
