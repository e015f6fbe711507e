package com.belravel.common.android.analytics;

import java.util.Map;

/**
 * A third-party analytics service that also times page views, with extra data from the screen.
 */
public interface ExtendedThirdPartyAnalytics extends ThirdPartyAnalyticsInterface {
	/**
	 * Turns screen data into the extras passed to startPageView and endPageView.
	 */
	Map<String, String> assembleExtras(Object extraData);

	void startPageView(String page, Map<String, String> extras);

	void endPageView(String page, Map<String, String> extras);
}
