/*
 * Gson maps the policies JSON by SerializedName keys, and TmxResalePriceModel.setPostingPolicies
 * keeps the mPostingPolicies list. Each policy may name a debit-card deposit account, a bank
 * deposit account and a refund account, and all three share the Account shape.
 */
package com.dranotix.presencesdk.resale;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The host backend's resale posting policies, with the seller's payout and refund accounts.
 */
class TmxResalePostingPolicyHostResponseBody {
    @SerializedName("posting_policies") List<HostPostingPolicy> mPostingPolicies;

    static TmxResalePostingPolicyHostResponseBody fromJson(String json) {
        // Returns null for null or empty input and lets JsonSyntaxException escape on malformed
        // JSON.
        return new Gson().fromJson(json, TmxResalePostingPolicyHostResponseBody.class);
    }

    static class HostPostingPolicy {
        @SerializedName("deposit_debit_card_account") Account mDepositDebitCardAccount;
        @SerializedName("deposit_bank_account") Account mDepositBankAccount;
        /**
         * Any account whose key is absent stays null.
         */
        @SerializedName("refund_account") Account mRefundAccount;
    }

    static class Account {
        @SerializedName("last_four") String mLastFour;
        @SerializedName("description") String mDescription;
        @SerializedName("type") String mType;
    }
}
