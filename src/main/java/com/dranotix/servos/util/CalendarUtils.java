package com.dranotix.servos.util;

import android.support.annotation.NonNull;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Contains useful {@link Calendar}-related methods.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public final class CalendarUtils {

    private CalendarUtils() {
        // Prevents instantiation
    }

    /**
     * Returns the day of the month represented by a date ordinally
     * (e.g. "1st", "4th", "21st").
     *
     * @param date The {@link Date} to use when finding an ordinal day of the month
     * @return The formatted day of the month of a {@code Date}
     */
    public static String getOrdinalDayOfMonth(final Date date) {
        // The US locale only affects the calendar system chosen; the day number comes from the
        // default time zone.
        final Calendar calendar = Calendar.getInstance(Locale.US);
        calendar.setTime(date);
        return getOrdinalDayOfMonth(calendar);
    }

    /**
     * Returns the day of the month represented by a date ordinally
     * (e.g. "1st", "4th", "21st").
     *
     * @param calendar The {@link Calendar} to use when finding an ordinal day of the month
     * @return The formatted day of the month of a {@link Calendar}
     */
    public static String getOrdinalDayOfMonth(final Calendar calendar) {
        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        return String.valueOf(dayOfMonth) + getDayOfMonthSuffix(dayOfMonth);
    }

    private static String getDayOfMonthSuffix(final int n) {
        // 11, 12 and 13 take "th" before the last-digit rule, so 11 gives "11th" while 21 gives
        // "21st" and 22 gives "22nd".
        if (n >= 11 && n <= 13) {
            return "th";
        }
        switch (n % 10) {
            case 1:
                return "st";
            case 2:
                return "nd";
            case 3:
                return "rd";
            default:
                return "th";
        }
    }

    /**
     * Checks to see if the supplied {@link Date}'s day is today's date.
     * @param date The date to check against today
     * @return true if given date is today, false otherwise
     */
    public static boolean isToday(@NonNull Date date) {
        return isSameDay(date, new Date());
    }

    /**
     * Checks to see if two {@link Date} objects represent the same day.
     * @param date      The date
     * @param otherDate The other date
     * @return true if both dates represent the same date, false otherwise
     */
    public static @NonNull boolean isSameDay(@NonNull Date date, @NonNull Date otherDate) {
        Preconditions.checkNotNull(date);
        Preconditions.checkNotNull(otherDate);
        // Both dates are read in the default time zone, so two instants can be the same day here
        // but not in another zone.
        Calendar calendar = Calendar.getInstance();
        Calendar otherCalendar = Calendar.getInstance();
        calendar.setTime(date);
        otherCalendar.setTime(otherDate);
        return isSameDay(calendar, otherCalendar);
    }

    /**
     * Checks to see if two {@link Calendar} objects represent the same day.
     * @param calendar      The calendar
     * @param otherCalendar The other calendar
     * @return true if both calendars represent the same date, false otherwise
     */
    public static @NonNull boolean isSameDay(@NonNull Calendar calendar, @NonNull Calendar otherCalendar) {
        Preconditions.checkNotNull(calendar);
        Preconditions.checkNotNull(otherCalendar);
        // Year and day of year together identify a calendar day; comparing DAY_OF_YEAR alone would
        // match the same date in different years.
        return calendar.get(Calendar.YEAR) == otherCalendar.get(Calendar.YEAR) &&
                calendar.get(Calendar.DAY_OF_YEAR) == otherCalendar.get(Calendar.DAY_OF_YEAR);
    }
}
