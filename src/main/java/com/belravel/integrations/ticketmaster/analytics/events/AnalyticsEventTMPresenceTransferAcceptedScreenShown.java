package com.belravel.integrations.ticketmaster.analytics.events;

/**
 * A ticket transfer was accepted in the presence SDK (posted on the RxBus).
 */
public class AnalyticsEventTMPresenceTransferAcceptedScreenShown
{
}
