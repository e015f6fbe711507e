package com.dranotix.presencesdk.transfer;

import android.content.Context;

/**
 * Accepts a transfer sent to the signed-in fan.
 */
class TmxAcceptTransferPresenter extends TmxTransferPresenterBase {
    private final TmxAcceptTransferModel mModel;

    TmxAcceptTransferPresenter(Context context) {
        super(context);
        mModel = new TmxAcceptTransferModel(this, mContext);
    }

    void acceptTransfer(String transferId) {
        mModel.acceptTransfer(transferId);
    }
}
