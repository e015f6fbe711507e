/*
 * Caches per-game stats cards by game id and team leaders by path plus id, and passes each result
 * to listeners. A game registration creates the league's card on first request; the card starts
 * loading as it is built and reports through a relay that copies the game listener list under the
 * cache's lock and then calls every listener. Team leaders load through their own
 * DataSupportLoader and are stored before listeners are called. Each listener list is shared by
 * all ids, so every game listener hears every game and every leaders listener every result, and
 * each must check the id or key it is given.
 */
package com.belravel.nba.mobile.gamestats;

import android.app.Application;

import com.belravel.common.android.fragment.DataSupportLoader;
import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.gamestats.basketball.BasketballStatsCardData;
import com.belravel.nba.mobile.gamestats.football.FootballStatsCardData;
import com.belravel.nba.mobile.gamestats.hockey.HockeyStatsCardData;
import com.belravel.nba.mobile.gamestats.leaders.TeamLeadersData;
import com.belravel.nba.mobile.gamestats.soccer.SoccerStatsCardData;
import com.belravel.nba.mobile.util.config.Config;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds the game stats of the home cards by game id and the team leaders by card path, loading each
 * on first need and passing it to the registered listeners.
 */
public class GameStatsCache
{
	public interface GameStatsListener {
		void onGameStatsLoaded(String id, GameStatsCardData gameStatsCardData);
	}

	public interface TeamLeadersListener {
		void onTeamLeadersLoaded(String path, TeamLeadersData leadersData);
	}

	Application application;
	/**
	 * One card per game id; once made it stays, and refreshAll reloads every card held here.
	 */
	HashMap<String, GameStatsCardData> games = new HashMap<String, GameStatsCardData>();
	ArrayList<GameStatsListener> gameListeners = new ArrayList<GameStatsListener>();
	HashMap<String, TeamLeadersData> leaders = new HashMap<String, TeamLeadersData>();
	ArrayList<TeamLeadersListener> leadersListeners = new ArrayList<TeamLeadersListener>();

	public GameStatsCache(Application application)
	{	this.application = application;	}

	public synchronized void registerForGameStatsCallback(String id, GameStatsListener listener)
	{
		// A listener is added at most once, whatever ids it registers for.
		if (!gameListeners.contains(listener))
			gameListeners.add(listener);
		GameStatsCardData data = games.get(id);
		if (data == null)
		{
			// The card starts loading as it is made, and tells every listener registered by then
			data = newCard(id, new GameStatsListener() {
				@Override
				public void onGameStatsLoaded(String gameId, GameStatsCardData gameStatsCardData) {
					ArrayList<GameStatsListener> copy;
					synchronized (GameStatsCache.this)
					{	copy = new ArrayList<GameStatsListener>(gameListeners);	}
					for (GameStatsListener l : copy)
						l.onGameStatsLoaded(gameId, gameStatsCardData);
				}
			});
			games.put(id, data);
		}
		else if (data.allLoaded())
			listener.onGameStatsLoaded(id, data);
	}

	// The sport of the app's league, as the home fragment chooses it
	private GameStatsCardData newCard(String id, GameStatsListener listener)
	{
		// Checks run in order: NFL, then NHL or AHL, then MLS; any other league gets basketball.
		// An AHL app, for example, gets HockeyStatsCardData with "AHL".
		if (Config.isNFLApp())
			return new FootballStatsCardData(id, application, listener);
		else if (Config.isNHLApp() || Config.isAHLApp())
			return new HockeyStatsCardData(id, application, listener, Config.isAHLApp() ? "AHL" : "NHL");
		else if (Config.isMLSApp())
			return new SoccerStatsCardData(id, application, listener);
		return new BasketballStatsCardData(id, application, listener);
	}

	public synchronized void registerForTeamLeadersCallback(final String id, final String path, TeamLeadersListener listener)
	{
		if (!leadersListeners.contains(listener))
			leadersListeners.add(listener);
		// Keyed like the holders' refresh key: path followed by id
		final String key = path + id;
		if (leaders.containsKey(key))
		{
			// A cached result goes to this listener alone, and it receives the key, not the bare
			// path it passed.
			listener.onTeamLeadersLoaded(key, leaders.get(key));
			return;
		}
		// Each call before a result is cached starts another load. The URL is the base URL, then
		// path, then id, e.g. base + "leaders/" + "123".
		DataSupportLoader loader = new DataSupportLoader(0, application) {
			@Override
			protected String getLoadingUrl()
			{	return Config.getBaseUrl() + path + id;	}
		};
		loader.dispatchLoad(new DataSupportLoader.LoadFunctionWrapper() {
			@Override
			public void loadCallback(Node n)
			{
				TeamLeadersData data = new TeamLeadersData(n);
				ArrayList<TeamLeadersListener> copy;
				synchronized (GameStatsCache.this)
				{
					// Storing before the copy means a listener registering after this point is
					// answered from the cache.
					leaders.put(key, data);
					copy = new ArrayList<TeamLeadersListener>(leadersListeners);
				}
				for (TeamLeadersListener l : copy)
					l.onTeamLeadersLoaded(key, data);
			}

			@Override
			public void loadJSONCallback(String json) {}

			@Override
			public void populateCallback() {}
		}, false);
	}

	public synchronized void unregisterGameStatsListener(GameStatsListener listener)
	{	gameListeners.remove(listener);	}

	public synchronized void unregisterTeamLeadersListener(TeamLeadersListener listener)
	{	leadersListeners.remove(listener);	}

	/**
	 * Only the listeners go; cached games and leaders are kept.
	 */
	public synchronized void clearListeners()
	{
		gameListeners.clear();
		leadersListeners.clear();
	}

	/** Reloads every cached game; the listeners hear of each as it completes. */
	public synchronized void refreshAll()
	{
		// Runs under the cache's lock, so a registration waits until every card has dispatched its
		// reloads.
		for (GameStatsCardData data : games.values())
			data.refresh();
	}
}
