/*
 * Drives a screen's feed along a fixed path. A load call marks the screen busy, optionally shows
 * the spinner, and runs loadSync on a new thread. loadSync fetches the bytes, sends failures to
 * serverError, hands the parsed root or the JSON text to the wrapper on that thread, and then
 * posts populateCallback to the UI thread. The loading flag is the state shared between threads,
 * and refresh checks it to avoid overlapping loads. Page-load analytics pair the key opened in
 * dispatchLoad with the loadedPageLoad or errorPageLoad call made after the fetch.
 */
package com.belravel.common.android.loading;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

import com.belravel.common.android.analytics.AnalyticsManager;
import com.belravel.common.android.analytics.YinzAnalyticsInterface;
import com.belravel.common.android.fragment.LoadingFragment;
import com.belravel.common.android.loading.autoupdate.AutoupdateManager;
import com.belravel.common.android.location.GeoFencedVenueActivity;
import com.belravel.common.android.network.Connection;
import com.belravel.common.android.network.ConnectionFactory;
import com.belravel.common.android.ui.menu.YinzMenuActivity;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.Popup;
import com.belravel.common.android.util.config.BaseConfig;
import com.belravel.common.android.xml.Node;
import com.belravel.common.android.xml.NodeFactory;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * A framed screen that loads one feed when it is created: from getLoadingUrl(), or the base URL
 * plus the getLoadingPath() string plus getLoadingId(), or in canned mode from the raw resource
 * getCannedLoadingId(). A feed must carry a YinzNode (the server's venue, market and ad-source
 * answer, handed to YinzNodeHandler); its root goes to loadWithNode on a worker thread, then
 * populate runs on the UI thread. A failed load shows the connection error when asked to and is
 * reported to analytics. Screens can load more feeds with loadWithPath / load, refresh with the
 * titlebar refresh button (usesRefreshButton), on resume (shouldRefreshOnResume) and
 * periodically while shown (shouldAutoupdate).
 */
public abstract class LoadingActivity extends YinzMenuActivity implements YinzAnalyticsInterface {

	/** Intent extra: the group (team) whose data the screen loads. */
	public static final String EXTRA_LOADING_GROUP = "Extra string group id parameter value";

	/**
	 * Callback pair for one load: loadCallback runs on the worker thread and populateCallback
	 * afterwards on the UI thread. Neither runs when the load fails.
	 */
	public static abstract class LoadFunctionWrapper {
		public abstract void loadCallback(Node root);

		public abstract void populateCallback();
	}

	/** For feeds read as JSON: the body goes to loadJSONCallback instead of loadCallback. */
	public static abstract class JSONLoadFunctionWrapper extends LoadFunctionWrapper {
		/**
		 * The body is decoded with the default charset. loadCallback, the YinzNode check and
		 * YinzNodeHandler are all skipped for these wrappers.
		 */
		public abstract void loadJSONCallback(String json);
	}

	protected View refreshButton;
	/**
	 * Volatile because it is written on the worker thread and read by refresh on the UI thread.
	 */
	protected volatile boolean loading;
	/**
	 * Non-null only between onResume and onPause, while the periodic refresh runs.
	 */
	private Subscription autoupdateSubscription;

