package com.belravel.common.android.analytics;

import android.app.Activity;

import com.adobe.mobile.Config;

/**
 * Omniture (Adobe) app measurement for the screens, through the Adobe Mobile library's lifecycle
 * data; off unless the app turns it on.
 */
public class OmnitureManager {

	public static boolean OMNITURE_ENABLED = false;

	public static void configureAppMeasurement(Activity activity) {
		// Passing the application context keeps the library from holding the activity.
		Config.setContext(activity.getApplicationContext());
	}

	public static void startActivity(Activity activity) {
		// None of these methods checks OMNITURE_ENABLED, so callers must check it.
		Config.collectLifecycleData(activity);
	}

	public static void stopActivity() {
		Config.pauseCollectingLifecycleData();
	}
}
