package com.belravel.common.android.fragment;

import android.os.Bundle;

import com.belravel.common.android.fragment.support.SupportYinzFragment;
import com.belravel.common.android.ui.menu.YinzMenuActivity;

/**
 * Base of the framework's loading fragments: adds the league the host passed in its arguments,
 * the fragment's analytics keys and its ad source to SupportYinzFragment.
 */
public abstract class YinzFragment extends SupportYinzFragment {

	public static final String ARG_LEAGUE_PARAM = "loading fragment league param";

	public String leagueParam;
	protected String analyticsKeyFragLoad;
	protected String analyticsKeyFragView;
	protected String analyticsKeyFragRequest;
	protected YinzMenuActivity.AdSource adSource;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Stays null when the host passed no arguments.
		if (getArguments() != null) leagueParam = getArguments().getString(ARG_LEAGUE_PARAM);
		// Runs on every onCreate, so a recreated fragment starts again from the default ad source.
		adSource = getDefaultAdSource();
	}

	protected YinzMenuActivity.AdSource getDefaultAdSource() {
		return null;
	}

	/** Shows the ad of the current ad source again through the hosting screen. */
	protected void refreshAd() {
		// Does nothing when the host is not a YinzMenuActivity or no ad source is set.
		if (getActivity() instanceof YinzMenuActivity && adSource != null) {
			((YinzMenuActivity) getActivity()).setAdSource(adSource);
		}
	}
}
