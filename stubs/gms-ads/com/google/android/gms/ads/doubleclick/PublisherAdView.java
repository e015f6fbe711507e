// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), not served at a usable version.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.BaseAdView;

/** A DoubleClick banner that accepts several sizes; the first one is its size. */
public class PublisherAdView extends BaseAdView {

	private AdSize[] adSizes;

	public PublisherAdView(Context context) {
		super(context);
	}

	public void setAdSizes(AdSize... adSizes) {
		this.adSizes = adSizes;
	}

	public AdSize getAdSize() {
		return adSizes == null || adSizes.length == 0 ? null : adSizes[0];
	}

	public void loadAd(PublisherAdRequest request) {
		// The request is ignored here, unlike the SDK's loadAd.
		requestAd();
	}
}
