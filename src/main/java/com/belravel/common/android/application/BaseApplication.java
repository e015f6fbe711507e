/*
 * Base Android application that keeps a static handle to itself, runs the subclass configuration
 * hook, updates the security provider and keeps a random install id in private preferences.
 * Activities call activityStarted and activityStopped, so an analytics session opens when none is
 * current and ends once the app's task is judged to be in the background. The install id is sent
 * with the first session of each process only. Orientation changes that reach the application go
 * to a single registered listener.
 */
package com.belravel.common.android.application;

import android.app.ActivityManager;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.belravel.common.android.R;
import com.belravel.common.android.activity.NavigationManager;
import com.belravel.common.android.analytics.AnalyticsManager;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.ImageCache;
import com.belravel.common.integration.util.URLResolver;

import java.util.List;
import java.util.UUID;

public abstract class BaseApplication extends MultiDexApplication implements AppCustomization {

    private static final String INSTALL_ID_PREF = "app install id preference name";
    private static final String PREFS_FILE_NAME = "base application shared preferences";
    /**
     * Static, so it resets only when the process restarts; it keeps the install id to one send per
     * process.
     */
    private static boolean sentInstallId = false;

    private static final String PREF_APP_VERSION = "base application preference accept verizon terms of use";

    private static String installID;
    public static URLResolver urlResolver;

    protected static BaseApplication instance;

    private static ActivityConfigurationChangeListener listener;

    /**
     * -1 means no configuration has been seen yet, so the first onConfigurationChanged only
     * records the orientation.
     */
    private int old_orientation;


    private int keyboard_out;

    @Override
    public void onCreate() {

	// Set before loadConfig, so the subclass hook and the static helpers can already reach this
	// object.
	instance = this;

        old_orientation = -1;

        DLog.v("ConfigChange", "*****Calling loadConfig()in BaseApplication onCreate()*****");
        loadConfig();

        super.onCreate();

        DLog.v("Lifecycle", "Base Application onCreate()");

        try {
            // Updates the security provider through Google Play services; a repairable error is
            // ignored and an unavailable one only logged, so startup always continues.
            ProviderInstaller.installIfNeeded(this);
        } catch (GooglePlayServicesRepairableException e) {
        } catch (GooglePlayServicesNotAvailableException e) {
            Log.e("SecurityException", "Google Play Services not available.");
        }

        SharedPreferences prefs = getSharedPreferences(PREFS_FILE_NAME, MODE_PRIVATE);

        // When the key exists, the random default is never used; otherwise a new id is created and
        // committed at once, so later launches read the same value.
        if (prefs.contains(INSTALL_ID_PREF)) {
	    installID = prefs.getString(INSTALL_ID_PREF, UUID.randomUUID().toString());
        } else {
	    installID = UUID.randomUUID().toString();
            prefs.edit().putString(INSTALL_ID_PREF, installID).commit();
        }

    }

    public static synchronized BaseApplication getInstance() {
	return instance;
    }






	@Override
	public void onConfigurationChanged(Configuration newConfig){

        DLog.v("ConfigChange|Lifecycle", "Calling onConfigurationChanged() in BaseApplication");

        // Example: seeded with 1, a later call with 2 notifies the listener and stores 2, and
        // another call with 2 does nothing.
        if(old_orientation == -1){

            DLog.v("ConfigChange", "Setting orientation for the first time: orientation: " + newConfig.orientation);

            old_orientation = newConfig.orientation;
        }
        else{

            if(old_orientation != newConfig.orientation) {

                DLog.v("ConfigChange", "Config change due to orientation change");
                DLog.v("ConfigChange", "Old orientation: " + old_orientation + " new: " + newConfig.orientation );



                old_orientation = newConfig.orientation;

                // The change is recorded even with no listener, so a listener set later only hears
                // of the next change.
                if(listener != null){

                    DLog.v("ConfigChange", "Listener not null, calling onActivtyConfigChanged()");

                    listener.onActivityConfigurationChanged(newConfig);
                }
                else{
                    DLog.v("ConfigChange", "Listener found to be null");
                }
            }
        }



		super.onConfigurationChanged(newConfig);

	}




