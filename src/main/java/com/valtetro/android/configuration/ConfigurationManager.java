/*
 * Keeps one shared manager that downloads a JSON configuration, parses its "settings" and "styles"
 * sections into AppetizeSettings and ColorConfigurator, and caches the results in fields and on
 * disk. initConfigurator must run first: it sets the API token and the staging flag, sets up
 * RestClient, and then starts downloadConfiguration. A successful download saves the raw JSON and
 * a hash of the token and flag to shared preferences. It then parses on a background thread,
 * stores the two objects, and ends with a local broadcast carrying a success flag and reason code.
 * The getters fall back to the disk cache while the fields are still null.
 */
package com.valtetro.android.configuration;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.valtetro.android.AppUtil;
import com.valtetro.android.SharedPreferencesUtil;
import com.valtetro.android.managers.cache.TextDiskCache;
import com.valtetro.android.rest.ResponseCallback;
import com.valtetro.android.rest.RestClient;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Response;

public class ConfigurationManager {
    /**
     * Sent as the template argument of getConfiguration on every download.
     */
    public final static String TEMPLATE_ID = "1";
    /**
     * Action of the local broadcast sent when a download attempt ends. EXTRA_SUCCESS holds a
     * boolean, and EXTRA_REASON_CODE holds 0 for a network error and 1 for every other outcome,
     * including success.
     */
    public final static String ACTION_FINISH_DOWNLOAD = "configuration_manager_finish_download";
    public final static String EXTRA_SUCCESS = "success";
    public final static String EXTRA_REASON_CODE = "reasonCode";

    /**
     * The raw response is written under this key before parsing, so it is kept even when parsing
     * later fails.
     */
    public final static String SDK_CONFIGURATION_JSON_KEY = "sdk_configuration_json";
    /**
     * Holds the MD5 of the token followed by "true" or "false". For example, token "abc" on
     * staging hashes the text "abctrue".
     */
    private static final String SDK_CONFIGURATION_API_TOKEN_KEY =
            "sdk_configuration_api_token";
    /**
     * Static, yet written by the instance setter and by initConfigurator; it is read at request
     * time and when settings are stamped after parsing.
     */
    private static boolean mUsingStageServer;

    public boolean isUsingStagingServer() {
        return mUsingStageServer;
    }

    public void setUsingStagingServer(boolean isStage) {
        mUsingStageServer = isStage;
    }

    private static ConfigurationManager mManager;

    private AppetizeSettings appetizeSettings;

    private ColorConfigurator colorConfigurator;
    private String mApiToken;
    private final Context mContext;
    /**
     * Lets only one request run at a time. It is cleared in the success path before parsing
     * starts, and in the failure path after the broadcast.
     */
    private boolean mIsConfigurationBeingDownloaded = false;

    public boolean isConfigurationBeingDownloaded() {
        return mIsConfigurationBeingDownloaded;
    }

    /**
     * Called from onPostExecute, so it runs on the thread that delivers AsyncTask results.
     */
    public interface ConfigurationHandler {
        public void onSuccess(AppetizeSettings appetizerSettings, ColorConfigurator colorConfigurator);
        public void onFailure();
    }

    private ConfigurationManager(Context context) {
        mContext = context;
    }

    /**
     * The first caller's context is kept; later calls return the same instance and their context
     * goes unused.
     */
    public static ConfigurationManager getInstance(Context context) {
        if (mManager == null) {
            mManager = new ConfigurationManager(context);
        }
        return mManager;
    }

    /**
     * Does not touch the manager's fields. The handler gets onSuccess only when both sections
     * parse; otherwise it gets onFailure. A null handler means the result is dropped.
     */
    public void parseExistingConfiguration(final String json, final ConfigurationHandler handler) {
        new AsyncTask<Void, Void, Void>() {

            // These task fields carry the results from doInBackground to onPostExecute.
            AppetizeSettings appetizeSettings;
            ColorConfigurator colorConfigurator;

            @Override
            protected Void doInBackground(final Void... params) {
                appetizeSettings = parseAppettizeSettings(json);
                colorConfigurator = parseColorConfigurator(json);
                return null;
            }

            @Override
            protected void onPostExecute(final Void aVoid) {
                if (handler != null) {
                    if (appetizeSettings != null && colorConfigurator != null) {
                        handler.onSuccess(appetizeSettings, colorConfigurator);
                    } else {
                        handler.onFailure();
                    }
                }
            }
        }.execute();
    }

    /**
     * Unknown properties are ignored, and Boolean properties go through MyBooleanDeserializer.
     * Returns null when the JSON can't be read, has no "settings" key, or fails to map; each of
     * these exceptions is logged, not thrown.
     */
    private AppetizeSettings parseAppettizeSettings(final String json) {
        ObjectMapper om = new ObjectMapper();
        om.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        SimpleModule simpleModule = new SimpleModule();
        simpleModule.addDeserializer(Boolean.class, new MyBooleanDeserializer());
        om.registerModule(simpleModule);
        JsonNode jsonNode = null;
        try {
            // get returns null when the key is absent, which skips mapping below.
            jsonNode = om.readTree(json).get("settings");
        } catch (IOException e) {
            Log.w("ERR", "Exception occured: " + e.getClass().getSimpleName(), e);
        }
        AppetizeSettings appetizeSettings = null;
        if (jsonNode != null) {
            try {
                // The subtree is written back to text and read again as the target type.
                appetizeSettings = om.readValue(jsonNode.toString(), AppetizeSettings.class);
            } catch (IOException e) {
                Log.w("ERR", "Exception occured: " + e.getClass().getSimpleName(), e);
            }
            if (appetizeSettings != null) {
                // Stamps the token and staging flag as they are at parse time, not as they were
                // when the request was sent.
                appetizeSettings.setApiKey(mApiToken);
                appetizeSettings.setUsingStageServer(mUsingStageServer);
            }
        }
        return appetizeSettings;
    }

