package com.belravel.nba.mobile.gamestats;

import android.app.Application;

import com.belravel.nba.mobile.gamestats.boxscore.data.BoxScoreData;

/**
 * The stats of one game for the home cards. A sport's subclass makes its loaders and starts them
 * as it is constructed, and tells the listener once all of them have loaded.
 */
public abstract class GameStatsCardData
{
	public String id;
	protected Application application;
	protected GameStatsCache.GameStatsListener listener;
	protected String leagueParam;
	public BoxScoreData boxScoreData;

	/**
	 * These calls run before the subclass's field initializers. Any subclass field they set must
	 * therefore have no initializer, or it would be overwritten afterwards.
	 */
	public GameStatsCardData(String id, Application application, GameStatsCache.GameStatsListener listener, String leagueParam)
	{
		this.id = id;
		this.application = application;
		this.listener = listener;
		this.leagueParam = leagueParam;
		// Loaders must exist before they are dispatched.
		initLoaders();
		dispatchLoaders();
	}

	protected abstract void initLoaders();

	protected abstract void dispatchLoaders();

	public abstract boolean allLoaded();

	public abstract void refresh();
}
