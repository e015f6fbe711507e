package com.belravel.sobek.agent.android;

import android.content.Context;

/**
 * What the agent gives its trackers: the app context, and where their log entries go.
 */
public interface SobekAgentTrackerCallbacks {
	Context getApplicationContext();

	/**
	 * tracker is the posting tracker's name, as AbstractScheduledTracker sends it.
	 */
	void onLogEntry(String tracker, String event, SobekTags tags);
}
