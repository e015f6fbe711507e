package com.dranotix.presencesdk.transfer;

import android.content.Context;

import java.util.List;

/**
 * A ticket's transfer as its details screen offers it: finds the ticket's pending transfer and
 * accepts it.
 */
public class TmxTicketTransfer {
    private final TmxTransferDetailsPresenter mDetails;
    private final TmxAcceptTransferPresenter mAccept;

    public interface Listener {
        void onPendingTransfer(String transferId);

        void onTransferAccepted(String transferId);

        void onTransferRefused(int statusCode, String error);
    }

    public TmxTicketTransfer(Context context, Listener listener) {
        mDetails = new TmxTransferDetailsPresenter(context);
        // Both presenters share the one listener, so it hears pending, accepted and refused events
        // alike.
        mDetails.mListener = listener;
        mAccept = new TmxAcceptTransferPresenter(context);
        mAccept.mListener = listener;
    }

    /** Looks up the transfers of the event (Archtics) or of the host orders. */
    public void findTransfer(String eventId, boolean isHostEvent, List<String> orderIds) {
        // For host events only orderIds are used, for Archtics events only eventId.
        mDetails.getTransferDetails(eventId, isHostEvent, orderIds);
    }

    public void acceptTransfer(String transferId) {
        mAccept.acceptTransfer(transferId);
    }
}
