/*
 * Base fragment whose lifecycle sets up helpers in order: onAttach keeps an inflater, onCreate
 * makes the handler and formatter, records the orientation and reads the league argument,
 * onCreateView inflates getLayoutId, and onActivityCreated calls populateViews. Subclasses
 * override the layout, populateViews and the analytics resource ids.
 */
package com.belravel.common.android.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belravel.common.android.ui.ViewFormatter;
import com.belravel.common.android.util.config.BaseConfig;

/**
 * Support-library base fragment: an inflater, a handler, a view formatter, the league the host
 * passed in its arguments, analytics names from string resources and the fragment's analytics
 * keys. The layout comes from getLayoutId; populateViews runs once the activity exists.
 */
public abstract class YinzSupportFragment extends Fragment {

	/**
	 * Static layout used by every subclass that does not override getLayoutId; it stays 0 unless
	 * the app assigns it.
	 */
	public static int LAYOUT_FRAGMENT_BASE;

	protected LayoutInflater inflate;
	protected Handler handler;
	protected ViewFormatter format;
	protected int rotation;
	public String leagueParam;
	protected String analyticsKeyFragLoad;
	protected String analyticsKeyFragView;
	protected String analyticsKeyFragRequest;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		inflate = LayoutInflater.from(context);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new Handler();
		format = new ViewFormatter();
		// Orientation is read once here, so the orientation helpers below report the value at
		// creation, not later changes.
		rotation = getResources().getConfiguration().orientation;
		if (getArguments() != null) leagueParam = getArguments().getString(YinzFragment.ARG_LEAGUE_PARAM);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the container only supplies layout params; the fragment
		// manager adds the view itself.
		return inflater.inflate(getLayoutId(), container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		populateViews();
	}

	protected int getLayoutId() {
		return LAYOUT_FRAGMENT_BASE;
	}

	protected void populateViews() {
	}

	/** Clicks the fragment does not handle itself; subclasses that take clicks pass them on here. */
	public void onClick(View v) {
	}

	public void postOnUiThread(Runnable r) {
		// Before onCreate the handler is null and the runnable is dropped.
		if (handler != null) handler.post(r);
	}

	public String getAnalyticsMajorString() {
		int major = getAnalyticsMajorResource();
		// A resource id of 0 means the fragment has no analytics name, so null is returned without
		// a lookup.
		return major == 0 ? null : getResources().getString(major);
	}

	public String getAnalyticsMinorString() {
		int minor = getAnalyticsMinorResource();
		return minor == 0 ? null : getResources().getString(minor);
	}

	public int getAnalyticsMajorResource() {
		return 0;
	}

	public int getAnalyticsMinorResource() {
		return 0;
	}

	protected String getAnalyticsTeamId() {
		// With several URLs configured, the current URL id serves as the team id; otherwise there
		// is none.
		return BaseConfig.MULTIPLE_URLS ? BaseConfig.CURRENT_URL_ID : null;
	}

	public String getAnalyticsKeyFragLoad() {
		return analyticsKeyFragLoad;
	}

	public String getAnalyticsKeyFragView() {
		return analyticsKeyFragView;
	}

	protected boolean isLandscapeOrientation() {
		return rotation == Configuration.ORIENTATION_LANDSCAPE;
	}

	protected boolean isPortraitOrientation() {
		// ORIENTATION_UNDEFINED counts as portrait here.
		return rotation == Configuration.ORIENTATION_PORTRAIT || rotation == Configuration.ORIENTATION_UNDEFINED;
	}
}
