// Stand-in for Google Play services Cast framework (com.google.android.gms:play-services-cast-framework), not served at a usable version.
package com.google.android.gms.cast.framework;

/** Told when sessions start, end, suspend or resume. */
public interface SessionManagerListener {
	void onSessionStarting(Session session);

	void onSessionStarted(Session session, String sessionId);

	void onSessionStartFailed(Session session, int error);

	void onSessionEnding(Session session);

	void onSessionEnded(Session session, int error);

	void onSessionResuming(Session session, String sessionId);

	void onSessionResumed(Session session, boolean wasSuspended);

	void onSessionResumeFailed(Session session, int error);

	void onSessionSuspended(Session session, int reason);
}
