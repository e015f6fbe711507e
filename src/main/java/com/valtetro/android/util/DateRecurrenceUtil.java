package com.valtetro.android.util;

import com.valtetro.android.data.ItemAvailability;
import com.valtetro.android.data.ItemAvailability.Availability.AvailabilityRule;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.dmfs.rfc5545.DateTime;
import org.dmfs.rfc5545.Weekday;
import org.dmfs.rfc5545.recur.Freq;
import org.dmfs.rfc5545.recur.RecurrenceRule;
import org.dmfs.rfc5545.recur.RecurrenceRule.WeekdayNum;
import org.dmfs.rfc5545.recur.RecurrenceRuleIterator;

/**
 * Methods to parse and determine if a particular item is available at a
 * particular date and time.
 */
public class DateRecurrenceUtil {

	private static final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private static final DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
	private static final DateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * Generate a recurrence rule from the availability rule.
	 * 
	 * @param rule The rule from which to create the RecurrenceRule.
	 * 
	 * @return The recurrence rule from the data.
	 * 
	 * @throws ParseException if something went wrong parsing the data.
	 */
	private static RecurrenceRule generateRecurrenceRule(AvailabilityRule rule) throws ParseException {
		ItemAvailability.Availability.AvailabilityRule.Repeat repetitionRule = rule.getRepetitionRule();

		// and generate the RRULE to find the available time slots
		Freq frequency;

		if ("days".equalsIgnoreCase(repetitionRule.getFrequency())) {
			frequency = Freq.DAILY;
		} else if ("weeks".equalsIgnoreCase(repetitionRule.getFrequency())) {
			frequency = Freq.WEEKLY;
		} else if ("months".equalsIgnoreCase(repetitionRule.getFrequency())) {
			frequency = Freq.MONTHLY;
		} else {
			// Any frequency other than days, weeks or months, including null, is treated as
			// yearly.
			frequency = Freq.YEARLY;
		}

		RecurrenceRule recurrenceRule = new RecurrenceRule(frequency);
		recurrenceRule.setInterval(repetitionRule.getInterval());

		if (repetitionRule.getWeekdays() != null) {
			List<WeekdayNum> days = new ArrayList<>();
			for (String day : repetitionRule.getWeekdays()) {
				if ("monday".equalsIgnoreCase(day)) {
					days.add(new WeekdayNum(0, Weekday.MO));
				} else if ("tuesday".equalsIgnoreCase(day)) {
					days.add(new WeekdayNum(0, Weekday.TU));
				} else if ("wednesday".equalsIgnoreCase(day)) {
					days.add(new WeekdayNum(0, Weekday.WE));
				} else if ("thursday".equalsIgnoreCase(day)) {
					days.add(new WeekdayNum(0, Weekday.TH));
				} else if ("friday".equalsIgnoreCase(day)) {
					days.add(new WeekdayNum(0, Weekday.FR));
				} else if ("saturday".equalsIgnoreCase(day)) {
					days.add(new WeekdayNum(0, Weekday.SA));
				} else {
					// Any unrecognised or null weekday name is treated as Sunday.
					days.add(new WeekdayNum(0, Weekday.SU));
				}
			}

			recurrenceRule.setByDayPart(days);
		}

		// if we have an end, set either the count or the until on the rrule
		if (repetitionRule.getEnd() != null) {
			// A count of zero means "use the end date instead", so a rule cannot end after zero
			// occurrences.
			if (repetitionRule.getEnd().getCount() != 0) {
				recurrenceRule.setCount(repetitionRule.getEnd().getCount());
			} else {
				// With no count set, the end falls back to an end date in "yyyy-MM-dd HH:mm:ss",
				// read in the default time zone, not the zone passed to isItemAvailable.
				recurrenceRule.setUntil(new DateTime(TimeZone.getDefault(), dateTimeFormat.parse(repetitionRule.getEnd().getEndDate()).getTime()));
			}
		}
		return recurrenceRule;
	}

	/**
	 * Checks if an item is available at the current time.
	 * 
	 * @param timeZone Time zone to check. Assumes all rules are in this
	 *            time zone.
	 * @param itemAvailability The rules for when an item is available.
	 * 
	 * @return {@code true} if it is available, {@code false} if not.
	 */
	public static boolean isItemAvailable(TimeZone timeZone, ItemAvailability itemAvailability) {
		// The current time is taken in milliseconds since the epoch; only the rule times depend on
		// the time zone.
		return isItemAvailable(Calendar.getInstance().getTimeInMillis(), timeZone, itemAvailability);
	}