    @Override
    public void onLowMemory() {
	// Clear the image cache
	ImageCache.clearCache();

	super.onLowMemory();
    }

    public static void activityStarted() {
	// A session starts only when none is current, so starting further activities in the same
	// session does not restart it.
	if (!AnalyticsManager.hasCurrentSession()) {
	    AnalyticsManager.startSession(instance);

	    if (!sentInstallId) {
		AnalyticsManager.sendAppInstallId(installID);
		sentInstallId = true;
	    }
	}
    }

    public static void activityStopped() {
	// Relies on onCreate having set instance.
	if (instance.isInBackground()) {
	    AnalyticsManager.endSession();
	}
    }


    /**
     * Does nothing before onCreate has set instance.
     */
    public static void loadConfiguration(){
        if(instance != null){

            DLog.v("Config", "*****Calling loadConfig()in BaseApplication loadConfiguration() *****");
            instance.loadConfig();
        }
    }



    public static void setActivityConfigurationChangeListener(ActivityConfigurationChangeListener _listener){

        if(_listener != null){
            DLog.v("ConfigChange", "Setting activityConfigListener to : " + _listener.hashCode());
        }
        else{
            DLog.v("ConfigChange", "Setting activityConfigListener to null");
        }

        // Replaces any earlier listener; only one is held at a time.
        listener = _listener;
    }







    private boolean isInBackground() {

	// A finishing root activity counts as background even while its task is still on screen.
	if (NavigationManager.getRootActivity() != null && NavigationManager.getRootActivity().isFinishing()) {
	    return true;
	}
	else {
	    ActivityManager am = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
	    // Reads only the top task; when no task info comes back, the app counts as being in the
	    // background.
	    List< ActivityManager.RunningTaskInfo > taskInfo = am.getRunningTasks(1);
	    if (taskInfo == null || taskInfo.isEmpty())
		return true;

	    return !super.getPackageName().equals(taskInfo.get(0).baseActivity.getPackageName());
	}
    }

    /**
     * Same test as isInBackground, usable without an instance; it returns true before onCreate has
     * run.
     */
    public static boolean appInBackground() {
	if (instance == null)
	    return true;

	if (NavigationManager.getRootActivity() != null && NavigationManager.getRootActivity().isFinishing()) {
	    return true;
	}
	else {
	    ActivityManager am = (ActivityManager)instance.getSystemService(ACTIVITY_SERVICE);
	    List< ActivityManager.RunningTaskInfo > taskInfo = am.getRunningTasks(1);
	    if (taskInfo == null || taskInfo.isEmpty())
		return true;

	    return !instance.getPackageName().equals(taskInfo.get(0).baseActivity.getPackageName());
	}
    }

    /**
     * Returns null until onCreate has run.
     */
    public String getInstallID() {
	return installID;
    }

    @Override
    public String getRadioErrorTitle() {
	// Defaults come from the shared resources; subclasses may override these customization hooks.
	return this.getString(R.string.default_radio_unavailable_title);
    }

    @Override
    public String getGamedayRadioErrorMessage() {
	return this.getString(R.string.default_gameday_radio_unavailable_message);
    }

    @Override
    public String getRadioErrorMessage() {
	return this.getString(R.string.default_radio_unavailable_message);

    }

    @Override
    public boolean showPlayerCardStats() {
	return true;
    }

    @Override
    public boolean useEventHeadlineImageAsBackground() {
	return true;
    }

    /*
     * Return true to use high resolution player images.
     */
    @Override
    public boolean useHiresPlayerImages() {
	return false;
    }

    /**
     * Called from onCreate and again on each loadConfiguration call, so it may run more than once
     * in a process.
     */
    public abstract void loadConfig();


    /**
     * Receives only orientation changes, and never the first configuration seen.
     */
    public interface ActivityConfigurationChangeListener{
        public void onActivityConfigurationChanged(Configuration newConfiguration);
    }

}
