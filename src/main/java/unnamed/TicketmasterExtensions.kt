/*
 * Formats an event's start and end for display and extracts its start as a java.util.Date. Both
 * parse the same GMT pattern with Joda-Time. getFormattedDate then shifts the parsed times into
 * the event's timezone, or the first venue's, before choosing a label.
 */
package unnamed

import com.dranotix.voltron.datamodel.event.DiscoveryEventDetailsData
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.format.DateTimeFormat
import java.util.Date

/**
 * Callers must ensure dates() and eventStartData() are non-null; getFormattedDate checks both
 * first.
 */
private fun DiscoveryEventDetailsData.isStartDateMissing(): Boolean {
    return dates()!!.eventStartData()!!.dateTBA() || dates()!!.eventStartData()!!.dateTBD()
}

fun DiscoveryEventDetailsData.getFormattedDate(): String {
    if (dates() == null || dates()!!.eventStartData() == null || dates()!!.eventStartData()!!.dateTime() == null) {
        return ""
    }

    // Fall back to the first venue's timezone when the event has none
    var venueTimezone = this.dates()!!.timezone()
    if (venueTimezone == null) {
        venueTimezone = this.venueDataList()?.get(0)?.timezone()
    }

    // When both timezones are null, Joda's forID(null) returns the default zone.
    val tz = DateTimeZone.forID(venueTimezone)

    // TBA takes priority over the multi-day label, and neither label reaches the parsing below.
    if (this.isStartDateMissing()) {
        return "TBA"
    }

    if (dates()!!.spanMultipleDays()) {
        return "Multiple Dates and times"
    }

    var start: DateTime
    var end: DateTime? = null

    val dateFormatterInput = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss'Z'")
        .withZone(DateTimeZone.forID("GMT"))
    start = dateFormatterInput.parseDateTime(dates()!!.eventStartData()!!.dateTime())
    start = start.withZone(tz)

    if (dates()!!.eventEndData() != null && dates()!!.eventEndData()!!.dateTime() != null) {
        // Skipped if end data exists but its date-time is null.
        end = dateFormatterInput.parseDateTime(dates()!!.eventEndData()!!.dateTime())
        end = end.withZone(tz)
    }

    // Show the time only for a single start time that is known
    val withTime = !dates()!!.eventStartData()!!.noSpecificTime() &&
            !dates()!!.eventStartData()!!.timeTBA() &&
            dates()!!.eventEndData() == null

    var out: String
    // Any end data at all, even without a date-time, selects date-only output.
    if (!withTime) {
        out = DateTimeFormat.forPattern("EEE, MMM d").print(start)
        // An end equal to or before the start shows only the start date.
        if (end != null && end.isAfter(start)) {
            out = DateTimeFormat.forPattern("EEE, MMM d").print(start) + "-" +
                    DateTimeFormat.forPattern("EEE, MMM d").print(end!!)
        }
    } else {
        // With a zone four hours behind GMT, a 19:30Z start becomes 15:30 and prints ending in
        // 3:30PM; a 19:00Z start prints ending in 3 PM.
        if (start.minuteOfHour().get() == 0) {
            out = DateTimeFormat.forPattern("EEE, MMM d, h a").print(start)
        } else {
            out = DateTimeFormat.forPattern("EEE, MMM d, h:mma").print(start)
        }
    }

    return out
}

/**
 * Returns null unless a start date-time exists. The instant is parsed as GMT, and no event
 * timezone is applied.
 */
fun DiscoveryEventDetailsData.getGMTDate(): Date? {
    if (dates() != null && dates()!!.eventStartData() != null &&
        dates()!!.eventStartData()!!.dateTime() != null
    ) {
        val dateFormatterInput = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss'Z'")
            .withZone(DateTimeZone.forID("GMT"))
        return dateFormatterInput.parseDateTime(dates()!!.eventStartData()!!.dateTime()).toDate()
    }
    return null
}

/**
 * Case-insensitive match against the literal; a null source() yields false.
 */
fun DiscoveryEventDetailsData.isThirdPartyEvent() = "tmr".equals(source(), ignoreCase = true)
