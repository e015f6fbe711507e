/*
 * Accepts a ticket transfer by POSTing {"accept_transfer":true} to that transfer's URL and reports
 * the outcome to the presenter. acceptTransfer builds the request, attaches whichever host and
 * Archtics access tokens the presenter holds, and hands the request to the request queue. Replies
 * come back through the listener wrappers into onResponse or onError, which forward to the
 * presenter. The presenter supplies tokens when headers are built and also receives results;
 * clearState releases the context and queue but keeps the presenter.
 */
package com.dranotix.presencesdk.transfer;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.dranotix.presencesdk.login.TMLoginApi;
import com.dranotix.presencesdk.network.RequestTag;
import com.dranotix.presencesdk.network.TmxNetworkRequest;
import com.dranotix.presencesdk.network.TmxNetworkRequestListener;
import com.dranotix.presencesdk.network.TmxNetworkRequestQueue;
import com.dranotix.presencesdk.network.TmxNetworkResponseErrorListener;
import com.dranotix.presencesdk.network.TmxNetworkResponseListener;
import com.dranotix.presencesdk.util.Log;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

class TmxAcceptTransferModel implements TmxNetworkRequestListener {

    private final static String TAG = TmxAcceptTransferModel.class.getSimpleName();

    private Context mContext;
    private TmxNetworkRequestQueue mRequestQueue;
    private TmxAcceptTransferPresenter mPresenter;

    TmxAcceptTransferModel(TmxAcceptTransferPresenter presenter, Context context) {
        mContext = context;
        mPresenter = presenter;
        mRequestQueue = TmxNetworkRequestQueue.getInstance(mContext);
    }

    /**
     * This is invoked to accept the transfer in the backend.
     *
     * @param transferId the transfer id.
     */
    void acceptTransfer(String transferId) {
        // A null id queues nothing and fires no presenter callback, so the caller gets no result
        // of any kind.
        if (transferId == null) {
            return;
        }

        String url = createUrl(transferId);
        TmxNetworkRequest request = new TmxNetworkRequest(mContext, Request.Method.POST, url, getPostBody(),
                new TmxNetworkResponseListener(this), new TmxNetworkResponseErrorListener(this)) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Headers are built when the queue executes the request, not at construction, so
                // tokens reflect the presenter's state at that moment; a null map from the parent
                // is replaced by an empty one before tokens are added.
                Map<String, String> headers = super.getHeaders();
                if (headers == null) {
                    headers = new HashMap<>();
                }

                // Each token header is added only when the presenter returns a non-empty value, so
                // a request may carry both, one or neither.
                if (!TextUtils.isEmpty(mPresenter.getHostAccessToken())) {
                    headers.put("Access-Token-Host", mPresenter.getHostAccessToken());
                }

                if (!TextUtils.isEmpty(mPresenter.getArchticsAccessToken())) {
                    headers.put("Access-Token-Archtics", mPresenter.getArchticsAccessToken());
                }

                return headers;
            }
        };

        // These flags follow each backend's current login state and are set independently of which
        // token headers were added.
        request.enableHostRequest(TMLoginApi.getInstance(mContext).isLoggedIn(TMLoginApi.BackendName.HOST));
        request.enableArchticsRequest(TMLoginApi.getInstance(mContext).isLoggedIn(TMLoginApi.BackendName.ARCHTICS));
        request.setTag(RequestTag.ACCEPT_TRANSFER);

        mRequestQueue.addNewRequest(request);
    }

    /*
     * This is invoked to clear state.
     */
    void clearState() {
        mRequestQueue = null;
        mContext = null;
    }

    private String getPostBody() {
        // Gson writes the field under its SerializedName, giving {"accept_transfer":true}.
        return TmxAcceptTransferPostBody.toJson(new TmxAcceptTransferPostBody(true));
    }

    private String createUrl(String transferId) {
        // For transferId "abc" this yields .../tmx/v1/transfers/abc.json.
        return String.format(Locale.getDefault(),
                "https://uapi.dranotix.com/tmx/v1/transfers/%s.json", transferId);
    }


    /*
     * TmxNetworkRequestListener interface methods implementation.
     */

    @Override
    public void onResponse(String response) {
        if (response != null) {
            Log.d(TAG, "Response: " + response);
        }
        // Success is reported whatever the body holds, even when it is null.
        mPresenter.onTransferAccepted();
    }

    @Override
    public void onError(int statusCode, String error) {
        if (error != null) {
            Log.d(TAG, "Status code: " + statusCode + " error: " + error);
        }
        // Every error is forwarded with its status code; the null check only controls logging.
        mPresenter.onTransferRefused(statusCode, error);
    }

    static class TmxAcceptTransferPostBody {

        @SerializedName("accept_transfer")
        boolean acceptTransfer;

        TmxAcceptTransferPostBody(boolean acceptTransfer) {
            this.acceptTransfer = acceptTransfer;
        }

        @Nullable
        public static TmxAcceptTransferPostBody fromJson(String json) {
            // Gson returns null for null or empty input, which is why the result is marked
            // Nullable.
            return new Gson().fromJson(json, TmxAcceptTransferPostBody.class);
        }

        static String toJson(TmxAcceptTransferPostBody toConvert) {
            return new Gson().toJson(toConvert);
        }
    }
}
