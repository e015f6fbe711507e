/*
 * Contract for starting a Facebook login from an Activity, receiving that Activity's results, and
 * logging the current user out.
 */
package com.valtetro.android.facebook;

import android.app.Activity;
import android.content.Intent;

public interface FacebookAuthenticationHandler {
    void startFacebookAuthentication(Activity activity, FacebookAuthenticationListener listener);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void logoutCurrentFacebookUser();
}
