/*
 * Loads images through one process-wide Picasso instance backed by OkHttp, which initImageLoader
 * sets up once and which each display and load method sets up first. A request is built from the
 * URL or, when the URL is empty, from the placeholder resource or a transparent color. It is then
 * sent into an ImageView, a fetch-only callback or a Target. Nested callbacks wrap or react to the
 * outcome, the Transformation classes reshape bitmaps before display, and ViewBackgroundTarget
 * puts the result into a view's background while that view is attached.
 */
package com.valtetro.android.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.valtetro.android.AppUtil;
import com.valtetro.android.R;
import com.valtetro.android.data.ItemImageDescriptor;
import com.valtetro.android.data.Item;
import com.jakewharton.picasso.OkHttp3Downloader;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;
import com.squareup.picasso.Transformation;

import java.util.Arrays;

import okhttp3.OkHttpClient;

public class MImageLoader {

    /**
     * Set once singleton setup has been attempted, even if Picasso rejected it, so later calls
     * skip the builder.
     */
    private static boolean initialized = false;

    /**Init ImageLoader with default configuration.*/
    public static void initImageLoader(Context context) {
        // A default OkHttp client only matters on the first call; later calls return before
        // building anything.
        initImageLoader(context, new OkHttpClient.Builder().build());
    }

    public static void initImageLoader(Context context, OkHttpClient okHttpClient) {
        // Double-checked so the already-initialized path takes no lock, while two first callers
        // still build at most one instance.
        if (!initialized) {
            synchronized (MImageLoader.class) {
                if (!initialized) {
                    try {
                        Picasso picasso = new Picasso.Builder(context)
                                .downloader(new OkHttp3Downloader(okHttpClient))
                                .build();
                        // Picasso throws IllegalStateException here when a singleton already
                        // exists, for example after Picasso.with was used first; the existing
                        // instance then stays in use.
                        Picasso.setSingletonInstance(picasso);
                    } catch (IllegalStateException ignored) {
                        // Picasso instance was already set
                        // cannot set it after Picasso.with(Context) was already in use
                    }
                    initialized = true;
                }
            }
        }
    }

    public static void displayImage(Context context, String url, ImageView imageView, int placeholderResId) {
        displayImage(context, url, imageView, placeholderResId, null);
    }

    public static void displayImage(Context context, String url, ImageView ivIcon, int placeholderResId, Callback listener) {
        displayImage(context, url, ivIcon, placeholderResId, listener, (Transformation[]) null);
    }

