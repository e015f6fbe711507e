/*
 * Serializable holder for app configuration read from a JSON response: branding, team and host
 * consumer credentials, redirect URLs, API keys and feature switches. Gson fills the fields by
 * their SerializedName keys, and every switch is kept as a String, so callers must interpret
 * values themselves.
 */
package com.dranotix.presencesdk.login;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 *  An app specific apigee response body object.
 */
public class TmxGetApigeeResponseBody implements Serializable {
    /**
     * Builds a new Gson on each call and does not catch parse errors, so malformed JSON raises a
     * Gson exception to the caller, while null input gives null.
     */
    static TmxGetApigeeResponseBody fromJson(String json) {
        Gson gson = new GsonBuilder().create();
        return gson.fromJson(json, TmxGetApigeeResponseBody.class);
    }

    /**
     * Fixed so that Java-serialized copies stay readable while the field layout remains
     * compatible.
     */
    static final long serialVersionUID = 483512842284924276L;

    @SerializedName("brandLogo")
    String brandLogoUrl;
    @SerializedName("typeFace")
    String typeFace;
    @SerializedName("locale")
    String locale;
    @SerializedName("teamApiKey")
    String mTeamApiKey;
    @SerializedName("teamAttractionId")
    String mTeamAttractionId;
    @SerializedName("teamConsumerKey")
    String mTeamConsumerKey;
    @SerializedName("teamConsumerSecret")
    String mTeamConsumerSecret;
    @SerializedName("teamRedirectURL")
    String mTeamRedirectUrl;
    @SerializedName("teamVenueId")
    String mTeamVenueId;
    @SerializedName("hostConsumerKey")
    String mHostConsumerKey;
    @SerializedName("hostConsumerSecret")
    String mHostConsumerSecret;
    @SerializedName("hostRedirectURL")
    String mHostRedirectUrl;
    @SerializedName("uwdKey")
    String mUwdKey;

    @SerializedName("hostLoginIdentityEnabled")
    String hostLoginIdentityEnabled;
    @SerializedName("barcodeV2HowToURL")
    String barcodeV2HowToURL;
    @SerializedName("gameDayRedirectURL")
    String gameDayUrl;
    @SerializedName("gameDayEnabled")
    String gameDayEnabled;
    @SerializedName("accountSwitchEnabled")
    String accountSwitchEnabled;
    @SerializedName("prefetchEnabled")
    String prefetchEnabled;
    @SerializedName("enableBarcodeV2")
    String mEnableBarcodeV2;
    @SerializedName("dualLoginIdentityEnabled")
    String dualLoginIdentityEnabled;
    @SerializedName("archticsLoginIdentityEnabled")
    String archticsLoginIdentityEnabled;
}
