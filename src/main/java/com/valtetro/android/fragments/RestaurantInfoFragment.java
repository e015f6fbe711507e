package com.valtetro.android.fragments;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.valtetro.android.data.CampusInfo;

import java.util.Calendar;

/**
 * A campus restaurant's details; its OpenHoursParser reads the restaurant's weekly opening hours.
 */
public class RestaurantInfoFragment extends Fragment {

    /**
     * Weekly opening periods, each from an open weekday/hour/minute to a close weekday/hour/minute
     * (weekdays 0 = Sunday to 6 = Saturday; a close before the open runs into the next week), read
     * in the device's time zone against the current time.
     */
    public static class OpenHoursParser {
        /**
         * Minutes in a week: 7 × 24 × 60 = 10080. All period arithmetic is taken modulo this.
         */
        private static final long WEEK = 7L * 24 * 60;

        /**
         * Starts empty, so queries before parseOpenHours find no hours: isNowOpen gives false and
         * the nearest getters null.
         */
        private CampusInfo.OpenHours[] mOpenHours = new CampusInfo.OpenHours[0];
        private Calendar mNow;

        public OpenHoursParser(Context context) {
        }

        /**
         * This also fixes the current time, so every later answer is relative to this moment until
         * the next call. Null hours count as none.
         */
        public void parseOpenHours(CampusInfo.OpenHours[] openHours) {
            mOpenHours = openHours != null ? openHours : new CampusInfo.OpenHours[0];
            mNow = Calendar.getInstance();
        }

        /**
         * weekday % 7 wraps 7 to Sunday. Example: Monday 09:00 is (1 × 24 + 9) × 60 = 1980.
         */
        private static long minuteOfWeek(int weekday, int hour, int minute) {
            return ((weekday % 7) * 24L + hour) * 60 + minute;
        }

        private long nowMinuteOfWeek() {
            // DAY_OF_WEEK runs from 1 (Sunday) to 7; subtracting SUNDAY gives 0..6, matching the
            // hours.
            return minuteOfWeek(mNow.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY, mNow.get(Calendar.HOUR_OF_DAY),
                    mNow.get(Calendar.MINUTE));
        }

        /** Minutes from now to the period's start (past starts within the week count back: 0 .. -WEEK). */
        private long[] period(CampusInfo.OpenHours h) {
            long now = nowMinuteOfWeek();
            long open = minuteOfWeek(h.getOpenWeekday(), h.getOpenHour(), h.getOpenMinute());
            long close = minuteOfWeek(h.getCloseWeekday(), h.getCloseHour(), h.getCloseMinute());
            // Adding WEEK back moves a negative remainder into 0..WEEK-1. Equal open and close
            // give length 0, a period that is never open.
            long length = ((close - open) % WEEK + WEEK) % WEEK;
            // Example: now Tuesday 10:00 (3480), open Tuesday 09:00 (3420), close 17:00 (3900).
            // That gives length 480 and start 10020, shifted below to -60, with end 420.
            long start = ((open - now) % WEEK + WEEK) % WEEK;
            // a period that began before now and has not ended is the current one
            if (start != 0 && start - WEEK + length > 0) {
                start -= WEEK;
            }
            return new long[]{start, start + length};
        }

        public boolean isNowOpen() {
            for (CampusInfo.OpenHours h : mOpenHours) {
                long[] p = period(h);
                // The start must be at or before now and the end after now. The closing minute
                // itself counts as closed.
                if (p[0] <= 0 && p[1] > 0) {
                    return true;
                }
            }
            return false;
        }

        /** The start of the current period, or else of the next one; null without hours. */
        public Calendar getNearestOpenHour() {
            long[] p = nearest();
            return p == null ? null : at(p[0]);
        }

        /** The end of the current period, or else of the next one; null without hours. */
        public Calendar getNearestCloseHour() {
            long[] p = nearest();
            return p == null ? null : at(p[1]);
        }

        private long[] nearest() {
            long[] best = null;
            for (CampusInfo.OpenHours h : mOpenHours) {
                long[] p = period(h);
                // Only a zero-length period that starts this minute ends at or before now.
                if (p[1] <= 0) {
                    continue;
                }
                // A current period has start ≤ 0, so it beats every later one. On a tie, the first
                // listed wins.
                if (best == null || p[0] < best[0]) {
                    best = p;
                }
            }
            return best;
        }

        private Calendar at(long minutesFromNow) {
            // Cloned so mNow stays fixed. Seconds are cleared because periods are whole minutes.
            // The int cast holds because offsets stay within a week.
            Calendar c = (Calendar) mNow.clone();
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            c.add(Calendar.MINUTE, (int) minutesFromNow);
            return c;
        }
    }
}
