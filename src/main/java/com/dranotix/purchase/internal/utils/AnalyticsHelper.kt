/*
 * Maps internal event details and order data onto the public Event and Order objects handed to
 * navigation listeners. The event's start comes from getGMTDate, and its attraction and venue
 * lists come from the two private extensions below.
 */
package com.dranotix.purchase.internal.utils

import com.dranotix.purchase.Attraction
import com.dranotix.purchase.Event
import com.dranotix.purchase.Order
import com.dranotix.purchase.Venue
import com.dranotix.purchase.internal.OrderData
import com.dranotix.voltron.datamodel.event.DiscoveryEventDetailsData
import unnamed.getGMTDate

/**
 * id() and name() are asserted non-null, so an event lacking either throws instead of producing an
 * Event.
 */
internal fun getEventForAnalytics(event: DiscoveryEventDetailsData) =
    Event(
        event.id()!!,
        event.legacyId(),
        event.name()!!,
        event.getGMTDate(),
        event.getAttractionListForAnalytics(),
        event.getVenueListForAnalytics()
    )

internal fun getOrderForAnalytics(orderData: OrderData) =
    Order(
        orderData.orderID,
        orderData.isResale,
        orderData.ticketQuantity,
        orderData.baseTotal,
        orderData.grandTotal,
        orderData.currencyCode
    )

/**
 * Gives null, not an empty list, when the event has no venue list; every venue id must be
 * non-null.
 */
private fun DiscoveryEventDetailsData.getVenueListForAnalytics() =
    this.venueDataList()?.map { Venue(it.id()!!, it.legacyId(), it.name()) }

private fun DiscoveryEventDetailsData.getAttractionListForAnalytics() =
    this.attractionDataList()?.map { Attraction(it.id()!!, it.legacyId(), it.name()) }
