/*
 * Binds schedule rows to list views. Game rows show both teams, logos, scores or records, TV, an
 * optional sponsor image and a tickets button, while bye and section rows show a week label or a
 * heading. The constructor indexes each game's id to its row position, then subscribes to a
 * game-sponsor map delivered on a computation thread. addSponsorsToGames uses that index to attach
 * each matching sponsor to its row, then posts a redraw to the UI thread. setItems rebuilds the
 * index so sponsors land on the new rows, and removeSubscriptions ends the sponsor stream.
 */
package com.belravel.nba.mobile.schedule.list;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.belravel.common.android.ads.AdService;
import com.belravel.common.android.ads.AdsData;
import com.belravel.common.android.ui.ArrayListAdapter;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.home.cards.ui.AnalyticsReportingImageView;
import com.belravel.nba.mobile.schedule.data.ScheduleGame;
import com.belravel.nba.mobile.schedule.data.Team;
import com.belravel.nba.mobile.util.LogoFactory;
import com.belravel.nba.mobile.util.config.Config;
import com.belravel.nba.mobile.web.WebActivity;
import com.belravel.nba.mobileapp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import rx.Subscription;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ScheduleListAdapter extends ArrayListAdapter<ScheduleRow> implements View.OnClickListener{

	private Context context;
	private Team team = new Team(new Node());
	/**
	 * Maps a game id to its row position in the current items, so a sponsor keyed by game id can
	 * be placed on the right row.
	 */
	private HashMap<String,Integer> gameIdMap;
	private String resourceMajor;
	private Handler handler;
	/**
	 * Starts empty and is replaced by the map delivered through the subscription.
	 */
	private Map<String, AdsData.GameSponsor> idToSponsorMap;
	private final Subscription subscription;

	public ScheduleListAdapter(Context context, ArrayList<ScheduleRow> list, Handler handler, String resourceMajor) {
		super(context, list);
		this.resourceMajor = resourceMajor;
		this.context = context;
		this.handler = handler;
		gameIdMap  = new HashMap<>();
		idToSponsorMap = new HashMap<>();
		// The index is built before subscribing, so a sponsor map that arrives quickly already has
		// positions to match against.
		setGames(list);
		subscription = AdService.getGameSponsorMapObservable(resourceMajor, "")
				.subscribeOn(Schedulers.io())
				.observeOn(Schedulers.computation())
				.subscribe(new Action1<Map<String, AdsData.GameSponsor>>() {
					@Override
					public void call(Map<String, AdsData.GameSponsor> stringGameSponsorMap) {
							idToSponsorMap = stringGameSponsorMap;
							DLog.v("inLineAds", "ID: "+idToSponsorMap.values().toString());
							addSponsorsToGames();
					}
				});
	}

	@Override
	public void setItems(ArrayList<ScheduleRow> items){
		// The id-to-position map is rebuilt before the list is replaced so sponsor lookup points
		// at the new rows. Entries from the previous list are cleared first.
		setGames(items);
		super.setItems(items);
		// Reapplies the last sponsor map to the new rows, since sponsors set on the old rows are
		// not carried over.
		if(idToSponsorMap != null)
			addSponsorsToGames();
	}

	/**
	 * Rows without a game, such as section headers, are skipped. If two rows share a game id, the
	 * later position wins.
	 */
	public void setGames(ArrayList<ScheduleRow> items){
		gameIdMap.clear();
		for(int position = 0; position < items.size(); position++){
			ScheduleRow scheduleRow = items.get(position);
			if(scheduleRow.game != null){
				gameIdMap.put(scheduleRow.game.id,position);
			}
		}
	}


	/**
	 * Only sponsor ids that appear in the index are attached; unmatched sponsors are ignored. This
	 * runs on the subscription's computation thread, so the redraw is posted to the UI thread,
	 * which requires the context to be an Activity.
	 */
	private void addSponsorsToGames(){
		for(String gameId : idToSponsorMap.keySet()){
			if(gameIdMap.containsKey(gameId)){
				Integer position = gameIdMap.get(gameId);
				items.get(position).sponsor = idToSponsorMap.get(gameId);
				DLog.v("inLineAds", "GameID: " + gameId + " Sponsor: Id:" + items.get(position).sponsor.id + " Url: " + items.get(position).sponsor.image_url);
			}
		}
		if(context != null){
			//Need to run on UI thread to refresh
			((Activity)context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					notifyDataSetChanged();
				}
			});
		}
	}


	/**
	 * Stops further sponsor deliveries and the list updates they trigger. Calling it again after
	 * unsubscribing does nothing.
	 */
	public void removeSubscriptions() {
		if (subscription != null && !subscription.isUnsubscribed()) {
			subscription.unsubscribe();
		}
	}

	public void setTeam(Team team) {
		this.team = team;
	}

	@Override
	protected View getView(View v, ScheduleRow row, int position) {

		switch (row.type){
		case GAME:	
			return getGameView(v, row);
		case BYE:
			return getByeView(v, row);
		case SECTION:
			return getHeaderView(v, row);
		}

		// Reached only if a row type is added without a case here.
		return null;
	}

	private View getByeView(View v, ScheduleRow row) {
		if (v == null)	v = inflate.inflate(R.layout.schedule_item_bye, null);
		// Bye rows read the game's week field, which holds the "Label" attribute.
		format.formatTextView(v, R.id.schedule_item_week, "Week "+row.game.week);

		return v;
	}

	private View getHeaderView(View v, ScheduleRow row) {
		if (v == null)	v = inflate.inflate(R.layout.header_in_page, null);
		format.formatTextView(v, R.id.header_in_page_text, row.section.heading);

		return v;
	}

	private View getGameView(View v, ScheduleRow row) {


		if (v == null)	v = inflate.inflate(R.layout.schedule_item_view, null);

		// A game that carries its own team uses that team's name, record and logo URL. Otherwise
		// the adapter's team is used, and both logos are built from tricodes through LogoFactory.
		final boolean updateTeam = row.game.team != null;


		final String home = updateTeam ? row.game.team.name : team.name;
		final String away = row.game.opponent.name;
		final String homeRecord = updateTeam ? row.game.team.record : team.record;
		final String awayRecord = row.game.opponent.record;
		final String logo;
		final String opLogo;

		if (updateTeam)
			logo = row.game.team.logo_url;
		else
			logo = LogoFactory.logoUrl(team.tricode, LogoFactory.BackgroundType.LIGHT);

		if (updateTeam)
			opLogo = row.game.opponent.logo_url;
		else
			opLogo = LogoFactory.logoUrl(row.game.opponent.tricode, LogoFactory.BackgroundType.LIGHT);

		// In AFL, the text between the two logos reads "V".
		if (Config.isAFLApp()) {
			TextView divider = (TextView) v.findViewById(R.id.schedule_item_logo_divider);
			divider.setText("V");
		}

		// Home values go on the right and away values on the left. For a game against B with home
		// true, the right side shows the home team name and the left shows B; with home false, the
		// two sides swap.
		final String team_home = row.game.home ? home : away, 
				team_away = row.game.home ? away : home,
				record_home = row.game.home ? homeRecord : awayRecord , 
				record_away = row.game.home ? awayRecord : homeRecord,
				logo_home = row.game.home ? logo : opLogo,
				logo_away = row.game.home ? opLogo : logo;

		final ImageView v_logo_left = (ImageView) v.findViewById(R.id.schedule_item_logo_left), 
				v_logo_right = (ImageView) v.findViewById(R.id.schedule_item_logo_right);

		// An empty URL skips the load, leaving the image view as it was.
		if(!TextUtils.isEmpty(logo_home))
			Picasso.with(context).load(logo_home).into(v_logo_right);
		if(!TextUtils.isEmpty(logo_away))
			Picasso.with(context).load(logo_away).into(v_logo_left);

		format.formatTextView(v, R.id.schedule_item_right_team, team_home);
		format.formatTextView(v, R.id.schedule_item_left_team, team_away);
		format.formatTextView(v, R.id.schedule_item_week, row.game.weekLabel);

		// Scheduled games show their formatted start time, while any other game shows its state
		// text.
		format.formatTextView(v, R.id.schedule_item_right_time, row.game.type == ScheduleGame.Type.SCHEDULED ? row.game.time_formatted : row.game.state);
		format.formatTextView(v, R.id.schedule_item_left_time, row.game.date_formatted);

		format.formatTextView(v, R.id.schedule_item_right_team_score, row.game.home_score);
		format.formatTextView(v, R.id.schedule_item_left_team_score, row.game.away_score);

		format.formatTextView(v, R.id.schedule_item_right_team_record, record_home);
		format.formatTextView(v, R.id.schedule_item_left_team_record, record_away);

		// Scores are shown for non-scheduled games and records for scheduled ones, so each side
		// shows exactly one of the two.
		format.setViewVisibility(v, R.id.schedule_item_right_team_score, row.game.type == ScheduleGame.Type.SCHEDULED ? View.GONE : View.VISIBLE);
		format.setViewVisibility(v, R.id.schedule_item_left_team_score, row.game.type == ScheduleGame.Type.SCHEDULED ? View.GONE : View.VISIBLE);

		format.setViewVisibility(v, R.id.schedule_item_right_team_record, row.game.type == ScheduleGame.Type.SCHEDULED ? View.VISIBLE : View.GONE);
		format.setViewVisibility(v, R.id.schedule_item_left_team_record, row.game.type == ScheduleGame.Type.SCHEDULED ? View.VISIBLE : View.GONE);

		format.formatTextView(v, R.id.schedule_item_left_tv, row.game.tv);
		format.setViewVisibility(v, R.id.schedule_item_left_tv, TextUtils.isEmpty(row.game.tv) ? View.GONE : View.VISIBLE);

		if(Config.isNFLApp() && !TextUtils.isEmpty(row.game.date_formatted)) {
			format.formatTextView(v, R.id.schedule_item_left_time, row.game.date_formatted, true);
		}
		// Sponsor Images from Ad Panels

		AnalyticsReportingImageView sponsorView = (AnalyticsReportingImageView)v.findViewById(R.id.schedule_item_sponsor_image);

		// The sponsor image is hidden first so a reused view never shows a stale sponsor. It
		// becomes visible only after Picasso loads the new image successfully.
		sponsorView.setVisibility(View.GONE);
		if(row.sponsor != null){
			sponsorView.isGameSponsorImage = true;
			sponsorView.major = resourceMajor;
			sponsorView.typeMinor = row.sponsor.id;
			Picasso.with(v.getContext()).load(row.sponsor.image_url).into(sponsorView, new Callback() {
				@Override
				public void onSuccess() {
					sponsorView.setVisibility(View.VISIBLE);
				}
				@Override
				public void onError() {

				}
			});
		}


		// Updating tickets button
		final View ticketsContainer = v.findViewById(R.id.tickets_button_wrapper);
		final TextView ticketsButton = (TextView) v.findViewById(R.id.tickets_button);
		ticketsButton.setText(row.game.tickets_label);
		ticketsContainer.setVisibility(row.game.has_tickets_link ? View.VISIBLE : View.GONE);
		ticketsButton.setVisibility(!row.game.has_tickets_link ? View.GONE : View.VISIBLE);
		// The listener reads the game back from the tag at click time, using the label and URL
		// bound on the last getView.
		ticketsButton.setTag(row.game);
		ticketsButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				final ScheduleGame g = (ScheduleGame) ticketsButton.getTag();
				final Intent webIntent = new Intent(context, WebActivity.class);
				// The web screen's title is the ticket label in upper case, so the default label
				// gives "BUY TICKETS".
				webIntent.putExtra("Web activity extra title", g.tickets_label.toUpperCase());
				webIntent.putExtra("Web activity extra url", g.tickets_url);
				webIntent.putExtra("Web activity extra analytics major res", "GAME_TKT");
				webIntent.putExtra("Web activity extra analytics minor res", g.id);
				context.startActivity(webIntent);
			}
		});

		// The row view's tag holds the game id.
		v.setTag(row.game.id);

		return v;
	}

	/**
	 * Byes and section headers are never clickable. Game rows are clickable unless Config.APP_ID
	 * starts with "ARFL".
	 */
	@Override
	public boolean isEnabled(ScheduleRow item) {

		switch (item.type){
		case BYE: 
		case SECTION:
			return false;
		case GAME:
			return !Config.APP_ID.startsWith("ARFL");
		}
		return false;
	}

	/**
	 * The row type's ordinal serves as the view type. This stays below getViewTypeCount, which
	 * counts every enum constant, so the list can recycle views by type.
	 */
	@Override
	public int getItemViewType(ScheduleRow row){
		return row.type.ordinal();
	}

	@Override
	public int getViewTypeCount() {
		return ScheduleRow.Type.values().length;
	}


	/*
	 * Click listener for the tickets button. 
	 */
	@Override
	public void onClick(View v) {
		final Intent webIntent = new Intent(context, WebActivity.class);
		webIntent.putExtra("Web activity extra title", "Buy Tickets");
		webIntent.putExtra("Web activity extra url", ((ScheduleRow)v.getTag()).game.tickets_url);
		webIntent.putExtra("Web activity extra analytics major res", context.getResources().getString(R.string.analytics_res_major_tickets));
		webIntent.putExtra("Web activity extra analytics minor res", ((ScheduleRow)v.getTag()).game.id);
		context.startActivity(webIntent);
	}
}
