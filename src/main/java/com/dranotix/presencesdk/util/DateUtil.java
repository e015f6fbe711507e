package com.dranotix.presencesdk.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class DateUtil {
    private DateUtil() {
    }

    static Date parse(String isoDate) throws ParseException {
        // A new formatter per call, since SimpleDateFormat must not be shared across threads. Only
        // the exact "ss'Z'" form parses; fractional seconds or an offset throw ParseException.
        SimpleDateFormat input = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        input.setTimeZone(TimeZone.getTimeZone("UTC"));
        return input.parse(isoDate);
    }

    /**
     * A UTC date such as "2024-05-01T23:30:00Z" in the device's zone, e.g. "Wed, May 1, 2024 7:30 PM";
     * empty when missing or malformed.
     */
    public static String getFormattedDate(String isoDate) {
        if (TextUtils.isEmpty(isoDate)) {
            return "";
        }
        try {
            return new SimpleDateFormat("EEE, MMM d, yyyy h:mm a", Locale.getDefault()).format(parse(isoDate));
        } catch (ParseException e) {
            return "";
        }
    }

    /**
     * Milliseconds from now until the date; negative once it has passed, 0 when unreadable.
     */
    public static long millisUntil(String isoDate) {
        try {
            return parse(isoDate).getTime() - System.currentTimeMillis();
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }
}
