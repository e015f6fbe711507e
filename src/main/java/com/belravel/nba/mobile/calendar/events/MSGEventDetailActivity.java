/*
 * Shows one event's detail screen, with a list of cards loaded for that event and a toggle for
 * push notifications about it. populateViews inflates the layout, binds the views and creates the
 * card adapter. loadWithNode lets the parent handle the event node, then fetches the event's cards
 * XML off the main thread and builds Card objects from it. It hands the visible cards to the
 * adapter on the main thread and may also refresh the stored events. populate picks which of the
 * two notification icons is visible by checking whether this event's tag is among the registered
 * push tags, and the two click handlers add or remove that tag and swap the icons.
 */
package com.belravel.nba.mobile.calendar.events;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belravel.common.android.network.ConnectionFactory;
import com.belravel.common.android.network.OkConnectionFactory;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.xml.Node;
import com.belravel.common.android.xml.NodeFactory;
import com.belravel.nba.mobile.accounts.BelravelAccountManager;
import com.belravel.nba.mobile.c2dm.BetterC2DMManager;
import com.belravel.nba.mobile.calendar.events.db.EventDataHelper;
import com.belravel.nba.mobile.home.cards.Card;
import com.belravel.nba.mobile.home.data.HomeData;
import com.belravel.nba.mobile.home.recycler.CardsRecyclerViewAdapter;
import com.belravel.nba.mobile.util.config.Config;
import com.belravel.nba.mobile.web.WebActivity;
import com.belravel.nba.mobileapp.R;

import java.security.AccessController;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.concurrent.Callable;

import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.Response;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * MSGEventDetailActivity
 * extend from EventDetailActivity
 * this class is used as a detail of each event
 */

public class MSGEventDetailActivity extends EventDetailActivity{

	protected EventDetailData data;
	/**
	 * Cards from the most recent successful load, in XML order, with hidden cards already removed.
	 */
	private Card[] cardData;
	/**
	 * Created in populateViews; the card-loading callback uses it, so populateViews must run
	 * before a load result arrives.
	 */
	CardsRecyclerViewAdapter adapter;
	@BindView(R.id.month) TextView mDateMonth;
	/**
	 * This View field hides the parent's date widget of the same name, which is why the day text
	 * below is reached through super.
	 */
	@BindView(R.id.date_widget)  View mDateWidget;
	@BindView(R.id.event_description) TextView mEventDescription;
	@BindView(R.id.event_guide_button) Button eventGuideButton;
	@BindView(R.id.event_detail_notification_icon) ImageView notificationIcon;
	/**
	 * The two icons work as one toggle: notificationIcon is the opt-in control and
	 * notificationIcon1 is the opt-out control, and only one is visible at a time.
	 */
	@BindView(R.id.event_detail_notification_icon1) ImageView notificationIcon1;
	@BindView(R.id.event_detail_recycler_view) RecyclerView eventRecyclerList;
	@BindView(R.id.calendarImage) ImageView calendarImage;

	/**
	 * Extra key under which createIntent stores the article id.
	 */
	protected static final String EXTRA_ARTICLE_ID = "blog article extra article id";


	/*****
	 * interface method defined at EventDetailActivity
	 * provide view contents
	 * override this method to layout different view contents, for this case it is @R.layout.gillete_event_detail_activity
	 */
	@Override
	protected void populateViews() {
		setContentView(R.layout.gillete_event_detail_activity);
		ButterKnife.bind(this);

		// The description is removed from the layout. The tickets button is made INVISIBLE instead
		// of GONE, so it keeps its space.
		mEventDescription.setVisibility(View.GONE);
		ticketsButton.setVisibility(View.INVISIBLE);
		calendarImage.setImageResource(R.drawable.item_calendar);
		mDateMonth.setTextColor(getResources().getColor(R.color.black));
		super.mDateWidget.mDay.setTextColor(getResources().getColor(R.color.white));
		adapter = new CardsRecyclerViewAdapter(this, this, getAnalyticsMajorString(), overrideLeague);
		// Sets a vertical list; the adapter is attached only once the cards have loaded.
		eventRecyclerList.setLayoutManager(new LinearLayoutManager(this));

		String dateTest = "$d{2018-04-01T06:40:00Z|hh:mma} | Doors open at $d{2018-04-01T05:40:00Z|hh:mma}";
		Log.d("abcd", HomeData.dateFormattedStringFromRaw(dateTest) );
	}

	@OnClick(R.id.event_detail_notification_icon)
	void notificationClick(){
		Toast.makeText(this, "You have opted-in to notifications about this event", Toast.LENGTH_LONG).show();
		// The tag is "EVENT_" followed by the event id, so an id of 42 gives EVENT_42, the same
		// string populate looks for.
		BetterC2DMManager.addEventTag("EVENT_"+super.data.getId());
		notificationIcon.setVisibility(View.GONE);
		notificationIcon1.setVisibility(View.VISIBLE);
	}
	@OnClick(R.id.event_detail_notification_icon1)
	void notificationOptout(){
		Toast.makeText(this, "You have opted-out of notifications about this event", Toast.LENGTH_LONG).show();
		BetterC2DMManager.removeEventTag("EVENT_"+super.data.getId());
		notificationIcon1.setVisibility(View.GONE);
		notificationIcon.setVisibility(View.VISIBLE);
	}

