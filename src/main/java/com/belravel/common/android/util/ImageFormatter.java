package com.belravel.common.android.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Sizes image views to their images: full screen width keeping the image's aspect ratio, or a
 * fixed height. Each returns the size given to the view (0 x 0 when there is no image).
 */
public class ImageFormatter {

	public static class ImageSpecs {
		public int width;
		public int height;

		ImageSpecs(int width, int height) {
			this.width = width;
			this.height = height;
		}
	}

	public static ImageSpecs setFullWidthImage(Bitmap bitmap, ImageView view, Activity activity) {
		// A zero-width bitmap returns 0 x 0 before the height division.
		if (bitmap == null || view == null || bitmap.getWidth() == 0) return new ImageSpecs(0, 0);
		int width = activity.getResources().getDisplayMetrics().widthPixels;
		// The height keeps the bitmap's ratio, by integer division. A 600 x 400 bitmap on a
		// 1080-pixel-wide screen gets 1080 x 720.
		int height = width * bitmap.getHeight() / bitmap.getWidth();
		view.setScaleType(ImageView.ScaleType.FIT_XY);
		view.setImageBitmap(bitmap);
		size(view, width, height);
		return new ImageSpecs(width, height);
	}

	public static ImageSpecs setImageWithHeight(Context context, Bitmap bitmap, ImageView view, int height, ImageView.ScaleType scaleType) {
		if (bitmap == null || view == null) return new ImageSpecs(0, 0);
		// The width is always the screen width. The given height is used as is, and the scale type
		// decides how the image fills it.
		int width = context.getResources().getDisplayMetrics().widthPixels;
		view.setScaleType(scaleType);
		view.setImageBitmap(bitmap);
		size(view, width, height);
		return new ImageSpecs(width, height);
	}

	/** Gives the view the drawable as background, at full width and the drawable's aspect ratio. */
	public static ImageSpecs setFullWidthViewBackgroundDrawable(int drawableRes, View view, Activity activity) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		// Only the size is decoded, and no pixels are allocated.
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(activity.getResources(), drawableRes, o);
		// The background is set even when the size cannot be read, as for a non-bitmap drawable,
		// which leaves outWidth at -1. The view is then not resized.
		view.setBackgroundResource(drawableRes);
		if (o.outWidth <= 0) return new ImageSpecs(0, 0);
		int width = activity.getResources().getDisplayMetrics().widthPixels;
		int height = width * o.outHeight / o.outWidth;
		size(view, width, height);
		return new ImageSpecs(width, height);
	}

	private static void size(View view, int width, int height) {
		// Existing params are changed in place, so their kind and margins stay. A view without
		// params gets plain ones.
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		if (lp == null) {
			view.setLayoutParams(new ViewGroup.LayoutParams(width, height));
		} else {
			lp.width = width;
			lp.height = height;
			view.setLayoutParams(lp);
		}
	}
}
