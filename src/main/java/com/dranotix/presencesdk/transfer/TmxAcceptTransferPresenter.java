/*
 * acceptTransfer hands the id to TmxAcceptTransferModel, which is built with this presenter. The
 * two outcome methods pass the result on to the listener that TmxTicketTransfer assigns.
 */
package com.dranotix.presencesdk.transfer;

import android.content.Context;

/**
 * Accepts a transfer sent to the signed-in fan; the listener hears whether the backend took it.
 */
class TmxAcceptTransferPresenter extends TmxTransferPresenterBase {
    private final TmxAcceptTransferModel mModel;
    TmxTicketTransfer.Listener mListener;
    private String mTransferId;

    TmxAcceptTransferPresenter(Context context) {
        super(context);
        mModel = new TmxAcceptTransferModel(this, mContext);
    }

    void acceptTransfer(String transferId) {
        // Saved before the request so that onTransferAccepted can report it. A second call made
        // before the first one answers replaces it.
        mTransferId = transferId;
        mModel.acceptTransfer(transferId);
    }

    void onTransferAccepted() {
        if (mListener != null) {
            mListener.onTransferAccepted(mTransferId);
        }
    }

    void onTransferRefused(int statusCode, String error) {
        if (mListener != null) {
            mListener.onTransferRefused(statusCode, error);
        }
    }
}
