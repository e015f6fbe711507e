/* Stand-in for the Twitter Kit SDK (not served by any registry): sign-in is a plain stand-in that signs no one in. */
package com.twitter.sdk.android.core;

public class TwitterAuthToken {
    public final String token;
    public final String secret;

    public TwitterAuthToken(String token, String secret) {
        this.token = token;
        this.secret = secret;
    }
}
