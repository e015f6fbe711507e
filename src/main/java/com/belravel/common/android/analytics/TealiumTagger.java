package com.belravel.common.android.analytics;

import android.app.Activity;

import java.util.HashMap;

/**
 * Tags one screen for Tealium: a page view with the screen's variables each time it is resumed
 * (when it tracks its page views automatically), recorded through AnalyticsManager.
 */
public class TealiumTagger {

	private final String account;
	private final String profile;
	private final String environment;
	private final HashMap<String, String> pageViewVariables;
	private final boolean autoTrackPageViews;
	private String viewKey;

	public TealiumTagger(Activity activity, String account, String profile, String environment,
			HashMap<String, String> pageViewVariables, boolean autoTrackPageViews) {
		this.account = account;
		this.profile = profile;
		this.environment = environment;
		this.pageViewVariables = pageViewVariables;
		this.autoTrackPageViews = autoTrackPageViews;
	}

	public void onResume() {
		if (autoTrackPageViews) {
			// page_name becomes major and "tealium" minor, with the id formed as
			// account/profile/environment, such as "acct/main/prod". The key is null while
			// analytics is disabled.
			viewKey = AnalyticsManager.startPageView(pageViewVariables.get("page_name"), "tealium", account + "/" + profile + "/" + environment, null);
		}
	}

	public void onPause() {
		// A null key, from auto-tracking off or an earlier pause, is ignored by endView.
		AnalyticsManager.endPageView(viewKey);
		viewKey = null;
	}

	public void onDestroy() {
		// Ending again after onPause is harmless because onPause cleared the key.
		onPause();
	}
}
