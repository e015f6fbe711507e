package com.valtetro.android.data;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Plain result of a user call.
 */
public class Success {
    @JsonProperty("success")
    private boolean success;

    @JsonProperty("message")
    private String message;

    public Success() {}

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
