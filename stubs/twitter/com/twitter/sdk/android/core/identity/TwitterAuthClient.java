/* Stand-in for the Twitter Kit SDK (not served by any registry): sign-in is a plain stand-in that signs no one in. */
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.TwitterAuthException;
import com.twitter.sdk.android.core.TwitterSession;

/** Signs a user in to Twitter; with no Twitter service here, every sign-in fails. */
public class TwitterAuthClient {

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        // Fails at once, unlike Twitter Kit, which opens a sign-in screen.
        if (callback != null)
            callback.failure(new TwitterAuthException("Twitter sign-in is not available"));
    }

    /**
     * Does nothing here; Twitter Kit finishes the sign-in in this call.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
