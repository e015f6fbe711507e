/*
 * Shows one wallpaper row. The constructor attaches the click listener and binds the views, bind()
 * shows the spinner and asks Picasso to load the item's preview, and cleanup() undoes that when
 * the row is recycled. The item is stored as the row view's tag, which is how a click handler
 * learns which wallpaper was tapped.
 */
package com.belravel.nba.mobile.wallpapers;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.belravel.common.android.ui.ProgressSpinner;
import com.belravel.common.android.ui.recycler.Bindable;
import com.belravel.nba.mobileapp.R;

/**
 * Displays a wallpaper thumbnail and loads it with picasso.
 */
class DownloadableViewHolder extends Bindable<Downloadable>
{
    public static final String TAG = DownloadableViewHolder.class.getSimpleName();
    @BindView(R.id.wallpaper)
    ImageView mWallpaperImage;
    @BindView(R.id.progress_spinner)
    ProgressSpinner mSpinner;
    @BindView(R.id.spinner_frame)
    View mSpinnerFrame;

    private View mView;

    DownloadableViewHolder(View view, View.OnClickListener listener)
    {
        super(view);
        this.mView = view;
        // The listener is attached once here, so the same handler serves every item later bound to
        // this row.
        view.setOnClickListener(listener);
        ButterKnife.bind(this, view);
    }

    @Override
    public void bind(final Downloadable downloadable)
    {
        startAnimation();
        // With an empty preview_url no load starts, so the spinner keeps running until cleanup()
        // runs.
        if(!TextUtils.isEmpty(downloadable.preview_url))
        {
            // The image loaded is the checked preview_url; both callbacks
            // stop the spinner so a failed load does not leave it spinning.
            Picasso.with(mWallpaperImage.getContext()).load(downloadable.preview_url).into(mWallpaperImage, new Callback()
            {
                @Override
                public void onSuccess()
                {
                    stopAnimation();
                }

                @Override
                public void onError()
                {
                    stopAnimation();
                }
            });
        }
        // Set on each bind so a reused row reports its current item, not the one it showed before.
        mView.setTag(downloadable);
    }

    private void startAnimation()
    {
        mSpinnerFrame.setVisibility(View.VISIBLE);
        mSpinner.startAnimation();
    }

    private void stopAnimation()
    {
        mSpinnerFrame.setVisibility(View.GONE);
        mSpinner.stopAnimation();
    }

    @Override
    public void cleanup()
    {
        stopAnimation();
        // Cancelling stops a pending load from finishing into a row that now shows another item,
        // and clearing the drawable keeps the old image from showing before the next load.
        Picasso.with(mWallpaperImage.getContext()).cancelRequest(mWallpaperImage);
        mWallpaperImage.setImageDrawable(null);
    }
}
