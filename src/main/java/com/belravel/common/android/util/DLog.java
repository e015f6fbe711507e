/*
 * Sends verbose log output through android.util.Log when the static LOGGING switch is on, using
 * TAG as the default tag. The boolean overloads add a per-call condition on top of that switch.
 */
package com.belravel.common.android.util;

import android.util.Log;

/**
 * Simple Logging class and helper methods
 */

public class DLog {
	
	public static boolean LOGGING = true;
	public static String TAG = "BelraVel";
	
	public static void v(String dbg){
		if(LOGGING){
			Log.v(TAG,dbg);
		}
	}
	
	public static void v(String tag, String dbg){
		if(LOGGING){
			Log.v(tag,dbg);
		}
	}
	
	public static void e(String reason, Throwable e){
		
		// The image cache is cleared even when LOGGING is off.
		if(e instanceof OutOfMemoryError){
			ImageCache.clearCache();
			
		}
		
		DLog.v("Exception type (" + e.getClass() + ") reason (" + reason + ") message (" + e.getMessage() + ") cause (" + e.getCause() + ")");
		if (LOGGING) {
			e.printStackTrace();
		}
	}
	
	public static void v(String dbg, boolean ev) {
		if (ev) v(dbg);
	}
	
	public static void v(String tag, String dbg, boolean ev) {
		if (ev) v(tag,dbg);
	}
}
