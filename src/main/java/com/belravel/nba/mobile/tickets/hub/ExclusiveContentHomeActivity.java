/*
 * Lists exclusive content items fetched from a hub URL and opens them on tap. onCreate takes the
 * URL from the intent or a fallback string resource, sets up a two-line list adapter and starts a
 * background fetch. The fetch parses the response's Exclusives node into items, which then replace
 * the adapter's contents on the UI thread. A tap sends link items through the app's URL resolver
 * and hands every other item to the system viewer by MIME type.
 */
package com.belravel.nba.mobile.tickets.hub;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belravel.common.android.network.Connection;
import com.belravel.common.android.network.ConnectionFactory;
import com.belravel.common.android.ui.menu.YinzMenuActivity;
import com.belravel.common.android.util.YCUrl;
import com.belravel.common.android.xml.Node;
import com.belravel.common.android.xml.NodeFactory;
import com.belravel.common.integration.util.URLResolver;
import com.belravel.nba.mobile.tickets.hub.data.ExclusiveItem;
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver;
import com.belravel.nba.mobileapp.R;

import java.util.ArrayList;

/**
 * The ticket holders' exclusive content (STH_EXCLUSIVES): the Exclusives/Item entries of the hub
 * feed ("Ticket hub home url"); a tap opens a link item in the app and a video or image item in
 * its viewer.
 */
public class ExclusiveContentHomeActivity extends YinzMenuActivity implements AdapterView.OnItemClickListener {
    private ListView listView;
    private ArrayAdapter<ExclusiveItem> adapter;
    private String hubUrl;

    @Override
    protected void onCreate(Bundle b) {
        // The intent extra is used whenever it is present; otherwise the fallback resource is
        // used.
        hubUrl = getIntent().hasExtra("Ticket hub home url") ? getIntent().getStringExtra("Ticket hub home url") : getString(R.string.stm_hub_fallback_url);
        super.onCreate(b);
        if (getIntent().hasExtra("Ticket hub home activity title")) {
            setTitle(getIntent().getStringExtra("Ticket hub home activity title"));
        }
        // Resource id 0 plays no part in the list rows, because getView is overridden to inflate
        // the platform two-line layout itself, reusing convertView when one is given.
        adapter = new ArrayAdapter<ExclusiveItem>(this, 0, new ArrayList<ExclusiveItem>()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
                ExclusiveItem item = getItem(position);
                ((TextView) v.findViewById(android.R.id.text1)).setText(item.title);
                ((TextView) v.findViewById(android.R.id.text2)).setText(ExclusiveItem.Type.stringValue(item.type));
                return v;
            }
        };
        // listView is assigned only in populateViews, so that must have run before this line.
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // The list starts empty and fills when the fetch finishes.
        new ItemsFetcher().execute(hubUrl);
    }

    @Override
    protected void populateViews() {
        setContentView(R.layout.ticket_hub_home_activity);
        listView = (ListView) findViewById(R.id.ticket_home_list_view);
    }

    public ArrayAdapter<ExclusiveItem> getItems() {
        return adapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ExclusiveItem item = adapter.getItem(position);
        if (item.type == ExclusiveItem.Type.YCURL) {
            YCUrlResolver.get().resolveUrl(new YCUrl(item.downloadUrl), this, URLResolver.LaunchType.PUSH_TOP);
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse(item.downloadUrl), item.type == ExclusiveItem.Type.VIDEO ? "video/*" : "image/*");
            startActivity(intent);
        }
    }

    @Override
    protected int getAnalyticsMajorResource() {
        return R.string.analytics_res_major_exclusive_content;
    }

    private class ItemsFetcher extends AsyncTask<String, Void, ArrayList<ExclusiveItem>> {
        @Override
        protected void onPreExecute() {
            // The spinner stays up from here until onPostExecute hides it.
            showSpinner();
        }

        @Override
        protected ArrayList<ExclusiveItem> doInBackground(String... urls) {
            ArrayList<ExclusiveItem> items = new ArrayList<>();
            Connection connection = ConnectionFactory.getConnection(urls[0], ConnectionFactory.RequestMethod.GET, null, null, null, true, true, false);
            // On a failed response the empty list is returned, so onPostExecute clears the adapter
            // and no items show.
            if (connection.successfulResponse()) {
                for (Node n : NodeFactory.nodeFromBytes(connection.data).getChildWithName("Exclusives").getChildrenWithName("Item")) {
                    items.add(new ExclusiveItem(n));
                }
            }
            return items;
        }

        @Override
        protected void onPostExecute(ArrayList<ExclusiveItem> items) {
            // Runs on the UI thread, where the adapter may be changed; clear followed by addAll
            // replaces earlier results rather than appending to them.
            hideSpinner();
            adapter.clear();
            adapter.addAll(items);
        }
    }
}
