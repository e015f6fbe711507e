/*
 * Read-only event record that Jackson fills from the JSON keys named in the annotations, using the
 * no-argument constructor and the annotated private fields, since there are no setters.
 */
package com.valtetro.android.data;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

/**
 * An event with the venue it takes place in.
 */
public class EventDetail {
    @JsonProperty("event_id")
    private int eventId;

    @JsonProperty("name")
    private String name;

    @JsonProperty("datetime")
    private String datetime;

    /**
     * Despite the singular key, the value is a list of image descriptors, and it is null when the
     * key is absent.
     */
    @JsonProperty("image_url")
    private ArrayList<ItemImageDescriptor> imageUrl;

    @JsonProperty("venue")
    private Venue venue;

    public EventDetail() {}

    public int getEventId() {
        return eventId;
    }

    public String getName() {
        return name;
    }

    public String getDatetime() {
        return datetime;
    }

    public ArrayList<ItemImageDescriptor> getImageUrl() {
        return imageUrl;
    }

    public Venue getVenue() {
        return venue;
    }
}
