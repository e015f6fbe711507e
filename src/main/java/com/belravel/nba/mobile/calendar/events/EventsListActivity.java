/*
 * Lists upcoming events through ListLoadingActivity. loadWithNode parses the feed into EventsData,
 * and populate wraps each VenueEvent in an EventRow and gives the rows to the adapter. Tapping an
 * EVENT or SIMPLE_EVENT row whose detail type is WEB opens WebActivity with the event's URL,
 * analytics keys and title; any other row does nothing. A static helper opens a tweet screen for
 * any caller.
 */
package com.belravel.nba.mobile.calendar.events;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.AdapterView;

import com.belravel.common.android.loading.ListLoadingActivity;
import com.belravel.common.android.ui.ArrayListAdapter;
import com.belravel.common.android.util.ImageCache;
import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.twitter.data.Tweet;
import com.belravel.nba.mobile.twitter.tweet.TweetActivity;
import com.belravel.nba.mobile.twitter.tweet.TweetData;
import com.belravel.nba.mobile.web.WebActivity;
import com.belravel.nba.mobileapp.R;

import java.util.ArrayList;

public class EventsListActivity extends ListLoadingActivity<EventRow> implements ImageCache.ImageCacheListener, View.OnClickListener
{
	/**
	 * Set by loadWithNode; populate iterates it as a sequence of VenueEvent, so it must be loaded
	 * first.
	 */
	private EventsData data;

	@Override
	protected void loadWithNode(Node n) 
	{
		data = new EventsData(n);
	}

	@Override
	protected void populate()
	{
		// A fresh list each time replaces the adapter's rows wholesale, so a refresh does not
		// append duplicates.
		ArrayList<EventRow> rows = new ArrayList<EventRow>();
		for(VenueEvent event : data)
		{
			rows.add(new EventRow(event));
		}
		
		listAdapter.setItems(rows);
		// Forces rows already on screen to redraw with the new items.
		list.invalidateViews();
	}

	@Override
	protected void populateTitlebar()
	{
		super.populateTitlebar();
		setTitle("UPCOMING EVENTS");
	}

	@Override
	protected ArrayListAdapter<EventRow> getAdapter() {
		return new EventsListAdapter(this,mainHandler,this);
	}

	@Override
	public void onImageRetreived(String url, Bitmap b, Object tag)
	{
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View anchor, int pos, long id)
	{
		EventRow item = listAdapter.itemAtIndex(pos);
		// No row exists at that index, so the tap is ignored.
		if(item == null)
			return;
		
		VenueEvent selected_event = item.event;
		switch(item.type)
		{
		case EVENT:
		case SIMPLE_EVENT:
			// Only the WEB detail type opens a screen; events with other detail types are not
			// handled here.
			if(selected_event.detail_type == VenueEvent.DetailType.WEB)
			{
				Intent intent = new Intent(this, WebActivity.class);
				intent.putExtra("Web activity extra url", selected_event.url);
				intent.putExtra("Web activity extra analytics major res", getResources().getString(R.string.analytics_res_major_event_detail_web));
				intent.putExtra("Web activity extra analytics minor res", selected_event.id);
				intent.putExtra("Web activity extra title", selected_event.title);
				super.startActivity(intent);
			}
			break;
		}
	}

	@Override
	public void onClick(View view)
	{
		switch(view.getId())
		{
		// Every view id goes to the base class handler.
		default:
			super.onClick(view);
		}
	}

	/**
	 * ACTIVITY UTILITIES
	 */
	public static void openTweet(Context context, Tweet tweet, String hashtags) {
		Intent intent = new Intent(context, TweetActivity.class);
		intent.putExtra("Tweet activity extra tweet", new TweetData(tweet));
		// A null hashtag string is sent as an empty string so the tweet screen always gets a
		// value.
		intent.putExtra("Tweet activity extra hashtags", hashtags == null ? "" : hashtags);
		context.startActivity(intent);
	}


	@Override
	protected int getAnalyticsMajorResource() {
		return R.string.analytics_res_major_event_calendar;
	}

	@Override
	protected int getCannedLoadingId() {
		return R.raw.twitter;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.events_list_activity;
	}

	@Override
	protected int getLoadingPath() {
		return R.string.LOADING_PATH_EVENTS_LIST;
	}

	@Override
	protected boolean usesRefreshButton() {
		// The refresh button is enabled, unlike on the event detail screen.
		return true;
	}
}
