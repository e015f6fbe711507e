/*
 * Tests DateRecurrenceUtil.isItemAvailable against ItemAvailability objects that each hold one
 * manual rule. The rule() helper builds that rule from a period (dates and times) and a repeat
 * (frequency, optional weekdays, optional count). at() parses the instants in UTC, and UTC is also
 * passed as the rules' zone, so the expected results are fixed wall-clock cases. The last test
 * changes the JVM default zone to show that only the passed zone counts, and restores it in a
 * finally block.
 */
package com.valtetro.android.util;

import com.valtetro.android.data.ItemAvailability;
import com.valtetro.android.data.ItemAvailability.Availability.AvailabilityRule;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.TimeZone;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The item availability rules that the menu's filter rests on. */
public class DateRecurrenceUtilTest {
    private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

    /**
     * Turns "yyyy-MM-dd HH:mm" into epoch milliseconds in UTC, so "2026-12-14 03:00" means 03:00
     * UTC on that day. Without setTimeZone the parse would use the default zone, which the last
     * test deliberately changes.
     */
    private static long at(String time) throws Exception {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        f.setTimeZone(UTC);
        return f.parse(time).getTime();
    }

    /**
     * Every call gives a period whose beginning and end date are the same day. A count of 0 leaves
     * the repeat without an End, so it runs on with no limit. No weekdays leaves the weekday list
     * unset.
     */
    private static ItemAvailability rule(String from, String to, String beginTime, String endTime, String frequency,
                                         int count, String... weekdays) {
        AvailabilityRule rule = new AvailabilityRule();
        AvailabilityRule.Event period = new AvailabilityRule.Event();
        period.setBeginningDate(from);
        period.setEndDate(to);
        // A null begin time marks the rule as all day, as in the weekend rules.
        period.setAllDay(beginTime == null);
        period.setBeginningTime(beginTime);
        period.setEndTime(endTime);
        rule.setAvailabilityPeriod(period);
        AvailabilityRule.Repeat repeat = new AvailabilityRule.Repeat();
        repeat.setFrequency(frequency);
        if (weekdays.length > 0) {
            repeat.setWeekdays(new ArrayList<>(Arrays.asList(weekdays)));
        }
        if (count > 0) {
            AvailabilityRule.Repeat.End end = new AvailabilityRule.Repeat.End();
            end.setCount(count);
            repeat.setEnd(end);
        }
        rule.setRepetitionRule(repeat);
        ItemAvailability a = new ItemAvailability();
        a.setAvailability(new ItemAvailability.Availability());
        a.getAvailability().getManual().add(rule);
        return a;
    }

    @Test
    public void itemsWithoutRulesOrMarkedAlwaysAreAvailable() throws Exception {
        // A null availability counts as available at any instant.
        assertTrue(DateRecurrenceUtil.isItemAvailable(at("2026-12-14 03:00"), UTC, null));
        // This rule's window on 2000-01-01 could never match, so the true result below comes from
        // the alwaysAvailable flag alone.
        ItemAvailability always = rule("2000-01-01", "2000-01-01", "07:00:00", "08:00:00", "days", 1);
        always.setAlwaysAvailable(true);
        assertTrue(DateRecurrenceUtil.isItemAvailable(at("2026-12-14 03:00"), UTC, always));
        ItemAvailability noRules = new ItemAvailability();
        noRules.setAvailability(new ItemAvailability.Availability());
        // An Availability with an empty manual list is unavailable, unlike the null case above.
        assertFalse(DateRecurrenceUtil.isItemAvailable(at("2026-12-14 03:00"), UTC, noRules));
    }

    @Test
    public void aDailyWindowHoldsEveryDayFromItsStartToItsEnd() throws Exception {
        ItemAvailability lunch = rule("2026-12-01", "2026-12-01", "11:00:00", "14:00:00", "days", 0);
        // The daily window is half open: 11:00 and 13:59 are inside, 14:00 is not. It still holds
        // on Dec 14, although the period's end date is Dec 1. Nov 30 is rejected because it falls
        // before the beginning date.
        assertTrue(DateRecurrenceUtil.isItemAvailable(at("2026-12-14 11:00"), UTC, lunch));
        assertTrue(DateRecurrenceUtil.isItemAvailable(at("2026-12-14 13:59"), UTC, lunch));
        assertFalse(DateRecurrenceUtil.isItemAvailable(at("2026-12-14 14:00"), UTC, lunch));
        assertFalse(DateRecurrenceUtil.isItemAvailable(at("2026-11-30 12:00"), UTC, lunch));
    }

    @Test
    public void weekdaysAndCountsBoundTheRepetition() throws Exception {
        // 2026-12-14 is a Monday
        ItemAvailability weekends = rule("2026-12-05", "2026-12-05", null, null, "weeks", 0, "saturday", "sunday");
        // Dec 13 is the Sunday before Monday Dec 14, so it matches the weekday list and Monday
        // does not.
        assertTrue(DateRecurrenceUtil.isItemAvailable(at("2026-12-13 20:00"), UTC, weekends));
        assertFalse(DateRecurrenceUtil.isItemAvailable(at("2026-12-14 20:00"), UTC, weekends));
        // A count of 2 from Dec 1 gives occurrences on Dec 1 and Dec 2 only, so Dec 3 at the same
        // time is the third and is refused.
        ItemAvailability twice = rule("2026-12-01", "2026-12-01", "09:00:00", "10:00:00", "days", 2);
        assertTrue(DateRecurrenceUtil.isItemAvailable(at("2026-12-02 09:30"), UTC, twice));
        assertFalse(DateRecurrenceUtil.isItemAvailable(at("2026-12-03 09:30"), UTC, twice));
    }

    @Test
    public void theRulesZoneHoldsWhateverTheDevicesZone() throws Exception {
        // The device zone is saved so that the finally block can put it back for the other tests
        // in the same JVM.
        TimeZone device = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Auckland"));
        try {
            ItemAvailability weekends = rule("2026-12-05", "2026-12-05", null, null, "weeks", 0, "saturday", "sunday");
            // Friday evening in UTC is already Saturday in Auckland
            assertFalse(DateRecurrenceUtil.isItemAvailable(at("2026-12-11 20:00"), UTC, weekends));
            // Dec 12 at 20:00 UTC is Saturday in UTC, so it passes with the Auckland default in
            // place. The refused Friday above shows the passed UTC zone wins.
            assertTrue(DateRecurrenceUtil.isItemAvailable(at("2026-12-12 20:00"), UTC, weekends));
        } finally {
            TimeZone.setDefault(device);
        }
    }
}
