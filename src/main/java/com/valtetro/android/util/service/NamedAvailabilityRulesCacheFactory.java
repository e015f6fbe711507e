/*
 * Caches each venue's named availability rules (day parts) in a local SQLite database and
 * refreshes them from the REST API. The factory owns the database helper, and getImplementation
 * returns a cache that shares it. That cache's readRules first checks freshness, fetching again
 * when needed, and then builds rule objects from the rows. A venue is fresh when its meta row was
 * refreshed within a day and every requested id has a row. requestRulesUpdate writes the venue
 * timestamp and all returned rules in one transaction, replacing rows that have the same key.
 */
package com.valtetro.android.util.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.valtetro.android.AppetizeSession;
import com.valtetro.android.data.DayPartsResult;
import com.valtetro.android.data.ItemAvailability;
import com.valtetro.android.rest.RestClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import retrofit2.Response;

class NamedAvailabilityRulesCacheFactory {

	/**
	 * 24 * 60 * 60 * 1000 = 86,400,000 ms.
	 */
	private static final long CACHE_OUTDATE_TIME = 24 /* hours */ * 60 * 60 * 1000; // One day

	private final Context context;
	private final AvailabilityRulesDbHelper dbHelper;

    /**
     * Builds one string argument per id, in iteration order, to bind to an "IN (?, ?, ...)" clause
     * whose placeholder count equals the array length. For example, {3, 7} gives ["3", "7"] for
     * "_id IN (?, ?)".
     */
    private static String[] convertIdsToQueryParameters(Collection<Integer> ids) {
        String[] queryParameters = new String[ids.size()];
        int i = 0;
        for (Integer ruleId : ids)
            queryParameters[i++] = Integer.toString(ruleId);

        return queryParameters;
    }

	/**
	 * A read can block on disk and a network fetch, hence the WorkerThread annotation.
	 */
	interface NamedAvailabilityRulesCache {

		@WorkerThread
		Map<Integer, ItemAvailability.Availability.AvailabilityRule> readRules(long venueId, Set<Integer> ruleIds);

	}

	/**
	 * Keeps the application context rather than the passed component for the REST and session
	 * lookups.
	 */
	NamedAvailabilityRulesCacheFactory(Context context) {
		this.context = context.getApplicationContext();
		dbHelper = new AvailabilityRulesDbHelper(context);
	}

	public NamedAvailabilityRulesCache getImplementation() {
		return new NamedAvailabilityRulesCacheImpl();
	}

