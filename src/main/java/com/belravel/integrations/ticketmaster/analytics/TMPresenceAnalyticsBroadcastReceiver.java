/*
 * Turns analytics broadcasts from the presence SDK into app analytics events. onReceive drops
 * intents that have no action, then matches the action string against a fixed set of screen,
 * transfer and resale actions. For each match it reads that action's extras into fields, logs,
 * records the event through AnalyticsManager, and posts a matching event object on the RxBus
 * instance named "ANALYTICS_BUS", in that order. Numeric extras are turned into strings before
 * being passed on, and any other action is ignored after the first log line.
 */
package com.belravel.integrations.ticketmaster.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.belravel.common.android.analytics.AnalyticsManager;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.RxBus;
import com.belravel.integrations.ticketmaster.analytics.events.AnalyticsEventTMPresenceAddPaymentInfoScreenShown;
import com.belravel.integrations.ticketmaster.analytics.events.AnalyticsEventTMPresenceAddToWalletInitatedScreenShown;
import com.belravel.integrations.ticketmaster.analytics.events.AnalyticsEventTMPresenceManageTicketScreenShown;
import com.belravel.integrations.ticketmaster.analytics.events.AnalyticsEventTMPresenceResaleCancelledScreenShown;
import com.belravel.integrations.ticketmaster.analytics.events.AnalyticsEventTMPresenceResaleInitiatedScreenShown;
import com.belravel.integrations.ticketmaster.analytics.events.AnalyticsEventTMPresenceResaleUpdatedScreenShown;
import com.belravel.integrations.ticketmaster.analytics.events.AnalyticsEventTMPresenceTicketBarcodeScreenShown;
import com.belravel.integrations.ticketmaster.analytics.events.AnalyticsEventTMPresenceTicketDetailScreenShown;
import com.belravel.integrations.ticketmaster.analytics.events.AnalyticsEventTMPresenceTicketScreenShown;
import com.belravel.integrations.ticketmaster.analytics.events.AnalyticsEventTMPresenceTransferAcceptedScreenShown;
import com.belravel.integrations.ticketmaster.analytics.events.AnalyticsEventTMPresenceTransferCancelledScreenShown;
import com.belravel.integrations.ticketmaster.analytics.events.AnalyticsEventTMPresenceTransferInitiatedScreenShown;

public class TMPresenceAnalyticsBroadcastReceiver extends BroadcastReceiver {

    /**
     * Scratch fields overwritten by broadcasts; every case assigns each field it reports before
     * using it, so values left over from an earlier broadcast never reach the analytics calls,
     * though they stay in the fields afterwards.
     */
    private int ticketCount;
    private float ticketFaceValue;
    private float resaleBuyerFees, resaleSellerFees, resaleSellerPayout ;
    private String resaleOriginalFaceValue, resalePostingID, eventID, transferCancelID;
    private String action;
    private float resalePrice;

