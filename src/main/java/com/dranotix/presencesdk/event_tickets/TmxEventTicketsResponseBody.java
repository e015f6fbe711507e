/*
 * Gson model of the tickets response: fromJson maps the JSON's snake_case keys through
 * @SerializedName onto the fields of EventTicket, its Delivery and its price breakdown lines.
 * Tickets are Serializable so that a single one can travel in a fragment's arguments, where the
 * details screen reads it.
 */
package com.dranotix.presencesdk.event_tickets;

import com.dranotix.presencesdk.util.DateUtil;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * The account service's tickets of an event.
 */
public class TmxEventTicketsResponseBody {
    @SerializedName("tickets")
    List<EventTicket> mTickets;

    public static TmxEventTicketsResponseBody fromJson(String json) {
        try {
            // Malformed JSON yields null instead of an exception, and so do a null or empty
            // string. A body without "tickets" gives an object whose list is null.
            return new Gson().fromJson(json, TmxEventTicketsResponseBody.class);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public List<EventTicket> getTickets() {
        return mTickets;
    }

    public static class EventTicket implements Serializable {
        @SerializedName("event_id") String mEventId;
        @SerializedName("order_id") String mOrderId;
        @SerializedName("event_name") String mEventName;
        @SerializedName("event_date") String mEventDate;
        @SerializedName("event_description") String mEventDescription;
        @SerializedName("seat_label") String mSeatLabel;
        @SerializedName("section_label") String mSectionLabel;
        @SerializedName("row_label") String mRowLabel;
        @SerializedName("entry_gate") String mEntryGate;
        @SerializedName("vip_text") String vipText;
        /**
         * Stays false when missing from the JSON.
         */
        @SerializedName("is_host_ticket") boolean mIsHostTicket;
        @SerializedName("ticket_lines") List<String> mTicketLines;
        @SerializedName("ticket_description") String mTicketDescription;
        @SerializedName("delivery") Delivery mDelivery;
        @SerializedName("delivery_service_type") String mDeliveryServiceType;
        @SerializedName("barcode") String mBarcode;
        @SerializedName("venue") String mVenue;
        @SerializedName("venue_details") String mVenueDetails;
        @SerializedName("ticket_type") String mTicketType;
        @SerializedName("price_breakdown") List<BreakdownPrice> mTicketPriceBreakdown;
        /**
         * Stays 0.0 when missing from the JSON.
         */
        @SerializedName("price") double mTicketPrice;
        @SerializedName("terms") String mTerms;
        @SerializedName("posting_id") String mPostingId;

        /** Section, row and seat, for the ticket list. */
        public String[] getLocation() {
            // Entries are null where the JSON lacks a label; the order is section, row, seat.
            return new String[]{mSectionLabel, mRowLabel, mSeatLabel};
        }

        /**
         * Milliseconds until the tickets are delivered; positive while delivery is still ahead.
         */
        long getDurationToDeliveryDate() {
            // Without a delivery block the result is 0, so it never reads as a delivery still
            // ahead; otherwise the value comes from DateUtil.millisUntil on the raw date string.
            return mDelivery == null ? 0 : DateUtil.millisUntil(mDelivery.mDeliveryDate);
        }

        String getBarcode() {
            return mBarcode;
        }
    }

    static class Delivery implements Serializable {
        @SerializedName("delivery_date") String mDeliveryDate;
    }

    static class BreakdownPrice implements Serializable {
        @SerializedName("amount") double amount;
        @SerializedName("description") String description;

        BreakdownPrice(double amount, String description) {
            this.amount = amount;
            this.description = description;
        }
    }
}
