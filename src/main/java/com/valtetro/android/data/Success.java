package com.valtetro.android.data;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Plain result of a user call: whether it worked, else why; a photo upload also gives the new
 * photo's URL.
 */
public class Success {
    /**
     * False when the key is absent.
     */
    @JsonProperty("success")
    private boolean success;

    @JsonProperty("error")
    private String error;

    /**
     * Null for calls that return no photo URL. The name keeps the JSON's snake_case.
     */
    @JsonProperty("profile_url")
    private String profile_url;

    public Success() {}

    public boolean isSuccess() {
        return success;
    }

    public String getError() {
        return error;
    }

    public String getProfile_url() {
        return profile_url;
    }
}
