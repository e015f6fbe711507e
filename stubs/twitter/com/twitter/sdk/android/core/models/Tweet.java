/* Stand-in for the Twitter Kit SDK (not served by any registry): sign-in is a plain stand-in that signs no one in. */
package com.twitter.sdk.android.core.models;

/** One tweet of a timeline. */
public class Tweet {
}
