package com.belravel.common.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

/**
 * The app's own stack of open screens. The root activity (the home) stays at the bottom; menu
 * navigation keeps at most one "second" screen above it, and back finishes the top screen.
 */
public class NavigationManager {

	/**
	 * Each activity appears at most once. Index 0 holds the root when one is set, and the last
	 * element is the top screen.
	 */
	private static final ArrayList<Activity> stack = new ArrayList<Activity>();
	private static Activity rootActivity;
	private static final Handler handler = new Handler(Looper.getMainLooper());

	public static synchronized void addActivity(Activity activity) {
		// Adding an activity that is already on the stack does not move it up.
		if (!stack.contains(activity)) stack.add(activity);
	}

	public static synchronized void removeActivity(Activity activity) {
		stack.remove(activity);
		// Once the root is gone, popToRoot and popToSecondActivity count from index 0 instead of
		// 1.
		if (activity == rootActivity) rootActivity = null;
	}

	public static synchronized void setRootActivity(Activity activity) {
		rootActivity = activity;
		// Removing the activity first moves it to index 0 even if it was already stacked higher,
		// so the offsets in popToRoot hold.
		stack.remove(activity);
		stack.add(0, activity);
	}

	public static synchronized Activity getRootActivity() {
		return rootActivity;
	}

	public static synchronized Activity getTopActivity() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1);
	}

	/** Back: finishes the top screen (the root too when it is the only one left). */
	public static synchronized void popActivity() {
		Activity top = getTopActivity();
		if (top != null) {
			stack.remove(top);
			if (top == rootActivity) rootActivity = null;
			top.finish();
		}
	}

	/** Finishes every screen above the root. */
	public static synchronized void popToRoot() {
		// With a root, index 0 is kept; without one, every screen is finished.
		popAbove(rootActivity == null ? 0 : 1);
	}

	/** Finishes every screen above the second one. */
	public static synchronized void popToSecondActivity() {
		// With a root this keeps the root and the screen above it (2); without one, only the
		// bottom screen (1).
		popAbove(rootActivity == null ? 1 : 2);
	}

	private static void popAbove(int keep) {
		// This runs under the caller's class lock, so it is not synchronized itself.
		while (stack.size() > keep) {
			Activity top = stack.remove(stack.size() - 1);
			top.finish();
		}
	}

	/** Starts the intent in place of the top screen; the root is never replaced. */
	public static synchronized void replaceTopActivity(Context context, Intent intent) {
		Activity top = getTopActivity();
		// The top is read before starting, so the screen finished below is the one being replaced.
		context.startActivity(intent);
		if (top != null && top != rootActivity) {
			stack.remove(top);
			top.finish();
		}
	}

	/** Starts the intent as the screen right above the root, closing the others. */
	public static synchronized void setSecondIntent(Context context, Intent intent) {
		popToRoot();
		context.startActivity(intent);
	}

	public static void setSecondIntentDelayed(Context context, Intent intent, int delayMillis) {
		setSecondIntentDelayed(context, intent, delayMillis, false);
	}

	public static void setSecondIntentDelayed(final Context context, final Intent intent, int delayMillis, final boolean suppressTransitions) {
		// This runs on the main looper after delayMillis. The zero transition only applies when
		// context is an Activity, and it is set right after the start.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				setSecondIntent(context, intent);
				if (suppressTransitions && context instanceof Activity) {
					((Activity) context).overridePendingTransition(0, 0);
				}
			}
		}, delayMillis);
	}
}
