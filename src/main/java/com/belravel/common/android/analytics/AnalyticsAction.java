package com.belravel.common.android.analytics;

/**
 * One recorded analytics action: what happened, on which screen (major/minor), to which item,
 * when, and for timed views how long it lasted.
 */
public class AnalyticsAction {

	public enum ActionType {
		SESSION_START, SESSION_END, APP_LAUNCH, APP_INSTALL, APP_UPDATE, APP_FOREGROUND, INSTALL_ID,
		PAGE_VIEW, TAB_VIEW, FULL_PAGE_AD_VIEW, REQUEST, PAGE_LOAD, PAGE_LOAD_ERROR, EVENT,
		VOD_BEGIN, VOD_25, VOD_50, VOD_75, VOD_100, AD_PREROLL_START, AD_PREROLL_ABORT
	}

	public final String action;
	public final String major;
	public final String minor;
	public final String id;
	public final String teamId;
	public final long timestamp;
	/**
	 * Duration stays 0 for untimed actions, and toString then leaves it out.
	 */
	public long duration;

	public AnalyticsAction(String action, String major, String minor, String id, String teamId) {
		this.action = action;
		this.major = major;
		this.minor = minor;
		this.id = id;
		this.teamId = teamId;
		// Timed views measure their duration from this construction time.
		this.timestamp = System.currentTimeMillis();
	}

	@Override
	public String toString() {
		return action + " " + major + "/" + minor + " id=" + id + (duration > 0 ? " duration=" + duration : "");
	}
}
