package com.belravel.nba.mobile.calendar.events;

/**
 * One row of the events list: an event with an image shows as a full EVENT row, one without as
 * a SIMPLE_EVENT row, and a game as a GAME row.
 */
public class EventRow {
    public enum Type { EVENT, SIMPLE_EVENT, GAME }

    public final VenueEvent event;
    public final Type type;

    public EventRow(VenueEvent event) {
        this.event = event;
        // Any type other than EVENT makes a GAME row, whatever its image.
        if (event.type != VenueEvent.Type.EVENT) {
            type = Type.GAME;
        } else if (event.image_url != null && event.image_url.length() > 0) {
            type = Type.EVENT;
        } else {
            type = Type.SIMPLE_EVENT;
        }
    }
}
