/*
 * Receives bitmaps from ImageCache and shows them in an ImageView, either the one given to the
 * constructor or, when none was given, one passed as the request tag.
 */
package com.belravel.nba.mobile.util;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.belravel.common.android.util.ImageCache;

public class ImageCacheSetter implements ImageCache.ImageCacheListener {

	private ImageView imageView;

	public ImageCacheSetter() {
	}
	
	public ImageCacheSetter(ImageView setView){
		imageView = setView;
	}

	@Override
	public void onImageRetreived(String imageUrl,final Bitmap bitmap, final Object tag) {

		// A failed load leaves the view untouched.
		if (bitmap == null){
			return;
		}
		
		if(this.imageView != null){
			// post queues the update to run on the view's UI thread, whatever thread delivers this
			// callback.
			this.imageView.post(new Runnable() {
				
				@Override
				public void run() {
					if (imageView != null) {
						imageView.setImageBitmap(bitmap);
						imageView.setVisibility(View.VISIBLE);
					}
				}
			});

		}else if(tag instanceof ImageView){
			
			final ImageView viewFromTag = (ImageView) tag;
			
			if(viewFromTag != null){
				viewFromTag.post(new Runnable() {

					@Override
					public void run() {

						if (viewFromTag != null) {
							viewFromTag.setImageBitmap(bitmap);
							viewFromTag.setVisibility(View.VISIBLE);
						}

					}
				});
			}
		}	
	}
}
