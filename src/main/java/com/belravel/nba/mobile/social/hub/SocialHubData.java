/*
 * Parses the social hub JSON in one pass in the constructor: each entry of streams becomes a
 * SocialStream, which in turn parses its items. Streams are kept three ways: in feed order, as a
 * parallel list of names for a picker, and by id for getStream. The default stream id comes from
 * the feed or, failing that, from the first stream.
 */
package com.belravel.nba.mobile.social.hub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The social hub feed (JSON): the streams a user can pick from, each a list of posts, the stream
 * shown first and the hashtags a new tweet ends with.
 *
 * <pre>{"default_stream": "team", "hashtag_append_string": "#Go",
 *  "streams": [{"id": "team", "name": "Team", "items": [{"id": "1", "type": "twitter", ...}]}]}</pre>
 */
public class SocialHubData
{
    public static class SocialStream extends ArrayList<SocialHubItem>
    {
        private static final long serialVersionUID = 1L;

        public String id;
        public String name;
        /**
         * Items by id, filled along with the list; a repeated id keeps both items in the list but
         * only the last one in the map.
         */
        public HashMap<String, SocialHubItem> map = new HashMap<String, SocialHubItem>();

        SocialStream(JSONObject o) throws JSONException
        {
            // The id is required and throws JSONException when absent; the name falls back to the
            // id, and a missing items array gives an empty stream.
            id = o.getString("id");
            name = o.optString("name", id);
            JSONArray items = o.optJSONArray("items");
            for (int i = 0; items != null && i < items.length(); i++)
            {
                SocialHubItem item = new SocialHubItem(items.getJSONObject(i));
                add(item);
                map.put(item.id, item);
            }
        }
    }

    public String teamId;
    public String page;
    public String defaultStreamId;
    public String hashtag_append_string;
    public ArrayList<SocialStream> streamArray = new ArrayList<SocialStream>();
    /**
     * Index i holds the name of stream i in streamArray.
     */
    public ArrayList<String> streamNameArray = new ArrayList<String>();
    public HashMap<String, SocialStream> streamMap = new HashMap<String, SocialStream>();

    public SocialHubData(String json, String page, String teamId) throws JSONException
    {
        this.page = page;
        this.teamId = teamId;
        JSONObject root = new JSONObject(json);
        hashtag_append_string = root.optString("hashtag_append_string", "");
        // The streams array is required; a feed without it throws JSONException.
        JSONArray streams = root.getJSONArray("streams");
        for (int i = 0; i < streams.length(); i++)
        {
            SocialStream stream = new SocialStream(streams.getJSONObject(i));
            streamArray.add(stream);
            streamNameArray.add(stream.name);
            streamMap.put(stream.id, stream);
        }
        // Without default_stream, the first stream's id is used, or an empty string when there are
        // no streams; a feed with streams a and b and no default picks a.
        defaultStreamId = root.optString("default_stream", streamArray.isEmpty() ? "" : streamArray.get(0).id);
    }

    public SocialStream getStream(String id)
    {
        // Null for an id that no stream has.
        return streamMap.get(id);
    }
}
