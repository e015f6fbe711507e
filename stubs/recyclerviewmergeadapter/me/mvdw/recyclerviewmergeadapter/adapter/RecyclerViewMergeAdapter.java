// Stand-in for the RecyclerView merge adapter library (me.mvdw.recyclerviewmergeadapter), which no registry serves here.
package me.mvdw.recyclerviewmergeadapter.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the items of several adapters one after the other, as one list.
 */
public class RecyclerViewMergeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPES_PER_ADAPTER = 1000;

    private final List<RecyclerView.Adapter> adapters = new ArrayList<>();

    public void addAdapter(RecyclerView.Adapter adapter) {
        adapters.add(adapter);
        notifyDataSetChanged();
    }

    public void removeAdapter(int index) {
        if (index >= 0 && index < adapters.size()) {
            adapters.remove(index);
            notifyDataSetChanged();
        }
    }

    public void clearAdapters() {
        adapters.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (RecyclerView.Adapter a : adapters) count += a.getItemCount();
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        for (int i = 0; i < adapters.size(); i++) {
            RecyclerView.Adapter a = adapters.get(i);
            if (position < a.getItemCount()) return i * TYPES_PER_ADAPTER + a.getItemViewType(position);
            position -= a.getItemCount();
        }
        throw new IndexOutOfBoundsException();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return adapters.get(viewType / TYPES_PER_ADAPTER).onCreateViewHolder(parent, viewType % TYPES_PER_ADAPTER);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        for (RecyclerView.Adapter a : adapters) {
            if (position < a.getItemCount()) {
                a.onBindViewHolder(holder, position);
                return;
            }
            position -= a.getItemCount();
        }
    }
}
