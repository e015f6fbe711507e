package com.dranotix.presencesdk.transfer;

import android.content.Context;

import java.util.List;

/**
 * Fetches transfer details and holds the latest ones, or the latest error, for the view; the
 * listener hears of a pending one.
 */
class TmxTransferDetailsPresenter extends TmxTransferPresenterBase {
    private final TmxTransferDetailsModel mModel;
    List<TmxTransferDetailsResponseBody.TmxTransferDetailItem> mTransferDetails;
    int mErrorCode;
    String mErrorMessage;
    TmxTicketTransfer.Listener mListener;

    TmxTransferDetailsPresenter(Context context) {
        super(context);
        mModel = new TmxTransferDetailsModel(mContext, this);
    }

    void getTransferDetails(String eventId, boolean isHostEvent, List<String> orderIds) {
        if (isHostEvent) {
            mModel.getTransferDetailsHost(orderIds);
        } else {
            mModel.getTransferDetailsArchtics(eventId);
        }
    }

    void sendResponse(List<TmxTransferDetailsResponseBody.TmxTransferDetailItem> transferDetails) {
        mTransferDetails = transferDetails;
        mErrorCode = 0;
        mErrorMessage = null;
        for (TmxTransferDetailsResponseBody.TmxTransferDetailItem item : transferDetails) {
            if (mListener != null && "PENDING".equalsIgnoreCase(item.mStatus)) {
                mListener.onPendingTransfer(item.mTransferId);
                return;
            }
        }
    }

    void sendError(int errorCode, String errorMessage) {
        mErrorCode = errorCode;
        mErrorMessage = errorMessage;
    }
}
