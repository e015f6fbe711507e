/*
 * Acts as the process-wide entry point of the SDK. Static initAppetize starts configuration
 * loading through ConfigurationManager and can report the outcome through a one-shot local
 * broadcast receiver; a lazily created singleton holds the application context and the hooks a
 * client supplies. Every open*Module method runs the same precondition checks (REST APIs created,
 * API token set, settings loaded and valid) before starting a screen, falls back to
 * ConfigurationDownloadActivity when settings are not loaded yet, and shows a generic error dialog
 * otherwise. The static login and signup methods make asynchronous REST calls and save the
 * returned User. Venue, counter, seat and offline item data cached in shared preferences count as
 * available only while their staging flag matches the current server and they are younger than a
 * fixed age window.
 */
package com.valtetro.android;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.IntDef;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.valtetro.android.configuration.AppetizeException;
import com.valtetro.android.configuration.AppetizeSettings;
import com.valtetro.android.configuration.ColorConfigurator;
import com.valtetro.android.configuration.ConfigurationManager;
import com.valtetro.android.data.Counter;
import com.valtetro.android.data.Item;
import com.valtetro.android.data.SeatInfo;
import com.valtetro.android.data.User;
import com.valtetro.android.data.Venue;
import com.valtetro.android.facebook.FacebookAuthenticationHandler;
import com.valtetro.android.managers.cache.TextDiskCache;
import com.valtetro.android.proxy.CustomNavigationProxy;
import com.valtetro.android.proxy.MenuProxy;
import com.valtetro.android.rest.RestCallback;
import com.valtetro.android.rest.RestClient;
import com.valtetro.android.sdk.utils.MenuShortcutHelper;
import com.valtetro.android.util.DialogUtil;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Response;

/**
 * Settings are never cached in a field; every getter asks ConfigurationManager again, so values
 * read here follow the current configuration. initAppetize must run before any open*Module method,
 * because those methods treat missing REST APIs or a missing API token as an error.
 */
public class AppetizeSession {

    /**
     * Chooses which shared-preference key setUserInfoStoringType and getUserInfoStoringType use:
     * the email type maps to "secondary_email" and the mobile type maps to "mobile".
     */
    public enum UserInfoStoringTypes {
        UserEmailStoringType (0),
        UserMobileStoringType(1);

        private final int mValue;

        private UserInfoStoringTypes(int value) {
            mValue = value;
        }
    };

    /**
     * The only instance. It is created on the first getInstance call and never replaced; static
     * helpers such as loginOrRegisterUserWithEmail reach the settings through it.
     */
    private static AppetizeSession mSession;

    /**
     * Client-supplied hook that getMenuProxy returns. It stays null until setMenuProxy is called,
     * so readers must handle null.
     */
    private MenuProxy mMenuProxy;

    /**
     * Set through setCustomNavigationProxy and read back through getOnBackProxy; null until a
     * client sets it.
     */
    private CustomNavigationProxy mOnBackProxy;

    /**
     * Assigned only when AppUtil.isClientApp is true. signoutCurrentUser calls its logout method
     * only when it is non-null.
     */
    private FacebookAuthenticationHandler mFacebookAuthenticationHandler;

    private String mPromoId;

    /**
     * Seat text from the client. setSuggestedSeatString sends it to the server for lookup, and a
     * successful lookup resets it to the empty string.
     */
    private String mSuggestedSeatString = "";

    /**
     * Only stored; unlike the seat string, changing it starts no server lookup.
     */
    private String mSuggestedEmailString = "";

    private String alternateSdkTitle = "";

    /**
     * Stored for other code to read through getCheckoutObserver; nothing in this class calls it.
     */
    private CheckoutObserver mCheckoutObserver;

    /**
     * Always the application context, because getInstance converts the caller's context before
     * constructing. For that reason, activities started through it need FLAG_ACTIVITY_NEW_TASK.
     */
    private final Context mContext;

    /**
     * Static, so the flag does not depend on the singleton existing. It is false until
     * setShouldShowInitialLoadingProgressDialog changes it.
     */
    private static boolean showInitialLoadingProgressDialog;

    /**
     * These module-type values are sent under MODULE_TYPE to ConfigurationDownloadActivity when an
     * open*Module method finds no settings loaded; each open method passes its own constant.
     */
    public static final String LOGIN_MODULE = "login_module";

    public static final String SIGNUP_MODULE = "signup_module";

    public static final String RECENT_ORDERS_MODULE = "recent_orders_module";

    public static final String PAYMENT_PROFILE_MODULE = "payment_profile_module";

    public static final String VENUES_MODULE = "venues_module";

    public static final String ACCOUNT_INFO_MODULE = "account_info_module";

    public static final String EVENTS_MODULE = "events_module";

    /**
     * Intent extra key under which launchConfigurationDownloadActivity sends one of the module
     * constants above.
     */
    public static final String MODULE_TYPE = "module_type";




    /**
     * Private, so every instance goes through getInstance. initSession has an empty body, so
     * construction only stores the context.
     */
    private AppetizeSession(Context context) {
        mContext = context;
        initSession();
    }

    /**
     * Creates the instance from the application context, so passing an Activity does not keep that
     * Activity referenced. Once the instance exists, later calls ignore their context argument.
     */
    public static AppetizeSession getInstance(Context context) {
        if (mSession == null) {
            mSession = new AppetizeSession(context.getApplicationContext());
        }

        return mSession;
    }

    private void initSession() {
    }

    /**
     * This method is responsible for initializing the SDK.
     *
     * @param context
     * @param APIToken
     * @param useStagingServer
     */
    public static void initAppetize(Context context, String APIToken, final boolean useStagingServer, final @Nullable InitializationCallback callback, @Nullable final byte[] clientAppResourcesData) {

        // The receiver is registered before initConfigurator runs, so a finish broadcast sent
        // during or right after configuration loading still reaches the callback. Without a
        // callback nothing listens and the outcome is not reported. Each call that passes a
        // callback registers a new receiver.
        if (callback != null) {
            final IntentFilter intentFilter = new IntentFilter("configuration_manager_finish_download");
            LocalBroadcastManager.getInstance(context).registerReceiver(new InitializationResultReceiver(callback), intentFilter);
        }

        // Only the application context is handed on. clientAppResourcesData may be null, which is
        // what both shorter overloads pass.
        ConfigurationManager.initConfigurator(context.getApplicationContext(), APIToken, useStagingServer, clientAppResourcesData);
    }

    public static void initAppetize(Context context, String APIToken, final boolean useStagingServer) {
        // Passes a null callback here, and the next overload adds null resource data, so all three
        // forms end in the five-argument method.
        initAppetize(context, APIToken, useStagingServer, null);
    }

    public static void initAppetize(Context context, String APIToken, final boolean useStagingServer, final @Nullable InitializationCallback callback) {
        initAppetize(context, APIToken, useStagingServer, callback, null);
    }

