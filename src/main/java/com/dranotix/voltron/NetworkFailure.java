/*
 * The message is fixed at construction. url, httpCode and serverMessage are set afterwards and
 * stay null or 0 until then.
 */
package com.dranotix.voltron;

/**
 * Why a request failed: the request URL, HTTP code and server message where there was a response.
 */
public class NetworkFailure {
    private final String message;
    private String url;
    private int httpCode;
    private String serverMessage;

    public NetworkFailure(String message) {
        this.message = message;
    }

    public NetworkFailure(Throwable cause) {
        // String.valueOf turns a cause that has no message into "null".
        this.message = String.valueOf(cause.getMessage());
    }

    public String getMessage() {
        return message;
    }

    public int getHttpCode() {
        return httpCode;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setHttpCode(int httpCode) {
        this.httpCode = httpCode;
    }

    public void setServerMessage(String serverMessage) {
        this.serverMessage = serverMessage;
    }

    @Override
    public String toString() {
        // A failure built from "timeout" with nothing else set prints "NetworkFailure{timeout, 0
        // null, null}".
        return "NetworkFailure{" + message + ", " + httpCode + " " + serverMessage + ", " + url + "}";
    }
}
