/*
 * Turns a JSON timestamp into a Calendar in the venue time zone that AppUtil returns. An integer
 * token is read as epoch milliseconds. A string is tried against the plain pattern in the venue
 * zone, then against the pattern with a numeric offset, then as milliseconds in text. Null is
 * returned when none of these apply.
 */
package com.valtetro.android.configuration;

import android.content.Context;

import com.valtetro.android.AppUtil;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimestampDeserializer extends JsonDeserializer<Calendar> {

    /**
     * SimpleDateFormat is not thread-safe and these instances are static and shared, so all use of
     * them is synchronized on timestampFormatter.
     */
    private static final DateFormat timestampFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    private static final DateFormat timestampFormatterWithISO8601Timezone = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ", Locale.US);

    private final Context context;

    public TimestampDeserializer(Context context) {
        // Keeps the application context so the deserializer does not hold a shorter-lived context.
        this.context = context.getApplicationContext();
    }

    @Override
    public Calendar deserialize(JsonParser jsonParser, DeserializationContext deserializationContext) throws IOException, JsonProcessingException {
        // The zone is looked up on every call, so a changed venue zone takes effect without
        // rebuilding the deserializer.
        TimeZone venueTimezone = AppUtil.getVenueTimezone(context);
        Calendar result = Calendar.getInstance(venueTimezone);
        if (jsonParser.getCurrentToken() ==
                JsonToken.VALUE_NUMBER_INT) {
            result.setTimeInMillis(jsonParser.getValueAsLong());
        } else {
            String timestamp = jsonParser.getValueAsString();
            synchronized (timestampFormatter) {
                try {
                    // Set on each call inside the lock, because the formatter is shared and its
                    // zone is mutable.
                    timestampFormatter.setTimeZone(venueTimezone);
                    ParsePosition position = new ParsePosition(0);
                    Date parsed = timestampFormatter.parse(timestamp, position);
                    // The whole string must be consumed. A value with a trailing offset such as
                    // "+0200" stops short of the end and falls through to the offset pattern.
                    if (parsed == null || position.getIndex() != timestamp.length()) {
                        throw new ParseException(timestamp, position.getIndex());
                    }
                    result.setTime(parsed);
                } catch (ParseException e) {
                    try {
                        // The offset written in the text fixes the instant; the result still keeps
                        // the venue zone.
                        result.setTime(timestampFormatterWithISO8601Timezone.parse(timestamp));
                    } catch (ParseException e1) {
                        // last resort: the string may hold epoch milliseconds
                        long millis;
                        try {
                            millis = Long.parseLong(timestamp);
                        } catch (NumberFormatException e2) {
                            // Non-numeric text becomes 0. For example, "1500" gives 1500 ms, while
                            // "abc" gives 0.
                            millis = 0;
                        }
                        // Zero is treated as unparseable, so the literal "0" also yields null.
                        if (millis != 0) {
                            result.setTimeInMillis(millis);
                        } else {
                            return null;
                        }
                    }
                }
            }
        }
        return result;
    }
}
