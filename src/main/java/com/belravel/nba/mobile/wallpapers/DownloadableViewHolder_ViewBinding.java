/*
 * Connects the holder's three view fields to views found by id in the row layout, and sets them
 * back to null when unbound.
 */
package com.belravel.nba.mobile.wallpapers;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belravel.common.android.ui.ProgressSpinner;
import com.belravel.nba.mobileapp.R;

public class DownloadableViewHolder_ViewBinding <T extends DownloadableViewHolder> implements Unbinder
{
    protected T target;

    @UiThread
    public DownloadableViewHolder_ViewBinding(T target, View source)
    {
        this.target = target;

        // Each lookup throws an exception naming the field if the layout lacks that id or the view
        // has the wrong type.
        target.mWallpaperImage = Utils.findRequiredViewAsType(source, R.id.wallpaper, "field 'mWallpaperImage'", ImageView.class);
        target.mSpinner = Utils.findRequiredViewAsType(source, R.id.progress_spinner, "field 'mSpinner'", ProgressSpinner.class);
        target.mSpinnerFrame = Utils.findRequiredView(source, R.id.spinner_frame, "field 'mSpinnerFrame'");
    }

    @Override
    @CallSuper
    public void unbind()
    {
        T target = this.target;
        // A second unbind() throws, because target is set to null at the end of the first.
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");

        target.mWallpaperImage = null;
        target.mSpinner = null;
        target.mSpinnerFrame = null;
        this.target = null;
    }
}
