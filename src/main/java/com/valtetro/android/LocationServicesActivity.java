/*
 * Holds a prompt screen until the GPS provider is enabled, then finishes with RESULT_OK. Tapping
 * the layout records in shared preferences that location was asked for and opens the system
 * location settings. Enabling is detected three ways: the providers-changed broadcast, the return
 * from settings and onResume. The receiver is registered in onCreate and unregistered in
 * onDestroy.
 */
package com.valtetro.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

public class LocationServicesActivity extends AppCompatActivity{

	
	public static final int ACTION_SETTINGS = 53;

	private LocationManager lm;
	public static final String ASKED_FOR_LOCATION = "asked_for_location_client_app";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.location_services_layout);
		if(Build.VERSION.SDK_INT < 26)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		registerBroadcastReceiver();
		// The preference is written before settings open, so it is set even if the user never
		// enables location.
		findViewById(R.id.main_layout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SharedPreferencesUtil.putSharedPreferencesBoolean(LocationServicesActivity.this, ASKED_FOR_LOCATION, true);
				Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				startActivityForResult(intent, ACTION_SETTINGS);
			}
		});
		lm = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterBroadcastReceiver();
	}
	
	private void registerBroadcastReceiver() {
		final IntentFilter filter = new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION);
		registerReceiver(mReceiver, filter);
	}
	
	private void unregisterBroadcastReceiver() {
		unregisterReceiver(mReceiver);
	}
	
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
           // Fires on any provider change but finishes only once GPS is on.
           if (areLocationServicesEnabled()) {
               LocationServicesActivity.this.setResult(RESULT_OK);
               LocationServicesActivity.this.finish();
           }
        }
    };
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == ACTION_SETTINGS) {
			if (areLocationServicesEnabled()) {
				setResult(RESULT_OK);
			}
			// Returning from settings always closes this screen. Without GPS the result stays at
			// the default RESULT_CANCELED.
			finish();
		}
	}	
	
	@Override
	public void onResume() {
		super.onResume();
		// Also covers GPS being enabled while this screen was in the background.
		if (areLocationServicesEnabled()) {
	           setResult(RESULT_OK);
               finish();
		}
	}	
	
	/**
	 * Only the GPS provider is checked, and any exception from the query counts as disabled.
	 */
	private boolean areLocationServicesEnabled() {
        boolean gps_enabled = false;
        try {
        	gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch(Exception ex) {}
      
        return gps_enabled;
	}
}
