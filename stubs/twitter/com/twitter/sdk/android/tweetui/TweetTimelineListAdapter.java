/* Stand-in for the Twitter Kit SDK (not served by any registry): timelines here reach no Twitter service and hold no tweets. */
package com.twitter.sdk.android.tweetui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.models.Tweet;

/** A list adapter over a timeline's tweets; with no Twitter service the timeline holds none. */
public class TweetTimelineListAdapter extends BaseAdapter {
    private final Timeline<Tweet> timeline;

    TweetTimelineListAdapter(Timeline<Tweet> timeline) {
        this.timeline = timeline;
    }

    @Override
    public int getCount() {
        // Always empty; Twitter Kit loads tweets from the timeline.
        return 0;
    }

    @Override
    public Tweet getItem(int position) {
        throw new IndexOutOfBoundsException("no tweets");
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        throw new IndexOutOfBoundsException("no tweets");
    }

    public static class Builder {
        private Timeline<Tweet> timeline;

        public Builder(Context context) {
        }

        public Builder setTimeline(Timeline<Tweet> timeline) {
            this.timeline = timeline;
            return this;
        }

        /**
         * The style is ignored here, unlike in Twitter Kit.
         */
        public Builder setViewStyle(int style) {
            return this;
        }

        public Builder setOnActionCallback(Callback<Tweet> callback) {
            return this;
        }

        public TweetTimelineListAdapter build() {
            return new TweetTimelineListAdapter(timeline);
        }
    }
}
