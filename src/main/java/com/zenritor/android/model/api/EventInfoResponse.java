package com.zenritor.android.model.api;

import com.google.gson.annotations.SerializedName;

/**
 * What the Experience back end offers for one event.
 */
public class EventInfoResponse {
    @SerializedName("eventId")
    private String eventId;
    @SerializedName("upgradesAvailable")
    private boolean upgradesAvailable;

    public String getEventId() { return eventId; }

    public boolean hasUpgradesAvailable() { return upgradesAvailable; }
}