    /**
     * Rebuilds the menu screen from JSON cached in shared preferences, for use without a server
     * round trip. Each of the four values is read and parsed on its own; a missing key or a parse
     * failure leaves that value null while the others still load. MainActivity can therefore
     * receive any mix of null and non-null data.
     */
    void launchMainActivityOffline() {
        String jsonItems = SharedPreferencesUtil.getSharedPreferencesString(mContext, "offline_items_json_list", null);
        String jsonVenue = SharedPreferencesUtil.getSharedPreferencesString(mContext, "stored_venue_json", null);
        String jsonCounter = SharedPreferencesUtil.getSharedPreferencesString(mContext, "stored_counter_json", null);
        String jsonSeat = SharedPreferencesUtil.getSharedPreferencesString(mContext, "stored_seat_json", null);
        Counter counter = null;
        ArrayList<Item> items = null;
        Venue venue = null;
        SeatInfo seatInfo = null;

        // Unknown JSON fields are ignored, so cached JSON with fields the model classes lack still
        // parses instead of throwing.
        ObjectMapper mapper = new ObjectMapper();
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

        if (jsonItems != null) {
            try {
                // The TypeReference keeps the generic element type, so Jackson builds Item objects
                // rather than plain maps.
                items = mapper.readValue(jsonItems, new TypeReference<ArrayList<Item>>(){});
            } catch (IOException e) {
                // A parse failure is only logged; items stays null and the method continues.
                Log.w ("ERR", "Exception occured: " + e.getClass().getSimpleName(), e);
            }
        }

        if (jsonVenue != null) {
            try {
                venue = mapper.readValue(jsonVenue, Venue.class);
            } catch (IOException e) {
                Log.w ("ERR", "Exception occured: " + e.getClass().getSimpleName(), e);
            }
        }

        if (jsonCounter != null) {
            try {
                counter = mapper.readValue(jsonCounter, Counter.class);
            } catch (IOException e) {
                Log.w ("ERR", "Exception occured: " + e.getClass().getSimpleName(), e);
            }
        }

        if (jsonSeat != null) {
            try {
                seatInfo = mapper.readValue(jsonSeat, SeatInfo.class);
            } catch (IOException e) {
                Log.w ("ERR", "Exception occured: " + e.getClass().getSimpleName(), e);
            }
        }


        // The data goes to MainActivity through AppUtil.putIntentExtraData rather than as extras
        // on this Intent.
        Intent iMenuActivity = new Intent(mContext, MainActivity.class);
        AppUtil.putIntentExtraData(AppUtil.enDataKey.counter, counter);
        AppUtil.putIntentExtraData(AppUtil.enDataKey.items, items);
        AppUtil.putIntentExtraData(AppUtil.enDataKey.seatInfo, seatInfo);
        AppUtil.putIntentExtraData(AppUtil.enDataKey.venue, venue);
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        // mContext is the application context from getInstance, so the flag is added.
        if ( !(mContext instanceof Activity)) {
            iMenuActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        mContext.startActivity(iMenuActivity);
    }

    /**
     * This is used for storing type of the user's or client app's information. Currently only EMAIL and MOBILE types are supported
     *
     * @param context
     * @param storingType
     * @param value
     */
    public static void setUserInfoStoringType (Context context, UserInfoStoringTypes storingType, String value) {
        // Invalid values are ignored without an error, and any previously stored value is kept. An
        // email must be non-empty and contain "@", so "user.example" is dropped while "a@b" is
        // stored. A mobile value only has to be non-empty.
        if (storingType == UserInfoStoringTypes.UserEmailStoringType) {
            if (value != null && value.length() > 0 && value.contains("@")) {
                SharedPreferencesUtil.putSharedPreferencesString(context, "secondary_email", value);
            }

        } else if (storingType == UserInfoStoringTypes.UserMobileStoringType) {
            if (value != null && value.length() > 0) {
                SharedPreferencesUtil.putSharedPreferencesString(context, "mobile", value);
            }

        }
    }

    /**
     * Flattens the current settings into strings. Booleans become "true" or "false" through
     * String.valueOf. String settings are copied as they are and may be null, which HashMap
     * accepts. When no settings are loaded yet, the map comes back empty rather than null.
     */
    public Map<String,String> getMapFromAppetizeSettings() {
        Map<String,String> map_settings = new HashMap<String,String>();

        final AppetizeSettings settings = ConfigurationManager.getInstance(mContext).getAppetizeSettings();

        if (settings != null) {
            map_settings.put("apiToken", settings.getAPIToken());
            map_settings.put("sourceJSONParameter", settings.getSourceJSONParameter());

            map_settings.put("useStagingServer", String.valueOf(settings.getUseStagingServer()));

            map_settings.put("showChaseBanners", String.valueOf(settings.getShowChaseBanners()));
            map_settings.put("appetizeLogEnabled", String.valueOf(settings.getAppetizeLogEnabled()));
            map_settings.put("beaconPaymentAtCounterEnabled", String.valueOf(settings.getBeaconPaymentAtCounterEnabled()));

            map_settings.put("shouldPreselectDefaultTip", String.valueOf(settings.getShouldPreSelectDefaultTip()));
            map_settings.put("shouldUseAppetizeLoginOnCheckout", String.valueOf(settings.getShouldUseAppetizeLoginOnCheckout()));
            map_settings.put("itemsOfflineModeEnabled", String.valueOf(settings.getItemsOfflineModeEnabled()));
            map_settings.put("itemsImagesOfflinePreDownloadEnabled", String.valueOf(settings.getItemsImagesOfflinePreDownloadEnabled()));

            map_settings.put("sponsorTermsOfServiceUrlStringForBundlesOffer", settings.getSponsorTermsOfServiceUrlStringForBundlesOffer());
            map_settings.put("sponsorTermsOfServiceFooterTextForBundlesOffer", settings.getSponsorTermsOfServiceFooterTextForBundlesOffer());
            map_settings.put("alcoholPerOrderLimitReachedDialogText", settings.getAlcoholPerOrderLimitReachedDialogText());
            map_settings.put("alcoholLimitReachedDialogText", settings.getAlcoholLimitReachedDialogText());
            map_settings.put("alcoholPerEventLimitReachedDialogText", settings.getAlcoholPerEventLimitReachedDialogText());

            map_settings.put("shouldShowEmailButtonOnConfirmationScreen", String.valueOf(settings.getShouldShowEmailButtonOnConfirmationScreen()));
            map_settings.put("shouldShowUsernameOnCheckoutButton", String.valueOf(settings.getShouldShowUserNameOnCheckoutButton()));
            map_settings.put("shouldShowLogoutButtonAtCheckout", String.valueOf(settings.getShouldShowLogoutButtonAtCheckout()));
            map_settings.put("shouldAmexCardReduceFee", String.valueOf(settings.getShouldAmexCardReduceFee()));
        }
        return map_settings;
    }

    /**
     * Getter for user's or client app's information. Currently only EMAIL and MOBILE types are supported
     *
     * @param context
     * @param storingType
     */
    public static String getUserInfoStoringType (Context context, UserInfoStoringTypes storingType) {
        // Email lookup order for a logged-in user: the user's email if it contains "@", then the
        // user's secondary email if non-empty, then the stored "secondary_email" preference. A
        // logged-out user goes straight to the preference, and the result is null if it was never
        // set.
        if (storingType == UserInfoStoringTypes.UserEmailStoringType) {
            if (User.isUserLoggedIn(context)) {
                User user = new User(context);
                if (user.getEmail() != null && user.getEmail().contains("@")) {
                    return user.getEmail();

                } else {
                    if (user.getSecondaryEmail() != null && user.getSecondaryEmail().length() > 0) {
                        return user.getSecondaryEmail();
                    } else {
                        return SharedPreferencesUtil.getSharedPreferencesString(context, "secondary_email", null);
                    }
                }

            } else {
                return SharedPreferencesUtil.getSharedPreferencesString(context, "secondary_email", null);
            }

        } else {
            // Every type other than the email type lands here, including a null storingType, and
            // gets the stored mobile value or null.
            return SharedPreferencesUtil.getSharedPreferencesString(context, "mobile", null);

        }
    }

    /**
     * A saved venue counts only when three conditions all hold: it exists, it was saved while the
     * same server kind (staging or production) was in use, and it is younger than the age window.
     */
    private boolean isStoredVenueAvailable() {
        if (AppUtil.getSavedVenue(mContext) == null) {
            return false;
        }

        // A missing flag reads as -1, which never equals 0 or 1, so a venue saved without a flag
        // is always rejected.
        int storedVenueIsStage = SharedPreferencesUtil.getSharedPreferencesInt(mContext, "stored_venue_is_stage", -1);
        AppetizeSettings appetizeSettings = ConfigurationManager.getInstance(mContext).getAppetizeSettings();

        if (storedVenueIsStage != (appetizeSettings.getUseStagingServer() ? 1 : 0)) {
            return false;
        }

        long storedVenueLastSaved = SharedPreferencesUtil.getSharedPreferencesLong(mContext, "stored_venue_last_saved", -1);
        // 1000*60*3 is 180,000 ms (3 minutes) on staging, and 1000*60*60*6 is 21,600,000 ms (6
        // hours) otherwise. Both products are computed in int and fit well below
        // Integer.MAX_VALUE.
        long ageThreshold = appetizeSettings.getUseStagingServer() ? 1000 * 60 * 3 : 1000 * 60 * 60 * 6;

        // Example: a venue saved 2 hours ago in production gives 7,200,000 < 21,600,000, so the
        // result is true. A missing timestamp reads as -1, which makes the difference larger than
        // either window, so the result is false.
        if ((System.currentTimeMillis() - storedVenueLastSaved) < ageThreshold) {
            return true;
        }

        return false;
    }

    /**
     * Applies the same three checks as isStoredVenueAvailable to the counter keys; it is the only
     * one of the three checks callers outside this class can use.
     */
    public boolean isStoredCounterAvailable() {
        if (AppUtil.getSavedCounter(mContext) == null) {
            return false;
        }
        int storedCounterIsStage = SharedPreferencesUtil.getSharedPreferencesInt(mContext, "stored_counter_is_stage", -1);

        AppetizeSettings appetizeSettings = ConfigurationManager.getInstance(mContext).getAppetizeSettings();

        if (storedCounterIsStage != (appetizeSettings.getUseStagingServer() ? 1 : 0)) {
            return false;
        }

        long storedCounterLastSaved = SharedPreferencesUtil.getSharedPreferencesLong( mContext, "stored_counter_last_saved", -1);
        long ageThreshold = appetizeSettings.getUseStagingServer() ? 1000 * 60 * 3 : 1000 * 60 * 60 * 6;

        // Same windows and same -1 behavior as the venue check: data exactly at the window's age
        // is already rejected, because the comparison is strict.
        if ((System.currentTimeMillis() - storedCounterLastSaved) < ageThreshold) {
            return true;
        }

        return false;
    }


    /**
     * Applies the same rule to the saved seat. launchAppetizeVenuesModule uses it to decide
     * whether venue selection can be skipped.
     */
    private boolean isStoredSeatInfoAvailable() {
        if (AppUtil.getSavedSeatInfo(mContext) == null) {
            return false;
        }
        int storedSeatIsStage = SharedPreferencesUtil.getSharedPreferencesInt(mContext, "stored_seat_is_stage", -1);

        AppetizeSettings appetizeSettings = ConfigurationManager.getInstance(mContext).getAppetizeSettings();

        if (storedSeatIsStage != (appetizeSettings.getUseStagingServer() ? 1 : 0)) {
            return false;
        }

        long storedSeatLastSaved = SharedPreferencesUtil.getSharedPreferencesLong( mContext, "stored_seat_last_saved", -1);
        long ageThreshold = appetizeSettings.getUseStagingServer() ? 1000 * 60 * 3 : 1000 * 60 * 60 * 6;

        if ((System.currentTimeMillis() - storedSeatLastSaved) < ageThreshold) {
            return true;
        }

        return false;
    }

    /**
     * Getter for facebook authentication handler. FacebookAuthenticationHandler is able to handle Facebook-Appetize integration by interfaces.
     * @return facebook authentication handler
     */
    public FacebookAuthenticationHandler getFacebookAuthenticationHandler() {
        // Null unless a client app has set a handler.
        return mFacebookAuthenticationHandler;
    }

    /**
     * Setter for facebook authentication handler. FacebookAuthenticationHandler is able to handle Facebook-Appetize integration by interfaces.
     * You should implement the callbacks of the FacebookAuthenticationHandler interface.
     */
    public void setFacebookAuthenticationHandler(FacebookAuthenticationHandler mFacebookAuthenticationHandler) {
        // only client apps may set a handler
        if (AppUtil.isClientApp(mContext)) {
            // When the app is not a client app, the call changes nothing and raises no error; any
            // earlier handler stays in place.
            this.mFacebookAuthenticationHandler = mFacebookAuthenticationHandler;
        }
    }

    /**
     * Checks whether offline menu manager data is available
     *
     * @param venueId Checks if the saved offline data is saved for the specified venue
     * @return True if nonempty offline menu manager data was saved less than
     * the expiration interval ago, or False otherwise
     */
    public boolean isOfflineItemsAvailable (long venueId) {
        // Passing -1 for counter and seat turns those two checks off, because only positive ids
        // are compared.
        return isOfflineItemsAvailable(venueId, -1, -1);
    }

    /**
     * Checks whether offline menu manager data is available
     *
     * @param venueId Checks if the saved offline data is saved for the specified
     * venue
     * @param counterId Checks if the saved offline data is saved for the
     * specified counter
     * @param seatId Checks if the saved offline data is saved for the specified
     * seat
     * @return True if nonempty offline menu manager data was saved less than
     * the expiration interval ago, or False otherwise
     */
    public boolean isOfflineItemsAvailable (long venueId, long counterId, long seatId) {
        // Returns false whenever offline mode is disabled in settings, whatever data is stored.
        AppetizeSettings appetizeSettings = ConfigurationManager.getInstance(mContext).getAppetizeSettings();
        if (appetizeSettings.getItemsOfflineModeEnabled()) {
            // A missing id reads as 0. In the checks below, an id of 0 or less on either side
            // matches anything.
            long offlineVenueId = SharedPreferencesUtil.getSharedPreferencesLong(mContext, "offline_items_venue_id", 0);
            long offlineCounterId = SharedPreferencesUtil.getSharedPreferencesLong(mContext, "offline_items_counter_id", 0);
            long offlineSeatId = SharedPreferencesUtil.getSharedPreferencesLong(mContext, "offline_items_seat_id", 0);
            String offlineItemsJson = SharedPreferencesUtil.getSharedPreferencesString(mContext, "offline_items_json_list", null);

            long lastSaved = SharedPreferencesUtil.getSharedPreferencesLong(mContext, "offline_items_last_saved", -1);
            int isStage = SharedPreferencesUtil.getSharedPreferencesInt(mContext, "offline_items_is_stage", -1);
            // Data counts as expired when no timestamp was saved (lastSaved of 0 or less) or when
            // its age reaches the window: 180,000 ms on staging, 21,600,000 ms otherwise. Because
            // of >=, data exactly at the window's age is expired.
            boolean expired = lastSaved <= 0 || ((new Date().getTime() - lastSaved) >= (appetizeSettings.getUseStagingServer() ? 1000 * 60 * 3 : 1000 * 60 * 60 * 6));
            // True only when the stored flag is 1 and staging is in use, or the flag is 0 and
            // production is in use. A missing flag (-1) always gives false.
            boolean matchingServer = !(isStage < 0 || (isStage != 1 || !appetizeSettings.getUseStagingServer()) && (isStage != 0 || appetizeSettings.getUseStagingServer()));
            // Empty or missing cached JSON means nothing is available, whatever the ids or the
            // age.
            if (offlineItemsJson == null || offlineItemsJson.length() <= 0) {
                return false;
            }
            // Example: venueId 5 with stored 7 fails. venueId 5 with stored 0 passes this check,
            // and so does venueId -1 with any stored id.
            if (venueId > 0 && offlineVenueId > 0 && venueId != offlineVenueId) {
                return false;
            }
            if (counterId > 0 && offlineCounterId > 0 && counterId != offlineCounterId) {
                return false;
            }
            if (seatId > 0 && offlineSeatId > 0 && seatId != offlineSeatId) {
                return false;
            }

            // Reached only when the cached JSON is non-empty and every id is compatible; freshness
            // and the server match decide the rest.
            return !expired && matchingServer;
        }

        return false;
    }

    public static void loginOrRegisterUserWithEmail(String email, String password, String pictureUrl, String fullName, Context context, User.UserLoginResponseHandler responseHandler) {
        // Passes "0" as the venue id. Because that string is non-empty, the next overload uses it
        // as given and never substitutes the default venue from settings. Registration is
        // attempted if login fails.
        loginOrRegisterUserWithEmail("0", email, password, pictureUrl, fullName, true, context, responseHandler);
    }

    public static void loginOrRegisterUserWithEmail(String venueId, final String email, String passwordInput, final String pictureUrl, String fullNameInput, boolean registerOnLoginFailure, final Context context, final User.UserLoginResponseHandler responseHandler) {
        // When no password is given, one is derived with User.md5 from the email concatenated with
        // itself. The same value then serves both the login and any fallback registration.
        final String password = passwordInput != null ? passwordInput : User.md5(email + email);
        // A null, empty or whitespace-only name is replaced by the fixed placeholder "MSG User".
        // The name is only sent if login fails and registration follows.
        final String fullName = fullNameInput == null || fullNameInput.length() == 0 || TextUtils.getTrimmedLength(fullNameInput) == 0 ? "MSG User" : fullNameInput;
        // Venue id resolution: a non-empty argument wins. Otherwise a positive default venue from
        // settings is sent as text, so 42 becomes "42". Otherwise the id is null.
        final  String venueIdentifier = (venueId != null && venueId.length() > 0) ? venueId :
                (getInstance(context).getAppetizeSettings().getDefaultVenueIdentifier() > 0 ?
                        String.valueOf(getInstance(context).getAppetizeSettings().getDefaultVenueIdentifier()) : null);
        RestClient.getUserApi(context).login(email, password, pictureUrl, venueIdentifier, getInstance(context).getAppetizeSettings().getAPIToken()).enqueue(new RestCallback<User>() {
            @Override
            public void failure(String error, boolean needProgressDialogHide) {
                // With registerOnLoginFailure set, a failed login becomes a registration attempt
                // with the same email, password, picture, name and venue, and that attempt's
                // result goes to responseHandler.
                if (registerOnLoginFailure) {
                    AppetizeSession.registerUserWithParameters(email, password, pictureUrl, fullName, context, venueIdentifier, responseHandler);
                } else {
                    if (AppetizeSession.getInstance(context).getAppetizeSettings().getAppetizeLogEnabled()) {
                        Log.d("APPETIZE_SDK_LOG", "Login unsuccessful with email " + email);
                    }
                    responseHandler.onFailure(null, error);
                }
            }

            @Override
            public void success(User user, Response response) {
                // A successful HTTP response can still carry a null body, which is handled below
                // like a failed login.
                if (user != null) {
                    if (AppetizeSession.getInstance(context).getAppetizeSettings().getAppetizeLogEnabled()) {
                        Log.d("APPETIZE_SDK_LOG", "Login successful with email " + user.getEmail());
                    }

                    // A credit-card field holding the text "false", in any letter case, is set to
                    // null before the user is saved.
                    if (user.getCreditCard() != null && user.getCreditCard().equalsIgnoreCase("false")) {
                        user.setCreditCard(null);
                    }
                    // A failed save is treated like a missing user, so the caller gets onFailure
                    // rather than an unsaved user.
                    if (!user.save(context)) {
                        user = null;
                    }
                } else {
                    if (AppetizeSession.getInstance(context).getAppetizeSettings().getAppetizeLogEnabled()) {
                        Log.d("APPETIZE_SDK_LOG", "Login unsuccessful with email " + email);
                    }
                }
                if (user != null) {
                    // Once a saved user exists, the stored login and password are removed. Then
                    // the handler is told, and the login action is broadcast locally to listeners
                    // registered with LocalBroadcastManager.
                    User.removeStoredUserLoginAndPassword(context);
                    if (responseHandler != null) {
                        responseHandler.onSuccess(user);
                    }
                    // notify listeners about the login
                    Intent loginIntent = new Intent("com.appetizeapp.android.login");
                    LocalBroadcastManager.getInstance(context).sendBroadcast(loginIntent);
                } else if (responseHandler != null) {
                    // Covers both a null body and a failed save; the message comes from the
                    // user_registration_error string resource.
                    responseHandler.onFailure(null, context.getString(R.string.user_registration_error));
                }
            }
        });
    }

    /**
     * Facebook logout runs first when a handler is set, and User.signoutCurrentUser then clears
     * the local session.
     */
    public void signoutCurrentUser() {
        if (mFacebookAuthenticationHandler != null) {
            mFacebookAuthenticationHandler.logoutCurrentFacebookUser();
        }
        User.signoutCurrentUser(mContext);
    }

    public static void registerUserWithParameters(final String email, final String password, String pictureURL, String fullNameInput, final Context context, @Nullable String venueId, final User.UserLoginResponseHandler responseHandler) {
        // Unlike the login path, a whitespace-only name is kept; only a null or empty name is
        // replaced by the placeholder.
        String fullName = fullNameInput == null || fullNameInput.length() <= 0 ? "MSG User" : fullNameInput;
        // The default venue is used only when venueId is null or empty and the default is
        // positive; otherwise venueId passes through, possibly null or empty. Example: null with a
        // default of 42 gives "42"; null with a default of 0 stays null.
        String venueIdentifier = TextUtils.isEmpty(venueId) && getInstance(context).getAppetizeSettings().getDefaultVenueIdentifier() > 0 ? String.valueOf(getInstance(context).getAppetizeSettings().getDefaultVenueIdentifier()) : venueId;
        // Sends an empty string as the sixth argument, where guestSignupWithParameters sends null.
        RestClient.getUserApi(context).signUp(fullName, venueIdentifier, email, password, pictureURL, "", getInstance(context).getAppetizeSettings().getAPIToken()).enqueue(new RestCallback<User>() {
            @Override
            public void failure(String error, boolean needProgressDialogHide) {
                if (AppetizeSession.getInstance(context).getAppetizeSettings().getAppetizeLogEnabled()) {
                    Log.d("APPETIZE_SDK_LOG", "Registration unsuccessful");
                }
                responseHandler.onFailure(null, error);
            }

            @Override
            public void success(User user, Response response) {
                if (user != null) {
                    if (AppetizeSession.getInstance(context).getAppetizeSettings().getAppetizeLogEnabled()) {
                        Log.d("APPETIZE_SDK_LOG", "Registration successful with email " + user.getEmail());
                    }
                    if (user.getCreditCard() != null && user.getCreditCard().equalsIgnoreCase("false")) {
                        user.setCreditCard(null);
                    }
                    // As in login, a user that cannot be saved is reported through onFailure with
                    // the registration error string.
                    if (!user.save(context)) {
                        user = null;
                    }
                } else {
                    if (AppetizeSession.getInstance(context).getAppetizeSettings().getAppetizeLogEnabled()) {
                        Log.d("APPETIZE_SDK_LOG", "Registration unsuccessful");
                    }
                }
                if (user != null) {
                    User.removeStoredUserLoginAndPassword(context);
                    if (responseHandler != null) {
                        responseHandler.onSuccess(user);
                    }
                    // notify listeners about the login
                    Intent loginIntent = new Intent("com.appetizeapp.android.login");
                    LocalBroadcastManager.getInstance(context).sendBroadcast(loginIntent);
                } else if (responseHandler != null) {
                    responseHandler.onFailure(null, context.getString(R.string.user_registration_error));
                }
            }
        });
    }

    /**
     * Uses the same signUp endpoint as registerUserWithParameters, with a null picture and a null
     * sixth argument. The result of user.save is not checked, so onSuccess follows any non-null
     * user. No login broadcast is sent, and stored login data is left in place.
     */
    public static void guestSignupWithParameters(final Context context, String email, String password, String fullName, @Nullable String venueId, final User.UserLoginResponseHandler responseHandler) {
        String venueIdentifier = TextUtils.isEmpty(venueId) && getInstance(context).getAppetizeSettings().getDefaultVenueIdentifier() > 0 ? String.valueOf(getInstance(context).getAppetizeSettings().getDefaultVenueIdentifier()) : venueId;
        RestClient.getUserApi(context).signUp(fullName, venueIdentifier, email, password, null, null, getInstance(context).getAppetizeSettings().getAPIToken()).enqueue(new RestCallback<User>() {
            @Override
            public void failure(String error, boolean needProgressDialogHide) {
                responseHandler.onFailure(null, error);
            }

            @Override
            public void success(User user, Response response) {
                if (user != null) {
                    if (user.getCreditCard() != null && user.getCreditCard().equalsIgnoreCase("false")) {
                        user.setCreditCard(null);
                    }
                    user.save(context);
                    responseHandler.onSuccess(user);
                } else {
                    responseHandler.onFailure(null, context.getString(R.string.user_registration_error));
                }
            }
        });
    }

    public String getPromoId() {
        return mPromoId;
    }

    public void setPromoId(String promoId) {
        this.mPromoId = promoId;
    }

    /**
     * Fetched from ConfigurationManager on every call. It is null before configuration has loaded,
     * which is the case the open*Module methods test for.
     */
    public AppetizeSettings getAppetizeSettings() {
        return ConfigurationManager.getInstance(mContext).getAppetizeSettings();
    }

    public void setMenuProxy(MenuProxy proxy) {
        mMenuProxy = proxy;
    }

    public MenuProxy getMenuProxy() {
        return mMenuProxy;
    }

    public void setCustomNavigationProxy(CustomNavigationProxy proxy) {
        mOnBackProxy = proxy;
    }

    public CustomNavigationProxy getOnBackProxy() {
        return mOnBackProxy;
    }

    /**
     * Always adds FLAG_ACTIVITY_NEW_TASK, because mContext is the application context. The
     * MODULE_TYPE extra tells the download activity which module the caller asked for.
     */
    private void launchConfigurationDownloadActivity(String moduleType) {
        Intent iMenuActivity = new Intent(mContext, ConfigurationDownloadActivity.class);
        iMenuActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        iMenuActivity.putExtra(MODULE_TYPE, moduleType);
        mContext.startActivity(iMenuActivity);
    }

    /**
     * When both the default venue and the default vendor are positive, goes straight to that
     * vendor's menu through MenuShortcutHelper. Otherwise opens the venue list, which is replaced
     * by StoredVenueVendorSeatActivity when a fresh stored venue and seat exist and the stored
     * venue suits the default venue.
     */
    private void launchAppetizeVenuesModule(Context context) {
        AppetizeSettings appetizeSettings = ConfigurationManager.getInstance(mContext).getAppetizeSettings();
        Intent iActivity;
        long initialVenueId = appetizeSettings.getDefaultVenueIdentifier();
        long initialVendorId = appetizeSettings.getDefaultVendorIdentifier();

        if (initialVenueId > 0 && initialVendorId > 0) {
            MenuShortcutHelper.showVendorMenu(context, initialVenueId, initialVendorId);
        } else {
            iActivity = new Intent(context, VenuesActivity.class);

            if (isStoredVenueAvailable()) {
                Venue venue = AppUtil.getSavedVenue(context);
                // && binds tighter than ||, so the condition reads: (default above 0 and ids
                // equal) or default at most 0. Example: default 10 with stored venue 10 opens the
                // stored screen; default 10 with stored 12 opens the venue list.
                if (isStoredSeatInfoAvailable() && (initialVenueId > 0 && venue.getId() == initialVenueId || initialVenueId <= 0)) {
                    iActivity = new Intent(context, StoredVenueVendorSeatActivity.class);
                    // The venue and seat reach the activity through AppUtil's shared extra data,
                    // not through the Intent.
                    AppUtil.putIntentExtraData(AppUtil.enDataKey.venue, venue);
                    AppUtil.putIntentExtraData(AppUtil.enDataKey.seatInfo, AppUtil.getSavedSeatInfo(context));
                }
            }
            context.startActivity(iActivity);
        }
    }

    public void openAppetizeEventsModule(Context context) {
        // Clears the shared intent data and the saved seat info before any check, so the screen
        // opened below does not receive data from an earlier flow.
        AppUtil.clearIntentExtraData();
        AppUtil.clearSavedSeatInfo(context);
        try {
            // A null REST API is taken to mean initAppetize was not called. Every
            // AppetizeException thrown in this block ends in the same generic dialog, so its
            // specific message is not shown.
            if (RestClient.getVenueApi(context)  == null) {
                throw new AppetizeException("You haven't called initAppetize(Context context,String apiToken, boolean usingStageServer) method. You have to call it before using Appetize SDK. ");
            }
            if (RestClient.getUserApi(context)  == null) {
                throw new AppetizeException("You haven't called initAppetize(Context context,String apiToken, boolean usingStageServer) method. You have to call it before using Appetize SDK. ");
            }
            if (ConfigurationManager.getInstance(context).getAPIToken() == null || ConfigurationManager.getInstance(context).getAPIToken().length() == 0) {
                throw new AppetizeException("No API Token was defined. Initialize Appetize Configuration with valid API Token  to make use of Appetize SDK Library.");
            }

            if (AppetizeSession.getInstance(context).getAppetizeSettings() != null) {
                // Only a negative default venue id is rejected; 0 passes.
                if (AppetizeSession.getInstance(context).getAppetizeSettings().getDefaultVenueIdentifier() < 0) {
                    throw new AppetizeException("No venue identifier was defined. Initialize Appetize Configuration with valid venue identifier to make use of Appetize SDK Library.");
                }
                if (AppetizeSession.getInstance(context).getAppetizeSettings().getSourceJSONParameter() == null || AppetizeSession.getInstance(context).getAppetizeSettings().getSourceJSONParameter().length() == 0) {
                    throw new AppetizeException("No source parameter was defined. Initialize Appetize Configuration with valid source parameter to make use of Appetize SDK Library.");
                }
                Intent iActivity = new Intent(context, EventsActivity.class);
                context.startActivity(iActivity);

            } else {
                // With no settings loaded, the download activity starts with EVENTS_MODULE instead
                // of the events screen.
                launchConfigurationDownloadActivity(EVENTS_MODULE);
            }

        } catch (AppetizeException e) {
            // The listener's onClick has an empty body, so the dialog only informs and starts
            // nothing.
            DialogUtil.showErrorDialog(context, "Misconfigured settings on server. Please try again later.", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int whichButton) {
                }
            });
        }

    }

    /**
     * Same sequence as openAppetizeEventsModule, but it ends in launchAppetizeVenuesModule, which
     * may route to a vendor menu or to the stored seat screen instead of the venue list.
     */
    public void openAppetizeVenuesModule(Context context) {
        AppUtil.clearIntentExtraData();
        AppUtil.clearSavedSeatInfo(context);
        try {
            if (RestClient.getVenueApi(context)  == null) {
                throw new AppetizeException("You haven't called initAppetize(Context context,String apiToken, boolean usingStageServer) method. You have to call it before using Appetize SDK. ");
            }
            if (RestClient.getUserApi(context)  == null) {
                throw new AppetizeException("You haven't called initAppetize(Context context,String apiToken, boolean usingStageServer) method. You have to call it before using Appetize SDK. ");
            }
            if (ConfigurationManager.getInstance(context).getAPIToken() == null || ConfigurationManager.getInstance(context).getAPIToken().length() == 0) {
                throw new AppetizeException("No API Token was defined. Initialize Appetize Configuration with valid API Token  to make use of Appetize SDK Library.");
            }

            if (AppetizeSession.getInstance(context).getAppetizeSettings() != null) {

                if (AppetizeSession.getInstance(context).getAppetizeSettings().getDefaultVenueIdentifier() < 0) {
                    throw new AppetizeException("No venue identifier was defined. Initialize Appetize Configuration with valid venue identifier to make use of Appetize SDK Library.");
                }
                if (AppetizeSession.getInstance(context).getAppetizeSettings().getSourceJSONParameter() == null || AppetizeSession.getInstance(context).getAppetizeSettings().getSourceJSONParameter().length() == 0) {
                    throw new AppetizeException("No source parameter was defined. Initialize Appetize Configuration with valid source parameter to make use of Appetize SDK Library.");
                }
                launchAppetizeVenuesModule(context);
            } else {
                launchConfigurationDownloadActivity(VENUES_MODULE);
            }

        } catch (AppetizeException e) {
            DialogUtil.showErrorDialog(context, "Misconfigured settings on server. Please try again later.", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int whichButton) {
                }
            });
        }
    }

    /**
     * Same clearing and checks as the events module; on success it opens RecentOrdersActivity, and
     * without settings it downloads with RECENT_ORDERS_MODULE.
     */
    public void openAppetizeRecentOrdersModule(Context context) {
        AppUtil.clearIntentExtraData();
        AppUtil.clearSavedSeatInfo(context);
        try {
            if (RestClient.getVenueApi(context)  == null) {
                throw new AppetizeException("You haven't called initAppetize(Context context,String apiToken, boolean usingStageServer) method. You have to call it before using Appetize SDK. ");
            }
            if (RestClient.getUserApi(context)  == null) {
                throw new AppetizeException("You haven't called initAppetize(Context context,String apiToken, boolean usingStageServer) method. You have to call it before using Appetize SDK. ");
            }
            if (ConfigurationManager.getInstance(context).getAPIToken() == null || ConfigurationManager.getInstance(context).getAPIToken().length() == 0) {
                throw new AppetizeException("No API Token was defined. Initialize Appetize Configuration with valid API Token  to make use of Appetize SDK Library.");
            }

            if (AppetizeSession.getInstance(context).getAppetizeSettings() != null) {
                if (AppetizeSession.getInstance(context).getAppetizeSettings().getDefaultVenueIdentifier() < 0) {
                    throw new AppetizeException("No venue identifier was defined. Initialize Appetize Configuration with valid venue identifier to make use of Appetize SDK Library.");
                }
                if (AppetizeSession.getInstance(context).getAppetizeSettings().getSourceJSONParameter() == null || AppetizeSession.getInstance(context).getAppetizeSettings().getSourceJSONParameter().length() == 0) {
                    throw new AppetizeException("No source parameter was defined. Initialize Appetize Configuration with valid source parameter to make use of Appetize SDK Library.");
                }
                Intent iActivity = new Intent(context, RecentOrdersActivity.class);
                context.startActivity(iActivity);

            } else {
                launchConfigurationDownloadActivity(RECENT_ORDERS_MODULE);
            }

        } catch (AppetizeException e) {
            DialogUtil.showErrorDialog(context, "Misconfigured settings on server. Please try again later.", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int whichButton) {
                }
            });
        }

    }

    /**
     * Same clearing and checks; on success it opens AccountInfoActivity, and without settings it
     * downloads with ACCOUNT_INFO_MODULE.
     */
    public void openAccountInfoModule(Context context) {
        AppUtil.clearIntentExtraData();
        AppUtil.clearSavedSeatInfo(context);
        try {
            if (RestClient.getVenueApi(context)  == null) {
                throw new AppetizeException("You haven't called initAppetize(Context context,String apiToken, boolean usingStageServer) method. You have to call it before using Appetize SDK. ");
            }
            if (RestClient.getUserApi(context)  == null) {
                throw new AppetizeException("You haven't called initAppetize(Context context,String apiToken, boolean usingStageServer) method. You have to call it before using Appetize SDK. ");
            }
            if (ConfigurationManager.getInstance(context).getAPIToken() == null || ConfigurationManager.getInstance(context).getAPIToken().length() == 0) {
                throw new AppetizeException("No API Token was defined. Initialize Appetize Configuration with valid API Token  to make use of Appetize SDK Library.");
            }

            if (AppetizeSession.getInstance(context).getAppetizeSettings() != null) {
                if (AppetizeSession.getInstance(context).getAppetizeSettings().getDefaultVenueIdentifier() < 0) {
                    throw new AppetizeException("No venue identifier was defined. Initialize Appetize Configuration with valid venue identifier to make use of Appetize SDK Library.");
                }
                if (AppetizeSession.getInstance(context).getAppetizeSettings().getSourceJSONParameter() == null || AppetizeSession.getInstance(context).getAppetizeSettings().getSourceJSONParameter().length() == 0) {
                    throw new AppetizeException("No source parameter was defined. Initialize Appetize Configuration with valid source parameter to make use of Appetize SDK Library.");
                }
                Intent iActivity = new Intent(context, AccountInfoActivity.class);
                context.startActivity(iActivity);

            } else {
                launchConfigurationDownloadActivity(ACCOUNT_INFO_MODULE);
            }
        } catch (AppetizeException e) {
            DialogUtil.showErrorDialog(context, "Misconfigured settings on server. Please try again later.", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int whichButton) {
                }
            });
        }

    }

    /**
     * Unlike the events, venues, recent orders and account methods, it does not clear intent data
     * or saved seat info before the checks.
     */
    public void openSigninModule(Context context) {
        try {
            if (RestClient.getVenueApi(context)  == null) {
                throw new AppetizeException("You haven't called initAppetize(Context context,String apiToken, boolean usingStageServer) method. You have to call it before using Appetize SDK. ");
            }
            if (RestClient.getUserApi(context)  == null) {
                throw new AppetizeException("You haven't called initAppetize(Context context,String apiToken, boolean usingStageServer) method. You have to call it before using Appetize SDK. ");
            }
            if (ConfigurationManager.getInstance(context).getAPIToken() == null || ConfigurationManager.getInstance(context).getAPIToken().length() == 0) {
                throw new AppetizeException("No API Token was defined. Initialize Appetize Configuration with valid API Token  to make use of Appetize SDK Library.");
            }

            if (AppetizeSession.getInstance(context).getAppetizeSettings() != null) {

                if (AppetizeSession.getInstance(context).getAppetizeSettings().getDefaultVenueIdentifier() < 0) {
                    throw new AppetizeException("No venue identifier was defined. Initialize Appetize Configuration with valid venue identifier to make use of Appetize SDK Library.");
                }

                if (AppetizeSession.getInstance(context).getAppetizeSettings().getSourceJSONParameter() == null || AppetizeSession.getInstance(context).getAppetizeSettings().getSourceJSONParameter().length() == 0) {
                    throw new AppetizeException("No source parameter was defined. Initialize Appetize Configuration with valid source parameter to make use of Appetize SDK Library.");
                }

                Intent iActivity = new Intent(context, LoginActivity.class);
                context.startActivity(iActivity);

            } else {
                launchConfigurationDownloadActivity(LOGIN_MODULE);
            }

        } catch (AppetizeException e) {
            DialogUtil.showErrorDialog(context, "Misconfigured settings on server. Please try again later.", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int whichButton) {
                }
            });
        }

    }

    /**
     * Same checks as openSigninModule, without clearing shared data; it opens SignupActivity or
     * downloads with SIGNUP_MODULE.
     */
    public void openSignupModule(Context context) {
        try {
            if (RestClient.getVenueApi(context)  == null) {
                throw new AppetizeException("You haven't called initAppetize(Context context,String apiToken, boolean usingStageServer) method. You have to call it before using Appetize SDK. ");
            }
            if (RestClient.getUserApi(context)  == null) {
                throw new AppetizeException("You haven't called initAppetize(Context context,String apiToken, boolean usingStageServer) method. You have to call it before using Appetize SDK. ");
            }
            if (ConfigurationManager.getInstance(context).getAPIToken() == null || ConfigurationManager.getInstance(context).getAPIToken().length() == 0) {
                throw new AppetizeException("No API Token was defined. Initialize Appetize Configuration with valid API Token  to make use of Appetize SDK Library.");
            }

            if (AppetizeSession.getInstance(context).getAppetizeSettings() != null) {

                if (AppetizeSession.getInstance(context).getAppetizeSettings().getDefaultVenueIdentifier() < 0) {
                    throw new AppetizeException("No venue identifier was defined. Initialize Appetize Configuration with valid venue identifier to make use of Appetize SDK Library.");
                }

                if (AppetizeSession.getInstance(context).getAppetizeSettings().getSourceJSONParameter() == null || AppetizeSession.getInstance(context).getAppetizeSettings().getSourceJSONParameter().length() == 0) {
                    throw new AppetizeException("No source parameter was defined. Initialize Appetize Configuration with valid source parameter to make use of Appetize SDK Library.");
                }

                Intent iActivity = new Intent(context, SignupActivity.class);
                context.startActivity(iActivity);

            } else {
                launchConfigurationDownloadActivity(SIGNUP_MODULE);
            }

        } catch (AppetizeException e) {
            DialogUtil.showErrorDialog(context, "Misconfigured settings on server. Please try again later.", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int whichButton) {
                }
            });
        }

    }

    /**
     * Same checks without clearing shared data; it opens PaymentProfileActivity or downloads with
     * PAYMENT_PROFILE_MODULE.
     */
    public void openPaymentSettingsModule(Context context) {
        try {
            if (RestClient.getVenueApi(context)  == null) {
                throw new AppetizeException("You haven't called initAppetize(Context context,String apiToken, boolean usingStageServer) method. You have to call it before using Appetize SDK. ");
            }
            if (RestClient.getUserApi(context)  == null) {
                throw new AppetizeException("You haven't called initAppetize(Context context,String apiToken, boolean usingStageServer) method. You have to call it before using Appetize SDK. ");
            }
            if (ConfigurationManager.getInstance(context).getAPIToken() == null || ConfigurationManager.getInstance(context).getAPIToken().length() == 0) {
                throw new AppetizeException("No API Token was defined. Initialize Appetize Configuration with valid API Token  to make use of Appetize SDK Library.");
            }

            if (AppetizeSession.getInstance(context).getAppetizeSettings() != null) {
                if (AppetizeSession.getInstance(context).getAppetizeSettings().getDefaultVenueIdentifier() < 0) {
                    throw new AppetizeException("No venue identifier was defined. Initialize Appetize Configuration with valid venue identifier to make use of Appetize SDK Library.");
                }
                if (AppetizeSession.getInstance(context).getAppetizeSettings().getSourceJSONParameter() == null || AppetizeSession.getInstance(context).getAppetizeSettings().getSourceJSONParameter().length() == 0) {
                    throw new AppetizeException("No source parameter was defined. Initialize Appetize Configuration with valid source parameter to make use of Appetize SDK Library.");
                }
                Intent iActivity = new Intent(context, PaymentProfileActivity.class);
                context.startActivity(iActivity);

            } else {
                launchConfigurationDownloadActivity(PAYMENT_PROFILE_MODULE);
            }

        } catch (AppetizeException e) {
            DialogUtil.showErrorDialog(context, "Misconfigured settings on server. Please try again later.", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int whichButton) {
                }
            });
        }

    }


    /**
     * Fetched from ConfigurationManager on each call and never held here.
     */
    public ColorConfigurator getColorConfigurator() {
        return ConfigurationManager.getInstance(mContext).getColorConfigurator();
    }

    public String getSuggestedSeatString() {
        return mSuggestedSeatString;
    }

    public String getSuggestedEmailString() {
        return mSuggestedEmailString;
    }

    /**
     * Setting the seat text immediately starts an asynchronous lookup against the default venue.
     * The stored string may later be reset to empty when that lookup succeeds.
     */
    public void setSuggestedSeatString(String mSuggestedSeatString) {
        this.mSuggestedSeatString = mSuggestedSeatString;
        getSeatObjectFromGivenText();
    }

    public void setSuggestedEmailString(String mSuggestedEmailString) {
        this.mSuggestedEmailString = mSuggestedEmailString;
    }

    /**
     * Sends the default venue id as text together with the current suggested seat string. Only a
     * result with a positive seat id is used.
     */
    private void getSeatObjectFromGivenText() {
        final AppetizeSettings settings = ConfigurationManager.getInstance(mContext).getAppetizeSettings();
        RestClient.getVenueApi(mContext).getSeatObjectFromSuggestedSeatText(String.valueOf(settings.getDefaultVenueIdentifier()), mSuggestedSeatString, getInstance(mContext).getAppetizeSettings().getAPIToken()).enqueue(new RestCallback<SeatInfo>() {
            @Override
            public void failure(String error, boolean needProgressDialogHide) {
                DialogUtil.showErrorDialog(mContext, error);
            }

            @Override
            public void success(SeatInfo seatInfo, Response response) {
                // For a seat id above 0, the venue id from settings is attached, the suggested
                // string is cleared and the seat is saved through AppUtil.saveSeatInfo. A seat id
                // of 0 or less leaves everything unchanged.
                if (seatInfo != null && seatInfo.getSeatId() > 0) {
                    seatInfo.setVenueId(settings.getDefaultVenueIdentifier());
                    mSuggestedSeatString = "";
                    AppUtil.saveSeatInfo(mContext, seatInfo);
                }
            }
        });
    }

    public CheckoutObserver getCheckoutObserver() {
        return mCheckoutObserver;
    }

    public void setCheckoutObserver(CheckoutObserver checkoutObserver) {
        this.mCheckoutObserver = checkoutObserver;
    }


    public long getDefaultVenueIdentifier() {
        return ConfigurationManager.getInstance(mContext).getAppetizeSettings().getDefaultVenueIdentifier();
    }

    /**
     * Changes the settings object held by ConfigurationManager, then writes the whole settings
     * object through TextDiskCache so the new value is also kept on disk.
     */
    public void setDefaultVenueIdentifier(long venueIdentifier) {
        AppetizeSettings appetizeSettings = ConfigurationManager.getInstance(mContext).getAppetizeSettings();

        appetizeSettings.setDefaultVenueIdentifier(venueIdentifier);
        TextDiskCache.getInstance(mContext).putItemData(appetizeSettings);
    }

    /**
     * Sets 0 on the in-memory settings only; unlike setDefaultVenueIdentifier, nothing is written
     * to TextDiskCache. Elsewhere 0 means no default, since the checks there require a value above
     * 0.
     */
    public void clearDefaultVenueIdentifier() {
        AppetizeSettings appetizeSettings = ConfigurationManager.getInstance(mContext).getAppetizeSettings();
        appetizeSettings.setDefaultVenueIdentifier(0);
    }

    public long getDefaultVendorIdentifier() {
        return ConfigurationManager.getInstance(mContext).getAppetizeSettings().getDefaultVendorIdentifier();
    }

    /**
     * Same two steps as setDefaultVenueIdentifier: update the shared settings object, then persist
     * it.
     */
    public void setDefaultVendorIdentifier(long vendorIdentifier) {
        AppetizeSettings appetizeSettings = ConfigurationManager.getInstance(mContext).getAppetizeSettings();

        appetizeSettings.setDefaultVendorIdentifier(vendorIdentifier);
        TextDiskCache.getInstance(mContext).putItemData(appetizeSettings);
    }

    /**
     * Sets 0 in memory only, with no TextDiskCache write; launchAppetizeVenuesModule then no
     * longer jumps straight to a vendor menu.
     */
    public void clearDefaultVendorIdentifier() {
        AppetizeSettings appetizeSettings = ConfigurationManager.getInstance(mContext).getAppetizeSettings();
        appetizeSettings.setDefaultVendorIdentifier(0);
    }

    public static boolean shouldShowInitialLoadingProgressDialog() {
        return showInitialLoadingProgressDialog;
    }
    public static void setShouldShowInitialLoadingProgressDialog(boolean shouldShow) {
        showInitialLoadingProgressDialog = shouldShow;
    }

    public void setAlternateSdkTitle(String title) {
        this.alternateSdkTitle = title;
    }

    public String getAlternateSdkTitle() {
        return alternateSdkTitle;
    }

    /**
     * Static nested class, so it holds only the callback and no reference to a session. One
     * instance is created per initAppetize call that passes a callback.
     */
    private static class InitializationResultReceiver extends BroadcastReceiver {

        private final InitializationCallback callback;

        InitializationResultReceiver(InitializationCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without a "success" extra counts as a failure.
            if (intent.getBooleanExtra("success", false)) {
                callback.onSuccess(context);
            } else {
                // A failure broadcast without a "reasonCode" extra is reported as
                // NETWORK_CONNECTIVITY.
                int reason = intent.getIntExtra("reasonCode", InitializationCallback.NETWORK_CONNECTIVITY);
                callback.onFailure(context, reason);
            }
            // Unregisters after the first broadcast it receives, so its callback runs at most
            // once.
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
        }
    }

    /**
     * Defines callbacks that can be called after the initialization of the SDK
     * in order to detect the SDK initialization success or failure.
     */
    public interface InitializationCallback {

        /**
         * Reason codes passed to onFailure; their values match the ints read from the "reasonCode"
         * extra.
         */
        int NETWORK_CONNECTIVITY = 0;

        int CONFIGURATION_PARSING = 1;

        /**
         * With SOURCE retention, the annotation only lets lint check the int passed to onFailure;
         * it is absent at runtime.
         */
        @Retention(RetentionPolicy.SOURCE)
        @IntDef({NETWORK_CONNECTIVITY, CONFIGURATION_PARSING})
        public @interface Reason {}

        /**
         * This method is called the initialization succeeded.
         * @param context {@link Context} the application context
         */
        void onSuccess(Context context);

        /**
         * This method is called if the initialization failed
         * @param context {@link Context} the application context
         * @param reason the initialization failure reason
         */
        void onFailure(Context context, @Reason int reason);
    }

}
