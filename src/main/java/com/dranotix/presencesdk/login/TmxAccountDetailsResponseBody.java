/*
 * Parses the account service's member-details JSON with Gson into two optional member objects, one
 * under archtics_member and one under host_member. Either getter returns null when its key is
 * missing.
 */
package com.dranotix.presencesdk.login;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The account service's member details for the Archtics and host backends.
 */
class TmxAccountDetailsResponseBody {
    @SerializedName("archtics_member") TmxArchticsMemberInfo mArchticsMemberInfo;
    @SerializedName("host_member") TmxHostMemberInfo mHostMemberInfo;

    /**
     * Malformed JSON gives null rather than an exception, so callers must check for null.
     */
    static TmxAccountDetailsResponseBody fromJson(String json) {
        try {
            return new Gson().fromJson(json, TmxAccountDetailsResponseBody.class);
        } catch (JsonParseException e) {
            return null;
        }
    }

    TmxArchticsMemberInfo getArchticsMemberInfo() {
        return mArchticsMemberInfo;
    }

    TmxHostMemberInfo getHostMemberInfo() {
        return mHostMemberInfo;
    }

    /**
     * Serializable so that it fits TmxLoginSdkDataStore's Serializable bound.
     */
    static class TmxArchticsMemberInfo implements Serializable {
        @SerializedName("member_id") String mArchticsMemberId;
        @SerializedName("email") String mEmail;
        @SerializedName("first_name") String mFirstName;
        @SerializedName("last_name") String mLastName;
    }

    static class TmxHostMemberInfo implements Serializable {
        @SerializedName("member_id") String mHostMemberId;
        @SerializedName("email") String mEmail;
        @SerializedName("first_name") String mFirstName;
        @SerializedName("last_name") String mLastName;
        String mHmacId;

        void setHmacId(String hmacId) {
            mHmacId = hmacId;
        }
    }
}
