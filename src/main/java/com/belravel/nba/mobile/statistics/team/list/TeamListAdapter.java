package com.belravel.nba.mobile.statistics.team.list;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.belravel.common.android.ui.ArrayListAdapter;
import com.belravel.common.android.util.ImageCache;
import com.belravel.nba.mobileapp.R;

/**
 * Team rows with name and logo. Each row view is tagged with its team id; a logo not yet cached is
 * fetched for the listener, which finds the row again by that tag.
 */
public class TeamListAdapter extends ArrayListAdapter<TeamRow> {

	private final Handler handler;
	private final ImageCache.ImageCacheListener imageListener;

	public TeamListAdapter(Context context, Handler handler, ImageCache.ImageCacheListener imageListener) {
		super(context);
		this.handler = handler;
		this.imageListener = imageListener;
	}

	@Override
	protected View getView(View view, TeamRow row, int position) {
		if (view == null)
			view = inflate.inflate(R.layout.schedule_team_row, null);

		// Set on every bind, recycled views included, so the tag always names the team this row
		// now shows.
		view.setTag(row.team.id);
		format.formatTextView(view, R.id.schedule_team_row_name, row.team.name);

		ImageView logo = (ImageView) view.findViewById(R.id.schedule_team_row_logo);
		if (ImageCache.containsImageForUrl(row.team.logo_url)) {
			logo.setImageBitmap(ImageCache.cachedImageForUrl(row.team.logo_url));
			logo.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE keeps the logo's space in the row layout until the image arrives.
			logo.setVisibility(View.INVISIBLE);
			// With no listener nothing is fetched and the logo stays hidden.
			if (imageListener != null)
				ImageCache.retreiveImage(handler, row.team.logo_url, imageListener, row.team);
		}
		return view;
	}
}
