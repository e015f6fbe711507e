package com.dranotix.presencesdk.transfer;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The account service's transfers of an event or of host orders.
 */
class TmxTransferDetailsResponseBody {
    @SerializedName("transfers")
    List<TmxTransferDetailItem> mTransfers;

    /**
     * Null when the JSON is malformed or holds no transfer list.
     */
    static List<TmxTransferDetailItem> fromJson(String json) {
        try {
            TmxTransferDetailsResponseBody body = new Gson().fromJson(json, TmxTransferDetailsResponseBody.class);
            // Gson returns null for empty input, and the list stays null when "transfers" is
            // absent.
            return body == null ? null : body.mTransfers;
        } catch (JsonParseException e) {
            return null;
        }
    }

    /**
     * Each field maps a snake_case key; a missing key leaves its field null.
     */
    static class TmxTransferDetailItem {
        @SerializedName("transfer_id") String mTransferId;
        @SerializedName("status") String mStatus;
        @SerializedName("event_id") String mEventId;
        @SerializedName("order_id") String mOrderId;
        @SerializedName("recipient_email") String mRecipientEmail;
    }
}
