/*
 * Starts calendar syncs in two ways. On boot it sets an inexact daily wake-up alarm for about 1:30
 * the next day that broadcasts a package-specific action. Any other broadcast reaching this
 * receiver requests an expedited manual sync for the first account of the configured sync account
 * type, on the package's provider authority.
 */
package com.belravel.nba.mobile.calendar.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.belravel.common.android.util.DLog;
import com.belravel.nba.mobileapp.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class CalendarUpdateSyncReceiver extends BroadcastReceiver {
    /**
     * Used only for logging; hours and minutes are unpadded, so 01:05 prints as "T1:5".
     */
    private static final SimpleDateFormat TIMESTAMP_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'H:m");

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            scheduleCalendarUpdates(context);
        } else {
            AccountManager manager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
            Account[] accounts = manager.getAccountsByType(context.getResources().getString(R.string.CALENDAR_SYNC_ACCOUNT_TYPE));

            // Only the first matching account is synced.
            if (accounts.length > 0) {
                DLog.v("Receiver requesting calendar sync");
                Bundle settingsBundle = new Bundle();
                // Manual and expedited flags ask the framework to run the sync now, regardless of
                // automatic sync settings and backoff.
                settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
                settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);

                ContentResolver.requestSync(accounts[0], context.getPackageName() + ".provider", settingsBundle);
            } else {
                DLog.v("Couldn't request calendar sync because sync account not found");
            }
        }
    }

    public static void scheduleCalendarUpdates(Context context) {
        DLog.v("Scheduling calendar update sync");

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so rescheduling on a
        // later boot replaces the earlier alarm instead of adding another.
        PendingIntent intent = PendingIntent.getBroadcast(context, 0, new Intent(context.getPackageName() + ".sync.schedule"), PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // Seconds and milliseconds are kept from now, so a call at 14:22:47 schedules tomorrow at
        // 01:30:47.
        Calendar calendar = Calendar.getInstance();
        //roll over to the next day
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        //set the hour to 1 am
        calendar.set(Calendar.HOUR_OF_DAY, 1);
        //set the minutes to 30
        calendar.set(Calendar.MINUTE, 30);

        DLog.v("Calendar sync wakeup: " + TIMESTAMP_FORMAT.format(calendar.getTime()));

        //repeat the task every day.
        manager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, intent);
    }
}
