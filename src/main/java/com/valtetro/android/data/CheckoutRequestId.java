package com.valtetro.android.data;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A request id handed out before a checkout; the checkout sends it back, so a repeated submit is
 * recognised as the same order.
 */
public class CheckoutRequestId {
    /**
     * Filled by Jackson from the response; stays 0 when the field is absent.
     */
    @JsonProperty("request_id")
    private long requestId;

    public CheckoutRequestId() {}

    public long getRequestId() {
        return requestId;
    }
}
