/*
 * Runs a background loop that fetches headline photo data whenever HomeActivity has none, and
 * prefetches every photo with Picasso. At each rotation interval it takes the next photo and posts
 * loads of its sharp and blurred images into the front photo group on HomeActivity's main handler.
 * updateBlur sets both groups' alpha from a scroll position. When a fade animation on the front
 * group ends, it copies the cached images into the back group and hides the front. inAnimating is
 * shared between these paths, so blur updates pause during a fade. Interrupting the thread ends
 * the loop.
 */
package com.belravel.nba.mobile.home;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.belravel.common.android.network.Connection;
import com.belravel.common.android.network.ConnectionFactory;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.ImageCache;
import com.belravel.common.android.xml.Node;
import com.belravel.common.android.xml.NodeFactory;
import com.belravel.nba.mobile.home.data.HeadlinePhotoData;
import com.belravel.nba.mobileapp.R;

public class HeadlinePhotoThread  extends Thread implements Animation.AnimationListener
{
	Context mContext;

	private HomeActivity homeActivity;
	private BlurringPhotoGroup frontGroup;
	private BlurringPhotoGroup backGroup;
	private boolean inAnimating = false;
	private HeadlinePhotoData.HeadlinePhoto currentPhoto;
	private Animation inAnimation;

	public HeadlinePhotoThread(HomeActivity homeActivity, RelativeLayout front, RelativeLayout back, Context mContext)
	{
		super();
		this.homeActivity = homeActivity;

		frontGroup = new BlurringPhotoGroup(front, BlurringPhotoGroup.PhotoGroupType.FRONT);
		backGroup = new BlurringPhotoGroup(back, BlurringPhotoGroup.PhotoGroupType.BACK);
		
		this.mContext = mContext;
	}
	
	public void showBlurredOnly(boolean showBlurredOnly)
	{
		frontGroup.showBlurredOnly(showBlurredOnly);
		backGroup.showBlurredOnly(showBlurredOnly);
	}
	
	public void updateBlur(int blurPosition)
	{
		// Example for scrollChildCount 3 or 1 with portraitDisplayWidth 1000: position 500 gives
		// 0.5, 1000 gives 1 and 1500 gives 0.5, so the blur peaks one screen width in. With two
		// children the value is clamped to 0..1; it rises with position when rightGameId is an
		// empty string and falls otherwise. Any other count leaves alpha at 0.
		if (inAnimating)
			return;
		
		float alpha = 0f;
		
		if (homeActivity.scrollChildCount == 3 || homeActivity.scrollChildCount == 1)
		{
			if (blurPosition < homeActivity.portraitDisplayWidth)
			{
				alpha = (float) blurPosition / (float) homeActivity.portraitDisplayWidth;
			}
			else
			{
				alpha = 1f -  (float) (blurPosition -  homeActivity.portraitDisplayWidth)/ (float) homeActivity.portraitDisplayWidth;
			}	
		}
		else if(homeActivity.scrollChildCount == 2)
		{
			if(homeActivity.rightGameId != null && homeActivity.rightGameId.length() == 0)
			{	
				alpha = (float) blurPosition / (float) homeActivity.portraitDisplayWidth;
				alpha = Math.min(1.f,alpha);
				alpha = Math.max(0,alpha);
						
			}
			else {
				alpha = 1f - (float) blurPosition / (float) homeActivity.portraitDisplayWidth;
				alpha = Math.min(1.f,alpha);
				alpha = Math.max(0,alpha);
			}
			
		}
		backGroup.updateAlpha(alpha);
		frontGroup.updateAlpha(alpha);
	}

	@Override
	public void run()
	{

		while(true)
		{
			// A failed request or an unparsable body still stores an empty HeadlinePhotoData. If
			// that data holds no photos, the next pass after the sleep fetches again.
			if (homeActivity.headlinePhotoData == null || homeActivity.headlinePhotoData.size() == 0)
			{
				Connection connection = ConnectionFactory.getConnection(homeActivity.getResources().getString(R.string.config_base_url) + homeActivity.getResources().getString(R.string.LOADING_PATH_FEATURE_IMAGES),ConnectionFactory.RequestMethod.GET, null, null,null, true,true,true);
				if (connection.successfulResponse()) 
				{
					DLog.v("HEADLINE", "Data is valid");
					Node node = NodeFactory.nodeFromBytes(connection.data);
					if(node == null)
						node = new Node();
					homeActivity.headlinePhotoData = new HeadlinePhotoData(node);
				}
				else
				{
					homeActivity.headlinePhotoData = new HeadlinePhotoData(new Node());
				}
				
				
				//prefetch the headline photos into the Picasso cache
				if(homeActivity.headlinePhotoData != null) {
					for (HeadlinePhotoData.HeadlinePhoto  headlinePhotoI: homeActivity.headlinePhotoData) {
						Picasso.with(mContext).load(headlinePhotoI.url).fetch();
					}
				}
				
			}

		
			
			currentPhoto = homeActivity.headlinePhotoData.nextPhoto();
			DLog.v("HEADLINE","Retrieved next photo url: " + (currentPhoto != null ? currentPhoto.url : null));
			// When no photo is returned nothing is posted, and the loop only sleeps.
			if (currentPhoto != null)
			{
				homeActivity.mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if(mContext != null)
							Picasso.with(mContext).load(currentPhoto.url).into(frontGroup.imageView);
					}
				});

