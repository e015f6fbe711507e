/*
 * Tracks the signed-in Facebook profile and caches the user's name, picture URL and email, both in
 * static fields and in a private SharedPreferences file. initializeFacebook must run first. It
 * saves the application context and creates a ProfileTracker whose change callback records the new
 * profile and fires an asynchronous Graph "me" request. When that request completes,
 * storeUserProfile copies the JSON into the static fields and a ProfileData, then writes all of it
 * to preferences. The getStored getters return the in-memory value when it is set and otherwise
 * load it from preferences. logoutLocal clears both the in-memory values and the stored ones.
 */
package com.belravel.nba.mobile.social.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.google.gson.Gson;
import com.belravel.common.android.util.DLog;
import com.belravel.nba.mobile.accounts.data.ProfileData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, and MODE_PRIVATE is used unqualified because the class inherits it
 * through Activity.
 */
public class FacebookManager extends Activity {
    /**
     * Kept in a static field so the tracker created by initializeFacebook stays referenced after
     * that method returns.
     */
    private static ProfileTracker tracker;

    /**
     * Set only by initializeFacebook; storeUserProfile writes through it, and that path is only
     * reached through the tracker created in the same call.
     */
    private static Context appContext;

    /**
     * Last profile the tracker reported; it is null whenever the tracker reports no current
     * profile.
     */
    public static Profile profile;

    /**
     * Single preferences file shared by the getters, logoutLocal and storeUserProfile; every
     * access uses MODE_PRIVATE.
     */
    private static final String PREFERENCES_FILE_NAME = "Facebook manager pref file name";

    // storage keys
    private static final String PREFERENCE_USER_NAME = "Facebook manager pref user name";
    private static final String PREFERENCE_USER_PIC = "Facebook manager pref user pic";
    private static final String PREFERENCE_USER_EMAIL = "Facebook manager pref user email";
    private static final String PREFERENCE_ACCESS_TOKEN = "Facebook manager pref access token";
    private static final String PREFERENCE_USER_FULL_PROFILE = "Facebook manager pref user full profile";

    /**
     * In-memory copies of the stored values: the getters fill them lazily, storeUserProfile
     * overwrites them, and logoutLocal resets them to "" rather than null.
     */
    private static String username;
    private static String user_pic;
    private static String user_email;