    /**
     * Same steps as the settings parser, but for the "styles" key, and with no stamping
     * afterwards.
     */
    private ColorConfigurator parseColorConfigurator(final String json) {
        ObjectMapper om = new ObjectMapper();
        om.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        SimpleModule simpleModule = new SimpleModule();
        simpleModule.addDeserializer(Boolean.class, new MyBooleanDeserializer());
        om.registerModule(simpleModule);
        JsonNode jsonNode = null;
        try {
            jsonNode = om.readTree(json).get("styles");
        } catch (IOException e) {
            Log.w("ERR", "Exception occured: " + e.getClass().getSimpleName(), e);
        }
        ColorConfigurator colorConfigurator = null;
        if (jsonNode != null) {
            try {
                colorConfigurator = om.readValue(jsonNode.toString(), ColorConfigurator.class);
            } catch (IOException e) {
                Log.w("ERR", "Exception occured: " + e.getClass().getSimpleName(), e);
            }
        }
        return colorConfigurator;
    }

    private void sendConfigurationFinishedBroadcast(boolean success, int reasonCode) {
        Intent finishedIntent = new Intent(ACTION_FINISH_DOWNLOAD);
        finishedIntent.putExtra(EXTRA_SUCCESS, success);
        finishedIntent.putExtra(EXTRA_REASON_CODE, reasonCode);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(finishedIntent);
    }

    /**
     * Does nothing while a request is in flight. Any failed request broadcasts false and returns;
     * a response that then fails to parse also broadcasts false with reason 1.
     */
    public void downloadConfiguration() {
        if (mIsConfigurationBeingDownloaded == false) {
            mIsConfigurationBeingDownloaded = true;
            RestClient.getConfigApi(mContext, mApiToken, mUsingStageServer)
                    .getConfiguration(TEMPLATE_ID, mApiToken)
                    .enqueue(new ResponseCallback() {
                        @Override
                        public void success(Response<ResponseBody> response) {
                            final String json = AppUtil.getJsonStringFromResponse(response);
                            SharedPreferencesUtil.putSharedPreferencesString(mContext, SDK_CONFIGURATION_JSON_KEY, json);
                            String curConfigKeyHash = AppUtil.md5(mApiToken + Boolean.toString(mUsingStageServer));
                            // An empty hash is stored as null rather than as empty text.
                            if (TextUtils.isEmpty(curConfigKeyHash)) {
                                SharedPreferencesUtil.putSharedPreferencesString(mContext, SDK_CONFIGURATION_API_TOKEN_KEY, null);
                            } else {
                                SharedPreferencesUtil.putSharedPreferencesString(mContext, SDK_CONFIGURATION_API_TOKEN_KEY, curConfigKeyHash);
                            }
                            // Cleared before the asynchronous parse, so a new download can start
                            // while this parse is still running.
                            mIsConfigurationBeingDownloaded = false;
                            parseExistingConfiguration(json, new ConfigurationHandler() {
                                @Override
                                public void onSuccess(AppetizeSettings appetizerSettings, ColorConfigurator colorConfigurator) {
                                    appetizeSettings = appetizerSettings;
                                    // The explicit outer reference is needed because the parameter
                                    // shadows the field of the same name.
                                    ConfigurationManager.this.colorConfigurator = colorConfigurator;
                                    TextDiskCache diskCache = TextDiskCache.getInstance(mContext);
                                    // Both objects are cached before the broadcast, so receivers
                                    // that call the getters see the new values.
                                    diskCache.putItemData(appetizeSettings);
                                    diskCache.putItemData(colorConfigurator);
                                    sendConfigurationFinishedBroadcast(true, 1);
                                }

                                @Override
                                public void onFailure() {
                                    sendConfigurationFinishedBroadcast(false, 1);
                                }
                            });
                        }

                        @Override
                        public void failure(final String failureMessage, boolean networkError) {
                            if (networkError) {
                                // Reason 0 marks a network error; other failures use 1.
                                sendConfigurationFinishedBroadcast(false, 0);
                            } else {
                                sendConfigurationFinishedBroadcast(false, 1);
                            }
                            mIsConfigurationBeingDownloaded = false;
                        }
                    });

        }
    }

    /**
     * The clientCert may be null. RestClient is configured before the download starts, because the
     * download depends on that setup.
     */
    public static void initConfigurator(Context context, String apiToken, boolean usingStagingServer, @Nullable byte[] clientCert) {
        getInstance(context).initConfigurator(apiToken, usingStagingServer, clientCert);
    }

    private void initConfigurator(String apiToken, boolean usingStagingServer, @Nullable byte[] clientCert) {
        mApiToken = apiToken;
        mUsingStageServer = usingStagingServer;
        RestClient.setupRestClient(mContext, mApiToken, mUsingStageServer, clientCert);
        downloadConfiguration();
    }

    public String getAPIToken() {
        return mApiToken;
    }

    /**
     * If no download has filled the field, a new instance is filled from the disk cache and then
     * kept for later calls.
     */
    public AppetizeSettings getAppetizeSettings() {
        if (appetizeSettings == null) {
            appetizeSettings = new AppetizeSettings();
            TextDiskCache.getInstance(mContext).getItemData(appetizeSettings);
        }
        return appetizeSettings;
    }

    public ColorConfigurator getColorConfigurator() {
        if (colorConfigurator == null) {
            colorConfigurator = new ColorConfigurator();
            TextDiskCache.getInstance(mContext).getItemData(colorConfigurator);
        }
        return colorConfigurator;
    }
}
