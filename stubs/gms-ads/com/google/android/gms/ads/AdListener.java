// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), not served at a usable version.
package com.google.android.gms.ads;

/** Told how a banner load went. */
public abstract class AdListener {
	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdOpened() {
	}

	public void onAdClosed() {
	}
}
