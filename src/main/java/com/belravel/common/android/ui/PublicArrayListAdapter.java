/*
 * ArrayList-backed adapter whose typed getView is public, so a row for a given item can be built
 * from outside subclasses. Counts and lookups read the items field, a null list counts as empty,
 * and observer registration does nothing.
 */
package com.belravel.common.android.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public abstract class PublicArrayListAdapter<T> extends GenericListAdapter
{

	protected ArrayList<T> items;

	public PublicArrayListAdapter(Context context, ArrayList<T> items)
	{
		super(context);
		this.items = items;
	}

	public PublicArrayListAdapter(Context context)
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
		// Unchecked cast from getItem's Object to T.
		return getView(convertView, (T) getItem(position), position);
	}

	public abstract View getView(View convertView, T item, int position);

	public void setItems(ArrayList<T> items)
	{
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
	public Object getItem(int position)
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
	 * Registered observers are discarded, so a ListView using this adapter gets no data-change
	 * callbacks through it.
	 */
	@Override
	public void registerDataSetObserver(DataSetObserver arg0)
	{}

	@Override
	public void unregisterDataSetObserver(DataSetObserver arg0)
	{}
}
