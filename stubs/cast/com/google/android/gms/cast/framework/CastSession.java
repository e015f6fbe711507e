// Stand-in for Google Play services Cast framework (com.google.android.gms:play-services-cast-framework), not served at a usable version.
package com.google.android.gms.cast.framework;

/** A session with a Cast device. */
public class CastSession extends Session {
}
