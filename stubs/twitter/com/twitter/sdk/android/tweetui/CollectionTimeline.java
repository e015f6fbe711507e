/* Stand-in for the Twitter Kit SDK (not served by any registry): timelines here reach no Twitter service and hold no tweets. */
package com.twitter.sdk.android.tweetui;

import com.twitter.sdk.android.core.models.Tweet;

/** The tweets of a curated collection. */
public class CollectionTimeline implements Timeline<Tweet> {
    final Long id;

    CollectionTimeline(Long id) {
        this.id = id;
    }

    public static class Builder {
        private Long id;

        public Builder id(Long id) {
            this.id = id;
            return this;
        }

        public CollectionTimeline build() {
            // No null check; Twitter Kit throws on a missing id.
            return new CollectionTimeline(id);
        }
    }
}
