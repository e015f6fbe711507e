/*
 * Keeps the app's own account session. Static methods post form requests to the account API, each
 * on a new thread, and parse the XML reply into a Node. On HTTP 200 with a parsed body, the
 * ticket, its expiry, the segmentation token and linked-account flags are stored in one private
 * preferences file before the listener's onSuccess runs; any other outcome calls onFailure. init
 * must run first: until then the preferences are null and the state getters answer as signed out.
 * The SSO config, fetched by init in the background, decides through isSSOFeature and
 * isFeatureAuthenticated which features need a sign-in and with which account type.
 */
package com.belravel.nba.mobile.accounts;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.belravel.common.android.network.OkConnectionFactory;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.RxBus;
import com.belravel.common.android.util.YCUrl;
import com.belravel.common.android.xml.Node;
import com.belravel.common.android.xml.NodeFactory;
import com.belravel.nba.mobile.accounts.api.AccountRequestType;
import com.belravel.nba.mobile.accounts.api.AuthenticationType;
import com.belravel.nba.mobile.accounts.api.base.SSOCredentials;
import com.belravel.nba.mobile.accounts.api.base.SSOErrorResponse;
import com.belravel.nba.mobile.accounts.data.AccountCredentials;
import com.belravel.nba.mobile.accounts.data.ForgotPasswordData;
import com.belravel.nba.mobile.accounts.data.RegistrationData;
import com.belravel.nba.mobile.accounts.data.SSOConfigData;
import com.belravel.nba.mobile.accounts.events.UserSSOEvent;
import com.belravel.common.android.util.config.BaseConfig;

import java.util.Map;
import java.util.concurrent.Callable;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;
import rx.Observable;

/**
 * The app's BelraVel account: signs the user in (with a BelraVel or a third-party account),
 * registers, links and unlinks third-party accounts and recovers passwords through the account
 * API under {@link #getApiBaseUrl()}, and keeps the access ticket, its expiry and the linked
 * accounts in the preferences. The SSO config says which features need a sign-in.
 *
 * Requests run on their own thread; listeners are called on that thread.
 */
public class BelravelAccountManager
{
    /**
     * On success, data is the root Node of the reply. On failure, statusCode is 0 when no HTTP
     * response arrived.
     */
    public interface AccountRequestListener
    {
        void onSuccess(AccountRequestType type, Object data);

        void onFailure(AccountRequestType type, int statusCode, SSOErrorResponse errorResponse);
    }

    /**
     * Extras of the landing intent built by initLandingPage: the feature id, the yc URL as a
     * string, and whether the flow links an account.
     */
    public static final String EXTRA_FEATURE_ID = "SSO landing feature id";
    public static final String EXTRA_YC_URL = "SSO landing yc url";
    public static final String EXTRA_IS_LINK = "SSO landing is link";

    /**
     * All account state lives in this one file, so signOut's clear wipes the ticket, expiry, token
     * and every linked flag together.
     */
    private static final String PREF_NAME = "Belravel account manager";
    private static final String PREF_TICKET = "ticket";
    private static final String PREF_EXPIRES = "ticket expires";
    private static final String PREF_SEGMENT_TOKEN = "segmentation token";
    /**
     * The type's string form is appended to this prefix, so each account type has its own boolean
     * key.
     */
    private static final String PREF_LINKED = "linked ";

    /**
     * Null until init runs; every reader except edit checks for that.
     */
    private static SharedPreferences prefs;
    /**
     * Null until a config load succeeds or setConfig is called. With no config, no feature is an
     * SSO feature and every feature counts as authenticated.
     */
    private static SSOConfigData config;

    /** Opens the stored account state; the SSO config is loaded in the background. */
    public static void init(Context context)
    {
        prefs = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // The config fetch is blocking network I/O, so it runs off the calling thread; getConfig
        // may return null until it finishes.
        new Thread() {
            @Override
            public void run() {
                loadConfig();
            }
        }.start();
    }

