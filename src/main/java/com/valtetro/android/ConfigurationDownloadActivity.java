/*
 * Holds the user on a waiting screen until session configuration is available, then opens the
 * module named by the "module_type" extra and closes itself. onCreate opens the module at once
 * when settings and colour configuration already exist. Otherwise it asks ConfigurationManager to
 * download them, unless a download is already running. The result arrives as a local broadcast
 * that the receiver hears only between onStart and onStop. Success launches the module, while
 * failure shows an error dialog whose button closes the screen.
 */
package com.valtetro.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.valtetro.android.configuration.ConfigurationManager;
import com.valtetro.android.util.DialogUtil;

public class ConfigurationDownloadActivity extends AppCompatActivity {
    /**
     * Read once in onCreate and matched case-insensitively in launchSelectedModule. A value that
     * matches no branch opens nothing but still closes this screen.
     */
    private String mModuleType;

    private int mFailureApiCallCount = 0;
    private static final int API_CALL_FAILURE_LIMIT = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.config_download_layout);

        // Portrait is forced only on versions below API level 26; from 26 on, no orientation is
        // requested here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        //module we want to launch if configuration download is successful
        mModuleType = getIntent().getStringExtra("module_type");

        //If settings and colors are already loaded, the module is opened right away.
        //Otherwise the configuration download is started unless it is already running.
        if(AppetizeSession.getInstance(this).getAppetizeSettings() != null
                && AppetizeSession.getInstance(this).getColorConfigurator() !=null) {
            launchSelectedModule();
        } else if(!ConfigurationManager.getInstance(this).isConfigurationBeingDownloaded()) {
            // The outcome is expected through the "configuration_manager_finish_download" action
            // that mConfigDownloadReceiver listens for, with a boolean "success" extra.
            ConfigurationManager.getInstance(this).downloadConfiguration();
        }

        // Views are wired even when the module was launched above, because finish() only schedules
        // the close and the layout is still set.
        initViews();
    }

    private void initViews() {
        findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes this screen; nothing here stops a download that is already
                // running.
                finish();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop means a result broadcast sent while
        // this screen is stopped is not delivered to it.
        registerBroadcastReceiver();
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterBroadcastReceiver();
    }

    private void registerBroadcastReceiver() {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("configuration_manager_finish_download");
        localBroadcastManager.registerReceiver(mConfigDownloadReceiver, intentFilter);
    }

    private void unregisterBroadcastReceiver() {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        localBroadcastManager.unregisterReceiver(mConfigDownloadReceiver);
    }

    private final BroadcastReceiver mConfigDownloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the "success" extra counts as a failure and shows the error
            // dialog.
            if(intent.getBooleanExtra("success", false)) {
                launchSelectedModule();
            } else {
                DialogUtil.showErrorDialog(ConfigurationDownloadActivity.this,
                        "There was error during retrieving configuration data. Please try again later.",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                finish();
                            }
                        });
            }
        }
    };

    /**
     * Opens the module requested by the caller, then closes this screen.
     */
    private void launchSelectedModule() {
       if(mModuleType.equalsIgnoreCase("venues_module")) {
           AppetizeSession.getInstance(this).openAppetizeVenuesModule(this);
       } else if(mModuleType.equalsIgnoreCase("events_module")) {
           AppetizeSession.getInstance(this).openAppetizeEventsModule(this);
       } else if(mModuleType.equalsIgnoreCase("account_info_module")) {
           AppetizeSession.getInstance(this).openAccountInfoModule(this);
       } else if(mModuleType.equalsIgnoreCase("login_module")) {
           AppetizeSession.getInstance(this).openSigninModule(this);
       } else if(mModuleType.equalsIgnoreCase("signup_module")) {
           AppetizeSession.getInstance(this).openSignupModule(this);
       } else if(mModuleType.equalsIgnoreCase("payment_profile_module")) {
           AppetizeSession.getInstance(this).openPaymentSettingsModule(this);
       } else if(mModuleType.equalsIgnoreCase("recent_orders_module")) {
           AppetizeSession.getInstance(this).openAppetizeRecentOrdersModule(this);
       }

       // finish() runs after every branch, so this screen leaves the back stack whether or not a
       // module matched.
       finish();
    }
}
