/*
 * Logs the Presence SDK out once and records that in a private SharedPreferences flag.
 * alreadyAutoLoggedOutBefore reads the flag. When it is false, logOutPSDKForUpgrade logs out and
 * then writes true, so later calls only log a message.
 */
package com.belravel.integrations.ticketmaster;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.dranotix.presencesdk.PresenceSDK;

public class PsdkLogOutUtil
{
    private static final String TAG = "PsdkLogOutUtil";
    private static final String SHARED_PREF_PSDK_AUTOLOGOUT_FILE = "Shared_Pref_Psdk_Upgrade_Logout";
    /**
     * Written as true after the forced log-out. Reads default to false, meaning it has not
     * happened yet.
     */
    private static final String SHARED_PREF_PSDK_AUTOLOGOUT_FLAG = "Shared_Pref_Psdk_Autologout_Flag";

    // Check if log out is required for upgrade or not.
    private static boolean alreadyAutoLoggedOutBefore(Context context)
    {
        boolean alreadyLogout = false;
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREF_PSDK_AUTOLOGOUT_FILE, Context.MODE_PRIVATE);

        // A missing preferences object counts as not yet logged out, so the caller logs out again.
        if (sharedPreferences == null)
        {
            Log.e(TAG, "Failed to get shared preference object.");
            return alreadyLogout;
        }

        alreadyLogout = sharedPreferences.getBoolean(SHARED_PREF_PSDK_AUTOLOGOUT_FLAG, false);
        return alreadyLogout;
    }

    // This utility logs out for upgrade scenario only once. It won't logout subsequent time.
    public static void logOutPSDKForUpgrade(Context context)
    {
        if (context == null)
        {
            Log.e(TAG, "Context object is null.");
            return;
        }

        // If already logged out, no need to log out again.
        boolean alreadyLogout = alreadyAutoLoggedOutBefore(context);

        if (!alreadyLogout)
        {
            Log.d(TAG, "Has not logged out before for upgrade scenario.");
            // The log-out comes before the flag is written. If the preferences or editor cannot be
            // obtained below, the flag stays false and the next call logs out again.
            PresenceSDK.getPresenceSDK(context).logOut();
            SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREF_PSDK_AUTOLOGOUT_FILE, Context.MODE_PRIVATE);

            if (sharedPreferences == null)
            {
                Log.e(TAG, "Failed to get sharedpreferences object.");
                return;
            }

            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor == null)
            {
                Log.e(TAG, "Failed to get sharedpreferences editor object.");
                return;
            }

            editor.putBoolean(SHARED_PREF_PSDK_AUTOLOGOUT_FLAG, true);
            // apply() writes to disk in the background but updates the in-memory value at once, so
            // a second call in this process already reads true.
            editor.apply();
        } else {
            Log.d(TAG, "Already logged out previously for upgrade scenario.");
        }
    }
}
