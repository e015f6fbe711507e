/*
 * Turns a list of BracketRow entries into list item views: header rows show one heading, and game
 * rows show a label, each team's name, seed and score, plus two logos and a watch image. getView
 * picks the layout by row type, and getItemViewType returns that type's ordinal, so a recycled
 * view handed back always matches the row's layout. Images already in ImageCache are set at once.
 * Missing ones are hidden and fetched through ImageCache.retreiveImage, using the listener and
 * handler from setCacheListener; until that is called, both are passed as null.
 */
package com.belravel.nba.mobile.bracket.list;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.belravel.common.android.ui.ArrayListAdapter;
import com.belravel.common.android.util.ImageCache;
import com.belravel.nba.mobileapp.R;

import java.util.ArrayList;

public class BracketListAdapter extends ArrayListAdapter<BracketRow> {

	/**
	 * Passed to every ImageCache.retreiveImage call together with imageListener; both stay null
	 * until setCacheListener runs.
	 */
	private Handler handler;
	private ImageCache.ImageCacheListener imageListener;

	public BracketListAdapter(Context context,
			ArrayList<BracketRow> rows) {
		super(context, rows);
	}

	public void setCacheListener(ImageCache.ImageCacheListener imageListener, Handler handler) {
		this.imageListener = imageListener;
		this.handler = handler;
	}

	@Override
	protected View getView(View view, BracketRow row, int position) {
		switch (row.type) {
		case HEADER:
			return getHeaderView(view, row);
		case GAME:
			return getGameView(view, row);
		}

		return null;
	}

	private View getGameView(View view, BracketRow row) {
		if (view == null) {
			view = inflate.inflate(R.layout.bracket_game, null);
		}

		// Attaches the row to the view, so code holding the view can get back the row it is
		// currently showing.
		view.setTag(row);

		format.formatTextView(view, R.id.bracket_game_label, row.game.name
				+ " - " + row.game.time_formatted);
		format.formatTextView(view, R.id.bracket_game_away_name,
				row.game.away.name);
		format.formatTextView(view, R.id.bracket_game_away_rank,
				row.game.away.seed);
		format.formatTextView(view, R.id.bracket_game_away_score,
				row.game.away.score);
		format.formatTextView(view, R.id.bracket_game_home_name,
				row.game.home.name);
		format.formatTextView(view, R.id.bracket_game_home_rank,
				row.game.home.seed);
		format.formatTextView(view, R.id.bracket_game_home_score,
				row.game.home.score);

		if (ImageCache.containsImageForUrl(row.game.home.logo_url)) {
			format.formatImageView((ImageView) view
					.findViewById(R.id.bracket_game_home_logo),
					ImageCache.cachedImageForUrl(row.game.home.logo_url));
		} else {
			// INVISIBLE rather than GONE keeps the logo's space, so the row layout does not shift
			// when the image arrives; the same view is handed to retreiveImage as its target.
			view.findViewById(R.id.bracket_game_home_logo).setVisibility(
					View.INVISIBLE);
			ImageCache.retreiveImage(handler, row.game.home.logo_url,
					imageListener,
					view.findViewById(R.id.bracket_game_home_logo));
		}

		// Same cache-or-fetch step as for the home logo, applied to the away logo.
		if (ImageCache.containsImageForUrl(row.game.away.logo_url)) {
			format.formatImageView((ImageView) view
					.findViewById(R.id.bracket_game_away_logo),
					ImageCache.cachedImageForUrl(row.game.away.logo_url));
		} else {
			view.findViewById(R.id.bracket_game_away_logo).setVisibility(
					View.INVISIBLE);
			ImageCache.retreiveImage(handler, row.game.away.logo_url,
					imageListener,
					view.findViewById(R.id.bracket_game_away_logo));
		}

		// Same step again for the game's watch image, keyed by row.game.image_url.
		if (ImageCache.containsImageForUrl(row.game.image_url)) {
			format.formatImageView((ImageView) view
					.findViewById(R.id.bracket_game_watch_image),
					ImageCache.cachedImageForUrl(row.game.image_url));
		} else {
			view.findViewById(R.id.bracket_game_watch_image).setVisibility(
					View.INVISIBLE);
			ImageCache.retreiveImage(handler, row.game.image_url,
					imageListener, view
							.findViewById(R.id.bracket_game_watch_image));
		}

		return view;
	}

	private View getHeaderView(View view, BracketRow row) {
		if (view == null) {
			view = inflate.inflate(R.layout.header_in_page, null);
		}

		format.formatTextView(view, R.id.header_in_page_text, row.heading);

		return view;
	}

	@Override
	public boolean isEnabled(BracketRow row) {
		switch (row.type) {
		case HEADER:
			return false;
		case GAME:
			// A game row is clickable unless its game has disableBoxScore set; header rows are
			// never clickable.
			return !row.game.disableBoxScore;
		}
		return false;
	}

	@Override
	public int getViewTypeCount() {
		// One view type per BracketRow.Type constant, so every ordinal from getItemViewType lies
		// between 0 and this count minus one.
		return BracketRow.Type.values().length;
	}

	@Override
	public int getItemViewType(BracketRow row) {
		return row.type.ordinal();
	}
}
