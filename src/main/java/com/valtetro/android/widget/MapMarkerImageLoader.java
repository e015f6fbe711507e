/*
 * Turns a remote image into a map marker icon. Picasso downloads and center-crops the image to the
 * marker image size. A single background thread draws it over the placeholder drawable at fixed
 * margins, and the finished bitmap is posted back to the handler's thread and set on the marker.
 * Pending targets live in a set, which clearTargets and onDestroyView invalidate and empty so that
 * late results are dropped.
 */
package com.valtetro.android.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;

import com.valtetro.android.R;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;
import com.squareup.picasso.Transformation;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MapMarkerImageLoader {

    private final Context mContext;
    private final ExecutorService mMarkerIconGenerator;
    /**
     * Holds strong references to in-flight targets, since Picasso keeps only weak ones; all access
     * synchronizes on the set itself.
     */
    private final HashSet<MarkerTarget> mTargets;
    private final int markerSize;
    private final int markerIconSize;
    private final int markerIconMarginLeft;
    private final int markerIconMarginTop;
    /**
     * Bound to the looper of the thread that constructs the loader, which is where marker icons
     * get set.
     */
    private final Handler mMainThreadHandler;
    private List<Transformation> mTransformations = null;

    public MapMarkerImageLoader(Context context) {
        mContext = context;
        mMarkerIconGenerator = Executors.newSingleThreadExecutor();
        mTargets = new HashSet<>();
        markerSize = context.getResources().getDimensionPixelSize(R.dimen.restaurant_marker_size);
        markerIconSize = context.getResources().getDimensionPixelSize(R.dimen.restaurant_marker_image_size);
        markerIconMarginTop = context.getResources().getDimensionPixelOffset(R.dimen.restaurant_marker_image_margin_top);
        markerIconMarginLeft = context.getResources().getDimensionPixelOffset(R.dimen.restaurant_marker_image_margin_left);
        mMainThreadHandler = new Handler();
    }

    public MapMarkerImageLoader(Context context, List<Transformation> transformations){
        this(context);
        mTransformations = transformations;
    }

    /**
     * placeholderResId has three roles: the icon when the URL is empty, Picasso's placeholder and
     * error image, and the background that the downloaded image is drawn onto.
     */
    public void setupMarkerIcon(Marker marker, String imageUrl, int placeholderResId) {
        if (TextUtils.isEmpty(imageUrl)) {
            marker.setIcon(BitmapDescriptorFactory.fromResource(placeholderResId));
        } else {
            MarkerTarget target = new MarkerTarget(marker, placeholderResId);
            synchronized (mTargets) {
                mTargets.add(target);
                MImageLoader.initImageLoader(mContext);
                RequestCreator requestCreator = Picasso.with(mContext)
                        .load(imageUrl)
                        .resizeDimen(R.dimen.restaurant_marker_image_size, R.dimen.restaurant_marker_image_size)
                        .centerCrop()
                        .placeholder(placeholderResId)
                        .error(placeholderResId);
                if(mTransformations !=null){
                    requestCreator.transform(mTransformations);
                }
                requestCreator.into(target);
            }
        }
    }

    public void onDestroyView() {
        // shutdownNow drops queued compositions, and results already posted see isShutdown and
        // leave the marker alone; no icons can be composed afterwards.
        mMarkerIconGenerator.shutdownNow();
        clearTargets();
    }

    public void clearTargets() {
        synchronized (mTargets) {
            for (MarkerTarget target : mTargets) {
                target.invalidate();
            }
            mTargets.clear();
        }
    }

    /**
     * The marker is held weakly so that a removed marker can be collected before its composed icon
     * is ready.
     */
    private class ImageToMarkerRunnable implements Runnable {

        private final Bitmap loadedImage;
        private final WeakReference<Marker> markerRef;
        private final int backgroundDrawableResId;

        ImageToMarkerRunnable(Bitmap loadedImage, Marker marker, int backgroundDrawableResId) {
            this.loadedImage = loadedImage;
            this.markerRef = new WeakReference<>(marker);
            this.backgroundDrawableResId = backgroundDrawableResId;
        }

        @Override
        public void run() {
            final Bitmap markerIcon = Bitmap.createBitmap(markerSize, markerSize, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(markerIcon);
            // The background resource must decode to a BitmapDrawable or the cast fails; it is
            // drawn at its natural size from the top-left corner.
            canvas.drawBitmap(((BitmapDrawable) mContext.getResources().getDrawable(backgroundDrawableResId)).getBitmap(), 0, 0, null);
            // Copies the top-left markerIconSize square of the loaded image, the whole image
            // unless a transformation changed its size, into a box at the margins; margins 4 and 2
            // with size 40 give (4, 2, 44, 42).
            canvas.drawBitmap(loadedImage,
                    new Rect(0, 0, markerIconSize, markerIconSize),
                    new Rect(markerIconMarginLeft,
                            markerIconMarginTop,
                            markerIconMarginLeft + markerIconSize,
                            markerIconMarginTop + markerIconSize), null);

            mMainThreadHandler.post(new Runnable() {
                public void run() {
                    // Checked again on the handler thread because onDestroyView may have run while
                    // the icon was drawn; invisible or collected markers are skipped too.
                    if (!mMarkerIconGenerator.isShutdown()) {
                        Marker marker = markerRef.get();
                        if (marker != null && marker.isVisible()) {
                            try {
                                // An IllegalArgumentException from setting the icon is ignored,
                                // and the marker keeps its previous icon.
                                marker.setIcon(BitmapDescriptorFactory.fromBitmap(markerIcon));
                            } catch (IllegalArgumentException ignored) {

                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Equality by marker and background makes a repeat request for the same pairing a single set
     * entry. valid is volatile because clearTargets may clear it from another thread than the one
     * Picasso calls back on.
     */
    private class MarkerTarget implements Target {

        private final Marker marker;
        private final int backgroundDrawableResId;
        private volatile boolean valid = true;

        public MarkerTarget(Marker marker, int backgroundDrawableResId) {
            this.marker = marker;
            this.backgroundDrawableResId = backgroundDrawableResId;
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            // Invalidated or shut-down targets still remove themselves from the set but start no
            // composition.
            if (!mMarkerIconGenerator.isShutdown() && valid) {
                mMarkerIconGenerator.execute(new ImageToMarkerRunnable(bitmap, marker, backgroundDrawableResId));
            }
            synchronized (mTargets) {
                mTargets.remove(this);
            }
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            // Nothing is drawn on failure, so the marker keeps its current icon.
            synchronized (mTargets) {
                mTargets.remove(this);
            }
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            MarkerTarget that = (MarkerTarget) o;

            if (backgroundDrawableResId != that.backgroundDrawableResId) return false;
            return marker.equals(that.marker);

        }

        @Override
        public int hashCode() {
            int result = marker.hashCode();
            result = 31 * result + backgroundDrawableResId;
            return result;
        }

        private void invalidate() {
            valid = false;
        }

    }

}
