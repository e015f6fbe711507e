package com.belravel.common.integration.util;

import android.content.Context;
import android.content.Intent;

/**
 * Turns the app's links (yc:// URLs) into the intents that open them.
 */
public interface URLResolver {

	/** PUSH_TOP: start the screen on top; DO_NOT_LAUNCH: only return the intent. */
	enum LaunchType { PUSH_TOP, DO_NOT_LAUNCH }

	Intent intentForUrl(String url, Context context, LaunchType launchType);

	String parameterFromUrl(String url, String parameterName);
}
