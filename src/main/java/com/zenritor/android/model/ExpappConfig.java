package com.zenritor.android.model;

/**
 * The host app's settings for the Experience SDK.
 */
public class ExpappConfig {
    private final String baseUrl;
    private final String appId;
    private final String appName;
    private final String appSource;
    private final String apiKey;
    private final String apiVersion;
    /**
     * Defaults to true. This is the only setting that can change after construction.
     */
    private boolean canEditAccount = true;

    /**
     * Six String parameters of the same type, so swapped arguments still compile. A null apiKey
     * means no X-EXP-API-KEY header is sent, and apiVersion is placed after "api/v" in request
     * paths.
     */
    public ExpappConfig(String baseUrl, String appId, String appName, String appSource, String apiKey, String apiVersion) {
        this.baseUrl = baseUrl;
        this.appId = appId;
        this.appName = appName;
        this.appSource = appSource;
        this.apiKey = apiKey;
        this.apiVersion = apiVersion;
    }

    public String getBaseUrl() { return baseUrl; }

    public String getAppId() { return appId; }

    public String getAppName() { return appName; }

    public String getAppSource() { return appSource; }

    public String getApiKey() { return apiKey; }

    public String getApiVersion() { return apiVersion; }

    public boolean getCanEditAccount() { return canEditAccount; }

    public void setCanEditAccount(boolean canEditAccount) { this.canEditAccount = canEditAccount; }
}
