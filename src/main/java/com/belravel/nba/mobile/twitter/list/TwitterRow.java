package com.belravel.nba.mobile.twitter.list;

import com.belravel.nba.mobile.twitter.data.Tweet;

/**
 * A row of the tweet list.
 */
public class TwitterRow
{
    /**
     * Bound by TwitterAdapter: user, time, text and picture.
     */
    public Tweet tweet;

    public TwitterRow(Tweet tweet)
    {
        this.tweet = tweet;
    }
}
