/*
 * Shows a password-gated diagnostics screen, built entirely in onCreate. The unlock button reveals
 * the settings group only when the typed text equals the pass constant. Two switches flip
 * process-wide static flags for preview mode and ads test mode, and the ads switch also repoints
 * AdService. Everything else is read once when the screen opens: location permission and
 * providers, geofences and which of them are entered, notification tags, push registration values
 * and the geofence event log, with green, yellow or red text marking each status.
 */
package com.belravel.nba.mobile.settings.application;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.belravel.common.android.ads.AdService;
import com.belravel.common.android.location.YinzLocationManager;
import com.belravel.common.android.util.Popup;
import com.belravel.nba.mobile.c2dm.BetterC2DMManager;
import com.belravel.nba.mobile.c2dm.NotificationTags;
import com.belravel.nba.mobile.geofence.GeofenceManager;
import com.belravel.nba.mobile.geofence.model.GeofenceConfig;
import com.belravel.nba.mobile.geofence.model.YCGeofence;
import com.belravel.nba.mobileapp.R;

import java.util.Set;

public class HiddenSettingsActivity extends Activity {

	/**
	 * Static, so the mode outlives this activity and other code can read it; the switch starts
	 * from its current value.
	 */
	public static boolean isInAdsTestMode = false;
	
	private Switch previewSwitch;
	/**
	 * Set by the preview switch and read back to give that switch its starting state.
	 */
	public static boolean isInPreviewMode;
	
	private Switch adsSwitch;
	private static final String pass = "HIDDEN_SETTINGS_PASSWORD";
	
	// login group
	private View loginGroup;
	private EditText passwordField;
	private Button unlockButton;
	
	// settings group
	private View settings;
	
	// permissions
	private TextView locationPermission;
	private TextView locationServices;
	private TextView locationAlerts;
	
	// data
	private ViewGroup geofenceList;
	private ViewGroup geotagList;
	
	// push
	private TextView pushId;
	private TextView pushToken;
	
