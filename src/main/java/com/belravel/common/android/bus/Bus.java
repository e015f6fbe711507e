/*
 * Two shared Bus instances forward events to the RxBus singleton. The main-thread bus, when called
 * from another thread, reposts through a main-looper Handler so the RxBus post runs on the main
 * thread.
 */
package com.belravel.common.android.bus;

import android.os.Handler;
import android.os.Looper;

import com.belravel.common.android.util.RxBus;

/**
 * Posts events to the app's RxBus, either at once or on the main thread.
 */
public class Bus {

	private static final Bus direct = new Bus(false);
	private static final Bus mainThread = new Bus(true);

	private final boolean onMainThread;

	private Bus(boolean onMainThread) {
		this.onMainThread = onMainThread;
	}

	public static Bus getBus(boolean onMainThread) {
		return onMainThread ? mainThread : direct;
	}

	public void post(final Object event) {
		// The direct bus, or any call already on the main thread, posts synchronously in the
		// caller's thread.
		if (onMainThread && Looper.myLooper() != Looper.getMainLooper()) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					RxBus.getInstance().post(event);
				}
			});
		} else {
			RxBus.getInstance().post(event);
		}
	}
}
