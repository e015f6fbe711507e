/*
 * Shows the posts of the app's default social hub stream as text lines in a ListView built in
 * code. onCreateView sets an empty ArrayAdapter on a new list and returns the list at once. An
 * AsyncTask then fetches the stream off the main thread, parses it into SocialHubData and formats
 * each item as "@user: content". onPostExecute swaps the adapter's contents on the main thread.
 * The adapter field is the only state the view and the task share.
 */
package com.belravel.nba.mobile.home.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.belravel.common.android.network.Connection;
import com.belravel.common.android.network.ConnectionFactory;
import com.belravel.nba.mobile.social.hub.SocialHubData;
import com.belravel.nba.mobile.social.hub.SocialHubItem;
import com.belravel.nba.mobile.util.config.Config;
import com.belravel.nba.mobileapp.R;

import java.util.ArrayList;

/**
 * A home tab listing the posts of the app's default social hub stream ("@user: content").
 */
public class HomeTwitterFragment extends Fragment {

    private ArrayAdapter<String> mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ListView list = new ListView(getContext());
        mAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(mAdapter);
        // The URL ends with the app id and then "/0", the same "0" that is passed to SocialHubData
        // below.
        final String url = Config.getBaseUrl() + getString(R.string.social_hub_url) + Config.APP_ID + "/0";
        new AsyncTask<Void, Void, ArrayList<String>>() {
            @Override
            protected ArrayList<String> doInBackground(Void... voids) {
                ArrayList<String> posts = new ArrayList<>();
                Connection conn = ConnectionFactory.getConnectionNoParameters(url);
                try {
                    // A status other than 200, or a response with no body, gives an empty list
                    // rather than an error, so the shown list ends up empty.
                    if (conn.code == 200 && conn.data != null) {
                        // The body is decoded as UTF-8; an exception while decoding or parsing is
                        // caught below, and whatever posts were added before it are still
                        // returned.
                        SocialHubData data = new SocialHubData(new String(conn.data, "UTF-8"), "0", Config.APP_ID);
                        SocialHubData.SocialStream stream = data.getStream(data.defaultStreamId);
                        // A missing default stream yields no posts, not an exception.
                        if (stream != null)
                            for (SocialHubItem item : stream)
                                posts.add("@" + item.user + ": " + item.content);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return posts;
            }

            @Override
            protected void onPostExecute(ArrayList<String> posts) {
                // Clearing first makes each run replace, not append to, what the list shows.
                mAdapter.clear();
                mAdapter.addAll(posts);
            }
        }.execute();
        return list;
    }
}