	/*****
	 * handling click event guide button event
	 * launch a webview with the event info url
	 */
	@OnClick(R.id.event_guide_button)
	void onClickEventGuide(){
		Intent intent = new Intent(this, WebActivity.class);
		// Opens the event's info page in WebActivity under the title "Info".
		intent.putExtra("Web activity extra url", super.data.infoUrl);
		intent.putExtra("Web activity extra title", "Info");
		super.startActivity(intent);
	}

	/************
	 * interface called from EventDetailActivity
	 * @param node Raw event detail data, use data to populate view
	 */
	@Override
	protected void loadWithNode(Node node){
		// Runs first; the cards path below is read from super.data after it.
		super.loadWithNode(node);
		final String cardsPath = super.data.cardsUrl;
		Log.d("event cards xml: ", Config.getCardsBaseUrl() + "/" + cardsPath);

		// Waits for a segmentation token, then turns it into one blocking HTTP fetch that runs on
		// an io thread. Results and errors are delivered on the main thread.
		BelravelAccountManager.getSegmentationTokenStringObservable().flatMap(new Func1<String, Observable<Node>>() {
			@Override
			public Observable<Node> call(final String token) {
				return Observable.fromCallable(new Callable<Node>() {

					@Override
					public Node call() throws Exception {
						// The GET URL is the cards base URL plus the event's path, with the
						// default query parameters appended, and it carries the default headers.
						Request.Builder builder = new Request.Builder()
						.url(ConnectionFactory.addQueryParameters(Config.getCardsBaseUrl() + "/" +cardsPath, ConnectionFactory.DEFAULT_PARAMETERS))
						.headers(Headers.of(ConnectionFactory.DEFAULT_HEADERS))
						.get();

								// The segmentation header is sent only when a non-empty token
								// arrived.
								if (!TextUtils.isEmpty(token)){
									builder = builder.header("X-BelraVel-Segmentation-Token", token);
								}

						Request request = builder.build();

						Response response = OkConnectionFactory.getOkHttpClient().newCall(request).execute();

								// The body bytes are parsed into a Node tree. Any exception thrown
								// in this callable reaches onError instead of onNext.
								return NodeFactory.nodeFromBytes(response.body().bytes());
							}
				});
			}
		})
		.subscribeOn(Schedulers.io())
		.observeOn(AndroidSchedulers.mainThread())
		.subscribe(new Subscriber<Node>() {
			@Override
			public void onCompleted() {

			}

			@Override
			public void onError(Throwable e) {
				// On failure the error is only logged and the list stays without cards.
				Log.e("EVENT_DETAIL", "Error getting event list", e);
			}

			@Override
			public void onNext(Node node) {
				DLog.v("HOMECARDS", "in onDataAvailable");
				LinkedList<Card> cards = new LinkedList<>();
				// Stays null unless at least one event card is found, which is what the update
				// check below tests.
				ArrayList<VenueEvent> events = null;
				for (Node n : node.getChildWithName("Cards").getChildrenWithName("Card"))
				{
					Card card = new Card(n, getApplicationContext());
					if (card.isEvent){
						if (events == null)
						{
							events = new ArrayList<VenueEvent>();
						}
						events.add(card.event);
					}

					// A hidden card is left out of the list, but if it is an event card its event
					// was still collected above.
					if (!card.hideCard) {
						cards.add(card);
					}
				}

				// Stored events are refreshed only when event cards were found and EventDataHelper
				// reports an update is due. The refresh runs on an io thread, and its result is
				// only logged.
				if (AccessController.getContext() != null && events != null && EventDataHelper.eventsNeedUpdated(getApplicationContext()))
				{
					EventDataHelper.getUpdateEventListObservable(getApplicationContext(), events)
							.subscribeOn(Schedulers.io())
							.observeOn(AndroidSchedulers.mainThread())
							.subscribe(new Action1<Boolean>() {
								@Override
								public void call(Boolean aBoolean) {
									DLog.v("EventData", "even data updated");
								}
							}, new Action1<Throwable>() {
								@Override
								public void call(Throwable throwable) {
									Log.e("EventData", "Error updating event data", throwable);
								}
							});
				}

				cardData = cards.toArray(new Card[cards.size()]);

				DLog.v("HOMECARDS", "cardData.length = " + cardData.length);
				adapter.setCards(cardData);
				// Attaching the adapter here is what makes the loaded cards appear.
				eventRecyclerList.setAdapter(adapter);
			}
		});
	}



	/***
	 * populate view with event detail
	 */
	@Override
	protected void populate() {
		super.populate();

		// A matching tag shows the opt-out icon and stops the loop, while each non-matching tag
		// shows the opt-in icon. With no tags registered, neither icon is touched. Both sides are
		// trimmed, so a stored tag "EVENT_42 " matches id 42.
		for( String str: BetterC2DMManager.event_push_tags){
			Log.d("events : ", str + " EVENT_"+super.data.getId());
			if(str.trim().equals("EVENT_"+super.data.getId().trim())){
				notificationIcon.setVisibility(View.GONE);
				notificationIcon1.setVisibility(View.VISIBLE);
				break;
			}
			else {
				notificationIcon1.setVisibility(View.GONE);
				notificationIcon.setVisibility(View.VISIBLE);
			}
		}

	}



	/**********
	 * create the intent that starts this activity
	 */
	public static Intent createIntent(Context context, String articleId) {

		// Stores the article id under EXTRA_ARTICLE_ID.
		Intent intent = new Intent(context, MSGEventDetailActivity.class);
		intent.putExtra(EXTRA_ARTICLE_ID, articleId);
		return intent;
	}


}
