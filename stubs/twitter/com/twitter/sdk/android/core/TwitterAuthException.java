/* Stand-in for the Twitter Kit SDK (not served by any registry): sign-in is a plain stand-in that signs no one in. */
package com.twitter.sdk.android.core;

/** A failure caused by a missing or refused sign-in. */
public class TwitterAuthException extends TwitterException {
    public TwitterAuthException(String message) {
        super(message);
    }
}
