/*
 * Plain JUnit tests, needing no Android runtime, of the CalendarUtils ordinal-day and same-day
 * helpers and of the ArrayUtils helpers that merge arrays and unbox lists.
 */
package com.dranotix.servos.util;

import org.junit.Test;

import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ServosUtilTest {

    @Test
    public void ordinalDaysAndSameDays() {
        // 11, 12 and 13 take th although they end in 1, 2 and 3, while 21 to 23 and 31 go back to
        // st, nd and rd.
        String[] expected = {"1st", "2nd", "3rd", "4th", "11th", "12th", "13th", "21st", "22nd", "23rd", "31st"};
        int[] days = {1, 2, 3, 4, 11, 12, 13, 21, 22, 23, 31};
        for (int i = 0; i < days.length; i++) {
            assertEquals(expected[i], CalendarUtils.getOrdinalDayOfMonth(new GregorianCalendar(2024, Calendar.JANUARY, days[i])));
        }
        assertTrue(CalendarUtils.isSameDay(new GregorianCalendar(2024, Calendar.MAY, 1, 0, 1).getTime(),
                new GregorianCalendar(2024, Calendar.MAY, 1, 23, 59).getTime()));
        // The same month and day in different years is not the same day, so the year is compared
        // too; this overload takes Calendar objects.
        assertFalse(CalendarUtils.isSameDay(new GregorianCalendar(2023, Calendar.MAY, 1), new GregorianCalendar(2024, Calendar.MAY, 1)));
    }

    @Test
    public void arraysCombineSkippingNulls() {
        assertArrayEquals(new String[]{"a", "b", "c"},
                ArrayUtils.combineArrays(String.class, new String[]{"a"}, null, new String[]{"b", "c"}));
        assertArrayEquals(new long[]{3, 4}, ArrayUtils.toPrimitives(Arrays.asList(3L, 4L)));
    }
}
