/*
 * A fragment that shows the restaurants passed to setRestaurants in a RecyclerView built in code.
 * Each row is bound by RestaurantInfoBinder together with the campus image taken from the
 * fragment's arguments. The fragment keeps its own copy of the list, which the adapter reads when
 * it binds a row and when a row is clicked, so setRestaurants may run before or after the view
 * exists. A row click reports the clicked row view and its Counter to the registered listener.
 */
package com.valtetro.android.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valtetro.android.IRestaurantsPresenter;
import com.valtetro.android.R;
import com.valtetro.android.data.Counter;
import com.valtetro.android.data.Venue;
import com.valtetro.android.util.RestaurantInfoBinder;

import java.util.ArrayList;

/**
 * The campus restaurants as a list; a tap hands the restaurant and its row to the listener.
 */
public class RestaurantsListFragment extends Fragment implements IRestaurantsPresenter {
    private static final String ARG_CAMPUS = "campus";

    public interface OnRestaurantSelectedListener {
        void onRestaurantSelected(View sharedElement, Counter counter);
    }

    /**
     * The fragment's own copy. setRestaurants replaces its contents rather than keeping the
     * caller's list, so later changes the caller makes to that list do not reach the adapter.
     */
    private final ArrayList<Counter> mRestaurants = new ArrayList<>();
    private OnRestaurantSelectedListener mListener;
    /**
     * Null until onCreateView runs, which is why setRestaurants checks it before notifying.
     */
    private RecyclerView.Adapter<RecyclerView.ViewHolder> mAdapter;

    public static RestaurantsListFragment createInstance(Venue campus) {
        RestaurantsListFragment fragment = new RestaurantsListFragment();
        Bundle args = new Bundle();
        // The venue travels as a Parcelable argument, so it survives fragment re-creation;
        // onCreateView reads it back.
        args.putParcelable(ARG_CAMPUS, campus);
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnRestaurantSelectedListener(OnRestaurantSelectedListener listener) {
        mListener = listener;
    }

    @Override
    public void setRestaurants(ArrayList<Counter> counters) {
        mRestaurants.clear();
        // A null list is taken as empty, so the list clears instead of throwing.
        if (counters != null) {
            mRestaurants.addAll(counters);
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        RecyclerView list = new RecyclerView(inflater.getContext());
        list.setId(R.id.restaurants_list);
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        // Read once for each view creation and captured by the adapter; with no campus argument
        // the binder gets a null image URL.
        final Venue campus = getArguments() != null ? (Venue) getArguments().getParcelable(ARG_CAMPUS) : null;
        mAdapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_restaurant, parent, false);
                return new RecyclerView.ViewHolder(row) {
                };
            }

            @Override
            public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
                Counter counter = mRestaurants.get(position);
                // A new binder is made on every bind; nothing is cached in the holder.
                new RestaurantInfoBinder(holder.itemView).bindRestaurantData(counter,
                        campus != null ? campus.getImageUrl() : null);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at click time rather than captured at bind, because
                        // rows can move after binding; NO_POSITION (-1) during a pending layout
                        // fails the p >= 0 check and the click is dropped.
                        int p = holder.getAdapterPosition();
                        if (mListener != null && p >= 0) {
                            mListener.onRestaurantSelected(v, mRestaurants.get(p));
                        }
                    }
                });
            }

            @Override
            public int getItemCount() {
                return mRestaurants.size();
            }
        };
        list.setAdapter(mAdapter);
        return list;
    }
}
