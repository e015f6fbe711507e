package com.belravel.common.integration.util;

import android.content.Context;
import android.content.Intent;

/**
 * Turns the app's links (yc:// URLs) into the intents that open them.
 */
public interface URLResolver {

	/** PUSH_TOP: start the screen on top; PUSH_SECOND / PUSH_THIRD: start it right above the root (at
	 * once / a moment later); DO_NOT_LAUNCH: only return the intent. */
	enum LaunchType { PUSH_TOP, PUSH_SECOND, PUSH_THIRD, DO_NOT_LAUNCH }

	/**
	 * For every type but DO_NOT_LAUNCH, the given context is the one that starts the screen.
	 */
	Intent intentForUrl(String url, Context context, LaunchType launchType);

	String parameterFromUrl(String url, String parameterName);
}
