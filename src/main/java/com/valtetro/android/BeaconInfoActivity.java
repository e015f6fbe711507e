/*
 * Shows a beacon info screen with an OK button that closes it, and on creation starts beacon
 * advertising through ClientBeaconManager. The listener only writes debug log lines, and only when
 * the session's log setting is on. Neither success nor failure changes the UI.
 */
package com.valtetro.android;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

public class BeaconInfoActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.beaconinfo);

        // Below Android O the orientation is forced to portrait here, on top of any lock
        // BaseActivity.onCreate already applied.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        initViews();

    }

    private void initViews() {

        findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Advertising starts each time this activity is created; nothing in this class stops it.
        ClientBeaconManager clientBeaconManager = ClientBeaconManager.getBeaconManager(this);
        clientBeaconManager.startBeacon(new ClientBeaconManager.BeaconListener() {
            @Override
            public void onBeaconStartedAdveritising() {

                if (AppetizeSession.getInstance(BeaconInfoActivity.this).getAppetizeSettings().getAppetizeLogEnabled()) {

                    Log.d("APPETIZE_SDK_LOG", "Beacons are enabled now");
                }
            }

            @Override
            public void onFailedToAdverise(int errorCode) {
                if (AppetizeSession.getInstance(BeaconInfoActivity.this).getAppetizeSettings().getAppetizeLogEnabled()) {


                    Log.d("APPETIZE_SDK_LOG", "Failed to start beacons.Please try again.");
                }
            }


        });

    }
}
