/*
 * Maps a JSON object whose dayParts array lists day parts, each pairing a dayPartId with a
 * dayPartTime availability rule of type ItemAvailability.Availability.AvailabilityRule.
 */
package com.valtetro.android.data;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

public class DayPartsResult {
    public static class DayPart
    {
        @JsonProperty("dayPartId")
        private int id;
        @JsonProperty("dayPartTime")
        private ItemAvailability.Availability.AvailabilityRule rule;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public ItemAvailability.Availability.AvailabilityRule getRule() {
            return rule;
        }

        public void setRule(ItemAvailability.Availability.AvailabilityRule rule) {
            this.rule = rule;
        }
    }

    /**
     * Stays null when the payload has no dayParts key.
     */
    @JsonProperty("dayParts")
    private ArrayList<DayPart> namedRules;

    public ArrayList<DayPart> getNamedRules() {
        return namedRules;
    }

    public void setNamedRules(ArrayList<DayPart> namedRules) {
        this.namedRules = namedRules;
    }
}
