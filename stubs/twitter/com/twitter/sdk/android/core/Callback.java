/* Stand-in for the Twitter Kit SDK (not served by any registry): sign-in is a plain stand-in that signs no one in. */
package com.twitter.sdk.android.core;

public abstract class Callback<T> {
    public abstract void success(Result<T> result);

    public abstract void failure(TwitterException exception);
}
