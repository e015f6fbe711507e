package com.belravel.nba.mobile.home.recycler;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.belravel.common.android.ui.recycler.Bindable;
import com.belravel.common.android.ui.recycler.CustomViewTypeInjector;
import com.belravel.common.android.ui.recycler.ViewHolderCreator;

/**
 * Maps items to view types and creates the bound view holders for them, with room for custom
 * view types registered by the app.
 */
public interface ViewHolderFactory<T> {
    Bindable<T> createViewHolder(ViewGroup parent, int viewType, RecyclerView parentView);

    /**
     * Every type returned here, custom ones included, must be one createViewHolder can build a
     * holder for.
     */
    int getItemViewType(T item);

    void registerCustomViewType(CustomViewTypeInjector<T> injector);

    void putCustomViewHolderCreator(int id, ViewHolderCreator<T> creator);
}
