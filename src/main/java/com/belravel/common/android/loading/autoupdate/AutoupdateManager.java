package com.belravel.common.android.loading.autoupdate;

/**
 * How often loaded screens refresh their data in the background, in milliseconds.
 */
public class AutoupdateManager {
	public static long AUTOUPDATE_PERIOD = 60 * 1000;
}
