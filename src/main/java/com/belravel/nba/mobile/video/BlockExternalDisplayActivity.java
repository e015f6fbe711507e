/*
 * Keeps a subclass's video off external screens. From API 17 (JELLY_BEAN_MR1), an inner handler
 * follows the MediaRouter live-video route while the activity is resumed and covers any
 * presentation display with one fixed layout, which it dismisses on stop. On older versions, a
 * HardwareObserver on "hdmi" reports state changes, and the subclass's onHDMIPlugged is called
 * when a plug is seen. Both paths are wired in onResume and onPause only when blockVideo(true) has
 * been called, so a subclass must call it before its activity resumes.
 */
package com.belravel.nba.mobile.video;

import android.annotation.TargetApi;
import android.app.Presentation;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaRouter;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.WindowManager;

import com.belravel.common.android.activity.YinzActivity;
import com.belravel.common.android.util.DLog;
import com.belravel.nba.mobileapp.R;

public abstract class BlockExternalDisplayActivity extends YinzActivity{
	
	private final String TAG = BlockExternalDisplayActivity.class.getSimpleName();
	private HardwareObserver mHDMIObserver;
	
	private boolean mShouldBlockVideo = false;
	/**
	 * Updated by HDMIListener on each reported state change and read only by
	 * shouldBlockVideoPlayback.
	 */
	private boolean mIsHDMIPlugged = false;
	/**
	 * Created only on API 17 and up, so every use sits behind the same version check; it stays
	 * null otherwise.
	 */
	private ExternalDisplayHandler mDisplayHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1)
		{
			mDisplayHandler = new ExternalDisplayHandler();
		}else{
			// A failing constructor leaves mHDMIObserver null, and onResume and onPause check for
			// that.
			try{
				mHDMIObserver = new HardwareObserver("hdmi");
				mHDMIObserver.addHardwareChangeListener(new HDMIListener());
			}catch (Exception e) {
				DLog.v(TAG,"HDMI not found");
			}
		}
	}
	
	protected void blockVideo(boolean block){
		mShouldBlockVideo = block;
	}
	
	/**
	 * On API 17 and up this always returns false, and the presentation covers the external screen
	 * instead. Below that, playback is blocked only while blocking is on and the last HDMI state
	 * was plugged.
	 */
	protected boolean shouldBlockVideoPlayback(){
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1)
		{
			return false;
		}
		return mShouldBlockVideo && mIsHDMIPlugged;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Nothing is registered unless blocking was switched on before resume. onPause makes the
		// same check so that registration and removal stay paired.
		if(!mShouldBlockVideo){
			return;
		}
		
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1)
		{
			mDisplayHandler.listenMediaRouterCallback();
			// Checks the route that is already selected, because the callback only reports later
			// changes.
			mDisplayHandler.updatePresentation();
		}
		else if(mHDMIObserver != null){
			mHDMIObserver.start();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		if(!mShouldBlockVideo){
			return;
		}
		
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1)
		{
			mDisplayHandler.clearMediaRouterCallback();
		}
		else if(mHDMIObserver != null){
			mHDMIObserver.stop();
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Runs whether or not blocking is on; dismissPresentation does nothing when no
		// presentation is showing.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1)
		{
			mDisplayHandler.dismissPresentation();
		}
	}

	protected abstract void onHDMIPlugged();
	
	private class HDMIListener implements HardwareObserver.HardwareStateChangeListener {
		public void onHardwareStateChange(String newState) {
				// A state that fails to parse stays 0 and counts as unplugged, and any non-zero
				// number counts as plugged. For example, "1" is plugged while "0" or "abc" is
				// unplugged.
				int hdmiState = 0;
				try{
					hdmiState = Integer.valueOf(newState);
				}catch (Exception e) {
				}
				mIsHDMIPlugged = hdmiState != 0;
				if (mIsHDMIPlugged) {
					// The plug is always recorded, but the subclass is told only when blocking is
					// on.
					if(mShouldBlockVideo){
						DLog.v(TAG,"HDMI is plugged");
						onHDMIPlugged();
					}
				}
			}
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private class ExternalDisplayHandler {

		private final MediaRouterCallback mMediaRouterCallback = new MediaRouterCallback();
		private final PresentationDismissListener mOnDismissListener = new PresentationDismissListener();
		
		private ExternalPresentation mPresentation;
		private MediaRouter mMediaRouter;

		public ExternalDisplayHandler() {
			mMediaRouter = (MediaRouter) getSystemService(Context.MEDIA_ROUTER_SERVICE);
		}
		
		private void listenMediaRouterCallback(){
			mMediaRouter.addCallback(MediaRouter.ROUTE_TYPE_LIVE_VIDEO, mMediaRouterCallback);
		}
		
		private void clearMediaRouterCallback(){
			mMediaRouter.removeCallback(mMediaRouterCallback);
		}

		private void updatePresentation() {
			// Get the current route and its presentation display.
			MediaRouter.RouteInfo route = mMediaRouter.getSelectedRoute(MediaRouter.ROUTE_TYPE_LIVE_VIDEO);
			// No selected route, or a route with no presentation display, gives null. The steps
			// below then dismiss any presentation and show none.
			Display presentationDisplay = route != null ? route.getPresentationDisplay() : null;

			// Dismiss the current presentation if the display has changed.
			if (mPresentation != null && mPresentation.getDisplay() != presentationDisplay) {
				DLog.v(TAG, "Dismissing presentation because the current route no longer "
						+ "has a presentation display.");
				mPresentation.dismiss();
				mPresentation = null;
			}

			// Show a new presentation if needed.
			if (mPresentation == null && presentationDisplay != null) {
				DLog.v(TAG, "Showing presentation on display: " + presentationDisplay);
				mPresentation = new ExternalPresentation(BlockExternalDisplayActivity.this, presentationDisplay);
				mPresentation.setOnDismissListener(mOnDismissListener);
				// show throws InvalidDisplayException when the display has gone away in the
				// meantime. The field is cleared so the next route change can try again.
				try {
					mPresentation.show();
				} catch (WindowManager.InvalidDisplayException ex) {
					DLog.e(TAG, ex);
					mPresentation = null;
				}
			}
		}

		private void dismissPresentation() {
			if (mPresentation != null) {
				DLog.v(TAG, "Dismissing presentation because the activity is no longer visible.");
				mPresentation.dismiss();
				mPresentation = null;
			}
		}
		
		private class MediaRouterCallback extends MediaRouter.SimpleCallback {
			@Override
			public void onRouteSelected(MediaRouter router, int type, MediaRouter.RouteInfo info) {
				DLog.v(TAG, "onRouteSelected: type=" + type + ", info=" + info);
				updatePresentation();
			}

			@Override
			public void onRouteUnselected(MediaRouter router, int type, MediaRouter.RouteInfo info) {
				DLog.v(TAG, "onRouteUnselected: type=" + type + ", info=" + info);
				updatePresentation();
			}

			@Override
			public void onRoutePresentationDisplayChanged(MediaRouter router, MediaRouter.RouteInfo info) {
				DLog.v(TAG, "onRoutePresentationDisplayChanged: info=" + info);
				updatePresentation();
			}
		}
		
		/**
		 * Fills the secondary screen with one fixed layout and nothing else.
		 */
		private class ExternalPresentation extends Presentation {

			public ExternalPresentation(Context context, Display display) {
				super(context, display);
			}

			@Override
			protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				setContentView(R.layout.ooyala_external_display);
			}
		}
		
		private class PresentationDismissListener implements DialogInterface.OnDismissListener {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// A dismiss notice can arrive after updatePresentation has already put up a
				// replacement. Only the current presentation clears the field, so a newer one is
				// not lost.
				if (dialog == mPresentation) {
					DLog.v(TAG, "Presentation was dismissed.");
					mPresentation = null;
				}
			}
		}
		
	}
}