    /**
     * Initialize Facebook profile tracking.
     * @param context
     */
    public static void initializeFacebook(Context context) {

        // The application context is kept rather than the caller's context, so the static field
        // does not hold on to a short-lived Activity.
        appContext = context.getApplicationContext();

        tracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {

                // Only the new profile is used; oldProfile is ignored.
                onNewProfile(currentProfile);

            }

        };

    }

    private static void onNewProfile(Profile newProfile) {

        profile = newProfile;

        // A null profile skips the log but still issues the "me" request below.
        if (profile != null)
            DLog.v("Facebook", "onCurrentProfileChanged " + profile.getFirstName());

        getUserFromMeRequest();

    }

    private static void getUserFromMeRequest() {

        // The token is read when the request is built, so the request uses whatever session is
        // current at the moment of the profile change.
        GraphRequest request = GraphRequest.newMeRequest(
                AccessToken.getCurrentAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        // storeUserProfile returns early on a null object, so a response without a
                        // JSON body changes nothing.
                        storeUserProfile(object);
                    }
                });

        // The callback runs later, so the static fields are not yet updated when this method
        // returns.
        request.executeAsync();
    }

    /**
     *
     * @param context Context used to read the stored preferences.
     * @return The stored FB user name
     */
    public static String getStoredUserName(Context context) {

        DLog.v("Facebook", "getStoredUserName: username is currently: " + username);
        // Here an empty string counts as unset, so an empty cached name makes every call reread
        // preferences, where a missing key yields "".
        if (username != null && username.length() > 0) {
            return username;
        }
        else {
            SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_FILE_NAME,
                    MODE_PRIVATE);
            username = prefs.getString(PREFERENCE_USER_NAME, "");
            return username;
        }
    }

    /**
     *
     * @param context Context used to read the stored preferences.
     * @return The stored FB user email
     */
    public static String getStoredUserEmail(Context context) {
        // Unlike getStoredUserName, only null counts as unset. Once "" is cached, by logoutLocal
        // or by a missing key, preferences are not read again until storeUserProfile sets a new
        // value.
        if (user_email != null)
            return user_email;
        else {
            SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_FILE_NAME,
                    MODE_PRIVATE);
            user_email = prefs.getString(PREFERENCE_USER_EMAIL, "");
            return user_email;
        }
    }

    /**
     * @param context Context used to read the stored preferences.
     * @return The stored FB user pic
     */
    public static String getStoredUserProfilePic(Context context) {

        // Same rule as getStoredUserEmail: a cached "" is returned as is.
        if (user_pic != null)
            return user_pic;
        else {
            SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_FILE_NAME,
                    MODE_PRIVATE);
            user_pic = prefs.getString(PREFERENCE_USER_PIC, "");
            return user_pic;
        }
    }

    public static void logoutLocal(Context context) {
        DLog.v("SSO|Facebook", "Logging out of Facebook");
        // The SDK session is ended before local data is cleared. The access-token key is removed
        // below, although nothing in this class writes it.
        LoginManager.getInstance().logOut();
        username = "";
        user_pic = "";
        user_email = "";

        SharedPreferences.Editor prefs = context.getSharedPreferences(PREFERENCES_FILE_NAME, MODE_PRIVATE).edit();
        prefs.remove(PREFERENCE_ACCESS_TOKEN);
        prefs.remove(PREFERENCE_USER_NAME);
        prefs.remove(PREFERENCE_USER_PIC);
        prefs.remove(PREFERENCE_USER_EMAIL);
        prefs.remove(PREFERENCE_USER_FULL_PROFILE);
        // commit writes synchronously on the calling thread.
        prefs.commit();
    }

    // called with the result of the Graph API "me" request
    private static void storeUserProfile(JSONObject jobj) {
        // A null result means nothing is parsed and neither the cache nor preferences change.
        if (jobj == null) {
            return;
        }

        Log.i("profile json", jobj.toString());

        ProfileData profileData = new ProfileData();

        try {
            // getString throws when "email" is absent. user_email then keeps its earlier cached
            // value, and that value is what is stored below.
            user_email = jobj.getString("email");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (user_email != null)
            profileData.setEmail(user_email, "FACEBOOK");

        String userId = "";
        try {
            // A missing "id" throws before the assignment, so userId stays "" and the picture URL
            // gets an empty id segment.
            userId = jobj.getString("id") != null ? jobj.getString("id") : "";
        } catch (JSONException e) {}

        // The picture URL is built from the user id rather than read from the response.
        user_pic = "https://graph.facebook.com/" + userId + "/picture";

        profileData.setProfilePic(user_pic, "FACEBOOK");

        try {
            // Both names share one try block: a missing first_name also skips the last name, while
            // a missing last_name leaves the first name already set.
            profileData.setFirst(jobj.getString("first_name"), "FACEBOOK");
            profileData.setLast(jobj.getString("last_name"), "FACEBOOK");
        } catch (JSONException e) {
            DLog.v("YCAuth|Facebook", "Error getting first and last name");
        }

        // optString with a null fallback means a response without "name" keeps the previous
        // username instead of blanking it.
        String name = jobj.optString("name", null);
        if (name != null)
            username = name;

        // The serialized profile is written to PREFERENCE_USER_FULL_PROFILE along with the
        // individual fields.
        String jsonFullProfile = new Gson().toJson(profileData);

        // appContext is needed because the callback has no context of its own. apply writes
        // asynchronously, unlike the commit in logoutLocal.
        SharedPreferences.Editor prefs = appContext.getSharedPreferences(PREFERENCES_FILE_NAME, MODE_PRIVATE).edit();
        prefs.putString(PREFERENCE_USER_NAME, username);
        prefs.putString(PREFERENCE_USER_PIC, user_pic);
        prefs.putString(PREFERENCE_USER_EMAIL, user_email);
        prefs.putString(PREFERENCE_USER_FULL_PROFILE, jsonFullProfile);
        prefs.apply();
    }
}