    public static String getApiBaseUrl()
    {
        // Every request path below is appended to this; for example, the config is read from the
        // base URL followed by /SSO/Config.
        return BaseConfig.getBaseUrl() + "/SSO";
    }

    /** Fetches the SSO config from the account API; on failure the previous config stays. */
    public static SSOConfigData loadConfig()
    {
        try {
            // The call blocks until the reply arrives, so this must not be called on the main
            // thread; init calls it from its own thread.
            Response response = OkConnectionFactory.getOkHttpClient().newCall(new Request.Builder().url(getApiBaseUrl() + "/Config").build()).execute();
            // Only a 2xx reply replaces the held config.
            if (response.isSuccessful())
                config = new SSOConfigData(NodeFactory.nodeFromBytes(response.body().bytes()));
            response.close();
        } catch (Exception e) {
            // Network and parse failures are logged and swallowed, so the method returns whatever
            // config was already held, possibly null.
            DLog.e("SSO config could not be loaded", e);
        }
        return config;
    }

    public static SSOConfigData getConfig()
    {
        return config;
    }

    public static void setConfig(SSOConfigData ssoConfig)
    {
        // Replaces the config used by the feature checks; null makes every feature count as open.
        config = ssoConfig;
    }

    /* ---------------- requests ---------------- */

    public static void authenticateUser(AuthenticationType type, AccountRequestListener listener, SSOCredentials credentials)
    {
        // The credentials become form fields through params. The Type field they carry is also
        // what onResponse reads to decide which linked flag to set.
        post(AccountRequestType.AUTHENTICATE, "/Authenticate", params(credentials), listener);
    }

    public static void registerUser(AccountRequestListener listener, RegistrationData data)
    {
        // RegistrationData serves directly as the field map.
        post(AccountRequestType.REGISTER, "/Register", data, listener);
    }

    public static void linkAccount(AccountRequestListener listener, AccountCredentials credentials)
    {
        // On success, onResponse sets the linked flag for the Type field in these parameters.
        post(AccountRequestType.LINK_ACCOUNT, "/Link", credentials.toParameters(), listener);
    }

    public static void unlinkAccount(AccountRequestListener listener, AuthenticationType type)
    {
        // On success, onResponse removes the linked flag for this same Type string.
        post(AccountRequestType.UNLINK_ACCOUNT, "/Unlink", java.util.Collections.singletonMap("Type", AuthenticationType.toString(type)), listener);
    }

    /** Asks the API to email a recovery PIN to the account's address. */
    public static void requestPasswordReset(AccountRequestListener listener, String email)
    {
        post(AccountRequestType.FORGOT_PASSWORD, "/ForgotPassword", java.util.Collections.singletonMap("EmailAddress", email), listener);
    }

    /** Sets the new password if the PIN is the one that was emailed. */
    public static void resetPassword(AccountRequestListener listener, ForgotPasswordData data)
    {
        // Field names the reset endpoint reads; post drops any null value rather than sending it.
        java.util.HashMap<String, String> p = new java.util.HashMap<String, String>();
        p.put("EmailAddress", data.getEmail());
        p.put("Pin", data.getUserPinEntry());
        p.put("Password", data.getNewPassword());
        post(AccountRequestType.RESET_PASSWORD, "/ResetPassword", p, listener);
    }

    private static Map<String, String> params(SSOCredentials credentials)
    {
        // Credentials that build their own parameters are used as given; any other credentials are
        // copied as a registration map and tagged with their account Type.
        if (credentials instanceof AccountCredentials)
            return ((AccountCredentials) credentials).toParameters();
        // Copying leaves the caller's map unchanged when Type is added.
        java.util.HashMap<String, String> p = new java.util.HashMap<String, String>((RegistrationData) credentials);
        p.put("Type", AuthenticationType.toString(credentials.getAuthenticationType()));
        return p;
    }

