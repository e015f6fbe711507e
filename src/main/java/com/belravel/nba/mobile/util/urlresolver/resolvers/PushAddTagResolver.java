/*
 * Adds a push tag from a PUSH_ADD_TAG link and returns null. A geoTag link schedules a persisted
 * one-off Google Play services task for AddGeofenceTagGcmTaskService that carries the tag, and
 * logs a geofence event. Otherwise the tag is added through BetterC2DMManager, but only when it
 * reports itself registered.
 */
package com.belravel.nba.mobile.util.urlresolver.resolvers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.OneoffTask;
import com.belravel.common.android.util.AbstractYcUrlResolver;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.YCUrl;
import com.belravel.nba.mobile.c2dm.AddGeofenceTagGcmTaskService;
import com.belravel.nba.mobile.c2dm.BetterC2DMManager;
import com.belravel.nba.mobile.geofence.GeofenceManager;

public class PushAddTagResolver extends AbstractYcUrlResolver {

    public static final String GCM_SERVICE_TAG = "PushAddTagResolver tag";

    @Override
    public String[] getFeatures() {
        return new String[]{"PUSH_ADD_TAG"};
    }

    @Override
    public Intent resolve(YCUrl ycUrl, Context context) {
        String tag = ycUrl.getQueryParameter("tag");
        // Boolean.valueOf gives true only for a case-insensitive "true"; a missing value gives
        // false.
        boolean geoTag = Boolean.valueOf(ycUrl.getQueryParameter("geoTag"));

        // A geoTag request goes ahead even when not registered, but an empty or missing tag is
        // always dropped.
        if ((BetterC2DMManager.isRegistered() || geoTag) && !TextUtils.isEmpty(tag)) {
            if (geoTag) {
                Bundle extras = new Bundle();
                extras.putString("PushAddTagGcmTaskService extra tag", tag);
                // The task may run from 0 to 10 seconds after scheduling and is persisted across
                // reboots. Appending the current time to its tag gives two requests for the same
                // push tag different task tags.
                OneoffTask task = new OneoffTask.Builder()
                        .setExecutionWindow(0, 10)
                        .setExtras(extras)
                        .setPersisted(true)
                        .setRequiredNetwork(0)
                        .setService(AddGeofenceTagGcmTaskService.class)
                        .setTag(GCM_SERVICE_TAG + " add " + tag + Long.toString(System.currentTimeMillis()))
                        .build();

                GcmNetworkManager.getInstance(context).schedule(task);
                DLog.v("Scheduled add push tag task");
                GeofenceManager.addEvent(context, "Scheduled add push tag task for tag: " + tag);
            } else {
                BetterC2DMManager.updateSetting(tag, true, null);
            }
        }

        return null;
    }
}
