/*
 * Checks and logs session expiry values held as strings of epoch time. isSessionValid treats
 * expires as absolute milliseconds, absoluteExpiration turns a relative lifetime into an absolute
 * value, and printAuthData logs a token and its expiry as a readable date. The methods share no
 * state and can be called in any order.
 */
package com.belravel.nba.mobile.accounts;

import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.DateFormatter;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Utilities for manipulation/examination of account information
 */
public class AccountUtils {

    public static void printAuthData(String source, String access_token, String expires, boolean expires_seconds) {
    	// Skips all work, including date formatting, when logging is off.
    	if (!DLog.LOGGING) {
    		return;
    	}
    	
    	DLog.v("YCAuth", "Printing " + source + " auth data:\nAccess token: " + access_token);

        if (expires == null || expires.length() == 0) {
            DLog.v("YCAuth", "Expiration: Invalid");
            return;
        }

        long expires_milli = 0;
        try {
            expires_milli = Long.parseLong(expires);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        // Zero covers both an unparsable string and a literal 0, so either one logs as invalid.
        if (expires_milli == 0) {
            DLog.v("YCAuth", "Expiration: Invalid");
        } else {
            // Here a set flag means the value is in seconds, so 1700000000 becomes 1700000000000
            // ms before it is turned into a date.
            if (expires_seconds) {
                expires_milli *= 1000;
            }
            String dateString = "";
            String timeString = "";
            Date date = new Date();
            date.setTime(expires_milli);
            try {
                dateString = DateFormatter.formatDate(date, true);
                timeString = DateFormatter.formatTime(date, true);
            } catch (ParseException e) {
            }
            DLog.v("YCAuth", "Expiration: " + expires_milli + " " + dateString + " " + timeString);
        }
    }

    public static boolean isSessionValid(String access_token, String expires) {
        if (access_token == null || access_token.length() == 0 || expires == null || expires.length() == 0) {
            return false;
        }

        long expires_long = 0;

        try {
            // If parsing fails, expires_long stays 0, the epoch, which is never after now, so the
            // method returns false.
            expires_long = Long.parseLong(expires);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        Calendar accessTokenValidUntil = Calendar.getInstance(TimeZone.getTimeZone("GMT"));

        accessTokenValidUntil.setTime(new Date(expires_long));

        // Calendar.after compares instants, so the GMT zone on both calendars does not change the
        // result.
        if (access_token != null && accessTokenValidUntil.after(now)) {
            return true;
        }
        return false;
    }

    /**
     * Convert a relative expiration time to an absolute
     * @param expiresIn The relative expiration time
     * @param expires_seconds If false, expiresIn and the result are in seconds, else in milliseconds
     * @return The absolute expiration time since the unix epoch, or an empty string if expiresIn is not a number
     */
    public static String absoluteExpiration(String expiresIn, boolean expires_seconds) {
        try {
            // A null or non-numeric expiresIn throws NumberFormatException here and yields an
            // empty string. With expires_seconds false, "3600" becomes 3600000 ms, is added to the
            // current time in ms, then is divided back to whole seconds.
            long expiresInLong = Long.parseLong(expiresIn);
            // Use milliseconds
            if (!expires_seconds) {
                expiresInLong *= 1000;
            }
            long desiredExpiration = expiresInLong + System.currentTimeMillis();
            if (!expires_seconds) {
                desiredExpiration = (desiredExpiration / 1000);
            }
            return String.valueOf(desiredExpiration);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return "";
    }
}
