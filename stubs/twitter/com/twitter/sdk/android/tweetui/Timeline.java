/* Stand-in for the Twitter Kit SDK (not served by any registry): timelines here reach no Twitter service and hold no tweets. */
package com.twitter.sdk.android.tweetui;

/** A source of timeline items. */
public interface Timeline<T> {
}
