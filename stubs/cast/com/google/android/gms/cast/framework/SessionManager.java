// Stand-in for Google Play services Cast framework (com.google.android.gms:play-services-cast-framework), not served at a usable version.
package com.google.android.gms.cast.framework;

import java.util.ArrayList;
import java.util.List;

/** Keeps the listeners; no Cast device is ever found here, so there is no current session. */
public class SessionManager {

	private final List<SessionManagerListener> listeners = new ArrayList<SessionManagerListener>();

	/**
	 * Always null here; the Cast framework returns the connected session.
	 */
	public CastSession getCurrentCastSession() {
		return null;
	}

	public void addSessionManagerListener(SessionManagerListener listener) {
		if (!listeners.contains(listener)) listeners.add(listener);
	}

	public void removeSessionManagerListener(SessionManagerListener listener) {
		listeners.remove(listener);
	}
}