    /**
     * Sends one request into ivIcon, resized to the view's current size when that is known,
     * otherwise after the first pre-draw. The placeholder doubles as the error image, so a failed
     * download leaves the placeholder shown; listener gets Picasso's success or error callback.
     */
    public static void displayImage(Context context, String url, final ImageView ivIcon, int placeholderResId, final Callback listener, Transformation... transformations) {
        initImageLoader(context);
        RequestCreator requestCreator;
        // An empty or null URL still goes through Picasso, loading the placeholder or, when
        // placeholderResId is 0, a transparent color resource, so listener is still called back
        // and any earlier request into the view is replaced.
        if (TextUtils.isEmpty(url)) {
            if (placeholderResId != 0) {
                requestCreator = Picasso.with(context).load(placeholderResId);
            } else {
                requestCreator = Picasso.with(context).load(android.R.color.transparent);
            }
        } else {
            requestCreator = Picasso.with(context).load(url);
        }

        // Zero means no placeholder, and then neither a placeholder nor an error image is set.
        if (placeholderResId != 0) {
            requestCreator.placeholder(placeholderResId).error(placeholderResId);
        }

        // Transformations run in array order on the decoded bitmap; the overloads pass an explicit
        // null array, which skips this step.
        if (transformations != null) {
            requestCreator.transform(Arrays.asList(transformations));
        }

        final int width = ivIcon.getWidth();
        final int height = ivIcon.getHeight();
        // With a measured view the bitmap is scaled to fit inside it, keeping its aspect ratio; a
        // 1000x500 image in a 200x200 view becomes 200x100.
        if (width != 0 && height != 0) {
            requestCreator.resize(width, height).centerInside();
            requestCreator.into(ivIcon, listener);
        } else {
            // If one of dimension equals to 0 we can not set resize.
            // Wait until the ImageView has been measured (onPreDraw())
            // before loading.
            final RequestCreator finalRequestCreator = requestCreator;
            // The listener stays registered until the view reports a size, and returning true each
            // time lets the frame draw. The deferred request goes out as built above, without a
            // resize.
            ivIcon.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    if (ivIcon == null) {
                        return true;
                    }
                    ViewTreeObserver observer = ivIcon.getViewTreeObserver();
                    // Calling removeOnPreDrawListener on a dead observer would throw, so the
                    // callback just returns.
                    if (!observer.isAlive()) {
                        return true;
                    }
                    int width = ivIcon.getWidth();
                    int height = ivIcon.getHeight();

                    // It keeps waiting only while both sides are zero or less; one positive side
                    // is enough to start the load.
                    if (width <= 0 && height <= 0) {
                        return true;
                    }

                    // Pre-draw fires every frame, so removing the listener first makes sure the
                    // request is issued once.
                    observer.removeOnPreDrawListener(this);

                    finalRequestCreator.into(ivIcon, listener);
                    return true;
                }
            });
        }
    }

    public static void loadImage(Context context, String url, int placeholderResId) {
        loadImage(context, url, placeholderResId, (Callback) null);
    }

    /**
     * Builds the same request but calls fetch, which downloads into Picasso's caches without
     * displaying anything; listener learns whether the download worked.
     */
    public static void loadImage(Context context, String url, int placeholderResId, Callback listener) {
        initImageLoader(context);
        RequestCreator requestCreator;
        if (TextUtils.isEmpty(url)) {
            if (placeholderResId != 0) {
                requestCreator = Picasso.with(context).load(placeholderResId);
            } else {
                requestCreator = Picasso.with(context).load(android.R.color.transparent);
            }
        } else {
            requestCreator = Picasso.with(context).load(url);
        }

        if (placeholderResId != 0) {
            requestCreator.placeholder(placeholderResId).error(placeholderResId);
        }

        requestCreator.fetch(listener);
    }

    /**
     * Picasso holds Target references weakly, so the caller must keep target reachable until it is
     * called back, as ViewBackgroundTarget does through a view tag.
     */
    public static void loadImage(Context context, String url, int placeholderResId, Target target) {
        initImageLoader(context);
        RequestCreator requestCreator;
        if (TextUtils.isEmpty(url)) {
            if (placeholderResId != 0) {
                requestCreator = Picasso.with(context).load(placeholderResId);
            } else {
                requestCreator = Picasso.with(context).load(android.R.color.transparent);
            }
        } else {
            requestCreator = Picasso.with(context).load(url);
        }

        if (placeholderResId != 0) {
            requestCreator.placeholder(placeholderResId).error(placeholderResId);
        }
        requestCreator.into(target);
    }

    public static void displayIconForItem(Context context, ImageView ivIcon, Item item) {
        displayIconForItem(context, ivIcon, item, 0);
    }

    public static void displayIconForItem(Context context, ImageView ivIcon, Item item, int placeholderResId) {
        displayIconForItem(context, ivIcon, item, placeholderResId, null);
    }

    /**
     * Mixers use their own icon URL or a fixed bottle drawable. Other items use their first image,
     * with the resource that AppUtil.getIconRes gives for item.getImage() as the error fallback,
     * or that resource directly when there are no images. item and its type must be non-null.
     */
    public static void displayIconForItem(Context context, ImageView ivIcon, Item item, int placeholderResId, Callback listener) {
        int defaultIconResId = AppUtil.getIconRes(item.getImage(), context);

        if (item.getType().equals("MIXER")) {
            if (!TextUtils.isEmpty(item.getMixer_icon_url())) {
                displayImage(context, item.getMixer_icon_url(), ivIcon, placeholderResId, listener);
            } else {
                // Loaded directly, so no placeholder, transformation or resize applies and
                // placeholderResId is ignored on this path.
                Picasso.with(context)
                        .load(R.drawable.blank_bottle_yellow)
                        .into(ivIcon, listener);
            }
        } else {
            if (item.getImages() == null || item.getImages().isEmpty()) {
                Picasso.with(context)
                        .load(defaultIconResId)
                        .into(ivIcon, listener);
            } else {
                // Only the first descriptor is shown; if its download fails, the wrapping callback
                // puts in defaultIconResId before forwarding the error to listener.
                ItemImageDescriptor image = item.getImages().get(0);
                displayImage(context, image.getImage(), ivIcon, placeholderResId,
                        new DefaultItemIconOnErrorCallback(ivIcon, defaultIconResId, listener));
            }
        }
    }

    /**
     * Wraps a caller's Callback so that an error first sets a fixed fallback resource on the view;
     * success passes straight through, and the wrapped callback may be null.
     */
    private static class DefaultItemIconOnErrorCallback implements Callback {

        private final ImageView imageView;
        private final int fallbackIconRes;
        private final Callback wrappedCallback;

        DefaultItemIconOnErrorCallback(@NonNull ImageView imageView, int fallbackIconRes) {
            this(imageView, fallbackIconRes, null);
        }

        DefaultItemIconOnErrorCallback(@NonNull ImageView imageView, int fallbackIconRes, Callback wrappedCallback) {
            this.imageView = imageView;
            this.fallbackIconRes = fallbackIconRes;
            this.wrappedCallback = wrappedCallback;
        }

        @Override
        public void onSuccess() {
            if (wrappedCallback != null) {
                wrappedCallback.onSuccess();
            }
        }

        @Override
        public void onError() {
            imageView.setImageResource(fallbackIconRes);
            if (wrappedCallback != null) {
                wrappedCallback.onError();
            }
        }

    }

    /**
     * Sets the given view to GONE when the load ends, whether it succeeded or failed.
     */
    public static final class HideOnFinishCallback implements Callback {

        private final View mView;

        public HideOnFinishCallback(View view) {
            mView = view;
        }

        @Override
        public void onSuccess() {
            mView.setVisibility(View.GONE);
        }

        @Override
        public void onError() {
            mView.setVisibility(View.GONE);
        }
    }

    /**
     * Crops the bitmap to a centered square and masks it to a circle of that square's diameter,
     * leaving the corners transparent.
     */
    public static class CircleTransformation implements Transformation {

        private final Paint paint;

        public CircleTransformation() {
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            paint.setDither(true);
            paint.setColor(Color.parseColor("#BAB399"));
        }

        @Override
        public Bitmap transform(Bitmap source) {
            // The shorter side sets the square; for a 300x200 source, size is 200 and the source
            // rectangle below is (50, 0, 250, 200), the middle of the wider side.
            int size = Math.min(source.getWidth(), source.getHeight());
            Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);

            canvas.drawARGB(0, 0, 0, 0);

            Rect target = new Rect(0, 0, size, size);
            Rect source2 = new Rect(
                    (source.getWidth() - size) / 2,
                    (source.getHeight() - size) / 2,
                    (source.getWidth() + size) / 2,
                    (source.getHeight() + size) / 2);

            // The circle is drawn first in normal mode, and SRC_IN then keeps bitmap pixels only
            // where the circle is. The xfermode is reset here because each transform call reuses
            // the same Paint.
            paint.setXfermode(null);
            canvas.drawCircle(size * 0.5f, size * 0.5f, size * 0.5f, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(source, source2, target, paint);
            // The source is recycled because a different bitmap is returned, so it must not be
            // used after this.
            source.recycle();

            return output;
        }

        @Override
        public String key() {
            // A constant key makes all instances share cached results, which holds because they
            // have no settings.
            return "CircleTransformation";
        }

    }

    /**
     * Uses the same centered square crop as the circle, masked instead by a square whose corners
     * are rounded by radius pixels.
     */
    public static class RoundRectTransformation implements Transformation {

        private final Paint paint;
        private final int radius;

        public RoundRectTransformation(int radius) {
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            paint.setDither(true);
            paint.setColor(Color.parseColor("#BAB399"));
            this.radius = radius;
        }

        @Override
        public Bitmap transform(Bitmap source) {
            int size = Math.min(source.getWidth(), source.getHeight());
            Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);

            canvas.drawARGB(0, 0, 0, 0);

            RectF target = new RectF(0, 0, size, size);
            Rect source2 = new Rect(
                    (source.getWidth() - size) / 2,
                    (source.getHeight() - size) / 2,
                    (source.getWidth() + size) / 2,
                    (source.getHeight() + size) / 2);

            paint.setXfermode(null);
            canvas.drawRoundRect(target, radius, radius, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(source, source2, target, paint);
            source.recycle();

            return output;
        }

        @Override
        public String key() {
            // Including the radius keeps results with different radii apart in Picasso's cache.
            return "RoundRectTransformation#" + radius;
        }

    }

    /**
     * Crops to the centered square without masking; for a 400x300 source, x is 50, y is 0 and the
     * result is 300x300.
     */
    public static class CropSquareTransformation implements Transformation {

        @Override
        public Bitmap transform(Bitmap source) {
            int size = Math.min(source.getWidth(), source.getHeight());

            int x = (source.getWidth() - size) / 2;
            int y = (source.getHeight() - size) / 2;

            Bitmap squaredBitmap = Bitmap.createBitmap(source, x, y, size, size);
            // createBitmap may hand back the source itself when the crop covers the whole image,
            // as with an already square bitmap, and recycling it then would destroy the result.
            if (squaredBitmap != source) {
                source.recycle();
            }
            return squaredBitmap;
        }

        @Override
        public String key() {
            return "CropSquareTransformation";
        }

    }

    /**
     * Paints one color over the whole image at its full size with the default blend, so the
     * color's alpha sets how much of the image shows through, and an opaque color hides it.
     */
    public static final class ColorTintTransformation implements Transformation {

        private final Paint mPaint;

        public ColorTintTransformation(int color) {
            mPaint = new Paint();
            mPaint.setColor(color);
        }

        @Override
        public Bitmap transform(Bitmap source) {
            Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);
            canvas.drawBitmap(source, 0, 0, null);
            canvas.drawPaint(mPaint);
            source.recycle();
            return output;
        }

        @Override
        public String key() {
            // The hex form includes alpha, so tints that differ only in transparency get distinct
            // cache keys.
            return "ColorTintTransformation#" + Integer.toHexString(mPaint.getColor());
        }

    }

    /**
     * Delivers a Picasso result as a view's background. The view tag keeps the target reachable,
     * and the attach listener stops drawing onto a detached view; both are removed after the
     * loaded or failed callback.
     */
    public static class ViewBackgroundTarget implements Target, View.OnAttachStateChangeListener {

        private final View mTargetView;

        /**
         * Starts from whether the view is attached when this is created, then follows the attach
         * callbacks.
         */
        private boolean mAttached = false;

        public ViewBackgroundTarget(View targetView) {
            mTargetView = targetView;
            // A newer target for the same view overwrites this tag, dropping this target's
            // reference from the view.
            mTargetView.setTag(R.id.m_image_loader_view_background_target, this);
            mAttached = mTargetView.getWindowToken() != null;
            mTargetView.addOnAttachStateChangeListener(this);
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            if (mAttached) {
                // A result that arrives while the view is detached is dropped, but cleanup still
                // runs because this is a final callback.
                setBackground(new BitmapDrawable(mTargetView.getResources(), bitmap));
            }
            cleanUp();
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            if (mAttached) {
                setBackground(errorDrawable);
            }
            cleanUp();
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
            // No cleanup here, since the request is still pending and a loaded or failed callback
            // is expected.
            if (mAttached) {
                setBackground(placeHolderDrawable);
            }
        }

        @Override
        public void onViewAttachedToWindow(View v) {
            mAttached = true;
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            mAttached = false;
        }

        private void setBackground(Drawable drawable) {
            // View.setBackground exists from API 16; older releases only offer
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                mTargetView.setBackground(drawable);
            } else {
                //noinspection deprecation
                mTargetView.setBackgroundDrawable(drawable);
            }
        }

        private void cleanUp() {
            mTargetView.removeOnAttachStateChangeListener(this);
            mTargetView.setTag(R.id.m_image_loader_view_background_target, null);
        }

        /**
         * Equality follows the view, so two targets for the same view count as one wherever
         * targets are compared or hashed.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            ViewBackgroundTarget that = (ViewBackgroundTarget) o;

            return mTargetView.equals(that.mTargetView);
        }

        @Override
        public int hashCode() {
            return mTargetView.hashCode();
        }

    }

}
