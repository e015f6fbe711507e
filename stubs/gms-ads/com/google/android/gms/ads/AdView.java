// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), not served at a usable version.
package com.google.android.gms.ads;

import android.content.Context;

/** An AdMob banner. */
public class AdView extends BaseAdView {

	private AdSize adSize;

	public AdView(Context context) {
		super(context);
	}

	public void setAdSize(AdSize adSize) {
		this.adSize = adSize;
	}

	public AdSize getAdSize() {
		return adSize;
	}

	/**
	 * Ignores the request; never throws when the size or unit id is unset.
	 */
	public void loadAd(AdRequest request) {
		requestAd();
	}
}
