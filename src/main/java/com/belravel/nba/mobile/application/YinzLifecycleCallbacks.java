package com.belravel.nba.mobile.application;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * Lifecycle hooks that an Application may offer to the app's main screens; the screens call them
 * when the Application implements this.
 */
public interface YinzLifecycleCallbacks
{
    /**
     * savedInstanceState is null on a fresh start, as in Activity.onCreate.
     */
    void onCreate(Activity activity, Bundle savedInstanceState);

    /**
     * Uses the same request and result codes as the screen's own onActivityResult. data may be
     * null.
     */
    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    /** @return true if the back press was handled */
    boolean onBackPressed(Activity activity);

    void onConfigurationChanged(Configuration newConfig);
}
