/* Stand-in for the Twitter Kit SDK (not served by any registry): timelines here reach no Twitter service and hold no tweets. */
package com.twitter.sdk.android.tweetui;

import com.twitter.sdk.android.core.models.Tweet;

/** The tweets that match a search query. */
public class SearchTimeline implements Timeline<Tweet> {
    final String query;

    SearchTimeline(String query) {
        this.query = query;
    }

    public static class Builder {
        private String query;

        public Builder query(String query) {
            this.query = query;
            return this;
        }

        public SearchTimeline build() {
            // No null check; Twitter Kit throws on a missing query.
            return new SearchTimeline(query);
        }
    }
}
