/*
 * Gson fills these package-private fields by their SerializedName keys, and
 * TmxResalePriceModel.setPostingPolicies keeps the resulting mPostingPolicies list. Keys missing
 * from the JSON leave their fields null.
 */
package com.dranotix.presencesdk.resale;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The Archtics backend's resale posting policies: the payout methods allowed and the deposit account.
 */
class TmxResalePostingPolicyArchticsResponseBody {
    @SerializedName("posting_policies") List<ArchticsPostingPolicy> mPostingPolicies;

    /**
     * Gson returns null for null or empty input and throws JsonSyntaxException on malformed JSON,
     * which nothing here catches.
     */
    static TmxResalePostingPolicyArchticsResponseBody fromJson(String json) {
        return new Gson().fromJson(json, TmxResalePostingPolicyArchticsResponseBody.class);
    }

    static class ArchticsPostingPolicy {
        @SerializedName("allowed_payment_methods") List<String> mAllowedPaymentMethods;
        @SerializedName("deposit_account") DepositAccount mDepositAccount;
    }

    static class DepositAccount {
        @SerializedName("last_digits") String mLastDigits;
    }
}
