/*
 * Shows a support screen whose buttons each fire an outgoing intent: a dialer prefilled with a
 * fixed number, an in-app ticket screen, and web pages whose addresses come from string resources.
 * onCreate sets the layout, locks portrait below API 26, sets up the action bar and then wires the
 * buttons, so every view must exist in support_screen.
 */
package com.valtetro.android;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.List;

public class SupportActivity extends BaseActivity {
    /**
     * Custom action that the email button resolves within this app's own package to open the
     * ticket screen.
     */
    public static final String ACTION_OPEN_TICKETS = "com.appetizeclient.library.android.OPEN_TICKET";

    private boolean mCheckout = false;
    private Dialog mPg;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.support_screen);

        //Lock orientation
        if (Build.VERSION.SDK_INT < 26) {
            //noinspection ResourceType
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        initActionBar();

        initViews();
    }

    private void initViews() {
        findViewById(R.id.btn_call_now).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only opens the dialer with the number filled in; the user still
                // places the call, so no call permission is needed.
                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                callIntent.setData(Uri.parse("tel:15555550123"));
                startActivity(callIntent);
            }
        });

        findViewById(R.id.btn_email_us).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent it = new Intent(ACTION_OPEN_TICKETS);
                // Scoping the intent to this package and then pinning the first matching activity
                // from the same package makes the intent explicit. If nothing matches, the
                // component stays unset and startActivity relies on the package-scoped action
                // alone, throwing ActivityNotFoundException when no activity handles it.
                it.setPackage(getPackageName());
                List<ResolveInfo> infos = getPackageManager().queryIntentActivities(it, 0);
                for (ResolveInfo info : infos) {
                    if (info.activityInfo.applicationInfo.packageName.equals(getPackageName())) {
                        it.setComponent(new ComponentName(getApplicationContext(), info.activityInfo.name));
                        break;
                    }
                }

                startActivity(it);
            }
        });

        findViewById(R.id.btn_fb).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each link button parses a URL string resource and hands it to ACTION_VIEW, so a
                // browser or a registered app opens it; to change an address, edit the string
                // resource, not this code.
                Uri uri = Uri.parse(getString(R.string.fb_url));
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(it);
            }
        });

        findViewById(R.id.btn_twitter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse(getString(R.string.twitter_url));
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(it);
            }
        });

        findViewById(R.id.btn_google_plus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse(getString(R.string.google_plus));
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(it);
            }
        });

        findViewById(R.id.btn_legal_privacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse(getString(R.string.legal_policy_url));
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(it);
            }
        });
    }

    private void initActionBar() {
        // Shows back and the app logo, then applies BaseActivity's button colours after the bar
        // and the version label are set.
        actionBarSetupHelper.showBack();

        actionBarSetupHelper.showAppLogo();

        // VERSION_NAME is never null or empty, so this block always runs and the version label is
        // always hidden, even though its text is also set.
        if (BuildConfig.VERSION_NAME != null && BuildConfig.VERSION_NAME.length() > 0) {
            findViewById(R.id.label_version_info).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.label_version_info)).setText("v" + BuildConfig.VERSION_NAME);
        }


        setupActionBarButtonColorsIfTheyExist();

    }


}
