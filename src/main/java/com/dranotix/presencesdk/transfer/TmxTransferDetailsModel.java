/*
 * Fetches transfer details from the transfers endpoint in one of two forms: by event id with the
 * Archtics access token, or by a list of order ids with the host access token. Each fetch builds a
 * GET request with an empty body and adds it to the request queue. The reply arrives in onResponse
 * or onError. onResponse parses the JSON into detail items and passes them to the presenter, and
 * onError passes the error code and message on. The presenter supplies tokens at header-build time
 * and receives results, while clearState releases only the context and queue.
 */
package com.dranotix.presencesdk.transfer;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.dranotix.presencesdk.login.TMLoginApi;
import com.dranotix.presencesdk.network.RequestTag;
import com.dranotix.presencesdk.network.TmxNetworkRequest;
import com.dranotix.presencesdk.network.TmxNetworkRequestListener;
import com.dranotix.presencesdk.network.TmxNetworkRequestQueue;
import com.dranotix.presencesdk.network.TmxNetworkResponseErrorListener;
import com.dranotix.presencesdk.network.TmxNetworkResponseListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

class TmxTransferDetailsModel implements TmxNetworkRequestListener {

    private TmxTransferDetailsPresenter mPresenter;
    private TmxNetworkRequestQueue mRequestQueue;
    private Context mContext;

    TmxTransferDetailsModel(Context context, TmxTransferDetailsPresenter presenter) {
        mContext = context;
        mPresenter = presenter;
        mRequestQueue = TmxNetworkRequestQueue.getInstance(mContext);
    }

    /**
     * This is invoked in order to get the transfer details from the backend.
     *
     * @param eventId the event id.
     */
    void getTransferDetailsArchtics(String eventId) {
        // For eventId "42" the URL is .../transfers.json?eventId=42.
        String url = createArchticsTransferDetailsUrl(eventId);
        TmxNetworkRequest request = new TmxNetworkRequest(mContext, Request.Method.GET, url, "",
                new TmxNetworkResponseListener(this), new TmxNetworkResponseErrorListener(this)) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // A null map from the parent is replaced by an empty one; only the Archtics token
                // is added, and only when it is non-empty, otherwise the parent's headers go out
                // alone.
                Map<String, String> headers = super.getHeaders();
                if (headers == null) {
                    headers = new HashMap<>();
                }

                if (!TextUtils.isEmpty(mPresenter.getArchticsAccessToken())) {
                    headers.put("Access-Token-Archtics", mPresenter.getArchticsAccessToken());
                }

                return headers;
            }
        };

        // Both backend flags follow current login state, independent of the single token header
        // this request carries.
        request.enableHostRequest(TMLoginApi.getInstance(mContext).isLoggedIn(TMLoginApi.BackendName.HOST));
        request.enableArchticsRequest(TMLoginApi.getInstance(mContext).isLoggedIn(TMLoginApi.BackendName.ARCHTICS));
        // The host lookup below uses this same tag, so both kinds of detail request share one tag.
        request.setTag(RequestTag.GET_TRANSFER_INFO);

        mRequestQueue.addNewRequest(request);
    }

    void getTransferDetailsHost(List<String> orderIds) {
        // Each order id becomes a repeated orderIds[] query parameter; see the example in the URL
        // builder.
        String url = createHostTransferDetailsUrl(orderIds);
        TmxNetworkRequest request = new TmxNetworkRequest(mContext, Request.Method.GET, url, "",
                new TmxNetworkResponseListener(this), new TmxNetworkResponseErrorListener(this)) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = super.getHeaders();
                if (headers == null) {
                    headers = new HashMap<>();
                }

                // Host lookups carry only the host token header, and only when the presenter's
                // value is non-empty.
                if (!TextUtils.isEmpty(mPresenter.getHostAccessToken())) {
                    headers.put("Access-Token-Host", mPresenter.getHostAccessToken());
                }

                return headers;
            }
        };

        request.enableHostRequest(TMLoginApi.getInstance(mContext).isLoggedIn(TMLoginApi.BackendName.HOST));
        request.enableArchticsRequest(TMLoginApi.getInstance(mContext).isLoggedIn(TMLoginApi.BackendName.ARCHTICS));
        request.setTag(RequestTag.GET_TRANSFER_INFO);

        mRequestQueue.addNewRequest(request);
    }

    /*
     * This is invoked to clear state.
     */
    void clearState() {
        // Only context and queue are released; the presenter stays set, so onResponse and onError
        // still forward to it.
        mRequestQueue = null;
        mContext = null;
    }

    private String createArchticsTransferDetailsUrl(String eventId) {
        return "https://uapi.dranotix.com/tmx/v1/transfers.json"
                .concat("?eventId=" + eventId);
    }

    private String createHostTransferDetailsUrl(List<String> orderIds) {
        StringBuilder url = new StringBuilder("https://uapi.dranotix.com/tmx/v1/transfers.json");

        // The first id opens the query with "?" and the rest join with "&": ["A","B"] gives
        // transfers.json?orderIds[]=A&orderIds[]=B, and an empty list leaves the bare endpoint
        // with no query.
        for (int i = 0; i < orderIds.size(); i++) {
            url.append(i == 0 ? "?" : "&");
            url.append("orderIds[]");
            url.append("=");
            url.append(orderIds.get(i));
        }

        return url.toString();
    }

    /*
     * TmxNetworkRequestListener interface methods implementation.
     */

    @Override
    public void onError(int errorCode, String errorMessage) {
        // If there is no presenter, the error is dropped without any other handling.
        if (mPresenter != null) {
            mPresenter.sendError(errorCode, errorMessage);
        }
    }

    @Override
    public void onResponse(String response) {
        // Every reply is parsed here; when parsing yields null, the presenter receives neither a
        // result nor an error.
        List<TmxTransferDetailsResponseBody.TmxTransferDetailItem> tmxTransferDetailItemList =
                TmxTransferDetailsResponseBody.fromJson(response);
        if (mPresenter != null && tmxTransferDetailItemList != null) {
            mPresenter.sendResponse(tmxTransferDetailItemList);
        }
    }
}