    /**
     * Returns before any logging when the intent is null or its action is null or empty, since
     * TextUtils.isEmpty covers both null and "".
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        // validate the broadcast intent
        if (intent == null || TextUtils.isEmpty(intent.getAction())) {
            return; // no need to go forward if intent is blank
        }

        // fetch the analytics event action
        action = intent.getAction();

        DLog.v("TM_Presence|Analytics", "Received broadcast intent" + action);

        // A switch on a String compares with equals, so an action must match the full literal
        // exactly, including case; action cannot be null here because of the check above.
        switch (action) {
            case "com.dranotix.presencesdk.eventanalytic.action.MYTICKETSCREENSHOWED":
                DLog.v("TM_Presence|Analytics", "Analytic Event: My tickets screen showed.");
                AnalyticsManager.registerTMPresenceTicketScreenShown();
                RxBus.getNamedInstance("ANALYTICS_BUS").post(new AnalyticsEventTMPresenceTicketScreenShown());
                break;

            case "com.dranotix.presencesdk.eventanalytic.action.MANAGETICKETSCREENSHOWED":
                DLog.v("TM_Presence|Analytics", "Analytic Event: Manage tickets screen showed.");
                // getStringExtra returns null when the extra is absent, and that null is passed on
                // to both AnalyticsManager and the bus event.
                eventID = intent.getStringExtra("event_id");
                AnalyticsManager.registerTMPresenceManageTicketScreenShown(eventID);
                RxBus.getNamedInstance("ANALYTICS_BUS").post(new AnalyticsEventTMPresenceManageTicketScreenShown(eventID));
                break;

            case "com.dranotix.presencesdk.eventanalytic.action.ADDPAYMENTINFOSCREENSHOWED":
                DLog.v("TM_Presence|Analytics", "Analytic Event: Add payment info screen showed.");
                eventID = intent.getStringExtra("event_id");
                AnalyticsManager.registerTMPresenceAddPaymentInfoScreenShown(eventID);
                RxBus.getNamedInstance("ANALYTICS_BUS").post(new AnalyticsEventTMPresenceAddPaymentInfoScreenShown(eventID));
                break;

            case "com.dranotix.presencesdk.eventanalytic.action.MYTICKETBARCODESCREENSHOWED":
                DLog.v("TM_Presence|Analytics", "Analytic Event: Ticket Barcode screen showed.");
                eventID = intent.getStringExtra("event_id");
                AnalyticsManager.registerTMPresenceTicketBarcodeScreenShown(eventID);
                RxBus.getNamedInstance("ANALYTICS_BUS").post(new AnalyticsEventTMPresenceTicketBarcodeScreenShown(eventID));
                break;

            case "com.dranotix.presencesdk.eventanalytic.action.TICKETDETAILSSCREENSHOWED":
                DLog.v("TM_Presence|Analytics", "Analytic Event: Tickets detail screen showed.");
                eventID = intent.getStringExtra("event_id");
                AnalyticsManager.registerTMPresenceTicketDetailScreenShown(eventID);
                RxBus.getNamedInstance("ANALYTICS_BUS").post(new AnalyticsEventTMPresenceTicketDetailScreenShown(eventID));
                break;

            case "com.dranotix.presencesdk.eventanalytic.action.TRANSFERINITIATED":
                DLog.v("TM_Presence|Analytics", "Analytic Event: Ticket transfer initiated screen showed.");
                eventID = intent.getStringExtra("event_id");
                // A missing count or face value defaults to 0 and is sent as "0" and "0.0"; for
                // example, a count of 2 and a face value of 45.5 are sent as "2" and "45.5".
                ticketCount = intent.getIntExtra("initiate_transfer_ticket_count", 0);
                ticketFaceValue = intent.getFloatExtra("initiate_transfer_ticket_facevalue", 0);
                AnalyticsManager.registerTMPresenceTransferInitatedScreenShown(eventID, Integer.toString(ticketCount), Float.toString(ticketFaceValue));
                RxBus.getNamedInstance("ANALYTICS_BUS").post(new AnalyticsEventTMPresenceTransferInitiatedScreenShown(eventID, Integer.toString(ticketCount), Float.toString(ticketFaceValue)));
                break;

            case "com.dranotix.presencesdk.eventanalytic.action.TRANSFERACCEPTED":
                DLog.v("TM_Presence|Analytics", "Analytic Event: Ticket transfer accepted screen showed.");
                eventID = intent.getStringExtra("event_id");
                ticketCount = intent.getIntExtra("initiate_transfer_ticket_count", 0);
                ticketFaceValue = intent.getFloatExtra("initiate_transfer_ticket_facevalue", 0);
                AnalyticsManager.registerTMPresenceTransferAcceptedScreenShown();
                RxBus.getNamedInstance("ANALYTICS_BUS").post(new AnalyticsEventTMPresenceTransferAcceptedScreenShown());
                break;

            case "com.dranotix.presencesdk.eventanalytic.action.TRANSFERCANCELLED":
                DLog.v("TM_Presence|Analytics", "Analytic Event: Ticket transfer cancelled screen showed.");
                // For a cancelled transfer, the first argument comes from the
                // "cancel_transfer_order_id" extra rather than "event_id", and the cancel ID goes
                // second.
                eventID = intent.getStringExtra("cancel_transfer_order_id");
                transferCancelID = intent.getStringExtra("cancel_transfer_id");
                AnalyticsManager.registerTMPresenceTransferCancelledScreenShown(eventID, transferCancelID);
                RxBus.getNamedInstance("ANALYTICS_BUS").post(new AnalyticsEventTMPresenceTransferCancelledScreenShown(eventID, transferCancelID));
                break;

            case "com.dranotix.presencesdk.eventanalytic.action.RESALEINITIATED":
                DLog.v("TM_Presence|Analytics", "Analytic Event: Resale initiated screen showed.");
                eventID = intent.getStringExtra("event_id");
                // Each fee extra defaults to 0 when missing and is sent in its Float.toString
                // form, while the original face value is read as a string extra and passed on
                // unchanged, possibly null.
                resaleBuyerFees = intent.getFloatExtra("resale_buyer_fees", 0);
                resaleSellerFees = intent.getFloatExtra("resale_seller_fees", 0);
                resaleSellerPayout = intent.getFloatExtra("resale_seller_payout", 0);
                resaleOriginalFaceValue = intent.getStringExtra("resale_original_face_value");
                AnalyticsManager.registerTMPresenceResaleInitiatedScreenShown(eventID, Float.toString(resaleBuyerFees), Float.toString(resaleSellerFees), Float.toString(resaleSellerPayout), resaleOriginalFaceValue);
                RxBus.getNamedInstance("ANALYTICS_BUS").post(new AnalyticsEventTMPresenceResaleInitiatedScreenShown(eventID, Float.toString(resaleBuyerFees), Float.toString(resaleSellerFees), Float.toString(resaleSellerPayout), resaleOriginalFaceValue));
                break;

            case "com.dranotix.presencesdk.eventanalytic.action.RESALECANCELLED":
                DLog.v("TM_Presence|Analytics", "Analytic Event: Resale cancelled screen showed.");
                // The resale posting id is held in transferCancelID and sent second, after the
                // event ID, in the same argument order as the transfer-cancel case.
                transferCancelID = intent.getStringExtra("cancel_resale_posting_id");
                eventID = intent.getStringExtra("event_id");
                AnalyticsManager.registerTMPresenceResaleCancelledScreenShown(eventID, transferCancelID);
                RxBus.getNamedInstance("ANALYTICS_BUS").post(new AnalyticsEventTMPresenceResaleCancelledScreenShown(eventID, transferCancelID));
                break;

            case "com.dranotix.presencesdk.eventanalytic.action.RESALEEDITED":
                DLog.v("TM_Presence|Analytics", "Analytic Event: Resale updated screen showed.");
                eventID = intent.getStringExtra("event_id");
                resaleBuyerFees = intent.getFloatExtra("resale_buyer_fees", 0);
                resaleSellerFees = intent.getFloatExtra("resale_seller_fees", 0);
                resaleSellerPayout = intent.getFloatExtra("resale_seller_payout", 0);
                resaleOriginalFaceValue = intent.getStringExtra("resale_original_face_value");
                // The edited case sends the same values as RESALEINITIATED plus the new price and
                // the posting id, in this order: event ID, buyer fees, seller fees, payout,
                // original face value, price, posting id.
                resalePrice = intent.getFloatExtra("update_resale_price", 0);
                resalePostingID = intent.getStringExtra("update_resale_posting_id");

                AnalyticsManager.registerTMPresenceResaleUpdatedScreenShown(eventID, Float.toString(resaleBuyerFees), Float.toString(resaleSellerFees), Float.toString(resaleSellerPayout), resaleOriginalFaceValue, Float.toString(resalePrice), resalePostingID);
                RxBus.getNamedInstance("ANALYTICS_BUS").post(new AnalyticsEventTMPresenceResaleUpdatedScreenShown(eventID, Float.toString(resaleBuyerFees), Float.toString(resaleSellerFees), Float.toString(resaleSellerPayout), resaleOriginalFaceValue, Float.toString(resalePrice), resalePostingID));
                break;

            case "com.dranotix.presencesdk.eventanalytic.action.ACTION_ADD_TO_WALLET_INITIATE":
                DLog.v("TM_Presence|Analytics", "Analytic Event: Add to wallet initiated screen showed.");
                eventID = intent.getStringExtra("event_id");
                AnalyticsManager.registerTMPresenceAddToWalletInitiatedScreenShown(eventID);
                RxBus.getNamedInstance("ANALYTICS_BUS").post(new AnalyticsEventTMPresenceAddToWalletInitatedScreenShown(eventID));
                break;

            // Any other action lands here and produces nothing beyond the "Received broadcast
            // intent" log line above.
            default:
        }
    }
}
