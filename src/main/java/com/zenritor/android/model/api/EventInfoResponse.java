package com.zenritor.android.model.api;

import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

/**
 * What the Experience back end offers for one event.
 */
public class EventInfoResponse {
    /**
     * The annotations pin the JSON keys, so the Java field names can change without breaking
     * parsing.
     */
    @SerializedName("eventId")
    private String eventId;
    /**
     * A missing key leaves this false.
     */
    @SerializedName("upgradesAvailable")
    private boolean upgradesAvailable;
    /**
     * May stay null when the key is absent; getOffers turns that into an empty list.
     */
    @SerializedName("offers")
    private List<String> offers;

    public String getEventId() { return eventId; }

    public boolean hasUpgradesAvailable() { return upgradesAvailable; }

    /** The titles of the event's offers. */
    public List<String> getOffers() { return offers == null ? Collections.<String>emptyList() : offers; }
}
