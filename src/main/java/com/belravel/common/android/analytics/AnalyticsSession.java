package com.belravel.common.android.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * The actions recorded between the app coming to the foreground and going to the background.
 */
public class AnalyticsSession {

	public final String id = UUID.randomUUID().toString();
	public final long startTime = System.currentTimeMillis();
	/**
	 * Stays 0 until AnalyticsManager.endSession sets it.
	 */
	public long endTime;
	/**
	 * This is a synchronized list, but iterating it still needs a lock on the list itself.
	 */
	public final List<AnalyticsAction> actions = Collections.synchronizedList(new ArrayList<AnalyticsAction>());

	public AnalyticsAction getEvent(AnalyticsAction.ActionType type, String major, String minor, String id, String teamId) {
		// This only builds the action; it is not added to this session.
		return new AnalyticsAction(type.name(), major, minor, id, teamId);
	}
}
