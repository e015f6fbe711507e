package com.belravel.nba.mobile.calendar.events;

import com.belravel.common.android.util.DLog;
import com.belravel.common.android.xml.Node;

import java.text.ParseException;
import java.util.ArrayList;

/**
 * The upcoming-events feed: its Event children in feed order; an event that fails to parse is
 * logged and left out.
 */
public class EventsData extends ArrayList<VenueEvent> {

    public EventsData(Node node) {
        for (Node n : node.getChildrenWithName("Event")) {
            try {
                // A bad event is logged and dropped, and the rest still load. A ParseException
                // never escapes the constructor.
                add(new VenueEvent(n));
            } catch (ParseException e) {
                DLog.e("Error parsing event", e);
            }
        }
    }
}
