package com.belravel.common.android.analytics;

import android.app.Activity;

import java.util.HashMap;

/**
 * Settings of the Tealium tag manager and the page-view variables every screen sends; off unless
 * the app turns it on.
 */
public class TealiumManager {

	public static boolean TEALIUM_ENABLED = false;
	/**
	 * These stay empty until the app sets them.
	 */
	public static String ACCOUNT_ID = "";
	public static String PROFILE_ID = "";

	/**
	 * Fills and returns the same map it was given. yinz_id is only put when known, so an earlier
	 * value survives otherwise.
	 */
	public static HashMap<String, String> getPageViewBaseVariables(HashMap<String, String> pageViewMap, String majorPageDetail) {
		pageViewMap.put("page_name", majorPageDetail);
		if (AnalyticsManager.yinzId != null) pageViewMap.put("yinz_id", AnalyticsManager.yinzId);
		return pageViewMap;
	}

	/** A screen that loads its Adobe variables sends its page view itself once they are ready. */
	public static boolean isVariableLoadingPageView(Activity activity) {
		return activity instanceof MSGAdobeManager.LoadingAdobeTracker;
	}
}