	// geopush
	private TextView geopushEventList;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hidden_settings_activity);
		
		settings = findViewById(R.id.hidden_settings);
		
		loginGroup = findViewById(R.id.hidden_settings_login_group);
		passwordField = (EditText) findViewById(R.id.hidden_settings_password);
		unlockButton = (Button) findViewById(R.id.hidden_settings_login_button);
		unlockButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Exact comparison: case and surrounding spaces both count.
				if (pass.equals(passwordField.getText().toString())) {
					settings.setVisibility(View.VISIBLE);
					loginGroup.setVisibility(View.GONE);
				}
				else {
					Popup.popup(HiddenSettingsActivity.this, "Incorrect Password", "The password you entered was incorrect. Please try again.");
				}
			}
		});
		
		previewSwitch = (Switch) findViewById(R.id.hidden_settings_preview_switch);
		previewSwitch.setChecked(isInPreviewMode);
		previewSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				isInPreviewMode = isChecked;
			}
		});
		
		adsSwitch = (Switch) findViewById(R.id.hidden_settings_ads_switch);
		adsSwitch.setChecked(isInAdsTestMode);
		adsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				isInAdsTestMode = isChecked;
				if (isChecked) {
					// Test mode uses the fixed app id "YC_ADS", and turning it off restores the
					// app id resource; both branches load the same ad server URL resource, so only
					// the app id differs, and both call resetAdsMap after the change.
					AdService.PARAM_VALUE_APP_ID = "YC_ADS";
					AdService.AD_SERVER_BASE_URL = getResources().getString(R.string.ad_server_url);
					AdService.resetAdsMap();
				}
				else {
					AdService.PARAM_VALUE_APP_ID = getResources().getString(R.string.app_id);
					AdService.AD_SERVER_BASE_URL = getString(R.string.ad_server_url);
					AdService.resetAdsMap();;
				}
			}
		});
		
		locationPermission = (TextView) findViewById(R.id.hidden_settings_location_permission);
		// Only fine location is checked, and only once here, so a permission granted later shows
		// only after the screen is reopened.
		if (ContextCompat.checkSelfPermission(HiddenSettingsActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)==PackageManager.PERMISSION_GRANTED) {
			locationPermission.setTextColor(Color.GREEN);
			locationPermission.setText("YES");
		}
		else {
			locationPermission.setTextColor(Color.RED);
			locationPermission.setText("NO");
		}
		
		boolean boolNetworkEnabled = YinzLocationManager.networkEnabled(), boolGpsEnabled = YinzLocationManager.gpsEnabled();
		
		locationServices = (TextView) findViewById(R.id.hidden_settings_location_services);
		// The four branches cover every combination of the two providers: none is red, both is
		// green, and exactly one is yellow with its name.
		if (!boolNetworkEnabled && !boolGpsEnabled) {
			locationServices.setTextColor(Color.RED);
			locationServices.setText("NO");
		}
		else if (boolNetworkEnabled && boolGpsEnabled) {
			locationServices.setTextColor(Color.GREEN);
			locationServices.setText("GPS AND WIFI");
		}
		else if (boolNetworkEnabled && !boolGpsEnabled) {
			locationServices.setTextColor(Color.YELLOW);
			locationServices.setText("WIFI ONLY");
		}
		else if (boolGpsEnabled && !boolNetworkEnabled){
			locationServices.setTextColor(Color.YELLOW);
			locationServices.setText("GPS ONLY");
		}
		
		locationAlerts = (TextView) findViewById(R.id.hidden_settings_location_alerts);
		if (BetterC2DMManager.geofencedPushEnabled()) {
			locationAlerts.setTextColor(Color.GREEN);
			locationAlerts.setText("YES");
		}
		else {
			locationAlerts.setTextColor(Color.RED);
			locationAlerts.setText("NO");
		}
		
		GeofenceConfig config = GeofenceManager.getCurrentConfig(this);
		// With no current config, the geofence list is left empty.
		if (config != null) {
			geofenceList = (ViewGroup) findViewById(R.id.hidden_settings_geofence_list);
			Set<YCGeofence> geofencesEntered = config.getEnteredGeofences();
			for (YCGeofence geofence : config.getAllGeofences()) {
				TextView tv = new TextView(this);
				tv.setText(geofence.name + "  ");

				// Entered geofences are green and the rest red; the trailing spaces separate the
				// names inside the group.
				if (geofencesEntered.contains(geofence)) {
					tv.setTextColor(Color.GREEN);
				}
				else {
					tv.setTextColor(Color.RED);
				}
				geofenceList.addView(tv);
			}
		}

		geotagList = (ViewGroup) findViewById(R.id.hidden_settings_geotag_list);
		Set<String> geoTags = BetterC2DMManager.getGeofenceTags();
		NotificationTags tags = BetterC2DMManager.getTagData();
		for (String tag : BetterC2DMManager.getAllTags()) {
			TextView tv = new TextView(this);
			tv.setText(tag + "  ");

			// A tag counts as active (green) when its own data marks it enabled or when it is one
			// of the geofence tags.
			if (tags.getTag(tag).enabled || geoTags.contains(tag)) {
				tv.setTextColor(Color.GREEN);
			}
			else {
				tv.setTextColor(Color.RED);
			}
			geotagList.addView(tv);
		}
		
		pushId = (TextView) findViewById(R.id.hidden_settings_push_server_id);
		pushToken = (TextView) findViewById(R.id.hidden_settings_push_server_token);
		
		// The "Push ID" label shows REGISTRATION_KEY and the "Push Token" label shows
		// REGISTRATION_DEVICE_ID.
		pushId.setText("Push ID: " + BetterC2DMManager.REGISTRATION_KEY);
		pushToken.setText("Push Token: " + BetterC2DMManager.REGISTRATION_DEVICE_ID);
		
		geopushEventList = (TextView) findViewById(R.id.hidden_settings_geopush_event_log);
		// The event log comes from GeofenceManager as one string and is not refreshed while the
		// screen stays open.
		geopushEventList.setText(GeofenceManager.getEventsString(this));
	}
}
