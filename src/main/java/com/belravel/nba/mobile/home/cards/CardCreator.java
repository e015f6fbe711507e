/*
 * Inflates the home-screen stat cards (standings table, game flow chart, shot tracker court and
 * box score graph) from data that is already loaded, returning the inflated layout even when that
 * data is missing. Each builder tags its root layout with major, a null minor and a typeMinor
 * string used for analytics reporting. It then attaches a click listener that logs the card click
 * and opens the matching detail activity, with AFL builds sent to a separate standings screen. The
 * standings table is built column by column through getColumns, and the box score card hands its
 * stat rows to setBoxCardData.
 */
package com.belravel.nba.mobile.home.cards;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.belravel.common.android.analytics.AnalyticsManager;
import com.belravel.common.android.ui.AbsoluteIconView;
import com.belravel.common.android.util.DLog;
import com.belravel.nba.mobile.gamestats.GameStatsCardData;
import com.belravel.nba.mobile.gamestats.GameStatsTabActivity;
import com.belravel.nba.mobile.gamestats.basketball.BasketballStatsCardData;
import com.belravel.nba.mobile.gamestats.boxscore.LinearGraphStatView;
import com.belravel.nba.mobile.gamestats.boxscore.data.BoxScoreData;
import com.belravel.nba.mobile.gamestats.boxscore.data.BoxScoreStat;
import com.belravel.nba.mobile.gamestats.boxscore.data.BoxScoreStatList;
import com.belravel.nba.mobile.gamestats.gameflow.NewGameFlowView;
import com.belravel.nba.mobile.gamestats.gameflow.data.GameFlowData;
import com.belravel.nba.mobile.gamestats.gameflow.data.Point;
import com.belravel.nba.mobile.gamestats.shottracker.data.ShotTrackerData;
import com.belravel.nba.mobile.gamestats.shottracker.data.ShotTrackerShot;
import com.belravel.nba.mobile.home.cards.ui.AnalyticsReportingLinearLayout;
import com.belravel.nba.mobile.home.cards.ui.AnalyticsReportingRelativeLayout;
import com.belravel.nba.mobile.standings.AflStandingsActivity;
import com.belravel.nba.mobile.standings.StandingsTabActivity;
import com.belravel.nba.mobile.standings.data.Standing;
import com.belravel.nba.mobile.statistics.team.data.TeamData;
import com.belravel.nba.mobile.util.LogoFactory;
import com.belravel.nba.mobile.util.config.Config;
import com.belravel.nba.mobileapp.R;

import java.util.ArrayList;
import java.util.Locale;

/** class for creating sub card views for interaction on cards */
public class CardCreator {

