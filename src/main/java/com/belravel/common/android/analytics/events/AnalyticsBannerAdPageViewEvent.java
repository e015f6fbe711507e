package com.belravel.common.android.analytics.events;

/** A banner ad was shown; posted on the RxBus for analytics listeners. */
public class AnalyticsBannerAdPageViewEvent {
	/**
	 * Final fields give listeners on other threads the constructor's values.
	 */
	public final String adId;
	public final String clickthroughUrl;
	public final String imageUrl;
	public final String analyticsName;

	public AnalyticsBannerAdPageViewEvent(String adId, String clickthroughUrl, String imageUrl, String analyticsName) {
		this.adId = adId;
		this.clickthroughUrl = clickthroughUrl;
		this.imageUrl = imageUrl;
		this.analyticsName = analyticsName;
	}
}
