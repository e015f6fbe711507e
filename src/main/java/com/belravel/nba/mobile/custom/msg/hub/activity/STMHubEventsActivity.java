/*
 * Lets a member view and mark interest in events, kept in sync with the sign-on server's member
 * events endpoint. Each onResume starts an EventFetcher, which GETs the JSON document, turns each
 * ShownInterest into a boolean, counts the limited selections and hands the array to
 * STMEventsListAdapter. Each onPause starts an EventPoster, which puts eventsArray back under
 * Events and PUTs the whole document. parentObject and eventsArray are the shared state between
 * the two tasks; only a finished fetch sets them.
 */
package com.belravel.nba.mobile.custom.msg.hub.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ExpandableListView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belravel.common.android.network.Connection;
import com.belravel.common.android.network.ConnectionFactory;
import com.belravel.common.android.ui.menu.YinzMenuActivity;
import com.belravel.nba.mobile.accounts.BelravelAccountManager;
import com.belravel.nba.mobile.custom.msg.hub.adapter.STMEventsListAdapter;
import com.belravel.nba.mobile.custom.msg.hub.data.MemberDataSingleton;
import com.belravel.nba.mobile.custom.msg.hub.data.STMSetting;
import com.belravel.nba.mobile.util.config.Config;
import com.belravel.nba.mobileapp.R;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class STMHubEventsActivity extends YinzMenuActivity
{

    public static final String EXTRA_TITLE = "WGU events title intent extra";
    @BindView(R.id.event_list_expandable)
    ExpandableListView eventList;
    private String title;
    JSONObject parentObject;
    JSONArray eventsArray;

    STMEventsListAdapter adapter;

    /**
     * Defaults to 100 unless a member group setting named Limit replaces it. It reaches the
     * adapter together with the count of selections already made.
     */
    int limitEvents = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.events_activity);
        ButterKnife.bind(this);

        // Null when no member or no group is loaded, which keeps the default limit.
        List<STMSetting> settings = MemberDataSingleton.INSTANCE.getMember() != null && MemberDataSingleton.INSTANCE.getMember().Group != null ? MemberDataSingleton.INSTANCE.getMember().Group.Settings : null;

        if (settings != null)
        {
            for (STMSetting setting : settings)
            {
                if (setting.Name.equals("Limit"))
                {
                    // When several settings are named Limit, the last one in the list wins.
                    this.limitEvents = Integer.valueOf(setting.Value);
                }
            }
        }


        adapter = new STMEventsListAdapter(this);

        if (eventList != null)
        {
            eventList.setAdapter(adapter);
        }

        // The title is set only when the extra is present.
        if (getIntent().getExtras().containsKey(EXTRA_TITLE))
        {
            title = getIntent().getStringExtra(EXTRA_TITLE);
            setTitle(title);
        }

    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // A new task is made on each resume because an AsyncTask instance runs only once, so
        // coming back to the screen always fetches again.
        EventFetcher fetcher = new EventFetcher();
        fetcher.execute();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Every pause PUTs the whole edited document back. If no fetch has finished, parentObject
        // is still null and nothing is sent.
        EventPoster eventPoster = new EventPoster();
        eventPoster.execute();
    }

    private class EventFetcher extends AsyncTask<Void, Void, Connection>
    {

        String url;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // Same endpoint as EventPoster; the application id is appended as a query parameter.
            url = getString(R.string.signon_server_url) + "/member/events?application=" + Config.APP_ID;
        }

        @Override
        protected Connection doInBackground(Void... voids)
        {
            HashMap<String, String> headers = new HashMap();
            // The cached access ticket goes in a custom header; EventPoster sends the same three
            // headers.
            headers.put("X-BelraVel-Ticket", BelravelAccountManager.getCachedAccessTicket());
            headers.put("Accept", "application/json");
            headers.put("Content-Type", "application/json");

            // A GET with no body.
            return ConnectionFactory.getConnection(url, ConnectionFactory.RequestMethod.GET, null, headers, null, false, true);
        }

        @Override
        protected void onPostExecute(Connection connection)
        {
            super.onPostExecute(connection);

            // The response bytes are decoded with the platform default charset.
            String eventString = new String(connection.data);
            try
            {
                parentObject = new JSONObject(eventString);

                // A document without Events leaves the list unchanged, though parentObject already
                // holds the new document.
                if (parentObject.has("Events"))
                {
                    eventsArray = parentObject.getJSONArray("Events");
                    int currentlySelected = 0;

                    for (int i = 0; i < eventsArray.length(); i++)
                    {
                        JSONObject singleEvent = eventsArray.getJSONObject(i);

                        // A string ShownInterest is replaced in place with a boolean, so
                        // getBoolean and the later PUT both see a boolean. "true" becomes true,
                        // and any other string, such as "yes", becomes false.
                        if (singleEvent.get("ShownInterest") instanceof String)
                        {
                            singleEvent.put("ShownInterest", singleEvent.getString("ShownInterest").equals("true"));
                        }

                        // Only events with interest shown that are not Unrestricted count against
                        // the limit. Three events with interest, one of them unrestricted, give 2.
                        if (singleEvent.getBoolean("ShownInterest") && !singleEvent.getBoolean("Unrestricted"))
                        {
                            currentlySelected++;
                        }
                    }

                    adapter.setEvents(eventsArray);
                    adapter.setLimit(limitEvents, currentlySelected);
                    adapter.notifyDataSetChanged();
                }
            }
            catch (JSONException e)
            {
                // Errors are only logged, and the list keeps what it showed before.
                e.printStackTrace();
            }
        }
    }

    private class EventPoster extends AsyncTask<Void, Void, Connection>
    {

        String url;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            url = getString(R.string.signon_server_url) + "/member/events?application=" + Config.APP_ID;
        }

        @Override
        protected Connection doInBackground(Void... voids)
        {
            HashMap<String, String> headers = new HashMap();
            headers.put("X-BelraVel-Ticket", BelravelAccountManager.getCachedAccessTicket());
            headers.put("Accept", "application/json");
            headers.put("Content-Type", "application/json");

            Connection connection = null;
            try
            {
                if (parentObject == null)
                {
                    return null;
                }
                // eventsArray comes from the last fetch that had Events. In org.json, putting a
                // null value removes the key instead.
                parentObject.put("Events", eventsArray);
                // Sends the whole document, not just the events, as the body, encoded with the
                // default charset.
                connection = ConnectionFactory.getConnection(url, ConnectionFactory.RequestMethod.PUT, parentObject.toString().getBytes(), headers, null, false, true);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }

            return connection;
        }

        @Override
        protected void onPostExecute(Connection connection)
        {
            // Null means no body was built, so no message is shown.
            if (connection != null)
            {
                super.onPostExecute(connection);

                // Any status other than 200 shows a short error toast, and success shows nothing.
                if (connection.code != 200)
                {

                    Toast.makeText(STMHubEventsActivity.this, "Error Posting Events Prefernces Please Try Again Later", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
