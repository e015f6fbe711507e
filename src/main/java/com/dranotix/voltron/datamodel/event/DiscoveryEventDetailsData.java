/*
 * Gson fills the package-private fields by their SerializedName keys, and the public accessors
 * read them. Absent objects and strings come back null and absent booleans come back false, so a
 * false flag cannot be told from a missing one. Venues and attractions sit under the "_embedded"
 * key, and the two list accessors reach through it.
 */
package com.dranotix.voltron.datamodel.event;

import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * An event of the discovery service, read from its JSON with Gson.
 */
public class DiscoveryEventDetailsData {
    @SerializedName("id") String id;
    @SerializedName("legacyId") String legacyId;
    @SerializedName("name") String name;
    @SerializedName("source") String source;
    @SerializedName("test") boolean test;
    @SerializedName("dates") Dates dates;
    @SerializedName("_embedded") Embedded embedded;

    /**
     * Returns null for null or empty input and throws JsonSyntaxException on malformed JSON.
     */
    public static DiscoveryEventDetailsData fromJson(String json) {
        return new Gson().fromJson(json, DiscoveryEventDetailsData.class);
    }

    @Nullable public String id() { return id; }
    @Nullable public String legacyId() { return legacyId; }
    @Nullable public String name() { return name; }
    @Nullable public String source() { return source; }
    public boolean test() { return test; }
    @Nullable public Dates dates() { return dates; }
    /**
     * Null both when "_embedded" is missing and when it lacks the list, so callers cannot tell the
     * two cases apart.
     */
    @Nullable public List<Venue> venueDataList() { return embedded == null ? null : embedded.venues; }
    @Nullable public List<Attraction> attractionDataList() { return embedded == null ? null : embedded.attractions; }

    /**
     * Package-private, so outside code reaches its lists only through venueDataList and
     * attractionDataList.
     */
    static class Embedded {
        @SerializedName("venues") List<Venue> venues;
        @SerializedName("attractions") List<Attraction> attractions;
    }

    public static class Dates {
        /**
         * The zone name is kept as the raw string, and nothing here converts times with it.
         */
        @SerializedName("timezone") String timezone;
        @SerializedName("start") Start start;
        @SerializedName("end") End end;
        @SerializedName("spanMultipleDays") boolean spanMultipleDays;

        @Nullable public String timezone() { return timezone; }
        /**
         * Start and end are each null when their key is absent.
         */
        @Nullable public Start eventStartData() { return start; }
        @Nullable public End eventEndData() { return end; }
        public boolean spanMultipleDays() { return spanMultipleDays; }
    }

    public static class Start {
        /**
         * The date-time stays an unparsed string.
         */
        @SerializedName("dateTime") String dateTime;
        /**
         * These four flags each default to false when their keys are absent.
         */
        @SerializedName("dateTBA") boolean dateTBA;
        @SerializedName("dateTBD") boolean dateTBD;
        @SerializedName("noSpecificTime") boolean noSpecificTime;
        @SerializedName("timeTBA") boolean timeTBA;

        @Nullable public String dateTime() { return dateTime; }
        public boolean dateTBA() { return dateTBA; }
        public boolean dateTBD() { return dateTBD; }
        public boolean noSpecificTime() { return noSpecificTime; }
        public boolean timeTBA() { return timeTBA; }
    }

    public static class End {
        @SerializedName("dateTime") String dateTime;

        @Nullable public String dateTime() { return dateTime; }
    }

    public static class Venue {
        @SerializedName("id") String id;
        @SerializedName("legacyId") String legacyId;
        @SerializedName("name") String name;
        /**
         * The venue carries its own zone string, separate from the event's dates.
         */
        @SerializedName("timezone") String timezone;
        @SerializedName("countryCode") String countryCode;

        @Nullable public String id() { return id; }
        @Nullable public String legacyId() { return legacyId; }
        @Nullable public String name() { return name; }
        @Nullable public String timezone() { return timezone; }
        @Nullable public String countryCode() { return countryCode; }
    }

    /**
     * Attraction and venue share the id, legacyId and name keys.
     */
    public static class Attraction {
        @SerializedName("id") String id;
        @SerializedName("legacyId") String legacyId;
        @SerializedName("name") String name;

        @Nullable public String id() { return id; }
        @Nullable public String legacyId() { return legacyId; }
        @Nullable public String name() { return name; }
    }
}
