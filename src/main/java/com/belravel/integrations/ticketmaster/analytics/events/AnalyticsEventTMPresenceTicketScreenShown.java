package com.belravel.integrations.ticketmaster.analytics.events;

/**
 * The presence SDK's my-tickets screen was shown (posted on the RxBus).
 */
public class AnalyticsEventTMPresenceTicketScreenShown
{
}
