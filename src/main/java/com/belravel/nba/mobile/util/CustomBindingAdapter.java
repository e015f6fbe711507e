/*
 * Data binding adapters that let layout attributes load a remote image or a tri-code logo into an
 * ImageView through Picasso, or paint a view's background with a team's primary color from
 * LogoFactory.
 */
package com.belravel.nba.mobile.util;

import android.databinding.BindingAdapter;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

public class CustomBindingAdapter {

    @BindingAdapter("bind:imageUrl")
    public static void loadImage(ImageView view, String imageUrl) {
        // An empty or null URL skips the load and leaves whatever image the view already shows.
        if(TextUtils.isEmpty(imageUrl)) {
            return;
        }

        Picasso.with(view.getContext())
                .load(imageUrl)
                .into(view);
    }

    @BindingAdapter("bind:logoTriCode")
    public static void loadLogoForTriCode(ImageView view, String triCode) {
        String imageUrl = LogoFactory.logoUrl(triCode, LogoFactory.BackgroundType.LIGHT);
        if (TextUtils.isEmpty(imageUrl)) {
            //TODO image not found.  Replacement?
            return;
        }
        Picasso.with(view.getContext())
                .load(imageUrl)
                .into(view);
    }

    @BindingAdapter("bind:backgroundTriCode")
    public static void setBackgroundFromTriCode(View view, CharSequence charSequence) {
        // A null sequence becomes the string "null" here, which matches no color entry and so
        // yields LogoFactory's fallback color.
        view.setBackgroundColor(LogoFactory.primaryColorIntForTriCode(String.valueOf(charSequence)));
    }
}
