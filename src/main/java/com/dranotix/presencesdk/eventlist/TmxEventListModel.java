package com.dranotix.presencesdk.eventlist;

import java.io.Serializable;

/**
 * The fan's events, as the ticket list shows them.
 */
public class TmxEventListModel {

    public static class EventInfo implements Serializable {
        public String mHostEventId;
        public String mEventName;
    }
}
