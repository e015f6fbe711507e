package com.belravel.nba.mobile.calendar.sync;

/**
 * Told once when a calendar update started by CalendarUpdateSyncAdapter.updateCalendar ends; it
 * may be called on the sync thread.
 */
public interface CalendarSyncListener {
    /**
     * success is false when the update did not complete.
     */
    void onCalendarSyncComplete(boolean success);
}
