/*
 * Adapts an ArrayList to list-view rows: counts, items and the enabled and view-type queries all
 * read the items field, and getView passes each row's item to the subclass's typed getView. A null
 * list reads as empty with a count of zero.
 */
package com.belravel.common.android.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * This class is an adapter that backs a ListView based on an ArrayList
 */
public abstract class ArrayListAdapter<T> extends GenericListAdapter {
    /**
     * Held by reference, not copied, so later edits to the caller's list show through; setItems
     * only swaps the reference.
     */
    protected ArrayList<T> items;

    public ArrayListAdapter(Context context, ArrayList<T> items) {
        super(context);
        this.items = items;
    }

    public ArrayListAdapter(Context context) {
        this(context, new ArrayList<T>());
    }

    public T itemAtIndex(int index) {
        // Null when there is no list; an out-of-range index throws IndexOutOfBoundsException.
        return items == null ? null : items.get(index);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Unchecked cast: getItem returns Object, and the items list holds T.
        return getView(convertView, (T) getItem(position), position);
    }

    protected abstract View getView(View convertView, T item, int position);

    public void setItems(ArrayList<T> items) {
        this.items = items;
    }

    public boolean isEnabled(int position) {
        // Reads items directly, so it needs a non-null list; per-item enabling is decided by the
        // overridable isEnabled(T).
        return isEnabled(items.get(position));
    }

    public boolean isEnabled(T t) {
        return true;
    }

    @Override
    public boolean isEmpty() {
        return items == null ? true : items.isEmpty();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, consistent with hasStableIds returning false.
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        // With a single view type, an override of getItemViewType(T) must return 0; it receives
        // null when there is no list.
        return getItemViewType(items == null ? null : items.get(position));
    }

    public int getItemViewType(T t) {
        return 0;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }
}