	/**
	 * The call uses execute(), so it is synchronous. A network failure throws IOException and
	 * writes nothing, and so does a non-successful response. Rules that the server no longer
	 * returns are not deleted.
	 */
	void requestRulesUpdate(long venueId) throws IOException {
        Response<DayPartsResult> response = RestClient.getVenueApi(context)
                .getDaypartsForVenue(venueId, AppetizeSession.getInstance(context).getAppetizeSettings().getAPIToken())
                .execute();
        if (response.isSuccessful()) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                ContentValues values = new ContentValues();
                values.put(AvailabilityRulesDbHelper.VENUE_ID, venueId);
                values.put(AvailabilityRulesDbHelper.REFRESH_TIMESTAMP, System.currentTimeMillis());
                // The venue row is upserted by primary key, which resets the refresh timestamp
                // that checkCacheActual compares against.
                db.insertWithOnConflict(AvailabilityRulesDbHelper.VENUES_META_TABLE, null, values,
                        SQLiteDatabase.CONFLICT_REPLACE);

                for (DayPartsResult.DayPart dayPart : response.body().getNamedRules()) {
                    ItemAvailability.Availability.AvailabilityRule rule = dayPart.getRule();

                    values = new ContentValues();
                    values.put(AvailabilityRulesDbHelper.RULE_ID, dayPart.getId());
                    values.put(AvailabilityRulesDbHelper.VENUE_ID, venueId);
                    values.put(AvailabilityRulesDbHelper.BEGINNING_DATE, rule.getAvailabilityPeriod().getBeginningDate());
                    // An empty begin or end time is left out, so its column stays NULL.
                    if (!TextUtils.isEmpty(rule.getAvailabilityPeriod().getBeginningTime()))
                        values.put(AvailabilityRulesDbHelper.BEGINNING_TIME, rule.getAvailabilityPeriod().getBeginningTime());
                    values.put(AvailabilityRulesDbHelper.END_DATE, rule.getAvailabilityPeriod().getEndDate());
                    if (!TextUtils.isEmpty(rule.getAvailabilityPeriod().getEndTime()))
                        values.put(AvailabilityRulesDbHelper.END_TIME, rule.getAvailabilityPeriod().getEndTime());
                    // ContentValues stores the boolean as 1 or 0, and the reader turns it back
                    // with "!= 0".
                    values.put(AvailabilityRulesDbHelper.ALL_DAY, rule.getAvailabilityPeriod().isAllDay());

                    ItemAvailability.Availability.AvailabilityRule.Repeat repeat = rule.getRepetitionRule();
                    // Without a repetition rule, interval, frequency and repeat_count fall back to
                    // the table defaults 1, 'days' and 0.
                    if (repeat != null) {
                        values.put(AvailabilityRulesDbHelper.INTERVAL, repeat.getInterval());
                        if (!TextUtils.isEmpty(repeat.getFrequency()))
                            values.put(AvailabilityRulesDbHelper.FREQUENCY, repeat.getFrequency());
                        if (repeat.getWeekdays() != null)
                            values.put(AvailabilityRulesDbHelper.WEEKDAYS, TextUtils.join(",", repeat.getWeekdays()));
                        if (repeat.getEnd() != null) {
                        	if (!TextUtils.isEmpty(repeat.getEnd().getEndDate()))
                                values.put(AvailabilityRulesDbHelper.REPEAT_END_DATE, repeat.getEnd().getEndDate());
                            values.put(AvailabilityRulesDbHelper.REPEAT_COUNT, repeat.getEnd().getCount());
                        }
                    }

                    // CONFLICT_REPLACE keyed on _id overwrites a rule that was fetched earlier.
                    db.insertWithOnConflict(AvailabilityRulesDbHelper.RULES_TABLE, null, values,
							SQLiteDatabase.CONFLICT_REPLACE);
                }

                // The success mark must come before endTransaction. Any exception thrown earlier
                // skips it, so the venue row and every rule written so far roll back together.
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
                db.close();
            }
        }
	}

	@SuppressWarnings("TryFinallyCanBeTryWithResources")
    private Map <Integer, ItemAvailability.Availability.AvailabilityRule> readRulesFromDb(Set<Integer> ruleIds) {
        if (ruleIds == null || ruleIds.isEmpty()) // No point to try anything
            return Collections.emptyMap();

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        try {
            Map <Integer, ItemAvailability.Availability.AvailabilityRule> rules;
            String[] queryParameters = convertIdsToQueryParameters(ruleIds);
			// Expands to one "?" per id, matching the array from convertIdsToQueryParameters.
			Cursor cursor = db.query(AvailabilityRulesDbHelper.RULES_TABLE, null,
					AvailabilityRulesDbHelper.RULE_ID + " IN (" + TextUtils.join(", ", Collections.nCopies(queryParameters.length, "?")) + ")",
					queryParameters, null, null, null);
            try {
                rules = new HashMap<>();
                // moveToFirst returns false when no row matches, which leaves the map empty.
                if (cursor != null && cursor.moveToFirst()) {
                    int beginningDateColumn = cursor.getColumnIndex(AvailabilityRulesDbHelper.BEGINNING_DATE);
                    int beginningTimeColumn = cursor.getColumnIndex(AvailabilityRulesDbHelper.BEGINNING_TIME);
                    int endDateColumn = cursor.getColumnIndex(AvailabilityRulesDbHelper.END_DATE);
                    int endTimeColumn = cursor.getColumnIndex(AvailabilityRulesDbHelper.END_TIME);
                    int allDayColumn = cursor.getColumnIndex(AvailabilityRulesDbHelper.ALL_DAY);
                    int intervalColumn = cursor.getColumnIndex(AvailabilityRulesDbHelper.INTERVAL);
                    int frequencyColumn = cursor.getColumnIndex(AvailabilityRulesDbHelper.FREQUENCY);
                    int weekdaysColumn = cursor.getColumnIndex(AvailabilityRulesDbHelper.WEEKDAYS);
                    int repeatEndDateColumn = cursor.getColumnIndex(AvailabilityRulesDbHelper.REPEAT_END_DATE);
                    int repeatCountColumn = cursor.getColumnIndex(AvailabilityRulesDbHelper.REPEAT_COUNT);

                    // Column indices are resolved once, outside the row loop.
                    int ruleIdColumn = cursor.getColumnIndex(AvailabilityRulesDbHelper.RULE_ID);
                    do {
                        int ruleId = cursor.getInt(ruleIdColumn);

                        ItemAvailability.Availability.AvailabilityRule rule = new ItemAvailability.Availability.AvailabilityRule();
                        ItemAvailability.Availability.AvailabilityRule.Event event = new ItemAvailability.Availability.AvailabilityRule.Event();
                        rule.setAvailabilityPeriod(event);
                        event.setAllDay(cursor.getInt(allDayColumn) != 0);
                        event.setBeginningDate(cursor.getString(beginningDateColumn));
                        event.setBeginningTime(cursor.getString(beginningTimeColumn));
                        event.setEndDate(cursor.getString(endDateColumn));
                        event.setEndTime(cursor.getString(endTimeColumn));

                        // A Repeat is always attached, even to rows stored without one, and then
                        // it carries the column defaults interval 1 and frequency 'days'.
                        ItemAvailability.Availability.AvailabilityRule.Repeat repeat = new ItemAvailability.Availability.AvailabilityRule.Repeat();
                        rule.setRepetitionRule(repeat);
                        repeat.setInterval(cursor.getInt(intervalColumn));
                        repeat.setFrequency(cursor.getString(frequencyColumn));
                        String weekdaysString = cursor.getString(weekdaysColumn);
                        if (!TextUtils.isEmpty(weekdaysString))
                            repeat.setWeekdays(new ArrayList<>(Arrays.asList(weekdaysString.split(","))));
                        // getInt on a NULL column yields 0. An End is created only when the count
                        // is non-zero or the end date is non-empty, so count 0 with a NULL date
                        // leaves repeat.getEnd() null.
                        int repeatCount = cursor.getInt(repeatCountColumn);
                        String repeatEndDate = cursor.getString(repeatEndDateColumn);
                        if (repeatCount != 0 || !TextUtils.isEmpty(repeatEndDate)) {
                            ItemAvailability.Availability.AvailabilityRule.Repeat.End repeatEnd =
                                    new ItemAvailability.Availability.AvailabilityRule.Repeat.End();
                            repeatEnd.setCount(repeatCount);
                            repeatEnd.setEndDate(repeatEndDate);
                            repeat.setEnd(repeatEnd);
                        }

                        rules.put(ruleId, rule);
                        // The cursor advances before isAfterLast is checked, so the last row is
                        // stored before the loop exits.
                        cursor.moveToNext();
                    } while (!cursor.isAfterLast());
                }
            } finally {
                if (cursor != null)
                    cursor.close();
            }

            return rules;
        } finally {
            db.close();
        }
    }

	/**
	 * Returns without fetching only when the venue has a meta row refreshed within
	 * CACHE_OUTDATE_TIME and either no ids were requested or every requested id has a row. Any
	 * other case calls requestRulesUpdate, whose IOException goes to the caller.
	 */
	private void checkCacheActual(long venueId, Set<Integer> expectedRuleIds) throws IOException {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        try {
            Cursor cursor = db.query(AvailabilityRulesDbHelper.VENUES_META_TABLE,
                    new String[] {AvailabilityRulesDbHelper.REFRESH_TIMESTAMP},
                    AvailabilityRulesDbHelper.VENUE_ID + " = ?", new String[] {Long.toString(venueId)},
                    null, null, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    // Freshness test is timestamp + 86,400,000 >= now. A venue refreshed exactly
                    // 24 hours ago is still fresh, while one refreshed 25 hours ago triggers a
                    // fetch.
                    if (cursor.getLong(0) + CACHE_OUTDATE_TIME >= System.currentTimeMillis()) {
                        // Seems, the cache is quite actual, but we need to check, if specified rule Ids exist in the database,
                        // so cancel all the other algorithms if all the rules are found
                        if (expectedRuleIds == null || expectedRuleIds.isEmpty()) // We are done here
                            return;
                        String[] queryParameters = convertIdsToQueryParameters(expectedRuleIds);
                        Cursor ruleListCursor = db.query(AvailabilityRulesDbHelper.RULES_TABLE,
                                new String[]{AvailabilityRulesDbHelper.RULE_ID},
								AvailabilityRulesDbHelper.RULE_ID + " IN (" + TextUtils.join(", ",
										Collections.nCopies(queryParameters.length, "?")) + ")",
								queryParameters,
                                null, null, null);
                        try {
                            // _id is the primary key and the ids form a set, so equal counts mean
                            // every id was found. The query does not filter by venue, so rows
                            // stored under any venue count.
                            if (ruleListCursor != null && ruleListCursor.getCount() == expectedRuleIds.size())
                                return; // We are done here
                        } finally {
                            if (ruleListCursor != null)
                                ruleListCursor.close();
                        }
                    }
                }
            } finally {
                if (cursor != null)
                    cursor.close();
            }
            // The cache is outdated or misses some of the rules
            requestRulesUpdate(venueId);
        } finally {
            db.close();
        }
    }

    /**
     * Any IOException from the freshness check yields an empty map, and then the database is not
     * read at all, even when older rules are stored.
     */
    private class NamedAvailabilityRulesCacheImpl implements NamedAvailabilityRulesCache {

        @Override
        public Map<Integer, ItemAvailability.Availability.AvailabilityRule> readRules(long venueId, Set<Integer> ruleIds) {
            try {
                checkCacheActual(venueId, ruleIds);
                return readRulesFromDb(ruleIds);
            } catch (IOException e) {
                return Collections.emptyMap();
            }
        }
    }

	/**
	 * Two tables: venues_meta holds one refresh timestamp per venue, and rules holds one row per
	 * named rule, keyed by rule id.
	 */
	private static class AvailabilityRulesDbHelper extends SQLiteOpenHelper {

		private static final String DATABASE_NAME = "AvailabilityRulesCache.db";

		private static final String RULES_TABLE  = "rules";
		/**
		 * The rule id is stored as "_id", which is the primary key that the replace-on-conflict
		 * writes key on.
		 */
		private static final String RULE_ID = "_id";
		private static final String VENUE_ID = "venue_id";
		private static final String BEGINNING_DATE = "beginning_date";
		private static final String BEGINNING_TIME = "beginning_time";
		private static final String END_DATE = "end_date";
		private static final String END_TIME = "end_time";
		private static final String ALL_DAY = "all_day";
		private static final String INTERVAL = "interval";
		private static final String FREQUENCY = "frequency";
		private static final String WEEKDAYS = "weekdays";
		private static final String REPEAT_END_DATE = "repeat_end_date";
		private static final String REPEAT_COUNT = "repeat_count";

		private static final String VENUES_META_TABLE = "venues_meta";
		private static final String REFRESH_TIMESTAMP = "refreshed";

		/**
		 * These column defaults are what the reader sees for values that requestRulesUpdate leaves
		 * out.
		 */
		private static final String SQL_CREATE_RULES_TABLE_TABLE = "CREATE TABLE " + RULES_TABLE + " ("
				+ RULE_ID + " INTEGER PRIMARY KEY, "
				+ VENUE_ID + " INTEGER NOT NULL REFERENCES " + VENUES_META_TABLE + " (" + VENUE_ID + "), "
				+ BEGINNING_DATE + " TEXT NOT NULL, "
				+ BEGINNING_TIME + " TEXT, "
				+ END_DATE + " TEXT NOT NULL, "
				+ END_TIME + " TEXT, "
				+ ALL_DAY + " INTEGER DEFAULT 0, "
				+ INTERVAL + " INTEGER DEFAULT 1, "
				+ FREQUENCY + " TEXT DEFAULT 'days', "
				+ WEEKDAYS + " TEXT, "
				+ REPEAT_END_DATE + " TEXT, "
				+ REPEAT_COUNT + " INTEGER DEFAULT 0);";

		private static final String SQL_CREATE_VENUES_TABLE = "CREATE TABLE " + VENUES_META_TABLE + " ("
				+ VENUE_ID + " INTEGER PRIMARY KEY, "
				+ REFRESH_TIMESTAMP + " INTEGER NOT NULL); ";

		/**
		 * Raising this number runs onUpgrade, which drops both tables. Because the venue rows go
		 * with them, the next read finds no timestamp and fetches again.
		 */
		private static final int DATABASE_VERSION = 1;

		public AvailabilityRulesDbHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// The venues table is created first because the rules table's venue_id references it.
			db.execSQL(SQL_CREATE_VENUES_TABLE);
			db.execSQL(SQL_CREATE_RULES_TABLE_TABLE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE " + RULES_TABLE + ";");
			db.execSQL("DROP TABLE " + VENUES_META_TABLE + ";");
			onCreate(db);
		}
	}
}
