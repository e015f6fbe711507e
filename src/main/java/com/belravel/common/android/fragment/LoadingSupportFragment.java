package com.belravel.common.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.belravel.common.android.loading.autoupdate.AutoupdateManager;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.xml.Node;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * Support-library fragment that loads its data through DataSupportLoaders: subclasses create
 * their loaders in initLoaders and start them in dispatchLoaders; the loaders hand results back
 * through loadWithNode / loadWithJSON and populate. Load begin and completion are reported to a
 * host implementing LoadListener.
 */
public class LoadingSupportFragment extends YinzSupportFragment implements View.OnClickListener {

	/**
	 * Any host activity implementing this is told when loading starts and ends; with another host,
	 * loadListener stays null and no calls are made.
	 */
	public interface LoadListener {
		void onLoadBegin();

		void onLoadComplete();
	}

	protected LoadListener loadListener;
	private Subscription autoupdateSubscription;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof LoadListener) loadListener = (LoadListener) context;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The super call runs populateViews first. Loaders must be created in initLoaders before
		// dispatchLoaders starts them.
		super.onActivityCreated(savedInstanceState);
		initLoaders();
		dispatchLoaders();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs without the loading state or an error popup.
		if (shouldRefreshOnResume()) dispatchLoadersRefresh(false);
		// Like LoadingActivity: while shown, an autoupdating fragment refreshes silently each period.
		if (shouldAutoupdate() && autoupdateSubscription == null) {
			autoupdateSubscription = AutoupdateManager.every(new Runnable() {
				@Override
				public void run() {
					autoupdate();
				}
			}, "Error while refreshing fragment data");
		}
	}

	@Override
	public void onPause() {
		// The periodic refresh ends before the fragment pauses. Clearing the field lets the next
		// onResume subscribe again instead of stacking a second subscription.
		if (autoupdateSubscription != null) {
			autoupdateSubscription.unsubscribe();
			autoupdateSubscription = null;
		}
		super.onPause();
	}

	/** Subclasses handling their own views' clicks pass the others on here. */
	@Override
	public void onClick(View v) {
	}

	public boolean shouldAutoupdate() {
		return false;
	}

	/** Runs each autoupdate period while shown: a silent reload unless overridden. */
	public void autoupdate() {
		dispatchLoadersRefresh(false);
	}

	/** Whether ads shown in this fragment are requested with the fragment's own analytics ids. */
	protected boolean useFragmentIdsForAds() {
		return false;
	}

	/**
	 * Always silent: refreshing from outside neither reports a load begin nor pops up errors.
	 */
	public void refresh() {
		dispatchLoadersRefresh(false);
	}

	protected void initLoaders() {
	}

	protected void dispatchLoaders() {
		if (loadListener != null) loadListener.onLoadBegin();
	}

	/** A silent refresh (popupError false) shows no loading state. */
	protected void dispatchLoadersRefresh(boolean popupError) {
		if (popupError && loadListener != null) loadListener.onLoadBegin();
	}

	/**
	 * Subclasses running several loaders keep isLoading true until the last one lands, so
	 * onLoadComplete fires once, after all of them.
	 */
	protected void populate(int loaderId) {
		if (loadListener != null && !isLoading()) loadListener.onLoadComplete();
	}

	/**
	 * Refresh results end here and never report onLoadComplete, matching a silent refresh that
	 * never reported a begin.
	 */
	protected void populateRefresh(int loaderId) {
	}

	public boolean isLoading() {
		return false;
	}

	protected boolean shouldRefreshOnResume() {
		return false;
	}

	protected void loadWithNode(int loaderId, Node n) {
	}

	protected void loadWithJSON(int loaderId, String json) {
	}

	protected void loadRefreshWithNode(int loaderId, Node n) {
	}

	protected void loadRefreshWithJSON(int loaderId, String json) {
	}
}