    private static void post(final AccountRequestType type, final String path, final Map<String, String> fields, final AccountRequestListener listener)
    {
        new Thread() {
            @Override
            public void run() {
                // 0 stays the status when no response arrives, so listeners can tell a network
                // failure from an HTTP error.
                int code = 0;
                Node node = null;
                try {
                    FormBody.Builder body = new FormBody.Builder();
                    // Null values are skipped, so an unset field is left out of the form.
                    for (Map.Entry<String, String> e : fields.entrySet())
                        if (e.getValue() != null)
                            body.add(e.getKey(), e.getValue());
                    Request.Builder request = new Request.Builder().url(getApiBaseUrl() + path).post(body.build());
                    // A ticket is sent only when getCachedAccessTicket still finds it valid; an
                    // expired or absent one sends no ticket header.
                    String ticket = getCachedAccessTicket();
                    if (ticket != null)
                        request.header("X-BelraVel-Ticket", ticket);
                    Response response = OkConnectionFactory.getOkHttpClient().newCall(request.build()).execute();
                    code = response.code();
                    // The body is read in full before close, since a closed response's body can no
                    // longer be read.
                    byte[] data = response.body().bytes();
                    response.close();
                    // An empty body leaves node null, which counts as failure even with status
                    // 200.
                    if (data.length > 0)
                        node = NodeFactory.nodeFromBytes(data);
                } catch (Exception e) {
                    DLog.e("Account request failed: " + path, e);
                }

                // Success needs status 200 exactly and a parsed body. A 204, or a 200 with
                // malformed XML, goes to onFailure with the status and whatever node was parsed.
                if (code == 200 && node != null) {
                    // State is saved before the listener runs, so onSuccess already sees the new
                    // ticket and linked flags.
                    onResponse(type, fields, node);
                    if (listener != null) listener.onSuccess(type, node);
                } else if (listener != null) {
                    // With no listener, a failure is dropped silently; the error response gets a
                    // null node when nothing was parsed.
                    listener.onFailure(type, code, new SSOErrorResponse(node, code));
                }
            }
        }.start();
    }

    /** Keeps what a successful request tells about the account. */
    private static void onResponse(AccountRequestType type, Map<String, String> fields, Node node)
    {
        // A Ticket child means a sign-in: the ticket and its absolute expiry are stored, and a
        // signed-in event is posted.
        if (node.hasChildWithName("Ticket"))
        {
            // ExpiresIn is relative, in milliseconds; the stored expiry is absolute, in milliseconds
            String expires = AccountUtils.absoluteExpiration(node.getTextForChild("ExpiresIn"), true);
            AccountUtils.printAuthData("BelraVel", node.getTextForChild("Ticket"), expires, false);
            // Ticket and expiry go in one edit, so the ticket is not stored without its expiry.
            edit().putString(PREF_TICKET, node.getTextForChild("Ticket")).putString(PREF_EXPIRES, expires).apply();
            // Posted after the edit, and apply updates memory at once, so subscribers calling
            // isSignedIn see the new ticket.
            RxBus.getInstance().post(new UserSSOEvent(true));
        }
        if (node.hasChildWithName("SegmentationToken"))
            edit().putString(PREF_SEGMENT_TOKEN, node.getTextForChild("SegmentationToken")).apply();

        // The request's own Type field names the account for linking, unlinking and third-party
        // sign-in.
        String accountType = fields.get("Type");
        // A sign-in with the app's own account type sets no flag. A sign-in with any other type
        // marks that account as linked, as a link does.
        if (type == AccountRequestType.LINK_ACCOUNT
                || (type == AccountRequestType.AUTHENTICATE && !AuthenticationType.toString(AuthenticationType.BELRAVEL).equals(accountType)))
            edit().putBoolean(PREF_LINKED + accountType, true).apply();
        else if (type == AccountRequestType.UNLINK_ACCOUNT)
            edit().remove(PREF_LINKED + accountType).apply();
    }

    private static SharedPreferences.Editor edit()
    {
        return prefs.edit();
    }

    /* ---------------- state ---------------- */

