/*
 * Backs the calendar content URIs with an in-memory SQLite database with two tables, Calendars and
 * Events. Their columns use the CalendarContract names the sync adapter reads and writes. Each
 * call picks its table from the URI path and passes projection, selection and values to
 * SQLiteDatabase unchanged.
 */
package com.belravel.nba.mobile.calendar;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.CalendarContract;

/**
 * The device's calendar provider for tests (Robolectric has none): calendars and events in SQLite,
 * with the columns the sync adapter reads and writes.
 */
public class FakeCalendarProvider extends ContentProvider {
    private SQLiteOpenHelper db;

    @Override
    public boolean onCreate() {
        // A null database name makes SQLiteOpenHelper open an in-memory database, so each provider
        // instance starts empty.
        db = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase d) {
                d.execSQL("CREATE TABLE Calendars (_id INTEGER PRIMARY KEY, name TEXT, calendar_displayName TEXT, account_name TEXT, account_type TEXT,"
                        + " calendar_color INTEGER, calendar_access_level INTEGER, ownerAccount TEXT, calendar_timezone TEXT, sync_events INTEGER, visible INTEGER DEFAULT 1)");
                // deleted defaults to 0 and visible to 1, so rows inserted without these columns
                // still read as live and shown.
                d.execSQL("CREATE TABLE Events (_id INTEGER PRIMARY KEY, calendar_id INTEGER, title TEXT, description TEXT, eventLocation TEXT, eventTimezone TEXT,"
                        + " accessLevel INTEGER, guestsCanModify INTEGER, guestsCanInviteOthers INTEGER, guestsCanSeeGuests INTEGER, dtstart INTEGER, dtend INTEGER, deleted INTEGER DEFAULT 0)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase d, int o, int n) {
            }
        };
        return true;
    }

    private static String table(Uri uri) {
        // Any path not starting with /calendars goes to Events, unknown paths included.
        return uri.getPath().startsWith("/calendars") ? "Calendars" : "Events";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        return db.getReadableDatabase().query(table(uri), projection, selection, args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db.getWritableDatabase().insert(table(uri), null, values);
        // The returned URI is the table's CalendarContract URI with the new row id appended.
        return ContentUris.withAppendedId(table(uri).equals("Calendars") ? CalendarContract.Calendars.CONTENT_URI : CalendarContract.Events.CONTENT_URI, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.getWritableDatabase().delete(table(uri), selection, args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.getWritableDatabase().update(table(uri), values, selection, args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
