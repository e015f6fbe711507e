/*
 * One adapter is shared by every instance of this service, created under a class-wide lock on the
 * first onCreate; onBind returns that adapter's sync binder.
 */
package com.belravel.nba.mobile.calendar.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hosts CalendarUpdateSyncAdapter for the system's sync manager (see res/xml/calendar_syncadapter.xml).
 */
public class CalendarUpdateSyncService extends Service {
    private static final Object lock = new Object();
    private static CalendarUpdateSyncAdapter adapter;

    @Override
    public void onCreate() {
        super.onCreate();
        synchronized (lock) {
            if (adapter == null) {
                // The application context keeps the static adapter from holding on to this service
                // after it is destroyed.
                adapter = new CalendarUpdateSyncAdapter(getApplicationContext(), true);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return adapter.getSyncAdapterBinder();
    }
}