	/**
	 * Routes the screen's own feed to the loadWithNode and populate hooks.
	 */
	private final LoadFunctionWrapper screenWrapper = new LoadFunctionWrapper() {
		@Override
		public void loadCallback(Node root) {
			loadWithNode(root);
		}

		@Override
		public void populateCallback() {
			populate();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// True, so a failure of the first load is shown to the user.
		dispatchLoad(true);
	}

	@Override
	protected void populateTitlebar() {
		super.populateTitlebar();
		if (usesRefreshButton() && titlebar != null) {
			refreshButton = titlebar.setAdditionalRightIconButton(this, android.R.drawable.ic_menu_rotate, this, 0);
		}
	}

	@Override
	public void onClick(View v) {
		if (refreshButton != null && v == refreshButton) {
			animateRefreshButton();
			// A tap shows the spinner and the error popup, but it still does nothing while a load
			// is running.
			refresh(true, true);
		}
		// Runs for every click, so the other titlebar buttons keep their handling.
		super.onClick(v);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// On the first resume, the load started in onCreate has usually already set loading, so
		// this refresh returns at once.
		if (shouldRefreshOnResume()) refresh(false, false);
		// The null check keeps a second timer from starting. shouldAutoupdate is read only here,
		// so a change takes effect on the next resume.
		if (shouldAutoupdate() && autoupdateSubscription == null) {
			autoupdateSubscription = AutoupdateManager.every(new Runnable() {
				@Override
				public void run() {
					refresh(false, false);
				}
			}, "Error while refreshing background data");
		}
	}

	@Override
	protected void onPause() {
		// Stopping here means no periodic refresh runs while the screen is not in the foreground.
		if (autoupdateSubscription != null) {
			autoupdateSubscription.unsubscribe();
			autoupdateSubscription = null;
		}
		super.onPause();
	}

	/////////////// loading ///////////////

	/** Loads the screen's own feed, or only populates when loadRequired() is false. */
	public void dispatchLoad(boolean connectionError) {
		// Screens that need no load still get populate posted, so they are filled the same way.
		if (!loadRequired()) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					populate();
				}
			});
			return;
		}
		String url = buildLoadingUrl();
		// No URL means no load and no populate.
		if (url == null) return;
		// This is the only load in the class started with usesAnalytics true, so refreshes record
		// no page-load events.
		analyticsKeyPageLoad = AnalyticsManager.startRequest(getAnalyticsMajorString(), getAnalyticsMinorString(), url);
		load(url, screenWrapper, true, connectionError, true, true);
	}

	/** Loads the screen's feed again unless a load is running. */
	public void refresh() {
		refresh(false, false);
	}

	/** Loads the feed again, from the refresh button (force) or on the screen's own account. */
	protected void refresh(boolean forceRefresh) {
		refresh(forceRefresh, forceRefresh);
	}

	public void refresh(boolean showSpinner, boolean connectionError) {
		// Skips while a load runs, which keeps refreshes from the button, onResume and the timer
		// from overlapping.
		if (loading || !loadRequired()) return;
		String url = buildLoadingUrl();
		if (url != null) load(url, screenWrapper, false, connectionError, showSpinner, true);
	}

	/** Loads another feed: the base URL plus the path string (in canned mode pathRes is a raw resource). */
	protected void loadWithPath(int pathRes, LoadFunctionWrapper wrapper, boolean usesAnalytics, boolean connectionError, boolean showSpinner, boolean nodeUpdater) {
		// In canned mode the URL is the resource id written as digits, which loadSync recognizes
		// with isDigitsOnly.
		String url = BaseConfig.CANNED ? String.valueOf(pathRes) : BaseConfig.getBaseUrl(getOverrideLeagueString()) + getString(pathRes);
		load(url, wrapper, usesAnalytics, connectionError, showSpinner, nodeUpdater);
	}

	protected void load(final String url, final LoadFunctionWrapper wrapper, final boolean usesAnalytics, final boolean connectionError, final boolean showSpinner, final boolean nodeUpdater) {
		// Set before the thread starts, so a refresh that follows at once already sees the screen
		// as busy.
		loading = true;
		if (showSpinner) postShowSpinner();
		new Thread() {
			@Override
			public void run() {
				try {
					loadSync(url, wrapper, usesAnalytics, connectionError, nodeUpdater);
				} finally {
					loading = false;
					if (showSpinner) postHideSpinner();
				}
			}
		}.start();
	}

	protected void loadSync(String url, final LoadFunctionWrapper wrapper, boolean usesAnalytics, boolean connectionError, boolean nodeUpdater) {
		// In canned mode a digits-only URL is opened as a raw resource. Anything else is fetched
		// with GET, with location parameters when reportLocationParameters allows.
		Connection connection = BaseConfig.CANNED && TextUtils.isDigitsOnly(url)
				? ConnectionFactory.openResource(this, Integer.parseInt(url))
				: ConnectionFactory.getConnection(url, ConnectionFactory.RequestMethod.GET, null, null, null, true, true, reportLocationParameters());
		// Only status 200 with a body counts as success; anything else stops here without calling
		// either callback.
		if (connection.code != 200 || connection.data == null) {
			DLog.v("Error connecting to (" + url + ") [" + connection.code + "]");
			serverError(connection.code, usesAnalytics, connectionError);
			return;
		}
		if (wrapper instanceof JSONLoadFunctionWrapper) {
			((JSONLoadFunctionWrapper) wrapper).loadJSONCallback(new String(connection.data));
		} else {
			Node response = NodeFactory.nodeFromBytes(connection.data);
			// 101: the document is no feed of the app's server (unparseable or without a YinzNode)
			if (response == null || !response.hasChildWithName("YinzNode")) {
				serverError(Connection.CODE_MALFORMED_XML, usesAnalytics, connectionError);
				return;
			}
			if (nodeUpdater) {
				// The listener list holds at most this screen, and only if it implements
				// YinzNodeListener.
				ArrayList<YinzNodeListener> listeners = new ArrayList<YinzNodeListener>();
				if (this instanceof YinzNodeListener) listeners.add((YinzNodeListener) this);
				YinzNodeHandler.updateNode(response.getChildWithName("YinzNode"), listeners);
			}
			wrapper.loadCallback(response);
		}
		// Reached only on success, after the wrapper's load callback and before the populate post.
		if (AnalyticsManager.ANALYTICS_ENABLED && usesAnalytics) {
			AnalyticsManager.loadedPageLoad(getAnalyticsKeyPageLoad(), GeoFencedVenueActivity.userIsInVenue());
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				wrapper.populateCallback();
			}
		});
	}

	protected void serverError(final int code, boolean usesAnalytics, final boolean connectionError) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The popup is skipped when the screen is finishing. When shown, it uses the title
				// and message Connection gives for the code.
				if (connectionError && !isFinishing()) {
					Popup.popup(LoadingActivity.this, Connection.errorPopupTitle(code), Connection.errorPopupMessage(code));
				}
				// A LoadListener screen is told the load ended even on failure, whether or not the
				// popup showed.
				if (LoadingActivity.this instanceof LoadingFragment.LoadListener) {
					((LoadingFragment.LoadListener) LoadingActivity.this).onLoadComplete();
				}
			}
		});
		// Runs on the calling worker thread, not inside the posted runnable.
		if (AnalyticsManager.ANALYTICS_ENABLED && usesAnalytics) {
			AnalyticsManager.errorPageLoad(getAnalyticsKeyPageLoad(), String.valueOf(code));
		}
	}

	private String buildLoadingUrl() {
		// Canned mode wins only for screens with a canned id. Otherwise getLoadingUrl is used,
		// then the base URL plus the path string plus the id: a path string team/ with id 7 gives
		// the base URL followed by team/7. A path of 0 yields null and no load.
		if (BaseConfig.CANNED && cannedEnabled()) return String.valueOf(getCannedLoadingId());
		String url = getLoadingUrl();
		if (url != null) return url;
		if (getLoadingPath() == 0) return null;
		String path = getString(getLoadingPath());
		String id = getLoadingId();
		return BaseConfig.getBaseUrl(getOverrideLeagueString()) + path + (id == null ? "" : id);
	}

	/** Turns the refresh button once around. */
	protected void animateRefreshButton() {
		if (refreshButton == null) return;
		// The pivot is at half the view's width and height, so the button turns about its center
		// for 600 ms.
		RotateAnimation turn = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		turn.setDuration(600);
		refreshButton.startAnimation(turn);
	}

	public String getLoadingGroup() {
		// Null when the intent has no such extra.
		return getIntent().getStringExtra(EXTRA_LOADING_GROUP);
	}

	/////////////// hooks ///////////////

	protected String getLoadingUrl() {
		return null;
	}

	protected int getLoadingPath() {
		return 0;
	}

	protected String getLoadingId() {
		return null;
	}

	protected int getCannedLoadingId() {
		return 0;
	}

	protected boolean cannedEnabled() {
		// Canned loading is on for any subclass that names a non-zero resource.
		return getCannedLoadingId() != 0;
	}

	/** False: nothing to load, the screen only populates. */
	protected boolean loadRequired() {
		return true;
	}

	protected boolean usesRefreshButton() {
		return false;
	}

	protected boolean shouldRefreshOnResume() {
		return false;
	}

	/** Whether the feed request carries the device's location parameters. */
	protected boolean reportLocationParameters() {
		return true;
	}

	/** Whether the screen's feed may be answered from the HTTP cache. */
	protected boolean useHttpCachePolicy() {
		return true;
	}

	public boolean shouldAutoupdate() {
		return false;
	}

	/** Called on a worker thread with the feed's root. */
	protected void loadWithNode(Node node) {
	}

	/** Called on the UI thread once the feed is loaded. */
	protected void populate() {
	}
}
