/*
 * Checks that the calendar sync adapter copies a venue feed, served by a stub content server, into
 * the device calendar. It also checks that the sync receiver schedules a daily alarm on boot and
 * requests an account sync when that alarm fires. setUp points the base URL at the server and
 * registers FakeCalendarProvider under the calendar authority, so the adapter's writes land in
 * SQLite the test can query. Sync outcomes arrive through the listener and are read with timed
 * polls from a blocking queue.
 */
package com.belravel.nba.mobile.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.CalendarContract;

import com.belravel.common.android.util.config.BaseConfig;
import com.belravel.nba.mobile.calendar.sync.CalendarSyncListener;
import com.belravel.nba.mobile.calendar.sync.CalendarUpdateSyncAdapter;
import com.belravel.nba.mobile.calendar.sync.CalendarUpdateSyncReceiver;
import com.belravel.nba.mobileapp.R;
import com.belravel.stubs.contentserver.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.TimeZone;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/** The device-calendar sync: the venue calendar feed written into the system calendar, and its boot and daily-alarm receiver. */
@RunWith(RobolectricTestRunner.class)
public class CalendarUpdateSyncTest {
    private ContentServer server;
    private Application app;
    /**
     * With capacity 4, add throws IllegalStateException if a fifth outcome arrives before polls
     * drain the queue.
     */
    private final BlockingQueue<Boolean> results = new ArrayBlockingQueue<>(4);
    private final CalendarSyncListener listener = new CalendarSyncListener() {
        @Override
        public void onCalendarSyncComplete(boolean success) {
            results.add(success);
        }
    };

    @Before
    public void setUp() throws Exception {
        // With port 0 passed in, the address is read back from baseUrl() instead of being written
        // out.
        server = new ContentServer(new File(getClass().getResource("/venue/calsync").toURI()), 0);
        BaseConfig.OVERRIDE_BASE_URL = true;
        BaseConfig.setOverridenBaseUrl(server.baseUrl());
        app = RuntimeEnvironment.getApplication();
        // Registers the SQLite provider under CalendarContract.AUTHORITY, so calendar and event
        // URIs reach FakeCalendarProvider.
        Robolectric.buildContentProvider(FakeCalendarProvider.class).create(CalendarContract.AUTHORITY);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private int countEvents() {
        // No projection or selection, so every row of the Events table is counted.
        Cursor c = app.getContentResolver().query(CalendarContract.Events.CONTENT_URI, null, null, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void venueFeedFillsTheDeviceCalendarOnce() throws Exception {
        // The final true lets this sync create the calendar; both later false calls rely on a
        // calendar already existing.
        CalendarUpdateSyncAdapter.updateCalendar(app, listener, 0, true);
        assertEquals(Boolean.TRUE, results.poll(10, TimeUnit.SECONDS));
        // the event with an unreadable date is left out; each event lasts three hours
        Cursor c = app.getContentResolver().query(CalendarContract.Events.CONTENT_URI, new String[]{"title", "dtstart", "dtend"}, null, null, "dtstart");
        assertEquals(2, c.getCount());
        c.moveToFirst();
        assertEquals("Winter Concert", c.getString(0));
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        // dtstart is stored as epoch milliseconds in UTC, and the dtstart sort puts Winter Concert
        // first.
        assertEquals(iso.parse("2030-01-10T01:00:00Z").getTime(), c.getLong(1));
        // 3 × 60 × 60 × 1000 = 10,800,000 ms between dtstart and dtend.
        assertEquals(3 * 60 * 60 * 1000L, c.getLong(2) - c.getLong(1));
        c.close();

        // a second sync replaces the events of the same calendar instead of adding to them
        CalendarUpdateSyncAdapter.updateCalendar(app, listener, 0, false);
        assertEquals(Boolean.TRUE, results.poll(10, TimeUnit.SECONDS));
        // Still 2 rather than 4 after the second run.
        assertEquals(2, countEvents());
    }

    @Test
    public void missingFeedOrCalendarWritesNothing() throws Exception {
        // the periodic sync never creates a calendar of its own
        CalendarUpdateSyncAdapter.updateCalendar(app, listener, 0, false);
        // A null after 2 seconds means the listener was never called, which differs from being
        // called with false.
        assertNull(results.poll(2, TimeUnit.SECONDS));
        assertEquals(0, countEvents());

        server.stop();
        CalendarUpdateSyncAdapter.updateCalendar(app, listener, 0, true);
        // The stopped server makes the feed request fail, which must be reported as FALSE with
        // nothing written.
        assertEquals(Boolean.FALSE, results.poll(10, TimeUnit.SECONDS));
        assertEquals(0, countEvents());
        // A new server is assigned so that tearDown's stop() acts on a running instance.
        server = new ContentServer(new File(getClass().getResource("/venue/calsync").toURI()), 0);
    }

    @Test
    public void bootSchedulesTheDailyAlarmAndTheAlarmRequestsASync() {
        CalendarUpdateSyncReceiver receiver = new CalendarUpdateSyncReceiver();
        receiver.onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        // INTERVAL_DAY is 86,400,000 ms; the next scheduled alarm must be the receiver's repeating
        // one.
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());

        // the alarm asks the sync manager to sync the calendar account, when there is one
        String authority = app.getPackageName() + ".provider";
        // The authority and account are named as the receiver is expected to name them: the
        // package name plus ".provider", and the two account strings from resources.
        Account account = new Account(app.getString(R.string.CALENDAR_SYNC_ACCOUNT), app.getString(R.string.CALENDAR_SYNC_ACCOUNT_TYPE));
        receiver.onReceive(app, new Intent(app.getPackageName() + ".sync.schedule"));
        // Without the account, the shadow may keep no status at all, so null and zero requests
        // both count as no sync.
        assertTrue(ShadowContentResolver.getStatus(account, authority) == null
                || ShadowContentResolver.getStatus(account, authority).syncRequests == 0);
        AccountManager.get(app).addAccountExplicitly(account, null, null);
        // Once the account exists, the same intent must produce exactly one sync request.
        receiver.onReceive(app, new Intent(app.getPackageName() + ".sync.schedule"));
        assertEquals(1, ShadowContentResolver.getStatus(account, authority).syncRequests);
    }
}
