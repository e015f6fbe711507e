// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), not served at a usable version.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/**
 * A banner view. The stand-in ad network has no inventory: every load answers, on the main
 * thread, that there is no ad (ERROR_CODE_NO_FILL), and the view stays empty.
 */
public abstract class BaseAdView extends FrameLayout {

	private AdListener listener;
	private String adUnitId;
	private boolean destroyed;

	protected BaseAdView(Context context) {
		super(context);
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public AdListener getAdListener() {
		return listener;
	}

	/**
	 * Can be set repeatedly here; Google Mobile Ads throws on a second set.
	 */
	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public String getAdUnitId() {
		return adUnitId;
	}

	protected void requestAd() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!destroyed && listener != null) listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
			}
		});
	}

	public void destroy() {
		destroyed = true;
	}
}
