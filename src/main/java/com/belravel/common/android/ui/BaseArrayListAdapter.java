/*
 * Same list-adapter pattern built on ArrayAdapter: the superclass gets resource 0 and no items, so
 * every count and item lookup is answered from the items field instead. The constructor also keeps
 * the context, a LayoutInflater and a ViewFormatter for subclasses to use when building rows in
 * the typed getView.
 */
package com.belravel.common.android.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

public abstract class BaseArrayListAdapter<T> extends ArrayAdapter<T>
{

    protected ArrayList<T> items;
    protected Context context;
    protected LayoutInflater inflate;
    protected ViewFormatter format;

    public BaseArrayListAdapter(Context context, ArrayList<T> items)
    {
        // Resource 0 is never inflated by ArrayAdapter here, because getView is overridden and
        // rows come from the subclass.
        super(context, 0);
        this.items = items;
        this.context = context;
        inflate = LayoutInflater.from(context);
        this.format = new ViewFormatter();
    }
    public BaseArrayListAdapter(Context context)
    {
        this(context, new ArrayList<T>());
    }

    public T itemAtIndex(int index)
    {
        return items == null ? null : items.get(index);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // getItem already returns T, so no cast is needed here.
        return getView(convertView, getItem(position), position);
    }

    protected abstract View getView(View convertView, T item, int position);

    public void setItems(ArrayList<T> items)
    {
        // Swaps the reference only; the list is shared with the caller, not copied.
        this.items = items;
    }

    public boolean isEnabled(int position)
    {
        // Reads items directly, so it needs a non-null list.
        return isEnabled(items.get(position));
    }

    public boolean isEnabled(T t)
    {
        return true;
    }

    @Override
    public boolean isEmpty()
    {
        return items == null ? true : items.isEmpty();
    }

    @Override
    public int getCount()
    {
        return items == null ? 0 : items.size();
    }

    @Override
    public long getItemId(int position)
    {
        // Every row reports id 0, matching hasStableIds returning false.
        return 0;
    }

    @Override
    public T getItem(int position)
    {
        return items == null ? null : items.get(position);
    }

    @Override
    public boolean hasStableIds()
    {
        return false;
    }

    @Override
    public int getViewTypeCount()
    {
        return 1;
    }

    @Override
    public int getItemViewType(int position)
    {
        // Passes null to the per-item hook when there is no list; with one view type the hook must
        // return 0.
        return getItemViewType(items == null ? null : items.get(position));
    }

    public int getItemViewType(T t)
    {
        return 0;
    }

    @Override
    public boolean areAllItemsEnabled()
    {
        return true;
    }

    /**
     * Observers passed in are dropped, and a ListView registers through this method, so
     * notifyDataSetChanged reaches no view through this adapter.
     */
    @Override
    public void registerDataSetObserver(DataSetObserver arg0)
    {
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer)
    {
    }
}
