/*
 * Shows food-type filter options in a grid headed by an "All" cell and reports the tapped option
 * to the host activity. The option list travels in the arguments bundle and is read in
 * onViewCreated. The adapter and the span lookup both count one extra leading cell. Each cell
 * carries its FoodType, or null for "All", as its view tag, and the fragment's own onClick
 * forwards that tag to the host.
 */
package com.valtetro.android.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtetro.android.R;
import com.valtetro.android.data.FoodType;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * The arguments list must be non-null, because the item count and span lookup both call its size.
 */
public class FilterMenuItemTypeFragment extends Fragment implements View.OnClickListener {

    private static final String FILTER_OPTIONS = "FILTER_OPTIONS";

    private OnMenuItemTypeSelectedListener mOnMenuItemTypeSelectedListener;
    private ArrayList<FoodType> filterOptions;

    public static FilterMenuItemTypeFragment newInstance(ArrayList<FoodType> filterOptions) {
        FilterMenuItemTypeFragment fragment = new FilterMenuItemTypeFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(FILTER_OPTIONS, filterOptions);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener; any other context fails this cast at attach time.
        mOnMenuItemTypeSelectedListener = (OnMenuItemTypeSelectedListener) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_filter_menu_item_type, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The inflated root is itself the RecyclerView, and its layout manager must be a grid
        // manager, as the cast requires.
        RecyclerView recyclerView = (RecyclerView) view;
        filterOptions = getArguments().getParcelableArrayList(FILTER_OPTIONS);
        final GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        layoutManager.setSpanSizeLookup(new CustonSpanSizeLookup(layoutManager.getSpanCount()));
        recyclerView.setAdapter(new OptionAdapter());
    }

    @Override
    public void onClick(View view) {
        // Reads whichever item the last bind stored on the view, so recycled cells report their
        // current option; "All" reports null.
        final FoodType item = (FoodType) view.getTag();
        mOnMenuItemTypeSelectedListener.onMenuItemTypeSelected(item);
    }

    private class OptionAdapter extends RecyclerView.Adapter<ViewHolder> {

        private final LayoutInflater inflater;

        public OptionAdapter() {
            inflater = getLayoutInflater(null);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final ViewHolder holder = new ViewHolder(inflater.inflate(R.layout.filter_menu_type_item, parent, false));
            // One click handler, the fragment itself, serves every cell; the bound tag tells them
            // apart.
            holder.itemView.setOnClickListener(FilterMenuItemTypeFragment.this);
            return holder;
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int position) {
            // Position 0 is the "All" cell, so real options are shifted by one: position 3 shows
            // filterOptions.get(2).
            if (position == 0) {
                viewHolder.optionTextView.setText(R.string.label_option_all);
                viewHolder.optionIconView.setImageResource(R.drawable.ic_food);
                viewHolder.itemView.setTag(null);
            } else {
                final FoodType item = filterOptions.get(position - 1);
                viewHolder.optionTextView.setText(item.getName());
                // A null or empty image address falls back to the default icon; otherwise the
                // image is loaded and resized to the option-icon dimensions.
                if (!TextUtils.isEmpty(item.getCategoryImage())) {
                    Picasso.with(getContext()).load(item.getCategoryImage()).resizeDimen(R.dimen.food_type_option_icon_width, R.dimen.food_type_option_icon_height).into(viewHolder.optionIconView);
                } else {
                    viewHolder.optionIconView.setImageResource(R.drawable.ic_food);
                }
                viewHolder.itemView.setTag(item);
            }
        }

        @Override
        public int getItemCount() {
            return filterOptions.size() + 1;
        }

    }

    private class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView optionTextView;
        private final ImageView optionIconView;

        public ViewHolder(View itemView) {
            super(itemView);
            optionTextView = (TextView) itemView.findViewById(android.R.id.text1);
            optionIconView = (ImageView) itemView.findViewById(android.R.id.icon);
        }

    }

    private class CustonSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

        private final int spanCount;

        private CustonSpanSizeLookup(int spanCount) {
            this.spanCount = spanCount;
            setSpanIndexCacheEnabled(true);
        }

        /**
         * The "All" cell is widened so that the cells after it fill whole rows. Example: 3 spans
         * and 4 options make 5 cells, remainder 2, so "All" takes 3 + 1 - 2 = 2 spans and the rows
         * fill as 2+1 and 3. A remainder of 0 keeps it at 1 span.
         */
        @Override
        public int getSpanSize(int position) {
            if (position == 0) {
                final int optionsCount = filterOptions.size() + 1;
                final int reminder = optionsCount % spanCount;
                if (reminder == 0) {
                    return 1;
                } else {
                    return spanCount + 1 - reminder;
                }
            } else {
                return 1;
            }
        }

    }


    /**
     * Receives the chosen food type, or null for the "All" option.
     */
    public interface OnMenuItemTypeSelectedListener {
        public void onMenuItemTypeSelected(FoodType foodType);
    }
}
