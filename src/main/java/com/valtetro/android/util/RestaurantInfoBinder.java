/*
 * Binds one venue's data into a row layout. The constructor looks up the known child views by id
 * and keeps weak references to them. The bind and travel-time methods then fill whichever views
 * still exist and skip any that are absent from the layout or have been collected. The binder is
 * also the image loader's callback, so the spinner shown when loading starts is hidden on success
 * or error.
 */
package com.valtetro.android.util;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.valtetro.android.R;
import com.valtetro.android.data.Counter;
import com.valtetro.android.widget.MImageLoader;
import com.squareup.picasso.Callback;

import java.lang.ref.WeakReference;

public class RestaurantInfoBinder implements Callback {
    /**
     * Keyed by view id. Weak references stop the binder from keeping a detached row's views alive.
     */
    private final LongSparseArray<WeakReference<View>> viewReferences;

    public RestaurantInfoBinder(@NonNull View container) {
        viewReferences = new LongSparseArray<>();

        View innerView = container.findViewById(R.id.restaurant_image);
        if (innerView != null) {
            viewReferences.append(R.id.restaurant_image, new WeakReference<>(innerView));
        }
        innerView = container.findViewById(R.id.spinner2);
        if (innerView != null) {
            viewReferences.append(R.id.spinner2, new WeakReference<>(innerView));
        }
        innerView = container.findViewById(R.id.restaurant_name);
        if (innerView != null) {
            viewReferences.append(R.id.restaurant_name, new WeakReference<>(innerView));
        }
        innerView = container.findViewById(R.id.restaurant_menu_types);
        if (innerView != null) {
            viewReferences.append(R.id.restaurant_menu_types, new WeakReference<>(innerView));
        }
        innerView = container.findViewById(R.id.restaurant_distance);
        if (innerView != null) {
            viewReferences.append(R.id.restaurant_distance, new WeakReference<>(innerView));
        }
        innerView = container.findViewById(R.id.restaurant_votes);
        if (innerView != null) {
            viewReferences.append(R.id.restaurant_votes, new WeakReference<>(innerView));
        }
        innerView = container.findViewById(R.id.restaurant_rating);
        if (innerView != null) {
            viewReferences.append(R.id.restaurant_rating, new WeakReference<>(innerView));
        }
    }

    /**
     * Null when the id was not found in the container or the view has been garbage collected.
     */
    private View getInnerView(@IdRes int innerViewId) {
        WeakReference<View> wrView = viewReferences.get(innerViewId);
        return wrView != null ? wrView.get() : null;
    }

    public final void bindRestaurantData(@NonNull Counter counter, String defaultImageUrl) {
        final ImageView imageView = (ImageView) getInnerView(R.id.restaurant_image);
        final ProgressBar progressBar = (ProgressBar) getInnerView(R.id.spinner2);
        // The spinner is shown only when an image load starts, and onSuccess or onError hides it
        // again.
        if (imageView != null) {
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }

            final String imageUrl;
            // A null or empty image URL falls back to the caller's default URL.
            if (!TextUtils.isEmpty(counter.getImage_url())) {
                imageUrl = counter.getImage_url();
            } else {
                imageUrl = defaultImageUrl;
            }
            Context context = imageView.getContext();
            // Tints the loaded image with the venue_bg colour; event_stub is the placeholder
            // passed to the loader.
            final MImageLoader.ColorTintTransformation colorOverlayTransformation = new MImageLoader.ColorTintTransformation(ContextCompat.getColor(context, R.color.venue_bg));
            MImageLoader.displayImage(context, imageUrl, imageView, R.drawable.event_stub,
                    this, colorOverlayTransformation);
        }

        final TextView nameView = (TextView) getInnerView(R.id.restaurant_name);
        if (nameView != null) {
            nameView.setText(counter.getName());
        }

        final TextView menuTypesView = (TextView) getInnerView(R.id.restaurant_menu_types);
        if (menuTypesView != null) {
            menuTypesView.setText(buildMenuTypesText(counter));
        }

        // Hides the rating and votes for counters with campus info and shows them otherwise, so a
        // reused row always matches the counter it is bound to.
        final int ratingVisibility = counter.getCampus_info() != null ? View.INVISIBLE : View.VISIBLE;
        final RatingBar ratingBar = (RatingBar) getInnerView(R.id.restaurant_rating);
        if (ratingBar != null) {
            ratingBar.setVisibility(ratingVisibility);
        }

        final TextView votesView = (TextView) getInnerView(R.id.restaurant_votes);
        if (votesView != null) {
            votesView.setVisibility(ratingVisibility);
        }
    }

    public final void setTravelTime(@StringRes int textRes) {
        final TextView travelTimeView = (TextView) getInnerView(R.id.restaurant_distance);
        if (travelTimeView != null) {
            travelTimeView.setText(textRes);
        }
    }

    /**
     * Takes text already built by the caller; a null value clears the field.
     */
    public final void setTravelTime(@Nullable CharSequence text) {
        final TextView travelTimeView = (TextView) getInnerView(R.id.restaurant_distance);
        if (travelTimeView != null) {
            travelTimeView.setText(text);
        }
    }

    @Override
    public void onSuccess() {
        hideProgress();
    }

    @Override
    public void onError() {
        hideProgress();
    }

    private void hideProgress() {
        final ProgressBar progressBar = (ProgressBar) getInnerView(R.id.spinner2);
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Joins food types with commas, so ["Pizza", "Burgers"] becomes "Pizza, Burgers" and an empty
     * list gives "".
     */
    private CharSequence buildMenuTypesText(Counter counter) {
        final StringBuilder sb = new StringBuilder();
        for (String foodType : counter.getFoodTypes()) {
            if (sb.length() != 0) {
                sb.append(", ");
            }
            sb.append(foodType);
        }
        return sb.toString();
    }
}
