/*
 * Copies the display fields of a Tweet into a Serializable holder so the tweet can travel in an
 * intent extra; the copy is taken once, in the constructor, and later reassignments on the Tweet
 * do not reach it.
 */
package com.belravel.nba.mobile.twitter.tweet;

import com.belravel.nba.mobile.twitter.data.Tweet;

import java.io.Serializable;

/**
 * A tweet as handed to TweetActivity in an intent.
 */
public class TweetData implements Serializable
{
    private static final long serialVersionUID = 1L;

    public String id;
    public String user;
    public String time;
    public String content;
    public String imageUrl;

    public TweetData(Tweet tweet)
    {
        id = tweet.id;
        user = tweet.user;
        time = tweet.time;
        content = tweet.content;
        imageUrl = tweet.imageUrl;
    }
}
