package com.belravel.common.android.loading.autoupdate;

import com.belravel.common.android.util.DLog;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * How often loaded screens refresh their data in the background, in milliseconds, and the
 * subscription that runs such a refresh each period on the main thread.
 */
public class AutoupdateManager {
	/**
	 * 60 × 1000 = 60000 ms, one minute. The value is read when every() subscribes, so later
	 * changes affect only new subscriptions.
	 */
	public static long AUTOUPDATE_PERIOD = 60 * 1000;

	/** Runs the refresh every AUTOUPDATE_PERIOD on the main thread until the subscription ends. */
	public static Subscription every(final Runnable refresh, final String errorMessage) {
		// The first tick comes one period after subscribing, not at once.
		return Observable.interval(AUTOUPDATE_PERIOD, TimeUnit.MILLISECONDS)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<Long>() {
					@Override
					public void call(Long tick) {
						refresh.run();
					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable throwable) {
						// An error is logged, and the interval then ends for good.
						DLog.e(errorMessage, throwable);
					}
				});
	}
}
