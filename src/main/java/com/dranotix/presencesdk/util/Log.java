/*
 * Each level writes under the tag prefixed with "PSDK/", so tag "Transfer" logs as
 * "PSDK/Transfer". String.valueOf turns a null message into the text "null".
 */
package com.dranotix.presencesdk.util;

/**
 * The SDK's logger; writes to android.util.Log with a common prefix.
 */
public final class Log {
    private static final String PREFIX = "PSDK/";

    private Log() {
    }

    public static void d(String tag, String message) {
        android.util.Log.d(PREFIX + tag, String.valueOf(message));
    }

    public static void i(String tag, String message) {
        android.util.Log.i(PREFIX + tag, String.valueOf(message));
    }

    public static void w(String tag, String message) {
        android.util.Log.w(PREFIX + tag, String.valueOf(message));
    }

    public static void e(String tag, String message) {
        android.util.Log.e(PREFIX + tag, String.valueOf(message));
    }
}
