package com.belravel.sobek.agent.android.trackers;

import com.belravel.sobek.agent.android.SobekAgentTrackerCallbacks;
import com.belravel.sobek.agent.android.SobekTags;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * A tracker of the agent that runs at a fixed period while tracking and posts its log entries,
 * under its name, to the agent.
 */
public abstract class AbstractScheduledTracker implements Runnable {

	protected final SobekAgentTrackerCallbacks cbs;
	protected final String name;
	private ScheduledExecutorService scheduler;

	protected AbstractScheduledTracker(SobekAgentTrackerCallbacks cbs, String name) {
		this.cbs = cbs;
		this.name = name;
	}

	public void startTracking(long period, TimeUnit unit) {
		// Restarting replaces any running schedule, so only one is active at a time.
		stopTracking();
		scheduler = Executors.newSingleThreadScheduledExecutor();
		// The first run is immediate. A run longer than the period delays the next rather than
		// overlapping it, and a run that throws stops all later runs.
		scheduler.scheduleAtFixedRate(this, 0, period, unit);
	}

	public void stopTracking() {
		if (scheduler != null) {
			// shutdownNow interrupts a run that is in progress.
			scheduler.shutdownNow();
			scheduler = null;
		}
	}

	protected void postLogEntry(String event, SobekTags tags) {
		cbs.onLogEntry(name, event, tags);
	}
}