				// When blurredUrl is empty, the blurred view is filled by blurring the sharp image
				// on the device with the data's blurRadius.
				if (!"".equals(currentPhoto.blurredUrl))
				{
					homeActivity.mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if(mContext != null)
								Picasso.with(mContext).load(currentPhoto.blurredUrl).into(frontGroup.blurredView);
						}
					});
				} else {

					if(mContext != null)
					homeActivity.mainHandler.post(new Runnable() {
						@Override
						public void run() {
							Picasso.with(mContext)
							.load(currentPhoto.url)
							.transform(new GaussianBlurImage(homeActivity.headlinePhotoData.blurRadius))
							.into(frontGroup.blurredView);
						}
					});
				}
			}
			
			try
			{
				// Interrupting the thread during the sleep returns from run, the only exit from
				// the loop.
				Thread.sleep(HomeActivity.HEADLINE_PHOTOS_ROTATION_INTERVAL);
			}
			catch (InterruptedException e)
			{
				return;
			}

			
		}
	}
	
	private void setImage(String url, Bitmap bitmap, ImageView imageView)
	{
		if (currentPhoto == null || imageView == null || bitmap == null)
			return;

		DLog.v("HEADLINE", "in setImage url = "+currentPhoto.url);
		// The fade starts only when both the sharp and blurred images of the current photo are
		// already in ImageCache, because onAnimationEnd copies them from there into the back
		// group.
		boolean fade = ImageCache.containsImageForUrl(currentPhoto.url) && ImageCache.containsImageForUrl(currentPhoto.blurredUrl);
		imageView.setImageBitmap(bitmap);

		if (fade)
		{
			startFadeAnimation();
		}

	}
	
	
	private void startFadeAnimation()
	{
		if (inAnimating)
			return;
		
		inAnimating = true;
		
		// The animation is loaded once, with this thread as its listener, and reset for later
		// fades.
		if (inAnimation == null)
		{
			inAnimation = AnimationUtils.loadAnimation(homeActivity, R.anim.fade_in);
			inAnimation.setFillAfter(false);
			inAnimation.setAnimationListener(this);
			
		}
		else
		{
			inAnimation.reset();
		}
		

		frontGroup.group.startAnimation(inAnimation);
		
	}

	
	// AnimationListener implementation
	@Override
	public void onAnimationEnd(Animation animation)
	{
		if (animation.equals(inAnimation))
		{
			// Clearing the flag lets updateBlur change alpha again.
			inAnimating = false;
			homeActivity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					backGroup.blurredView.setImageBitmap(ImageCache.cachedImageForUrl(currentPhoto.blurredUrl));
					backGroup.imageView.setImageBitmap(ImageCache.cachedImageForUrl(currentPhoto.url));
					frontGroup.group.setVisibility(View.GONE);
				}
			});
		}
	}

	@Override
	public void onAnimationStart(Animation animation)
	{
		frontGroup.group.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onAnimationRepeat(Animation animation) {}

	private ImageCache.ImageCacheListener headlineListener = new ImageCache.ImageCacheListener()
	{
		@Override
		public void onImageRetreived(final String url, final Bitmap bitmapData, Object tag)
		{
			// The request tag carries the target ImageView, and the bitmap is applied to it on the
			// UI thread.
			final ImageView iv = (ImageView) tag;

			//set the image on the UI thread
			homeActivity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					setImage(url, bitmapData, iv);
				}
			});
		}
	};

	private class GaussianBlurImage implements Transformation {

		private int mRadius;

		public GaussianBlurImage (int radius) {
			mRadius = radius;
		}

		@Override
		public Bitmap transform(Bitmap src) {
			Bitmap results;
			// A radius of 0 returns the input bitmap unchanged. Picasso requires a transformation
			// that returns a new bitmap to recycle its source, which the check below does. key()
			// is the cache key Picasso stores the transformed result under.
			if (mRadius != 0) {
				results = Blur.fastblur(mContext, src, mRadius);
			} else {
				// blur radius of 0 shouldn't blur
				results = src;
			}
			// Picasso requires that the input bitmap is cleaned up
			if (results != src) {
				src.recycle();
			}
			return results;
		}

		@Override
		public String key() { 
			return "blur()";
		}
	}

}