    /**
     * Checks if an item is available at the given time.
     *
     * @param now time in millis to check
     * @param timeZone Time zone to check. Assumes all rules are in this
     *            time zone.
     * @param itemAvailability The rules for when an item is available.
     *
     * @return {@code true} if it is available, {@code false} if not.
     */
    static boolean isItemAvailable(long now, TimeZone timeZone, ItemAvailability itemAvailability) {
        // if we don't have any avail, then it's always available
		if (itemAvailability == null) {
			return true;
		}

		// or if manually marked available
		if (itemAvailability.isAlwaysAvailable()) {
			return true;
		}

        try {
            // With availability data present but no manual rules, nothing can match, and the item
            // is reported unavailable.
            if (itemAvailability.getAvailability() != null && itemAvailability.getAvailability().getManual() != null && itemAvailability.getAvailability().getManual().size() > 0) {
                // we have availability rules after checking the above, so for each rule...
                dateFormat.setTimeZone(timeZone);
                dateTimeFormat.setTimeZone(timeZone);
                for (AvailabilityRule rule : itemAvailability.getAvailability().getManual()) {
                    RecurrenceRule recurrenceRule = generateRecurrenceRule(rule);

                    // first get the beginning date in yyyy-MM-dd format.
                    Date date = dateFormat.parse(rule.getAvailabilityPeriod().getBeginningDate());

                    // set up the start of the period, which is also the start of the recurrence
                    Calendar start = Calendar.getInstance(timeZone);
                    // All-day periods ignore the beginning time and start at midnight of the
                    // beginning date.
                    if (rule.getAvailabilityPeriod().isAllDay()) {
                        start.setTime(date);
                        start.set(Calendar.HOUR_OF_DAY, 0);
                        start.set(Calendar.MINUTE, 0);
                        start.set(Calendar.SECOND, 0);
                    } else {
                        start.setTime(dateTimeFormat.parse(rule.getAvailabilityPeriod().getBeginningDate() + " " + rule.getAvailabilityPeriod().getBeginningTime()));
                    }

                    // Milliseconds are cleared so the start falls on an exact second, matching the
                    // whole-second occurrence times that the recurrence produces.
                    start.set(Calendar.MILLISECOND, 0);

                    // now also set up an end date
                    Calendar end = Calendar.getInstance(timeZone);

                    // Period end is parsed on its own; duration is end minus start, so an end
                    // before the start gives a negative duration and that rule never matches.
                    date = dateFormat.parse(rule.getAvailabilityPeriod().getEndDate());
                    if (rule.getAvailabilityPeriod().isAllDay()) {
                        end.setTime(date);
                        // Setting HOUR_OF_DAY to 24 rolls over to midnight of the next day, so an
                        // all-day period includes its whole end date.
                        end.set(Calendar.HOUR_OF_DAY, 24);
                        end.set(Calendar.MINUTE, 0);
                        end.set(Calendar.SECOND, 0);
                    } else {
                        end.setTime(dateTimeFormat.parse(rule.getAvailabilityPeriod().getEndDate() + " " + rule.getAvailabilityPeriod().getEndTime()));
                    }

                    end.set(Calendar.MILLISECOND, 0);

                    // find the length of the period so we can use it when evaluating each
                    // occurrence time to see if the requested time falls within it.
                    long duration = end.getTimeInMillis() - start.getTimeInMillis();

                    // and evaluate the recurrences from the start up to the requested time
                    DateTime dateTimeStart = new DateTime(start.getTimeZone(), start.getTimeInMillis());

                    // The period start doubles as the recurrence's first occurrence.
                    RecurrenceRuleIterator recurrenceRuleIterator = recurrenceRule.iterator(dateTimeStart);
                    if (recurrenceRuleIterator.hasNext()) {
                        // generate an occurrence
                        long nextMillis = recurrenceRuleIterator.nextMillis();

                        // Walks occurrences in ascending order and stops at the first one after
                        // now; the requested time can only fall inside an occurrence that started
                        // at or before it.
                        while (nextMillis <= now) {
                            // The occurrence window is half-open: the start is included and start
                            // plus duration is not. For example, an occurrence at 9:00 with a
                            // one-hour duration matches 9:00 through 9:59:59.999 but not 10:00.
                            if ((nextMillis + duration) > now) {
                                return true;
                            }

                            if (recurrenceRuleIterator.hasNext()) {
                                // generate another occurrence
                                nextMillis = recurrenceRuleIterator.nextMillis();
                            } else {
                                // A rule bounded by COUNT or UNTIL runs out; the loop then moves
                                // on to the next rule.
                                break;
                            }
                        }
                    }
                }
            }
            // if we've made it through everything without returning true, then we're not available.
            return false;
        } catch (ParseException e) {
            // our dates got messed up, so treat the item as not available.
            return false;
        }
    }
}
