/*
 * Binds the wallpaper screen's empty message and recycler view from the given root view into the
 * activity's fields. unbind nulls those fields so the activity stops holding the views. Binding
 * happens once, in the constructor, and unbind is allowed once.
 */
package com.belravel.nba.mobile.wallpapers;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belravel.nba.mobileapp.R;

/**
 * Fills the screen's list and empty-list message by id and clears them on unbind.
 */
public class WallpaperActivity_ViewBinding implements Unbinder
{
    private WallpaperActivity target;

    @UiThread
    public WallpaperActivity_ViewBinding(WallpaperActivity target, View source)
    {
        this.target = target;

        // findRequiredViewAsType throws if the id is missing or the view has another type, and the
        // message names the field.
        target.mNoWallpapers = Utils.findRequiredViewAsType(source, R.id.no_wallpapers, "field 'mNoWallpapers'", TextView.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.wallpaper_recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind()
    {
        WallpaperActivity target = this.target;
        // A second unbind throws instead of passing silently.
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");

        target.mNoWallpapers = null;
        target.mRecyclerView = null;
        // Clearing target marks this binding as spent.
        this.target = null;
    }
}
