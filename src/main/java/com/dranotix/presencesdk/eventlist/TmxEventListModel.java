package com.dranotix.presencesdk.eventlist;

import android.content.Context;

import com.dranotix.presencesdk.network.TmxNetworkRequest;
import com.dranotix.presencesdk.network.TmxNetworkRequestListener;
import com.dranotix.presencesdk.network.TmxNetworkRequestQueue;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * The fan's events, as the ticket list shows them, and their requests to the account service:
 * the member's events, then each event's tickets.
 */
public class TmxEventListModel {
    private static final String EVENTS_URL = "https://uapi.dranotix.com/tmx/v1/events.json";
    /**
     * The event id is inserted as is, so "abc" gives .../events/abc/tickets.json.
     */
    private static final String TICKETS_URL = "https://uapi.dranotix.com/tmx/v1/events/%s/tickets.json";

    @SerializedName("events")
    List<EventInfo> mEvents;

    /**
     * The event id is used as the key for both the event's tickets and its Experience offers.
     */
    public static class EventInfo implements Serializable {
        @SerializedName("event_id") public String mHostEventId;
        @SerializedName("event_name") public String mEventName;
        @SerializedName("event_date") public String mEventDate;
        @SerializedName("is_host_event") public boolean mIsHostEvent;
    }

    /** Asks for the signed-in member's events ({@code {"events": [...]}}). */
    static void getEvents(Context context, TmxNetworkRequestListener listener) {
        TmxNetworkRequestQueue.getInstance(context).addNewRequest(TmxNetworkRequest.newHostGet(context, EVENTS_URL, listener));
    }

    /** Asks for the member's tickets of the event ({@code {"tickets": [...]}}). */
    static void getTickets(Context context, String eventId, TmxNetworkRequestListener listener) {
        TmxNetworkRequestQueue.getInstance(context).addNewRequest(
                TmxNetworkRequest.newHostGet(context, String.format(TICKETS_URL, eventId), listener));
    }

    static List<EventInfo> eventsFromJson(String json) {
        // Only the "events" list is kept; the wrapping model is discarded.
        return new Gson().fromJson(json, TmxEventListModel.class).mEvents;
    }
}