    /** The access ticket of a signed-in user whose session has not expired, else null. */
    public static String getCachedAccessTicket()
    {
        // Before init no state can be read, so the user counts as signed out.
        if (prefs == null)
            return null;
        String ticket = prefs.getString(PREF_TICKET, null);
        // The ticket is returned only while AccountUtils judges the stored expiry unexpired. The
        // stored ticket stays either way, until signOut or the next sign-in replaces it.
        return AccountUtils.isSessionValid(ticket, prefs.getString(PREF_EXPIRES, null)) ? ticket : null;
    }

    public static boolean isSignedIn()
    {
        // Derived from the ticket rather than stored, so a session that expires between calls
        // turns this false.
        return getCachedAccessTicket() != null;
    }

    public static boolean isAccountLinked(AuthenticationType type)
    {
        // Reads only the stored flag; it does not check that the session is still valid.
        return prefs != null && prefs.getBoolean(PREF_LINKED + AuthenticationType.toString(type), false);
    }

    public static void signOut()
    {
        // Clears every key of the file, linked flags included; the signed-out event is posted even
        // when init never ran.
        if (prefs != null)
            prefs.edit().clear().apply();
        RxBus.getInstance().post(new UserSSOEvent(false));
    }

    /** Emits the segmentation token of the signed-in user, or an empty string. */
    public static Observable<String> getSegmentationTokenStringObservable()
    {
        // fromCallable defers the read to subscription, so each subscriber gets the token current
        // at that time.
        return Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() {
                // The token is withheld once the session has expired, even though it is still
                // stored.
                String token = isSignedIn() ? prefs.getString(PREF_SEGMENT_TOKEN, null) : null;
                return token == null ? "" : token;
            }
        });
    }

    public static SSOConfigData.AuthAccount getAuthAccountConfig(AuthenticationType type)
    {
        // Null while no config is loaded.
        return config == null ? null : config.getAuthAccount(type);
    }

    /* ---------------- features ---------------- */

    public static boolean isSSOFeature(String featureId)
    {
        // A feature is an SSO feature only when the loaded config gives it a workflow.
        return config != null && config.getWorkflowForFeature(featureId) != null;
    }

    public static boolean isSSOFeature(SSOConfigData.SSOFeatureType feature)
    {
        // The constant's name serves as the feature id.
        return isSSOFeature(feature.name());
    }

    /**
     * A feature behind a BelraVel sign-in needs a live session; one behind a third-party
     * workflow also needs that account linked.
     */
    public static boolean isFeatureAuthenticated(String featureId)
    {
        SSOConfigData.Workflow workflow = config == null ? null : config.getWorkflowForFeature(featureId);
        // Features without a workflow, and every feature before the config loads, need no sign-in.
        if (workflow == null)
            return true;
        AuthenticationType type = workflow.getAuthenticationType();
        // A third-party workflow with a live session but no linked flag gives false.
        return isSignedIn() && (type == AuthenticationType.BELRAVEL || isAccountLinked(type));
    }

    public static boolean isFeatureAuthenticated(SSOConfigData.SSOFeatureType feature)
    {
        return isFeatureAuthenticated(feature.name());
    }

    /** The landing screen that signs the user in for a feature and then opens ycUrl. */
    public static Intent initLandingPage(Context context, String featureId, YCUrl ycUrl, boolean isLink)
    {
        // The screen is named rather than referenced, so the account manager builds apart from the screens
        Intent intent = new Intent().setClassName(context, "com.belravel.nba.mobile.accounts.SSOLandingActivity");
        intent.putExtra(EXTRA_FEATURE_ID, featureId);
        // The URL travels as a string extra; a null ycUrl gives a null extra.
        intent.putExtra(EXTRA_YC_URL, ycUrl == null ? null : ycUrl.toStringUrl());
        intent.putExtra(EXTRA_IS_LINK, isLink);
        return intent;
    }

    public static Intent initLandingPage(Context context, SSOConfigData.SSOFeatureType feature, YCUrl ycUrl, boolean isLink)
    {
        return initLandingPage(context, feature.name(), ycUrl, isLink);
    }
}