	/** @param container the view to attach the card
     *  @param cardData the data to build the card
	 *  @param a the activity to provide context
	 *  @return the card as a view
     */
	public static ViewGroup getStandingsCard(final ViewGroup container, TeamData cardData, final Activity a, final String major, final String minor) {
		DLog.v("in getStandingsCard");
		final String resourceMajor = major;
		ViewGroup v;
		LayoutInflater inflater = LayoutInflater.from(a);
		// The root must be an AnalyticsReportingLinearLayout so the major, minor and typeMinor
		// tags can be set on it.
		v = (AnalyticsReportingLinearLayout)inflater.inflate(R.layout.card_view_standings_page, container, false);
		AnalyticsReportingLinearLayout cell = (AnalyticsReportingLinearLayout)v;
		cell.major = resourceMajor; cell.minor = null; cell.typeMinor = minor;

		// With null data the tagged but empty layout is returned without click listeners.
		if(cardData == null)
			return v;

		// count ends as the client team's row index with the header as row 0. Example: client
		// third of three teams gives count 2 after the loop and 3 after the header step, matching
		// count2 for that row so it is drawn bold. With no client team no row is bolded.
		int count = 0;
		for (Standing s : cardData.division.teams)
			if(s.is_client_team)
				break;
			else
				count++;
		// we want to account for the header
		count++;
		// Each inner list is one table column: its header label first, then one value per team in
		// division order.
		ArrayList<ArrayList<String>> columns = getColumns(cardData);

		LinearLayout firstFrame = ((LinearLayout)v.findViewById(R.id.standings_frame));
		LinearLayout scrollFrame = ((LinearLayout)v.findViewById(R.id.standings_scroll_frame));

		for(ArrayList<String> column: columns) {
			LinearLayout col = (LinearLayout)inflater.inflate(R.layout.card_view_standings_column, null);
			int count2 = 0;
			for(String cell2: column) {
				LinearLayout cellLayout = (LinearLayout)inflater.inflate(R.layout.card_view_standings_cell, null);
				TextView cellText = (TextView)cellLayout.findViewById(R.id.standings_cell_text);
				ImageView image = (ImageView) cellLayout.findViewById(R.id.standings_cell_image);

				// Sizes are converted from dp by multiplying by density and adding 0.5 before
				// truncation, e.g. 10dp at density 2.0 gives 20px.
				float scale = a.getResources().getDisplayMetrics().density;
				int padding = 0;

				// The first column shows a team logo beside each team row, using the cell's
				// position minus one to step past the header back into the team list.
				if(columns.indexOf(column) == 0) {
					if(column.indexOf(cell2) != 0) {
						padding = 0;
						String logoUrl;
						if(Config.isAFLApp()) {
							logoUrl = LogoFactory.logoUrl(cardData.division.teams.get(
									column.indexOf(cell2) - 1).triCode,
									LogoFactory.BackgroundType.FLAG);
						} else {
							logoUrl = LogoFactory.logoUrl(cardData.division.teams.get(
									column.indexOf(cell2) - 1).triCode,
									LogoFactory.BackgroundType.LIGHT);
						}
                        // The logo view is made visible only when a URL is returned.
                        if(!TextUtils.isEmpty(logoUrl)) {
                            Picasso.with(a).load(logoUrl).into(image);
                            image.setVisibility(View.VISIBLE);
                        }
					} else {
						padding = (int)((10*scale)+0.5f);
					}
				} else {
					// The second column gets 10dp left padding and later columns none; all columns
					// after the first are centered horizontally.
					if(columns.indexOf(column) == 1) {
						padding = (int)((10*scale)+0.5f);
					} else {
						padding = 0;
					}

					cellLayout.setGravity(Gravity.CENTER_HORIZONTAL);
				}

				cellText.setText(cell2);

				// Header cells get 6dp top and bottom padding, and team rows get 8dp.
				int pxTopBot = (int)((4+2)*scale+0.5f);

				if(column.indexOf(cell2) == 0) {
					cellLayout.setPadding(padding, pxTopBot, 0, pxTopBot);
					// Header cells use the team primary background with bold primary text.
					cellLayout.setBackgroundColor(a.getResources().getColor(R.color.team_primary));

					cellText.setTextColor(a.getResources().getColor(R.color.primary_text));
					cellText.setTypeface(null, Typeface.BOLD);

				} else {

					int pxTopBot2 = (int)((4+4)*scale+0.5f);
					cellLayout.setPadding(padding, pxTopBot2, 0, pxTopBot2);
					if(count2 == count) {
						cellText.setTypeface(null, Typeface.BOLD);
					}
				}

				col.addView(cellLayout);
				count2++;
			}
			// The first column is placed in its own frame followed by a divider; the other columns
			// all go into scrollFrame.
			if(columns.indexOf(column) == 0) {
				firstFrame.addView(col);
				firstFrame.addView(inflater.inflate(R.layout.card_view_divider, firstFrame, false));
			} else {
				scrollFrame.addView(col);
			}
		}

		// The scroll frame and the root get identical listeners, so a tap on either logs the same
		// STANDINGS event and opens the same screen.
		scrollFrame.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AnalyticsManager.registerCardViewClickEvent(resourceMajor, null, "STANDINGS", Config.APP_ID);
				if(Config.isAFLApp()) {
					a.startActivity(new Intent(a, AflStandingsActivity.class));
				} else {
					a.startActivity(new Intent(a, StandingsTabActivity.class));
				}
			}
		});

		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AnalyticsManager.registerCardViewClickEvent(resourceMajor, null, "STANDINGS", Config.APP_ID);
				if(Config.isAFLApp()) {
					a.startActivity(new Intent(a, AflStandingsActivity.class));
				} else {
					a.startActivity(new Intent(a, StandingsTabActivity.class));
				}
			}
		});

		return v;
	}

	/**
	 * For each of the count entries in the division's header row, builds a column of that header
	 * label followed by the same entry from each team's first row. Example: 3 header entries and 4
	 * teams give 3 columns of 5 strings.
	 */
	private static ArrayList<ArrayList<String>> getColumns(TeamData cardData) {
		ArrayList<ArrayList<String>> columns = new ArrayList<ArrayList<String>>(cardData.division.get(0).count);
		for(int i = 0; i < cardData.division.get(0).count; i++) {
			ArrayList<String> columnNext = new ArrayList<String>(cardData.division.teams.size()+1);
			columnNext.add(cardData.division.get(0).get(i).value);
			for(int j = 0; j < cardData.division.teams.size(); j++) {
				columnNext.add(cardData.division.teams.get(j).get(0).get(i).value);
			}
			columns.add(columnNext);
		}
		return columns;
	}

	/** @param container the view to attach the card
     *  @param cardData the data to build the card
	 *  @param a the activity to provide context
	 *  @return the card as a view
     */
	public static ViewGroup getGameFlowCard(
			final ViewGroup container,
			final GameStatsCardData cardData,
			final Activity a,
			final String major) {
		DLog.v("in getGameFlowCard");
		ViewGroup v;
		LayoutInflater inflater = LayoutInflater.from(a);

        final String resourceMajor = major;
        // Missing or non-basketball data returns a bare layout with no analytics tags and no click
        // listener.
        if (cardData == null || !(cardData instanceof BasketballStatsCardData)) {
            v = (ViewGroup) inflater.inflate(R.layout.card_view_game_flow_page, container, false);
            return v;
        }

        GameFlowData cardData2 = null;
        cardData2 = ((BasketballStatsCardData) cardData).gameFlowData;

        v = (AnalyticsReportingRelativeLayout) inflater.inflate(R.layout.card_view_game_flow_page, container, false);
        AnalyticsReportingRelativeLayout cell = (AnalyticsReportingRelativeLayout) v;
        NewGameFlowView gfView = (NewGameFlowView) cell.findViewById(R.id.game_flow_view);
        gfView.showBottomSectionMarkers(false);
        cell.major = resourceMajor;
        cell.minor = null;
        final String gameId = cardData.id;
        // typeMinor carries the game id so the reported view and the click event share the same
        // label.
        cell.typeMinor = "GAME_FLOW|" + gameId;

        // A null gameFlowData still returns the tagged card, but without preview text, colors,
        // data or click handling.
        if (cardData2 == null)
            return v;

        boolean clientIsHome = cardData2.client_is_home;
        // The preview message is shown only while the box score is in the PREVIEW state.
        if (cardData2.box_state == BoxScoreData.BoxState.PREVIEW) {
            cell.findViewById(R.id.flow_preview_text).setVisibility(View.VISIBLE);
        } else {
            cell.findViewById(R.id.flow_preview_text).setVisibility(View.GONE);
        }

        // Colors come from the latest point with the client team first; any exception here is
        // logged and the colors are left unset, while the data is still applied below.
        try {
            Point p = cardData2.getLatestPoint();
            gfView.setTeamColors(
                    LogoFactory.primaryColorIntForTriCode(clientIsHome ? p.home_team : p.away_team),
                    LogoFactory.primaryColorIntForTriCode(clientIsHome ? p.away_team : p.home_team));
        } catch (Exception e) {
            DLog.v("No data... just catching it for now");
        }

        gfView.setData(cardData2);
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent newIntent = new Intent(a, GameStatsTabActivity.class);
                newIntent.putExtra("Game stats tab activity extra game id", cardData.id);
                // Selected type 0 opens the stats tabs on their first type.
                newIntent.putExtra("Game stats tab activity extra selected type", 0);
                AnalyticsManager.registerCardViewClickEvent(resourceMajor, null, "GAME_FLOW|" + gameId, Config.APP_ID);
                a.startActivity(newIntent);
            }
        });

        return v;
	}

	/** @param container the view to attach the card
     *  @param cardData the data to build the card
	 *  @param a the activity to provide context
	 *  @return the card as a view
     */
	public static ViewGroup getShotTrackerCard(
			final ViewGroup container,
			final GameStatsCardData cardData,
			final Activity a,
			final String major) {
		DLog.v("in getShotTrackerCard");
		ViewGroup v;
		LayoutInflater inflater = LayoutInflater.from(a);
		v = (AnalyticsReportingRelativeLayout) inflater.inflate(R.layout.card_view_shot_tracker_page, container, false);

		ShotTrackerData cardData2 = null;

		final String resourceMajor = major;

		((AnalyticsReportingRelativeLayout)v).major = resourceMajor;
		((AnalyticsReportingRelativeLayout)v).minor = null;
		((AnalyticsReportingRelativeLayout)v).typeMinor = "SHOT_TRACKER|" + ((cardData != null) ? cardData.id : "");

		if(cardData == null || !(cardData instanceof BasketballStatsCardData))
			return v;
		cardData2 = ((BasketballStatsCardData)cardData).shotTrackerData;

		AbsoluteIconView gfView = (AbsoluteIconView) v.findViewById(R.id.st_shot_court);
		gfView.clearIcons();

		ArrayList<ShotTrackerShot> shots;

		final String teamName;
		// The client team is the home team when APP_ID contains the home tri-code; otherwise the
		// away team's shots and name are used.
		if(Config.APP_ID.contains(cardData2.homeTeam.triCode)) {
			shots = cardData2.homeTeam.shots;
			teamName = cardData.boxScoreData.homeTeam.name;
		} else {
			shots = cardData2.awayTeam.shots;
			teamName = cardData.boxScoreData.awayTeam.name;
		}

		// The preview message is shown when the chosen team has no shots yet.
		if(shots.size() < 1)
			((AnalyticsReportingRelativeLayout) v).findViewById(R.id.st_preview_text).setVisibility(View.VISIBLE);
		else
			((AnalyticsReportingRelativeLayout) v).findViewById(R.id.st_preview_text).setVisibility(View.GONE);

		int shotsMade = 0;
		int shotsMissed = 0;

		// Every shot that is not a MAKE counts as a miss and gets the miss icon at its court
		// position.
		for(ShotTrackerShot shot: shots) {
			int resId = 0;
			if(shot.type == ShotTrackerShot.Type.MAKE) {
				resId = R.drawable.tracker_make_mob;
				shotsMade++;
			} else {
				resId = R.drawable.tracker_miss_mob;
				shotsMissed++;
			}

			gfView.addIcon(resId, shot.x, shot.y);
		}

		((TextView) v.findViewById(R.id.shot_tracker_mascot_label)).setText(teamName.toUpperCase(Locale.US) + " Shot Tracker");
		((TextView) v.findViewById(R.id.shot_tracker_missed)).setText("Shots Missed " + shotsMissed);
		((TextView) v.findViewById(R.id.shot_tracker_made)).setText("Shots Made " + shotsMade);

		// Captured once so the click event reuses the id shown in typeMinor.
		final String gameId = ((cardData != null) ? cardData.id : "");
		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent newIntent = new Intent(a, GameStatsTabActivity.class);
				newIntent.putExtra("Game stats tab activity extra game id", cardData.id);
				// Selected type 6 is passed where the game flow card passes 0.
				newIntent.putExtra("Game stats tab activity extra selected type", 6);
				AnalyticsManager.registerCardViewClickEvent(resourceMajor, null, "SHOT_TRACKER|" + gameId , Config.APP_ID);
				a.startActivity(newIntent);
			}
		});

		return v;
	}

	/** @param container the view to attach the card
     *  @param cardData the data to build the card
	 *  @param a the activity to provide context
	 *  @return the card as a view
     */
	public static ViewGroup getBoxCard(final ViewGroup container, final GameStatsCardData cardData, final Activity a, final String major) {
		DLog.v("in getBoxCard");
		ViewGroup v;
		LayoutInflater inflater = LayoutInflater.from(a);

        final String resourceMajor = major;

        v = (AnalyticsReportingLinearLayout)inflater.inflate(R.layout.card_view_stats_graph_page, container, false);
        AnalyticsReportingLinearLayout cell = (AnalyticsReportingLinearLayout)v;
        cell.major = resourceMajor; cell.minor = null; cell.typeMinor = "GAME_MATCHUP|" + ((cardData != null) ? cardData.id : "");

        // Null data returns the tagged layout with no listener and no graph.
        if(cardData == null)
            return v;
        final String gameId = ((cardData != null) ? cardData.id : "");
        v.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent newIntent = new Intent(a, GameStatsTabActivity.class);
                newIntent.putExtra("Game stats tab activity extra game id", cardData.id);
                newIntent.putExtra("Game stats tab activity extra selected type", 0);
                AnalyticsManager.registerCardViewClickEvent(resourceMajor, null, "GAME_MATCHUP|" + gameId, Config.APP_ID);
                a.startActivity(newIntent);
            }
        });

        // setBoxCardData fills and returns the same view, so the reassignment keeps the listener
        // set above.
        v = setBoxCardData(v, cardData, a);

        return v;
	}

	/**
	 * Uses the away team's color and logo on the left and the home team's on the right; only the
	 * first stats section is drawn, one graph row per stat in list order.
	 */
	private static ViewGroup setBoxCardData(ViewGroup v, GameStatsCardData cardData, final Activity a) {
		int visitingColor = LogoFactory.primaryColorIntForTriCode(cardData.boxScoreData.awayTeam.triCode);
		int homeColor = LogoFactory.primaryColorIntForTriCode(cardData.boxScoreData.homeTeam.triCode);
		BoxScoreStatList section = cardData.boxScoreData.statsSections.get(0);

		ImageView leftLogo = (ImageView) v.findViewById(R.id.stats_graph_left_logo);
		Picasso.with(a).load(LogoFactory.logoUrl(cardData.boxScoreData.awayTeam.triCode, LogoFactory.BackgroundType.LIGHT)).into(leftLogo);

		ImageView rightLogo = (ImageView) v.findViewById(R.id.stats_graph_right_logo);
		Picasso.with(a).load(LogoFactory.logoUrl(cardData.boxScoreData.homeTeam.triCode, LogoFactory.BackgroundType.LIGHT)).into(rightLogo);

		LinearLayout parent = (LinearLayout) v.findViewById(R.id.stats_graph_frame);

		for(BoxScoreStat stat: section.stats) {
			LinearGraphStatView gsv = new LinearGraphStatView(a);
			gsv.setColors(visitingColor, homeColor);
			gsv.setValue(stat, LinearGraphStatView.Type.BOX_SCORE);
			parent.addView(gsv);
		}

		return v;
	}

}
