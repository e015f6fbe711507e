/*
 * Opens POD and PODCAST links in the audio screen. The parsed url and id are wrapped in a
 * serializable media item passed as an extra, along with the major analytics resource when present
 * and a default button label.
 */
package com.belravel.nba.mobile.util.urlresolver.resolvers;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.belravel.common.android.util.AbstractYcUrlResolver;
import com.belravel.common.android.util.YCUrl;
import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.media.audio.AudioActivity;
import com.belravel.nba.mobile.media.data.SerializableMediaItem;
import com.belravel.nba.mobileapp.R;

public class PodcastResolver extends AbstractYcUrlResolver {

    @Override
    public String[] getFeatures() {
        return new String[]{"POD", "PODCAST"};
    }

    @Override
    public Intent resolve(YCUrl ycUrl, Context context) {
        parseYCUrl(ycUrl);

        Intent intent = new Intent(context, AudioActivity.class);

        // The item starts from an empty Node, and only url and id are filled in afterwards.
        SerializableMediaItem audio = new SerializableMediaItem(new Node());
        audio.url = url;
        audio.id = id;

        intent.putExtra("Audio activity extra item", audio);

        if (!TextUtils.isEmpty(this.majorResource))
            intent.putExtra("Audio Activity Resource Major", this.majorResource);

        intent.putExtra("Extra default button link label", context.getString(R.string.podcast_open_link_label));

        return intent;
    }
}
