/*
 * Fragment that lists a venue's counters in a RecyclerView and reports row taps to a listener.
 * createInstance stores the venue and an optional counter in AppUtil's shared store, and onCreate
 * reads them back. The list itself arrives through setCounterList, before or after the view
 * exists, and the adapter reads that field directly. Each row highlights the stored counter, falls
 * back to the venue image, and shows the delivery type, wait time and extra info. The listener
 * defaults to a shared no-op, so a click never has to check it for null.
 */
package com.valtetro.android.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtetro.android.AppUtil;
import com.valtetro.android.AppetizeSession;
import com.valtetro.android.R;
import com.valtetro.android.configuration.styles.VendorStyle;
import com.valtetro.android.data.Counter;
import com.valtetro.android.data.Venue;
import com.valtetro.android.widget.MImageLoader;

import java.util.ArrayList;

public class CountersFragment extends Fragment {
    private static final String COUNTERS_LIST = "CountersFragment.COUNTERS";
    private Venue mStadium;
    private Counter mCounter;
    private ArrayList<Counter> counterList;
    /**
     * Shared no-op listener that keeps onCounterSelectedListener from ever being null.
     */
    private static final OnCounterSelectedListener dummy = new OnCounterSelectedListener() {
        @Override
        public void onCounterSelected(@NonNull Counter counter, @NonNull View counterView) {
            // no-op default used when no listener is set
        }
    };
    private OnCounterSelectedListener onCounterSelectedListener = dummy;
    private CounterAdapter counterAdapter;

    /**
     * Nothing is put in fragment arguments; onCreate reads the venue and counter back from
     * AppUtil's store.
     */
    public static CountersFragment createInstance(@NonNull Venue stadium, @Nullable Counter counter) {
        CountersFragment fragment = new CountersFragment();
        AppUtil.putIntentExtraData(AppUtil.enDataKey.venue, stadium);
        // A null counter replaces whatever counter was put there before.
        AppUtil.putIntentExtraData(AppUtil.enDataKey.counter, counter);
        return fragment;
    }

    /**
     * The list reference is kept, not copied. Before onViewCreated there is no adapter yet, and
     * the adapter created later reads this field when it counts and binds rows.
     */
    public void setCounterList(ArrayList<Counter> counterList) {
        this.counterList = counterList;
        if (counterAdapter != null)
            counterAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null counter means no row gets highlighted.
        mCounter = (Counter) AppUtil.getIntentExtraData(AppUtil.enDataKey.counter);
        mStadium = (Venue) AppUtil.getIntentExtraData(AppUtil.enDataKey.venue);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_counters, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The inflated layout root is itself the RecyclerView.
        final RecyclerView recyclerView = (RecyclerView) view;
        counterAdapter = new CounterAdapter(getContext());
        recyclerView.setAdapter(counterAdapter);
    }

    /**
     * Passing null restores the no-op listener.
     */
    public void setOnCounterSelectedListener(OnCounterSelectedListener onCounterSelectedListener) {
        this.onCounterSelectedListener = onCounterSelectedListener;
        if (this.onCounterSelectedListener == null)
            this.onCounterSelectedListener = dummy;

    }

    /**
     * Both row layouts go through this holder, and onCreateViewHolder sets text colours on four of
     * these views.
     */
    private static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView counter_name;
        private final ImageView counter_image;
        private final TextView delivery_type;
        private final TextView wait_time;
        private final TextView items_available_at_counter;
        private final View featured_vendor_divider;
        private final TextView additional_info;

