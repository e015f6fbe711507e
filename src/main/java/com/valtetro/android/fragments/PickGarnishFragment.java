/*
 * Lets the user pick one garnish from those not yet chosen for a drink. The counter and the
 * already selected items come from intent extra data, and the remaining choices come from the
 * fragment arguments. Tapping a row marks that item selected, moves it from the unselected list to
 * the selected list, pops the top back-stack entry and reports the item and both lists to the host
 * activity's listener.
 */
package com.valtetro.android.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtetro.android.AppUtil;
import com.valtetro.android.Preferences;
import com.valtetro.android.R;
import com.valtetro.android.data.AdditionalItem;
import com.valtetro.android.data.Counter;
import com.valtetro.android.widget.MImageLoader;

import java.util.ArrayList;

public class PickGarnishFragment extends Fragment {

    private View mRoot;
    private Context mContext;
    private Counter mCounter;
    private ArrayList<AdditionalItem> mSelectedItems;
    private ArrayList<AdditionalItem> mUnSelectedItems;
    private SelectMixerFragment.SwitchDrinkScreenListner mListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.pick_garnish_fragment, container, false);
        mContext = getActivity();
        mCounter = (Counter) AppUtil.getIntentExtraData(AppUtil.enDataKey.counter);
        mSelectedItems = (ArrayList<AdditionalItem>) AppUtil.getIntentExtraData(AppUtil.enDataKey.additionalItems);
        // The garnishes still to choose come in the arguments, as the caller's own list.
        mUnSelectedItems = getArguments().getParcelableArrayList("unselected_items");
        if (getActivity() instanceof SelectMixerFragment.SwitchDrinkScreenListner) {
            mListener = (SelectMixerFragment.SwitchDrinkScreenListner) getActivity();
        }

        initScreen();

        return mRoot;
    }


    /**
     * Shows the counter's image, or the stub drawable when the URL is null or empty.
     */
    private void initScreen() {
        if (mCounter.getImage_url() != null && mCounter.getImage_url().length() > 0) {
            MImageLoader.displayImage(mContext, mCounter.getImage_url(), (ImageView) mRoot.findViewById(R.id.venue_image), R.drawable.event_stub);
        } else {
            MImageLoader.displayImage(mContext, null, (ImageView) mRoot.findViewById(R.id.venue_image), R.drawable.event_stub);
        }

        RecyclerView garnishList = (RecyclerView) mRoot.findViewById(R.id.garnish_list);
        // The adapter holds the same list object as mUnSelectedItems, so removing an item in the
        // click handler also changes the adapter's data.
        garnishList.setAdapter(new GarnishAdapter(mContext, mUnSelectedItems));
    }


    /**
     * Pops only when the back stack has entries; popBackStack is asynchronous, so the count logged
     * right after may still include the popped entry.
     */
    private void popBackStackFragments() {
        if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getActivity().getSupportFragmentManager().popBackStack();
            if (Preferences.DEBUG) {
                Log.d("SwitchDrinkFragment", "No of fragments on Stack:after popback" + getActivity().getSupportFragmentManager().getBackStackEntryCount());
            }
        }
    }

    /**
     * Lists the unselected garnishes with icon, name and cost; one tap completes the choice.
     */
    public class GarnishAdapter extends RecyclerView.Adapter<GarnishAdapter.ViewHolder> {
        private final ArrayList<AdditionalItem> additionalItems;
        private final LayoutInflater mInflater;
        private final Context mContext;
        private int mSelected = -1;

        public GarnishAdapter(Context context, ArrayList<AdditionalItem> list) {
            additionalItems = list;
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mContext = context;
        }

        private AdditionalItem getItem(int position) {
            return additionalItems.get(position);
        }

        public void setSelected(int selected) {
            mSelected = selected;
        }

        public int getSelected() {
            return mSelected;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(mInflater.inflate(R.layout.dialog_garnish_item, parent, false));
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {

            // Cost is formatted to two decimals, so 0.5 shows as $0.50.
            String cost = String.format("$%.2f", getItem(position).getCost());
            String name = getItem(position).getName();
            final String image = getItem(position).getImage();
            holder.garnishIcon.setImageDrawable(AppUtil.getIcon(image, mContext));
            holder.garnishName.setText(name);
            holder.garnishCost.setText(cost);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Reads the position at click time rather than the bound position, so a row
                    // that has moved still maps to its current item.
                    AdditionalItem item = getItem(holder.getAdapterPosition());
                    item.setSelected(true);
                    mSelectedItems.add(item);
                    // Removes by object equality from the shared list, which also shrinks this
                    // adapter's data.
                    mUnSelectedItems.remove(item);
                    // The back stack is popped before the listener is told, so the listener runs
                    // after the pop has been requested.
                    popBackStackFragments();
                    mListener.showSelectedGarnishes(item, mUnSelectedItems, mSelectedItems);

                }
            });


        }

        @Override
        public int getItemCount() {
            return additionalItems.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            private final ImageView garnishIcon;
            private final TextView garnishName;
            private final TextView garnishCost;


            public ViewHolder(View view) {
                super(view);

                garnishIcon = (ImageView) view.findViewById(R.id.garnish_image);
                garnishName = (TextView) view.findViewById(R.id.garnish_name);
                garnishCost = (TextView) view.findViewById(R.id.garnish_cost);
            }


        }
    }
}
