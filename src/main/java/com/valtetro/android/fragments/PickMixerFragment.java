/*
 * Shows a counter's venue image and a list of mixer items; tapping an item pops the top back stack
 * entry and hands the item to the host activity. The counter and items come from AppUtil's shared
 * data store and are read only when the fragment has arguments. MixerAdapter is an inner class, so
 * it binds with the fragment's context and calls the fragment's listener and back stack helper.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valtetro.android.AppUtil;
import com.valtetro.android.Preferences;
import com.valtetro.android.R;
import com.valtetro.android.data.Counter;
import com.valtetro.android.data.Item;
import com.valtetro.android.widget.AlcoholAdapter;
import com.valtetro.android.widget.MImageLoader;

import java.util.ArrayList;

public class PickMixerFragment extends Fragment {

    private Context mContext;

    private View mRoot;
    private Counter mCounter;
    private AlcoholAdapter mAlcoholAdapter;
    /**
     * Set only when the host activity implements the listener interface; otherwise it stays null.
     */
    private SelectMixerFragment.SwitchDrinkScreenListner mListener;

    private ArrayList<Item> items;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.pick_mixer_fragment, container, false);
        mContext = getActivity();

        // The arguments bundle itself is not read; its presence only gates loading from the shared
        // store.
        if (getArguments() != null) {
            // Get data passed in through AppUtil
            mCounter = (Counter) AppUtil.getIntentExtraData(AppUtil.enDataKey.counter);
            items = (ArrayList<Item>) AppUtil.getIntentExtraData(AppUtil.enDataKey.items);
        }

        if (getActivity() instanceof SelectMixerFragment.SwitchDrinkScreenListner)
            mListener = (SelectMixerFragment.SwitchDrinkScreenListner) getActivity();

        initScreen();

        return mRoot;
    }

    private void initScreen() {
        // A null or empty URL passes null to the loader, with R.drawable.event_stub as the
        // fallback image on both paths.
        if (mCounter.getImage_url() != null && mCounter.getImage_url().length() > 0) {
            MImageLoader.displayImage(mContext, mCounter.getImage_url(), (ImageView) mRoot.findViewById(R.id.venue_image), R.drawable.event_stub);
        } else {
            MImageLoader.displayImage(mContext, null, (ImageView) mRoot.findViewById(R.id.venue_image), R.drawable.event_stub);
        }

        ((RecyclerView) mRoot.findViewById(R.id.mixer_list)).setAdapter(new MixerAdapter(mContext, items));
    }

    /**
     * method to pop the top entry off the back stack
     */
    private void popBackStackFragments() {
        // Guards against popping an empty stack. popBackStack is asynchronous, so the logged count
        // can still include the entry being popped.
        if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getActivity().getSupportFragmentManager().popBackStack();
            if (Preferences.DEBUG) {
                Log.d("SwitchDrinkFragment", "No of fragments on Stack:after popback" + getActivity().getSupportFragmentManager().getBackStackEntryCount());
            }
        }
    }

    public class MixerAdapter extends RecyclerView.Adapter<MixerAdapter.ViewHolder> {
        private final LayoutInflater mInflater;
        /**
         * The same list the fragment read; getItemCount and binding index into it directly.
         */
        private final ArrayList<Item> items;
        /**
         * -1 means no position has been set; only setSelected changes it.
         */
        private int mSelected = -1;

        public MixerAdapter(Context context, ArrayList<Item> items) {
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.items = items;
        }

        /**
         * Caches the four child views so binding skips repeated lookups.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            private final ProgressBar spinner;
            private final ImageView image;
            private final TextView name;
            private final TextView cost;

            public ViewHolder(View view) {
                super(view);
                spinner = (ProgressBar) view.findViewById(R.id.appetize_item_image_spinner);
                image = (ImageView) view.findViewById(R.id.mixer_image);
                name = (TextView) view.findViewById(R.id.mixer_name);
                cost = (TextView) view.findViewById(R.id.mixer_cost);
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = mInflater.inflate(R.layout.dialog_mixer_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            final Item mixerItem = items.get(position);

            // Holders are recycled, so both branches set the spinner visibility. Loading the first
            // remote image shows the spinner and the callback hides it when done, while the local
            // icon path hides it at once.
            if (mixerItem.getImages() != null && mixerItem.getImages().size() > 0) {
                holder.spinner.setVisibility(View.VISIBLE);
                MImageLoader.displayImage(mContext, mixerItem.getImages().get(0).getImage(), holder.image, 0, new MImageLoader.HideOnFinishCallback(holder.spinner));
            } else {
                holder.spinner.setVisibility(View.GONE);
                holder.image.setImageDrawable(AppUtil.getIcon(mixerItem.getImage(), mContext));
            }

            holder.name.setText(mixerItem.getName());
            // Formats to two decimals with the default locale; for example, a cost of 3.5 shows as
            // $3.50.
            holder.cost.setText("$" + String.format("%.2f", mixerItem.getCost()));

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The back stack entry is popped before the activity is told which mixer was
                    // chosen.
                    popBackStackFragments();
                    mListener.showSelectedMixer(mixerItem);
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Manually set the position of the selected mixer
         *
         * @param selected position
         */
        public void setSelected(int selected) {
            mSelected = selected;
        }

        public int getSelected() {
            return mSelected;
        }
    }
}
