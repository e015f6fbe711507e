package com.belravel.nba.mobile.calendar.events.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.belravel.nba.mobile.calendar.events.VenueEvent;

import java.util.List;
import java.util.concurrent.Callable;

import rx.Observable;

/**
 * The app's own store of the venue events it has shown (id, title, start, link), kept so that
 * event links and pushes can name an event offline. Rows are replaced by event id.
 */
public class EventDataHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "venue_events.db";
    /**
     * Raising this runs onUpgrade, which drops the table and recreates it empty.
     */
    private static final int DB_VERSION = 1;
    static final String TABLE = "events";
    private static final String PREFS = "venue_events";
    private static final String PREF_LAST_UPDATE = "last_update";
    /** The store is refreshed at most once a day. */
    private static final long UPDATE_INTERVAL_MS = 24L * 60 * 60 * 1000;

    /**
     * One instance per process. It is built from the application context, so it never holds on to
     * an activity.
     */
    private static EventDataHelper instance;

    private EventDataHelper(Context context) {
        super(context.getApplicationContext(), DB_NAME, null, DB_VERSION);
    }

    public static synchronized EventDataHelper getInstance(Context context) {
        if (instance == null) {
            instance = new EventDataHelper(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (id TEXT PRIMARY KEY, title TEXT, start INTEGER, url TEXT, event_type TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    /** True when the store was never filled or its last refresh is a day old. */
    public static boolean eventsNeedUpdated(Context context) {
        long last = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getLong(PREF_LAST_UPDATE, 0);
        // A missing preference reads as 0, so a store that was never filled is always due.
        return System.currentTimeMillis() - last >= UPDATE_INTERVAL_MS;
    }

    /** Emits true once the events are written (events without an id are skipped); a day without events (null) writes nothing. */
    public static Observable<Boolean> getUpdateEventListObservable(final Context context, final List<VenueEvent> events) {
        // Nothing runs until the Observable is subscribed to. It runs on whatever scheduler the
        // subscriber picks.
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A null list returns at once, without writing rows or the refresh time.
                if (events == null) return true;
                SQLiteDatabase db = getInstance(context).getWritableDatabase();
                // All rows commit together. If a write throws, none are kept, and the refresh time
                // below is not stored.
                db.beginTransaction();
                try {
                    for (VenueEvent event : events) {
                        if (event.id == null || event.id.length() == 0) {
                            continue;
                        }
                        ContentValues values = new ContentValues();
                        values.put("id", event.id);
                        values.put("title", event.title);
                        values.put("start", event.date.getTime());
                        values.put("url", event.url);
                        // Stored as the enum name, for example "NBA" or "S".
                        values.put("event_type", event.event_type.name());
                        // An existing row with the same id is replaced, so refreshing never
                        // duplicates an event.
                        db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                // Written only after the transaction ends without an exception.
                context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putLong(PREF_LAST_UPDATE, System.currentTimeMillis()).apply();
                return true;
            }
        });
    }
}
