/*
 * Gson-mapped body of a listed-price response with four optional Price parts: listing price, buyer
 * fees, tax and total, each an amount and a currency kept as strings.
 */
package com.dranotix.presencesdk.resale;

import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;
import com.dranotix.presencesdk.util.Log;

public class TmxPostingGetListedPriceResponseBody {
    private static final String TAG = TmxPostingGetListedPriceResponseBody.class.getSimpleName();

    /**
     * May return null when the listing_price key was absent from the JSON.
     */
    Price getListedPrice() {
        return mListingPrice;
    }

    @Nullable
    public static TmxPostingGetListedPriceResponseBody fromJson(String json) {
        final Gson gson = new GsonBuilder().create();

        TmxPostingGetListedPriceResponseBody obj;
        try {
            obj = gson.fromJson(json, TmxPostingGetListedPriceResponseBody.class);
        } catch (JsonSyntaxException | IllegalStateException jsonEx) {
            obj = null;
            Log.e(TAG, "GetListedPriceResponseBody: JSON parsing exception:" + jsonEx.getMessage() + "  (" + json + ")");
        }

        return obj;
    }

    /**
     * A price amount with its currency.
     */
    static final class Price {
        /**
         * Amount is kept as the raw string from the JSON, with no numeric parsing here.
         */
        @Nullable
        @SerializedName(value = "amount")
        String mAmount;

        @Nullable
        @SerializedName(value = "currency")
        String mCurrency;
    }

    /*
     * Member variables
     */
    @Nullable
    @SerializedName(value = "listing_price")
    private Price mListingPrice;

    /**
     * Set directly by Gson from buyer_fees; null when that key is absent.
     */
    @Nullable
    @SerializedName(value = "buyer_fees")
    Price mBuyerFees;

    @Nullable
    @SerializedName(value = "tax")
    Price mTax;

    @Nullable
    @SerializedName(value = "total")
    Price mTotal;
}
