/*
 * Jackson-bound model of when a menu item can be ordered: a flag for always, or an Availability
 * holding manual rules and references to day parts. Each rule pairs a first period (Event) with an
 * optional Repeat that says how often it recurs and when it stops. Every class here is plain
 * getters and setters. Nothing in the model parses the date and time strings or works out whether
 * an item is orderable now.
 */
package com.valtetro.android.data;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

/**
 * When an item can be ordered: always, or in the periods of its manual rules and of the venue's
 * named day parts (whose rules are filled into the manual list once read).
 */
public class ItemAvailability {

    /**
     * Keys here are camelCase, unlike the snake_case keys of the other models in this package. A
     * key missing from the JSON leaves the field at its default, false here.
     */
    @JsonProperty("alwaysAvailable")
    private boolean alwaysAvailable;

    /**
     * Null when the JSON omits it, because, unlike the lists inside Availability, it has no
     * default instance.
     */
    @JsonProperty("availability")
    private Availability availability;

    public boolean isAlwaysAvailable() {
        return alwaysAvailable;
    }

    public void setAlwaysAvailable(boolean alwaysAvailable) {
        this.alwaysAvailable = alwaysAvailable;
    }

    public Availability getAvailability() {
        return availability;
    }

    public void setAvailability(Availability availability) {
        this.availability = availability;
    }

    public static class Availability {

        /**
         * Starts as an empty list, so a missing key gives no rules rather than null; an explicit
         * JSON null or setManual(null) still leaves it null.
         */
        @JsonProperty("manual")
        private ArrayList<AvailabilityRule> manual = new ArrayList<>();

        /**
         * Same empty default as manual. Each entry carries only an id, not the day part's periods.
         */
        @JsonProperty("dayParts")
        private ArrayList<DayPart> dayParts = new ArrayList<>();

        public ArrayList<AvailabilityRule> getManual() {
            return manual;
        }

        public void setManual(ArrayList<AvailabilityRule> manual) {
            this.manual = manual;
        }

        public ArrayList<DayPart> getDayParts() {
            return dayParts;
        }

        public void setDayParts(ArrayList<DayPart> dayParts) {
            this.dayParts = dayParts;
        }

        /** A reference to one of the venue's named day parts. */
        public static class DayPart {
            /**
             * Only the id is read from JSON, so any other keys of a day-part object must be absent
             * or ignored by the mapper.
             */
            @JsonProperty("id")
            private int id;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }
        }

        /**
         * One rule: the first period plus a repetition. repetitionRule stays null when the JSON
         * has no such key.
         */
        public static class AvailabilityRule {

            /**
             * Null when absent from the JSON; the getter hands it out without a check.
             */
            @JsonProperty("availabilityPeriod")
            private Event availabilityPeriod;

            @JsonProperty("repetitionRule")
            private Repeat repetitionRule;

            public Event getAvailabilityPeriod() {
                return availabilityPeriod;
            }

            public void setAvailabilityPeriod(Event availabilityPeriod) {
                this.availabilityPeriod = availabilityPeriod;
            }

            public Repeat getRepetitionRule() {
                return repetitionRule;
            }

            public void setRepetitionRule(Repeat repetitionRule) {
                this.repetitionRule = repetitionRule;
            }

            /** The first period: dates "yyyy-MM-dd", times "HH:mm:ss". */
            public static class Event {
                @JsonProperty("allDay")
                private boolean allDay;
                @JsonProperty("beginningDate")
                private String beginningDate;
                @JsonProperty("beginningTime")
                private String beginningTime;
                @JsonProperty("endDate")
                private String endDate;
                @JsonProperty("endTime")
                private String endTime;

                public boolean isAllDay() {
                    return allDay;
                }

                public void setAllDay(boolean allDay) {
                    this.allDay = allDay;
                }

                public String getBeginningDate() {
                    return beginningDate;
                }

                public void setBeginningDate(String beginningDate) {
                    this.beginningDate = beginningDate;
                }

                public String getBeginningTime() {
                    return beginningTime;
                }

                public void setBeginningTime(String beginningTime) {
                    this.beginningTime = beginningTime;
                }

                public String getEndDate() {
                    return endDate;
                }

                public void setEndDate(String endDate) {
                    this.endDate = endDate;
                }

                public String getEndTime() {
                    return endTime;
                }

                public void setEndTime(String endTime) {
                    this.endTime = endTime;
                }
            }

            /** How the period repeats: frequency "days", "weeks", "months" or yearly otherwise. */
            public static class Repeat {
                /**
                 * Defaults to 1 when the JSON has no interval key; an explicit 0 or negative value
                 * is stored as given, without checking.
                 */
                @JsonProperty("interval")
                private int interval = 1;
                /**
                 * Matched by callers against the frequency names in the class comment; no value is
                 * checked here, and it is null when absent.
                 */
                @JsonProperty("frequency")
                private String frequency;
                /**
                 * Weekday names as plain strings in whatever form the JSON gives; null when
                 * absent, not an empty list.
                 */
                @JsonProperty("weekdays")
                private ArrayList<String> weekdays;
                /**
                 * Null when the JSON has no end key.
                 */
                @JsonProperty("end")
                private End end;

                public int getInterval() {
                    return interval;
                }

                public void setInterval(int interval) {
                    this.interval = interval;
                }

                public String getFrequency() {
                    return frequency;
                }

                public void setFrequency(String frequency) {
                    this.frequency = frequency;
                }

                public ArrayList<String> getWeekdays() {
                    return weekdays;
                }

                public void setWeekdays(ArrayList<String> weekdays) {
                    this.weekdays = weekdays;
                }

                public End getEnd() {
                    return end;
                }

                public void setEnd(End end) {
                    this.end = end;
                }

                /** Ends after count occurrences, or (count 0) at endDate "yyyy-MM-dd HH:mm:ss". */
                public static class End {
                    /**
                     * Defaults to 0, which by the End comment selects endDate instead of a count;
                     * a JSON count of 3 would end the rule after three occurrences.
                     */
                    @JsonProperty("count")
                    private int count;
                    @JsonProperty("endDate")
                    private String endDate;

                    public int getCount() {
                        return count;
                    }

                    public void setCount(int count) {
                        this.count = count;
                    }

                    public String getEndDate() {
                        return endDate;
                    }

                    public void setEndDate(String endDate) {
                        this.endDate = endDate;
                    }
                }
            }
        }
    }
}
