/*
 * Base screen for the app's home-style activities. It locks portrait below Android O, runs
 * AppUtil.clearAdultData on every resume, and closes an open sliding menu when a client-app
 * instance gets a new intent. Both the permission callback and certain activity results are turned
 * into one current location-permission check, reported through the abstract
 * onLocationPermissionResult. initActionBar styles the tab buttons and separators and picks the
 * toolbar's left action from whichever proxy is set. Several ActionBarSettings methods do nothing
 * here.
 */
package com.valtetro.android;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.valtetro.android.data.CartInfo;
import com.valtetro.android.proxy.ActionBarSettings;
import com.valtetro.android.util.MyLocation;

abstract class HomeActivity extends MenuBaseActivity implements ActionBarSettings {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Below API 26 the screen is forced to portrait; on O and later the requested orientation
        // is left unchanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            //noinspection ResourceType
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

    }

	@Override
	public void onResume() {
		super.onResume();

        // Runs on each resume, including a return from another activity, so this reset repeats
        // every time the screen comes back.
        AppUtil.clearAdultData(this);

	}

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Only the client app reacts: a new intent delivered to a running instance closes an open
        // sliding menu, and toggle(false) closes it without animation.
        if (AppUtil.isClientApp(this)) {
            if (getSlidingMenu().isMenuShowing()) {
                getSlidingMenu().toggle(false);
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the location request is handled here; any other code is ignored.
        switch (requestCode) {

            case MyLocation.LOCATION_PERMISSION_GRANT_REQUEST_CODE: {

                // The outcome is re-read from the current permission state, not from grantResults,
                // so this path and onActivityResult report in the same way.
                boolean locationServicesEnabled = areLocationServicesPermissionsGranted();

                onLocationPermissionResult(locationServicesEnabled);
            }
            break; // REQUEST_LOCATION_SERVICES
        }
    }

    /**
     * Below Marshmallow there are no runtime permissions, so the result stays true. From M on,
     * both fine and coarse location must be granted, and if either is missing the result is false.
     */
    private boolean areLocationServicesPermissionsGranted() {
        boolean locationServicesEnabled = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCheck1 = ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION);
            int permissionCheck2 = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
            if (PackageManager.PERMISSION_GRANTED != permissionCheck1
                    || PackageManager.PERMISSION_GRANTED != permissionCheck2) {

                locationServicesEnabled = false;
            }
        }

        return locationServicesEnabled;
    }

    /**
     * result of asking user for LOCATION permissions
     */
    protected abstract void onLocationPermissionResult(boolean locationServicesEnabled);

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 53 and the location resolution code share one path. The result code is not
        // examined, so a cancelled resolution still reports whatever permission state is current.
        if (requestCode == 53
				|| requestCode == MyLocation.RESOLUTION_REQUEST_CODE) {

			boolean locationServicesEnabled = areLocationServicesPermissionsGranted();

			onLocationPermissionResult(locationServicesEnabled);
		}
    }


	/**
	 * Order matters: tab and separator colors are set before the proxy chooses the left action,
	 * and button colors are applied last so they also cover buttons the proxy set up.
	 */
	protected void initActionBar() {

        actionBarSetupHelper.showHamburgerMenu();

        if (AppUtil.isClientApp(this)) {
            // In the client app the sliding menu gets these mode and touch values, and the tab
            // strip is hidden.
            getSlidingMenu().setMode(0);
            getSlidingMenu().setTouchModeAbove(1);

            findViewById(R.id.actionbar_tabs_layout).setVisibility(View.GONE);
        }


        // btn_first, btn_second, sep01 and sep02 are looked up without null checks, so every
        // layout using this path needs those ids.
        initSelectorsForViews();

		setViewColorsFromColorConfigurator();


		if (!AppUtil.isClientApp(this)) {
			initActionBarBasedOnProxy();
		}

		setupActionBarButtonColorsIfTheyExist();
	}


    private void initSelectorsForViews() {

        /**
         * tabs
         */
        int pastOrderDetailsTextColorSelected = AppUtil.getColorFromThemeAttributes(this, R.attr.pastOrderDetailsTextColorSelected);
        int pastOrderDetailsTextColorDeSelected= AppUtil.getColorFromThemeAttributes(this, R.attr.pastOrderDetailsTextColorDeSelected);
        Button btn_first = (Button)findViewById(R.id.btn_first);
        AppUtil.setBtnTextColorDrawable(btn_first, pastOrderDetailsTextColorSelected, pastOrderDetailsTextColorDeSelected);

        Button btn_second = (Button)findViewById(R.id.btn_second);
        AppUtil.setBtnTextColorDrawable(btn_second, pastOrderDetailsTextColorSelected, pastOrderDetailsTextColorDeSelected);

        /**
         * separators
         */
        int pastOrderDetailsDividerColorSelected= AppUtil.getColorFromThemeAttributes(this, R.attr.pastOrderDetailsTextColorSelected);
        int pastOrderDetailsDividerColorDeSelected= AppUtil.getColorFromThemeAttributes(this, R.attr.pastOrderDetailsDividerColorDeSelected);

        View sep01 = findViewById(R.id.sep01);
        AppUtil.setBtnDrawableForView(sep01, pastOrderDetailsDividerColorSelected, pastOrderDetailsDividerColorDeSelected);

        View sep02 = findViewById(R.id.sep02);
        AppUtil.setBtnDrawableForView(sep02, pastOrderDetailsDividerColorSelected, pastOrderDetailsDividerColorDeSelected);

    }

    /**
     * A menu proxy takes precedence over a back proxy. With neither set, the toolbar with id
     * actionBar is hidden, so that id must exist in the layout.
     */
    private void initActionBarBasedOnProxy() {
        if (null != mMenuProxy) {
            actionBarSetupHelper.showHamburgerMenu();

            actionBarSetupHelper.setLeftMenuClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mMenuProxy.handleNavigationDrawer(HomeActivity.this);
                }
            });

        } else if (null != mOnBackProxy) {
            actionBarSetupHelper.showClose();
            mOnBackProxy.setupActionBar(actionBarSetupHelper);

            actionBarSetupHelper.setLeftMenuClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnBackProxy.onNavigationPress(HomeActivity.this);
                }
            });

        } else {
            Toolbar toolbar = (Toolbar) findViewById(R.id.actionBar);
            toolbar.setVisibility(View.GONE);
        }
    }


	protected void showActionBarLogo() {
        actionBarSetupHelper.showAppLogo();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		// Called after super so the closing transition runs with no animation.
		overridePendingTransition(0, 0);
	}

    @Override
    public void updateCartInfoOnly(CartInfo cartInfo) {
        // nothing to do
    }

    @Override
    protected void stopAdavertisingBeacon() {
        // Stops the beacon, then stores first_time as true and is_beacon_advertising as false. The
        // log line is written only when Preferences.DEBUG is set.
        ClientBeaconManager.getBeaconManager(this).stopBeacon();
        SharedPreferencesUtil.putSharedPreferencesBoolean(this, "first_time", true);
        SharedPreferencesUtil.putSharedPreferencesBoolean(this, "is_beacon_advertising", false);
        if (Preferences.DEBUG) Log.d("HomeActivity", "*****stop advertising");
    }


	@Override
	public void setActionBarTitleFontFromAssets(String fontName) {
		// nothing to do
	}

	@Override
	public void setActionBarTitleFontSize(float fontSize) {
		// nothing to do
	}

    @Override
    public void closeSlidingMenu() {
        // Only the secondary menu is closed; a showing primary menu is left as it is.
        if (getSlidingMenu().isSecondaryMenuShowing()) {
            getSlidingMenu().toggle();
        }
    }

    @Override
    public void setActionBarTitle(String fontName) {
        // nothing to do
    }

    @Override
    public void setActionBarImageResource(int imgDrawableResource) {
        // nothing to do
    }

    private void setViewColorsFromColorConfigurator() {
    }


}
