package com.dranotix.presencesdk.eventanalytic;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Sends the SDK's analytics events as local broadcasts, which the host app may register for.
 */
public final class PresenceEventAnalytics {
    private PresenceEventAnalytics() {
    }

    public static void sendAnalyticEvent(Context context, String action) {
        sendAnalyticEvent(context, new Intent(action));
    }

    /**
     * A null context drops the event silently. Only receivers registered with
     * LocalBroadcastManager in this process hear it.
     */
    public static void sendAnalyticEvent(Context context, Intent intent) {
        if (context != null) {
            LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
        }
    }
}
