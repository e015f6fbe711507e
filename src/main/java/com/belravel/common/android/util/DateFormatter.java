/*
 * Converts between Date values and display strings using a fixed set of shared SimpleDateFormat
 * patterns. parseIso8601 reads timestamps ending in a literal Z as UTC, while each display
 * formatter keeps the default locale and time zone, so a parsed instant is shown in local time.
 * Callers either use a convenience method or pass one of the public patterns to formatDate.
 */
package com.belravel.common.android.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DateFormatter {

	/**
	 * The Z is a quoted literal, not a zone field, so the zone comes only from the UTC setting in
	 * the static block; an input ending in an offset such as +02:00 instead of Z fails to parse.
	 */
	public static final SimpleDateFormat DATE_PARSER_ISO_8601 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'"); static {
		DATE_PARSER_ISO_8601.setTimeZone(TimeZone.getTimeZone("UTC"));
	}	
	/**
	 * Four or more M letters print the full month name, so these nine act the same as four.
	 */
	public static SimpleDateFormat DATE_FORMATTER = new SimpleDateFormat("MMMMMMMMM d',' yyyy");
	public static SimpleDateFormat DATE_FORMATTER_MONTH_SHORT = new SimpleDateFormat("MMM d',' yyyy");
	public static SimpleDateFormat DATE_FORMATTER_MONTH_SHORT_AUS = new SimpleDateFormat("d MMM yyyy");
	public static SimpleDateFormat DATE_FORMATTER_MONTH_SHORT_NO_YEAR = new SimpleDateFormat("MMM d");
	public static SimpleDateFormat DATE_FORMATTER_MONTH_SHORT_NO_YEAR_AUS = new SimpleDateFormat("d MMM");
	public static SimpleDateFormat DATE_FORMATTER_DOW = new SimpleDateFormat("EEE',' MMM d',' yyyy");
	public static SimpleDateFormat DATE_FORMATTER_DOW_AUS = new SimpleDateFormat("EEE d MMM yyyy");
	public static SimpleDateFormat DATE_FORMATTER_DOW_SHORT = new SimpleDateFormat("EEE',' MMM d',' yyyy");
	public static SimpleDateFormat DATE_FORMATTER_DOW_SHORT_NO_YEAR = new SimpleDateFormat("EEE',' MMM d");
	public static SimpleDateFormat DATE_FORMATTER_DOW_SHORT_NO_YEAR_AUS = new SimpleDateFormat("EEE',' d MMM");
	public static SimpleDateFormat DATE_FORMATTER_DOW_TIME_SHORT_NO_YEAR = new SimpleDateFormat("EEE',' MMM d h:mm a");
	public static SimpleDateFormat DATE_FORMATTER_DOW_TIME_SHORT_NO_YEAR_AUS = new SimpleDateFormat("EEE',' d MMM h:mm a");
	/**
	 * No zero padding: the seventh of March prints as 3/7 followed by the year, while the AUS
	 * variant below prints 7/3.
	 */
	public static SimpleDateFormat DATE_FORMATTER_NUMERIC = new SimpleDateFormat("M'/'d'/'yyyy");
	public static SimpleDateFormat DATE_FORMATTER_NUMERIC_AUS = new SimpleDateFormat("d'/'M'/'yyyy");
	public static SimpleDateFormat DATE_FORMATTER_ISO_8601 = new SimpleDateFormat("yyyy'-'MM'-'dd");
	public static SimpleDateFormat DATE_FORMATTER_MONTH_DAY_ONLY = new SimpleDateFormat("MMM d,");
	public static SimpleDateFormat TIME_FORMATTER = new SimpleDateFormat("h':'mm a");
	public static SimpleDateFormat TIME_FORMATTER_TZ = new SimpleDateFormat("h':'mm a z");

	public static Date parseIso8601(String utc) throws ParseException{
		// SimpleDateFormat keeps mutable parse state, so calls on this shared instance are
		// serialized on the instance itself.
		synchronized(DATE_PARSER_ISO_8601){
			return DATE_PARSER_ISO_8601.parse(utc);
		}
	}
	
	public static String formatTime(Date date, boolean includeTimeZone) throws ParseException{
		// With the zone flag, the z field adds the default zone's short name after the AM/PM
		// marker.
		return (includeTimeZone ? TIME_FORMATTER_TZ : TIME_FORMATTER).format(date);
	}

	public static String formatDate(Date utc, boolean includeDay) throws ParseException{
		return (includeDay ? DATE_FORMATTER_DOW : DATE_FORMATTER).format(utc);
	}
	
	public static String formatDate(Date utc, SimpleDateFormat format) throws ParseException{
	    return format.format(utc);
	}
	
    public static String formatShortDate(long time_millis) throws ParseException{
        return DATE_FORMATTER_DOW_SHORT.format(new Date(time_millis));
    }

	public static String formatNumericDate(Date date) throws ParseException{
		return DATE_FORMATTER_NUMERIC.format(date);
	}
    
    public static String formatDateMonthDayOnly(Date utc){
        return DATE_FORMATTER_MONTH_DAY_ONLY.format(utc);
    }
    
    /**
     * A fresh instance per call shares no state with other callers; a malformed pattern makes the
     * constructor throw IllegalArgumentException.
     */
    public static String formatDateCustom(Date utc, String format) throws ParseException{
		return new SimpleDateFormat(format).format(utc);
    }
}
