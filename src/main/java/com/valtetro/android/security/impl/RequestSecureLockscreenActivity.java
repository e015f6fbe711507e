/*
 * An activity that only shows a dialog titled from EXTRA_TITLE. The settings button opens the
 * system security settings and finishes with RESULT_OK. The cancel button finishes with
 * RESULT_CANCELED. setCancelable(false) blocks back and outside taps, which leaves the two buttons
 * as the way out of the dialog.
 */
package com.valtetro.android.security.impl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.valtetro.android.R;

/**
 * Asks the user to set a secure lock screen, which the keystore key needs, and opens the security
 * settings; the caller checks the keyguard again when this screen returns.
 */
public class RequestSecureLockscreenActivity extends Activity {
    public static final String EXTRA_TITLE = "com.valtetro.android.security.extras.TITLE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing EXTRA_TITLE gives a null title, so the dialog shows without one.
        new AlertDialog.Builder(this)
                .setTitle(getIntent().getCharSequenceExtra(EXTRA_TITLE))
                .setMessage(R.string.label_secure_lockscreen_required)
                .setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(Settings.ACTION_SECURITY_SETTINGS));
                        // RESULT_OK is set as soon as the settings screen is launched, before the
                        // user has changed anything there.
                        setResult(RESULT_OK);
                        finish();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                })
                .setCancelable(false)
                .show();
    }
}
