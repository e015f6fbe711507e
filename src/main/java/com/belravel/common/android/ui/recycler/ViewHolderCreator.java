package com.belravel.common.android.ui.recycler;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * Makes the view holders of one custom view type of a recycler view.
 */
public interface ViewHolderCreator<T> {
	/**
	 * Makes one new holder for viewType. parent is the group its view will sit in.
	 */
	Bindable<T> create(ViewGroup parent, int viewType, RecyclerView recyclerView);
}
