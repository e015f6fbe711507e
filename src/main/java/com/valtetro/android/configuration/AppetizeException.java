/*
 * Unchecked exception whose message constructor also logs the message as an Android error.
 */
package com.valtetro.android.configuration;

import android.util.Log;

public class AppetizeException extends RuntimeException {

    public AppetizeException() {
    }

    public AppetizeException(String message) {
        super(message);
        Log.e("APPETIZE_SDK_LOG", message);
    }

}
