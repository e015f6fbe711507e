/*
 * Reports rewarded user actions, opening the app or linking an account, to a rewards HTTP endpoint
 * on behalf of a stored user id. init must run first: it keeps the context and loads the id from
 * private SharedPreferences, which setUserId and removeUserId write back. Each requestReward call
 * starts a thread that builds a one-record JSON message and signs it with HMAC-SHA256 under
 * SECRET_KEY. The thread then posts the message with vendor, site and signature headers and maps
 * the reply to a listener code. VENDOR_ID, SITE_ID and SECRET_KEY are public statics the caller
 * sets before any request.
 */
package com.belravel.nba.mobile.rewards;

import android.content.Context;
import android.content.SharedPreferences;

import com.belravel.common.android.network.Connection;
import com.belravel.common.android.network.ConnectionFactory;
import com.belravel.common.android.util.DLog;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Row27Manager {

    public enum RewardedAction {
        OPEN_APP,
        LINK_ACCOUNT
    }

    public static final String NEW_USER_EMAIL_PARAM = "email";
    public static final String RETURNING_USER_EMAIL_PARAM = "user";
    public static final String LOGOUT_PATH = "/mobile/settings/logout";
    public static final String SIGNUP_PATH = "/mobile/home/validator";

    /**
     * Codes passed to RewardListener.onRewardReceived. A 200 reply with no body reports 0, which
     * is none of these.
     */
    public static final int LISTENER_RESPONSE_SUCCESS = 1;
    public static final int LISTENER_RESPONSE_NO_MATCHING_USER = 2;
    public static final int LISTENER_RESPONSE_UNKNOWN_PROBLEM = 3;

    private static final String PREF_NAME = "Preferences social settings activity";
    private static final String PREF_ROW_27_USER = "Preferences row 27 user id";

    public static String VENDOR_ID;
    public static String SITE_ID;
    public static String SECRET_KEY;
    public static boolean ROW_27_SERVICE_ENABLED;

    private static final String SIGN_ALGORITHM = "HMACSHA256";
    private static final String REQUEST_URL = "https://rewards.fanmaker.com/api/actions";

    private static final String EVENT_TYPE = "belravel";
    private static final String EVENT_SUBTYPE_LINK_ACCOUNT = "mobile-link-email";
    private static final String EVENT_SUBTYPE_OPEN_APP = "mobile-app-open";
    private static final String EVENT_LINK_ACCOUNT_SUBJECT = "linked account";
    private static final String EVENT_OPEN_APP_SUBJECT = "opened the app";

    /**
     * In-memory copy of the stored id. While it is null, every request returns without sending
     * anything.
     */
    private static String USER_ID;

    private static Context context;
    private static SharedPreferences prefs;

    public static void init(Context context)
    {
        Row27Manager.context = context;
        prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        USER_ID = prefs.getString(PREF_ROW_27_USER, null);
    }

    public static void setUserId(String id)
    {
        USER_ID = id;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PREF_ROW_27_USER, id);
        // commit writes synchronously, so the id is persisted before this returns.
        editor.commit();
    }

    public static void removeUserId()
    {
        USER_ID = null;
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(PREF_ROW_27_USER);
        editor.commit();
    }

    public static String getUserId()
    {
        return USER_ID;
    }

    public interface RewardListener
    {
        /**
         * Called on the background request thread, not the UI thread.
         */
        void onRewardReceived(int response);
    }

    public static void requestReward(final RewardedAction action)
    {
        requestReward(action, null);
    }

    public static void requestReward(final RewardedAction action, final RewardListener listener)
    {
        // Each call gets its own thread, so concurrent requests are neither queued nor ordered
        // against each other.
        Thread send = new Thread() {
            @Override
            public void run() {
                Row27Manager.sendSyncRewardRequest(action, listener);
            }
        };
        send.start();
    }

    private static void sendSyncRewardRequest(RewardedAction action, RewardListener listener)
    {
        // Returns before any network work and without calling the listener.
        if(USER_ID == null)
        {
            return;
        }

        String message = null;
        try {
            message = getMessageString(action);
        } catch (JSONException e) {
            e.printStackTrace();
            DLog.v("Threw JSONException building message");
        }

        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("X-Rewards-Vendor", VENDOR_ID);
        headers.put("X-Rewards-Site", SITE_ID);
        // The signature covers the exact message string that is also the request body, so both
        // come from the same value.
        headers.put("X-Rewards-Auth", hashMessage(SIGN_ALGORITHM, message, SECRET_KEY));
        headers.put("Connection", "Close");

        // POST with 30000 ms timeouts. The body is message.getBytes(), the same bytes hashMessage
        // signs.
        Connection connection = ConnectionFactory.getConnection(REQUEST_URL, ConnectionFactory.RequestMethod.POST, message.getBytes(), headers, null, false, false, true, 30000, 30000);
        DLog.v("Row 27 Response code: " + connection.code);
        if(connection.data != null)
        {
            DLog.v("Row 27 response message: " + new String(connection.data));
        }

        // Any status other than 200 keeps this value; the stored user id stays for a later request.
        int response = LISTENER_RESPONSE_UNKNOWN_PROBLEM;

        if(connection.code == 200)
        {
            boolean success = true;
            JSONObject resultJson = null;

            if(connection.data != null)
            {
                try {
                    resultJson = new JSONObject(new String(connection.data));
                } catch (JSONException e) {
                    e.printStackTrace();
                    success = false;
                }
            }

            if(resultJson != null)
            {
                try {

                    // The reply is keyed by the internal_id "1" set in getMessageString.
                    // JSONObject.get throws when that key is absent, which leaves response at the
                    // unknown-problem code.
                    Object mess = resultJson.get("1");
                    boolean noMatchingUser = false;

                    if(mess != null)
                    {
                        if(mess instanceof JSONArray)
                        {
                            JSONArray array = (JSONArray) mess;
                            // A bare string, or an array whose first entry is "No Matching User",
                            // counts as an unmatched user. Any other value, such as ["ok"], counts
                            // as success.
                            noMatchingUser = array.length() > 0 && array.get(0).equals("No Matching User");
                        }
                        else if(mess instanceof String)
                        {
                            noMatchingUser = mess.equals("No Matching User");
                        }
                    }

                    if(noMatchingUser)
                    {
                        response = LISTENER_RESPONSE_NO_MATCHING_USER;
                    }
                    else
                    {
                        response = LISTENER_RESPONSE_SUCCESS;
                    }
                } catch (JSONException e) {
                    DLog.v("JSON EXCEPTION");
                    e.printStackTrace();
                }
            }
            else
            {
                // an empty body reports 0, an unparsable one an unknown problem
                response = success ? 0 : LISTENER_RESPONSE_UNKNOWN_PROBLEM;
            }
        }

        // Only a server that knows no such user unlinks it; an unknown problem, network failures
        // included, and a 0 response keep the id.
        switch (response)
        {
            case LISTENER_RESPONSE_NO_MATCHING_USER:
                    removeUserId();
                break;
        }

        if(listener != null)
        {
            // The listener receives the final code on the same background thread, after any
            // unlinking.
            listener.onRewardReceived(response);
        }
    }

    private static String getMessageString(RewardedAction action) throws JSONException
    {
        JSONObject message = new JSONObject();
        JSONArray data = new JSONArray();

        JSONObject dataRecord = new JSONObject();
        // Ties this record to the "1" key the reply is read from.
        dataRecord.put("internal_id", "1");


        JSONObject user = new JSONObject();
        user.put("identity", USER_ID);
        user.put("identity_type", "email");

        dataRecord.put("user", user);

        JSONObject event = new JSONObject();
        // A random identifier, so each request carries a distinct event id.
        UUID eventUUIDforPlayerId = UUID.randomUUID();
        event.put("identifier", eventUUIDforPlayerId.toString());
        event.put("points", "0");
        Calendar calendar = Calendar.getInstance();
        // Raw offset plus daylight saving, in ms, converted to minutes. Example: +3600000 plus
        // 3600000 DST gives 7200000 ms, sent as 120.
        int offset = calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET);
        event.put("utc_offset", offset / 60000);
        event.put("timestamp", System.currentTimeMillis());
        event.put("type", EVENT_TYPE);

        // The subject and subtype pair is chosen from the action; type and points are the same for
        // every action.
        switch (action)
        {
            case OPEN_APP:
                event.put("subject", EVENT_OPEN_APP_SUBJECT);
                event.put("subtype", EVENT_SUBTYPE_OPEN_APP);
                break;
            case LINK_ACCOUNT:
                event.put("subject", EVENT_LINK_ACCOUNT_SUBJECT);
                event.put("subtype", EVENT_SUBTYPE_LINK_ACCOUNT);
                break;
        }

        dataRecord.put("event", event);

        data.put(dataRecord);

        message.put("data", data);

        return message.toString();
    }

    /**
     * Returns the lowercase hex HMAC of message under key, or an empty string if the algorithm or
     * key is rejected. Key and message bytes use the platform default charset.
     */
    private static String hashMessage(String algorithm, String message, String key)
    {
        DLog.v("hashing Row27 message: message: " + message);
        SecretKeySpec signingKey = new SecretKeySpec(key.getBytes(), algorithm);
        Mac mac;
        try {
            mac = Mac.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e) {
            DLog.v("NoSuchAlgorithmException thrown");
            e.printStackTrace();
            return "";
        }
        try {
            mac.init(signingKey);
        } catch (InvalidKeyException e) {
            DLog.v("InvalidKeyException thrown");
            e.printStackTrace();
            return "";
        }
        byte[] rawHmac = mac.doFinal(message.getBytes());

        String result = bytesToHex(rawHmac);

        DLog.v("hash result to hex: " + result);
        return result;
    }

    final private static char[] hexArray = {'0','1','2','3','4','5','6','7','8','9','a','b','c','d','e','f' };
    /**
     * Each byte becomes two hex digits, high nibble first, so the output is twice the input
     * length. A 32-byte SHA-256 MAC gives 64 characters.
     */
    private static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        int v;
        for ( int j = 0; j < bytes.length; j++ ) {
            // Masking with 0xFF turns the signed byte into 0–255, so the shift and mask each yield
            // an index of 0–15. Example: byte -1 becomes 255, giving "f" and "f".
            v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }
}
