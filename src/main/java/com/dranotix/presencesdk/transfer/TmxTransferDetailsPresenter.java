/*
 * getTransferDetails records the backend and asks TmxTransferDetailsModel for host-order or event
 * transfers, and the model answers through sendResponse or sendError. sendResponse matches the
 * list against the account that federated login holds for the recorded backend, so
 * getTransferDetails must run first.
 */
package com.dranotix.presencesdk.transfer;

import android.content.Context;

import com.dranotix.presencesdk.login.FederatedLoginAPI;
import com.dranotix.presencesdk.login.TMLoginApi;

import java.util.List;

/**
 * Fetches transfer details and holds the latest ones, or the latest error, for the view; the
 * listener hears of a pending one whose recipient is the member signed in on the ticket's backend.
 */
class TmxTransferDetailsPresenter extends TmxTransferPresenterBase {
    private final TmxTransferDetailsModel mModel;
    List<TmxTransferDetailsResponseBody.TmxTransferDetailItem> mTransferDetails;
    int mErrorCode;
    String mErrorMessage;
    TmxTicketTransfer.Listener mListener;
    TMLoginApi.BackendName mBackend;

    TmxTransferDetailsPresenter(Context context) {
        super(context);
        mModel = new TmxTransferDetailsModel(mContext, this);
    }

    void getTransferDetails(String eventId, boolean isHostEvent, List<String> orderIds) {
        // A response that arrives after a later call is matched against the later call's backend.
        mBackend = isHostEvent ? TMLoginApi.BackendName.HOST : TMLoginApi.BackendName.ARCHTICS;
        if (isHostEvent) {
            mModel.getTransferDetailsHost(orderIds);
        } else {
            mModel.getTransferDetailsArchtics(eventId);
        }
    }

    void sendResponse(List<TmxTransferDetailsResponseBody.TmxTransferDetailItem> transferDetails) {
        mTransferDetails = transferDetails;
        // Success clears any earlier error.
        mErrorCode = 0;
        mErrorMessage = null;
        FederatedLoginAPI.Account member = TMLoginApi.getInstance(mContext).federatedLogin.findAccount(mBackend);
        // Only the first PENDING item whose recipient email equals the member's username, both
        // compared case-insensitively, reaches the listener. For example, items [ACCEPTED for "u",
        // PENDING for "U"] with username "u" report the second item's id. With no member, no
        // listener or no match there is no callback.
        for (TmxTransferDetailsResponseBody.TmxTransferDetailItem item : transferDetails) {
            if (mListener != null && "PENDING".equalsIgnoreCase(item.mStatus)
                    && member != null && member.username.equalsIgnoreCase(item.mRecipientEmail)) {
                mListener.onPendingTransfer(item.mTransferId);
                return;
            }
        }
    }

    void sendError(int errorCode, String errorMessage) {
        mErrorCode = errorCode;
        // The earlier mTransferDetails stay in place alongside the new error.
        mErrorMessage = errorMessage;
    }
}
