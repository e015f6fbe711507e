package com.belravel.nba.mobile.home;

import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * One of the two photo layers of the older home's headline: a photo and its blurred copy stacked
 * in a group; the blurred copy fades in as the headline is scrolled away.
 */
class BlurringPhotoGroup
{
    enum PhotoGroupType { FRONT, BACK }

    final RelativeLayout group;
    final ImageView imageView;
    final ImageView blurredView;
    final PhotoGroupType type;

    BlurringPhotoGroup(RelativeLayout group, PhotoGroupType type)
    {
        this.group = group;
        this.type = type;
        imageView = new ImageView(group.getContext());
        blurredView = new ImageView(group.getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        blurredView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        RelativeLayout.LayoutParams fill = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        group.addView(imageView, fill);
        // Added second so the blurred copy draws above the photo. It gets its own copy of the
        // layout params.
        group.addView(blurredView, new RelativeLayout.LayoutParams(fill));
        // Starts fully transparent so only the sharp photo shows.
        blurredView.setAlpha(0f);
    }

    void showBlurredOnly(boolean blurredOnly)
    {
        imageView.setVisibility(blurredOnly ? android.view.View.INVISIBLE : android.view.View.VISIBLE);
        // Switching back to false shows the photo again but leaves the blurred copy's alpha as it
        // is.
        if (blurredOnly)
            blurredView.setAlpha(1f);
    }

    /** 0 shows the photo, 1 its blurred copy. */
    void updateAlpha(float alpha)
    {
        blurredView.setAlpha(alpha);
    }
}
