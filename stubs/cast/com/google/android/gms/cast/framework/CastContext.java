// Stand-in for Google Play services Cast framework (com.google.android.gms:play-services-cast-framework), not served at a usable version.
package com.google.android.gms.cast.framework;

import android.content.Context;

/** The app's single Cast context. */
public class CastContext {

	private static CastContext instance;
	private final SessionManager sessionManager = new SessionManager();

	/**
	 * The context is ignored here, unlike the Cast framework.
	 */
	public static synchronized CastContext getSharedInstance(Context context) {
		if (instance == null) instance = new CastContext();
		return instance;
	}

	public SessionManager getSessionManager() {
		return sessionManager;
	}
}
