/*
 * Builds an error reply from the account service. The base response keeps the node and HTTP code,
 * and this subclass adds an error code, title and message. The code text is mapped to the enum
 * through the string constants above and falls back to UNKNOWN. The first constructor reads the
 * title and message from the node's UserMessage child, or uses built-in text when there is no
 * node. The second constructor always takes them from its arguments.
 */
package com.belravel.nba.mobile.accounts.api.base;

import android.support.annotation.Nullable;

import com.belravel.common.android.util.DLog;
import com.belravel.common.android.xml.Node;

public class SSOErrorResponse extends SSOResponse
{
    public static final String ERROR_INVALID_CREDS = "INVALID_CREDENTIALS";
    public static final String ERROR_NO_YC_ACCOUNT = "ACCOUNT_NOT_FOUND";
    public static final String ERROR_LOOKUP_FAILED = "LOOKUP_FAILED";

    public enum APIErrorCode {
        NO_YC_ACCOUNT, INVALID_CREDS, LOOKUP_FAILED, UNKNOWN;

        /**
         * Matches against the string constants of the outer class; any other non-null text, e.g.
         * "TIMEOUT", gives UNKNOWN instead of throwing.
         */
        public static APIErrorCode fromString(String code) {
            switch(code) {
                case ERROR_INVALID_CREDS:
                    return INVALID_CREDS;
                case ERROR_NO_YC_ACCOUNT:
                    return NO_YC_ACCOUNT;
                case ERROR_LOOKUP_FAILED:
                    return LOOKUP_FAILED;
                default:
                    return UNKNOWN;
            }
        }
    }

    public String errorTitle;
    public String errorMessage;
    public APIErrorCode errorCode;

    public SSOErrorResponse(@Nullable Node responseNode, int _responseCode)
    {
        super(responseNode, _responseCode);
        if(responseNode != null) {
            // The UserMessage child supplies both the title and the content read further down.
            Node errorMessageNode = responseNode.getChildWithName("UserMessage");
            try {
                errorCode = APIErrorCode.fromString(responseNode.getTextForChild("ErrorCode"));
            } catch(IllegalArgumentException e) {
                // Any IllegalArgumentException while reading or mapping the code leaves the reply
                // usable, with code UNKNOWN.
                errorCode = APIErrorCode.UNKNOWN;
                e.printStackTrace();
            }
            errorTitle = errorMessageNode.getTextForChild("Title");
            errorMessage = errorMessageNode.getTextForChild("Content");
        } else {
            // Without a node there is nothing to parse, so the code is UNKNOWN and fixed fallback
            // text fills the title and message.
            errorCode = APIErrorCode.UNKNOWN;
            errorTitle = "Unknown Error Occurred";
            errorMessage = "Please try again later. If this error continues to occur please send an error message to support@appsupport.example along with app version and Android OS version";
        }
    }

    /**
     * Only the error code comes from the node here; the node may be null, which is logged and
     * gives UNKNOWN.
     */
    public SSOErrorResponse(Node responseNode, int httpResponse, String title, String message)
    {
        super(responseNode, httpResponse);

        if(responseNode != null) {
            try {
                errorCode = APIErrorCode.fromString(responseNode.getTextForChild("ErrorCode"));
            } catch(IllegalArgumentException e) {
                errorCode = APIErrorCode.UNKNOWN;
                e.printStackTrace();
            }
        } else {
            DLog.v("SSOErrorResponse", "response node is null");
            errorCode = APIErrorCode.UNKNOWN;
        }
        // The caller's title and message are used even when the node carries its own UserMessage.
        errorTitle = title;
        errorMessage = message;
    }

}
