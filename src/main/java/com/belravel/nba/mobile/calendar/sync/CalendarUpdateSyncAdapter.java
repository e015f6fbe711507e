/*
 * Rebuilds a device calendar from a schedule feed. It fetches an XML document and reads it either
 * as a venue event list or as a team game schedule. It then finds or creates a visible calendar
 * with a matching name, deletes that calendar's existing events and inserts one event per entry.
 * Work runs on a one-thread scheduled executor, so at most one sync runs at a time. The system
 * sync callback adds a random delay and never creates a calendar, while the Activity entry point
 * runs at once and may create one. An optional listener gets true or false on the worker thread.
 */
package com.belravel.nba.mobile.calendar.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.util.Patterns;

import com.belravel.common.android.network.Connection;
import com.belravel.common.android.network.ConnectionFactory;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.config.BaseConfig;
import com.belravel.common.android.xml.Node;
import com.belravel.common.android.xml.NodeFactory;
import com.belravel.nba.mobile.calendar.data.GameCalendarData;
import com.belravel.nba.mobile.calendar.events.MSGVenueCalendarData;
import com.belravel.nba.mobile.calendar.events.VenueEvent;
import com.belravel.nba.mobile.schedule.data.ScheduleGame;
import com.belravel.nba.mobileapp.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class CalendarUpdateSyncAdapter extends AbstractThreadedSyncAdapter {
    /**
     * Static so the static sync path started from onPerformSync can reach a Context; each new
     * adapter overwrites it, so the most recently constructed adapter's context is the one used.
     */
    private static Context context;
    /**
     * A single worker thread: delayed tasks wait without holding the thread, but only one task
     * body runs at a time, in the order their delays expire.
     */
    private final static ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);

    public CalendarUpdateSyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        CalendarUpdateSyncAdapter.context = context;
    }

    public CalendarUpdateSyncAdapter(Context context, boolean autoInitialize, boolean parallelSyncs) {
        super(context, autoInitialize, parallelSyncs);
        CalendarUpdateSyncAdapter.context = context;
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
        DLog.v("CALENDAR SYNC ADAPTER WOKE UP");
        //wait a random 0 to 3600 seconds before doing the task.
        long randomDelayInSeconds = Math.round(Math.random() * 60 * 60);
        // Returns as soon as the task is scheduled; the fetch and calendar writes happen later on
        // the executor thread, and syncResult is left untouched. For example, Math.random() of 0.5
        // gives round(1800.0), a 1800 second wait.
        updateCalendar(CalendarUpdateSyncAdapter.context, null, randomDelayInSeconds, false);
    }

    public static void updateCalendar(Activity c, CalendarSyncListener cal) {
        // Zero delay and creation allowed, so a user-triggered sync can set up the calendar the
        // first time.
        updateCalendar(c, cal, 0, true);
    }

    public static void updateCalendar(Context c, CalendarSyncListener listener, long delayInSeconds, boolean createNewCalendar) {
        DLog.v("Syncing calendar data with " + delayInSeconds + " second delay");
        // The createNewCalendar flag decides whether a missing calendar is created or the task
        // stops quietly.
        scheduler.schedule(new UpdateCalendarTask(c, listener, createNewCalendar), delayInSeconds, TimeUnit.SECONDS);
    }

    private static class UpdateCalendarTask implements Runnable {
        private CalendarSyncListener listener;
        private Context context;
        private boolean shouldCreateCalendar;

        public UpdateCalendarTask(Context context, CalendarSyncListener listener, boolean shouldCreateCalendar) {
            this.listener = listener;
            this.context = context;
            this.shouldCreateCalendar = shouldCreateCalendar;
        }

        public void run() {
            try {
                final int CALENDAR_MODE_TEAM = 0;
                final int CALENDAR_MODE_VENUE = 1;
                int mode = CALENDAR_MODE_TEAM;

                Connection calCxn = ConnectionFactory.getConnection(BaseConfig.getBaseUrl() + context.getResources().getString(R.string.LOADING_PATH_CALENDAR), ConnectionFactory.RequestMethod.GET, null, null, null, true, true, false);
                String calendarDescription = "";

                // Parsing happens before dataValid is checked; any exception here lands in the
                // catch below, which reports false to the listener.
                Node n = NodeFactory.nodeFromBytes(calCxn.data);

                GameCalendarData team_data = null;
                MSGVenueCalendarData venue_data = null;

                if (calCxn.dataValid == true) {

                    // An Event child with text selects venue mode; any other document is read as a
                    // team schedule.
                    if (n.getChildWithName("Event").hasText()) {
                        mode = CALENDAR_MODE_VENUE;
                        venue_data = new MSGVenueCalendarData(n);
                        // In venue mode the description stays empty unless the venue matches this
                        // string resource, and the empty name is then used for lookup and
                        // creation.
                        if (venue_data.venue.equals(context.getResources().getString(com.example.testapp.R.string.app_name))) {
                            calendarDescription = "Gillette Stadium Event Calendar";
                        }
                    } else {
                        team_data = new GameCalendarData(n);
                        calendarDescription = team_data.team.fullName + " Schedule";
                    }

                    ContentResolver cr = context.getContentResolver();
                    // A negative id means no visible calendar has exactly this name.
                    long calendarId = getCalendarId(cr, calendarDescription);

                    if (calendarId < 0) {
                        if (shouldCreateCalendar) {
                            calendarId = createNewCalendar(cr, calendarDescription);
                            if (calendarId < 0) {
                                // Throwing routes to the catch, so the listener is told the sync
                                // failed.
                                throw new RuntimeException("Unable to create new calendar");
                            }
                        } else {
                            DLog.v("Couldn't find a calendar to update and shouldCreateCalendar is set to false");
                            // This path returns without notifying the listener.
                            return;
                        }
                    } else {
                        // first remove all the old schedule stuff
                        Cursor eventCursor = cr.query(Events.CONTENT_URI, new String[]{Events._ID}, Events.CALENDAR_ID + " = ? AND " + Events.DELETED + " = 0", new String[]{String.valueOf(calendarId)}, null);
                        //delete every event of the calendar
                        if (eventCursor.moveToFirst()) {
                            do {
                                // One provider delete per event id; this only happens for an
                                // existing calendar, since a newly created one starts empty, so
                                // the inserts below always rebuild from nothing.
                                cr.delete(Events.CONTENT_URI, Events._ID + " = ?", new String[]{eventCursor.getString(0)});
                            } while (eventCursor.moveToNext());
                        }
                    }

                    if (mode == CALENDAR_MODE_VENUE) {
                        Iterator iterator = venue_data.values().iterator();
                        while (iterator.hasNext()) {
                            // Each value of the venue data is treated as a list of VenueEvent, one
                            // event inserted per list element.
                            ArrayList<VenueEvent> list = (ArrayList<VenueEvent>) iterator.next();
                            Iterator valuesIterator = list.iterator();
                            while (valuesIterator.hasNext()) {
                                VenueEvent event = (VenueEvent) valuesIterator.next();

                                DLog.v("Adding item for venue event: " + event.title + ".  Start time is: " + event.date_formatted);

                                // Every venue event gets the same fixed location string rather
                                // than a per-event venue.
                                cr.insert(Events.CONTENT_URI, getICSContentValues("Gillette Stadium", event, calendarId));
                            }
                        }
                    } else {
                        //rebuild all of the events (nothing left from the old calendar)
                        for (ScheduleGame game : team_data.values()) {
                            DLog.v("Adding item for game against: " + game.opponent.name + ".  Start time is: " + game.date_formatted);

                            // The team's short name goes into each title; the full name was used
                            // only for the calendar name.
                            cr.insert(Events.CONTENT_URI, getICSContentValues(team_data.team.name, game, calendarId));
                        }
                    }

                    if (listener != null) {
                        // Reported only after every insert has returned without throwing.
                        listener.onCalendarSyncComplete(true);
                    }
                } else {
                    // data is not valid.  invoke handlers and return
                    DLog.v("Error retrieving calendar data");

                    if (listener != null) {
                        listener.onCalendarSyncComplete(false);
                    }
                }
            } catch (Exception e) {
                DLog.e("Error performing calendar sync", e);

                if (listener != null) {
                    listener.onCalendarSyncComplete(false);
                }
            }
        }

        @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        private long getCalendarId(ContentResolver cr, String description) {
            String[] columns = new String[]{
                    Calendars._ID,
                    Calendars.NAME,
                    Calendars.ACCOUNT_NAME,
                    Calendars.ACCOUNT_TYPE
            };

            // Hidden calendars are skipped, so a hidden calendar with the same name is not reused.
            Cursor cursor = cr.query(Calendars.CONTENT_URI, columns, Calendars.VISIBLE + " = 1", null, Calendars._ID + " ASC");
            if (cursor.moveToFirst()) {
                do {
                    String calendarName = cursor.getString(1);

                    if (description.equals(calendarName)) {
                        return cursor.getLong(0);
                    }
                } while (cursor.moveToNext());
            }

            return -1;
        }

        /**
         * Creates a new local calendar to use for the schedule.
         * Returns the new calendar ID.
         */
        @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        private long createNewCalendar(ContentResolver cr, String description) {
            ContentValues cv = new ContentValues();
            // The owner and account name are the first Google account email found, or an empty
            // string when there is none.
            cv.put(Calendars.ACCOUNT_NAME, getPrimaryUserEmail(context));
            cv.put(Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);
            cv.put(Calendars.NAME, description);
            cv.put(Calendars.CALENDAR_DISPLAY_NAME, description);
            cv.put(Calendars.CALENDAR_COLOR, context.getResources().getColor(R.color.team_primary));
            cv.put(Calendars.CALENDAR_ACCESS_LEVEL, Calendars.CAL_ACCESS_OWNER);
            cv.put(Calendars.OWNER_ACCOUNT, getPrimaryUserEmail(context));
            cv.put(Calendars.CALENDAR_TIME_ZONE, TimeZone.getTimeZone("UTC").getDisplayName());
            cv.put(Calendars.SYNC_EVENTS, 1);

            Uri uri = Calendars.CONTENT_URI;
            Uri.Builder builder = uri.buildUpon();
            // Writing to the Calendars table requires these account parameters plus the
            // sync-adapter flag, as CalendarContract requires for sync-adapter writes.
            builder.appendQueryParameter(Calendars.ACCOUNT_NAME, getPrimaryUserEmail(context));
            builder.appendQueryParameter(Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);
            builder.appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true");

            // The returned Uri is not used; the id is found again by name below, so the result is
            // the lowest-id visible calendar with that name.
            context.getContentResolver().insert(builder.build(), cv);

            return getCalendarId(cr, description);
        }

        /**
         * Returns the first Google account whose whole name matches the email pattern, or an empty
         * string. createNewCalendar calls it three times, querying AccountManager each time.
         */
        private String getPrimaryUserEmail(Context context) {
            String emailPattern = Patterns.EMAIL_ADDRESS.pattern();

            AccountManager mgr = AccountManager.get(context);

            String accountType = "com.google";
            Account[] accounts = mgr.getAccountsByType(accountType);

            for (Account acc : accounts) {
                if (acc.name.matches(emailPattern)) {
                    return acc.name;
                }
            }

            return "";
        }

        @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        private ContentValues getICSContentValues(String teamName, ScheduleGame game, long calendarId) {
            ContentValues values = new ContentValues();

            values.put(Events.CALENDAR_ID, calendarId);
            values.put(Events.DESCRIPTION, "");
            values.put(Events.EVENT_LOCATION, game.venue);
            values.put(Events.EVENT_TIMEZONE, TimeZone.getTimeZone("UTC").getDisplayName());
            values.put(Events.ACCESS_LEVEL, Events.ACCESS_PRIVATE);
            values.put(Events.GUESTS_CAN_MODIFY, false);
            values.put(Events.GUESTS_CAN_INVITE_OTHERS, false);
            values.put(Events.GUESTS_CAN_SEE_GUESTS, false);

            // Example: teamName "Foxes" at home against opponent fullName "River Owls" gives
            // "Foxes vs River Owls"; away gives "Foxes @ River Owls". A FINAL game then appends "
            // (" + result + ")".
            String title = game.home ? teamName + " vs " : teamName + " @ ";
            title += game.opponent.fullName;
            if (game.type == ScheduleGame.Type.FINAL) {
                title += " (" + game.result + ")";
            }

            values.put(Events.TITLE, title);

            Calendar calendar = Calendar.getInstance();
            // Copies the game time into a fresh Calendar so that adding hours below leaves
            // game.date_cal unchanged.
            calendar.setTime(game.date_cal.getTime());

            values.put(Events.DTSTART, calendar.getTimeInMillis());
            // Every event lasts three hours, for example a 19:30 start gives a 22:30 end.
            calendar.add(Calendar.HOUR, 3);
            values.put(Events.DTEND, calendar.getTimeInMillis());

            return values;
        }

        @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        private ContentValues getICSContentValues(String venueName, VenueEvent event, long calendarId) {
            ContentValues values = new ContentValues();

            values.put(Events.CALENDAR_ID, calendarId);
            values.put(Events.DESCRIPTION, "");
            values.put(Events.EVENT_LOCATION, venueName);
            values.put(Events.EVENT_TIMEZONE, TimeZone.getTimeZone("UTC").getDisplayName());
            values.put(Events.ACCESS_LEVEL, Events.ACCESS_PRIVATE);
            values.put(Events.GUESTS_CAN_MODIFY, false);
            values.put(Events.GUESTS_CAN_INVITE_OTHERS, false);
            values.put(Events.GUESTS_CAN_SEE_GUESTS, false);

            values.put(Events.TITLE, event.title);

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(event.date);

            values.put(Events.DTSTART, calendar.getTimeInMillis());
            calendar.add(Calendar.HOUR, 3);
            values.put(Events.DTEND, calendar.getTimeInMillis());

            return values;
        }
    }
}
