package com.belravel.common.android.ui.recycler;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A recycler view holder that shows one item.
 */
public abstract class Bindable<T> extends RecyclerView.ViewHolder {

	public Bindable(View itemView) {
		super(itemView);
	}

	/**
	 * Puts the item into the holder's existing views. One holder may be bound to many items over
	 * its life.
	 */
	public abstract void bind(T item);

	/** Releases what the holder holds once its view is recycled; nothing by default. */
	public void cleanup() {
	}
}
