/* Stand-in for the Twitter Kit SDK (not served by any registry): sign-in is a plain stand-in that signs no one in. */
package com.twitter.sdk.android.core;

public class SessionManager<T> {
    private T activeSession;

    /** The signed-in session, or null: the stand-in never signs anyone in by itself. */
    public T getActiveSession() {
        return activeSession;
    }

    public void setActiveSession(T session) {
        activeSession = session;
    }

    public void clearActiveSession() {
        activeSession = null;
    }
}
