/*
 * Two fixed request tag strings. The private constructor prevents instances.
 */
package com.dranotix.presencesdk.network;

public final class RequestTag {
    public static final String ACCEPT_TRANSFER = "accept_transfer";
    public static final String GET_TRANSFER_INFO = "get_transfer_info";

    private RequestTag() {
    }
}