        public ViewHolder(View itemView) {
            super(itemView);
            counter_name = (TextView) itemView.findViewById(R.id.name);
            counter_image = (ImageView) itemView.findViewById(R.id.img_counter);
            delivery_type = (TextView) itemView.findViewById(R.id.delivery_type);
            wait_time = (TextView) itemView.findViewById(R.id.wait_time);
            items_available_at_counter = (TextView) itemView.findViewById(R.id.item_available_label);
            featured_vendor_divider = itemView.findViewById(R.id.featured_vendor_divider);
            additional_info = (TextView) itemView.findViewById(R.id.additional_info);
        }
    }


    private class CounterAdapter extends RecyclerView.Adapter<ViewHolder> {
        private final LayoutInflater mInflater;
        private final int mRowLayoutResId;

        private CounterAdapter(Context context) {
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The row layout is chosen once per adapter: a font scale of 1.15 uses
            // row_counter_higher, while 1.0 uses row_counter.
            mRowLayoutResId = context.getResources().getConfiguration().fontScale > 1 ? R.layout.row_counter_higher : R.layout.row_counter;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final ViewHolder holder = new ViewHolder(mInflater.inflate(mRowLayoutResId, parent, false));
            // Colours are set once when the holder is created because they do not depend on the
            // row's data.
            VendorStyle vendorStyle = AppetizeSession.getInstance(getContext()).getColorConfigurator().getVendor();
            holder.counter_name.setTextColor(vendorStyle.getVendorCellVendorNameTextColor());
            holder.delivery_type.setTextColor(vendorStyle.getVendorCellVendorSubtitleTextColor());
            holder.wait_time.setTextColor(vendorStyle.getVendorCellVendorSubtitleTextColor());
            holder.additional_info.setTextColor(vendorStyle.getVendorCellVendorSubtitleTextColor());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at click time rather than bind time; NO_POSITION occurs
                    // while the adapter has pending changes, and such a click is ignored.
                    int position = holder.getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) return;
                    Counter counter = counterList.get(position);
                    onCounterSelectedListener.onCounterSelected(counter, view);
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            Counter counter = counterList.get(position);
            holder.counter_name.setText(counter.getName());
            // When no counter was stored, the divider and label keep whatever visibility they
            // already have.
            if (mCounter != null) {
                // The stored counter's row shows the divider and the items-available label; all
                // other rows hide them.
                if (counter.getId() == mCounter.getId()) {
                    holder.featured_vendor_divider.setVisibility(View.VISIBLE);
                    holder.items_available_at_counter.setVisibility(View.VISIBLE);
                } else {
                    holder.featured_vendor_divider.setVisibility(View.GONE);
                    holder.items_available_at_counter.setVisibility(View.GONE);
                }
            }
            // A counter with a null or empty image URL shows the venue's image instead.
            String counterImageUrl = TextUtils.isEmpty(counter.getImage_url()) ? mStadium.getImageUrl() : counter.getImage_url();
            MImageLoader.displayImage(getContext(), counterImageUrl, holder.counter_image, R.drawable.event_stub);
            // Lane values 0 and 2 show in-seat delivery; any other value, for example 1, shows
            // pickup.
            if (counter.getFast_pass_lane() == 0 || counter.getFast_pass_lane() == 2)
                holder.delivery_type.setText(getString(R.string.in_seat_delivery));
            else holder.delivery_type.setText(getString(R.string.pickup));
            String waitTime = counter.getWaitTime(getContext());
            if (waitTime != null && waitTime.length() > 0) {
                holder.wait_time.setVisibility(View.VISIBLE);
                holder.wait_time.setText("Wait time: " + waitTime);
            } else
                holder.wait_time.setVisibility(View.INVISIBLE);
            if (TextUtils.isEmpty(counter.getAdditionalInfo()))
                holder.additional_info.setVisibility(View.GONE);
            else {
                holder.additional_info.setVisibility(View.VISIBLE);
                holder.additional_info.setText(counter.getAdditionalInfo());
            }

        }

        @Override
        public int getItemCount() {
            // A null list shows zero rows.
            return counterList == null ? 0 : counterList.size();
        }
    }

    ;

    /**
     * Receives the tapped counter and the row view.
     */
    public interface OnCounterSelectedListener {
        void onCounterSelected(@NonNull Counter counter, @NonNull View counterView);
    }
}
