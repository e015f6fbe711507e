package com.belravel.common.android.analytics;

import java.util.ArrayList;

/**
 * An outside analytics service that the Application forwards screen names and events to.
 */
public interface ThirdPartyAnalyticsInterface {
	void trackEvent(String event);

	void trackEventWithExtras(String event, ArrayList<String> extras);
}
