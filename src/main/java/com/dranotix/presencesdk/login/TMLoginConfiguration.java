/*
 * An immutable set of keys for one backend, as ConfigManager.getLoginConfiguration builds it. Any
 * key may be null when no configuration has loaded.
 */
package com.dranotix.presencesdk.login;

/**
 * The keys one backend is signed in with.
 */
public class TMLoginConfiguration {
    private final TMLoginApi.BackendName backendName;
    private final String consumerKey;
    private final String uwdApiKey;
    /**
     * ConfigManager fills this with the configuration's team API key.
     */
    private final String archticsApiKey;

    public TMLoginConfiguration(TMLoginApi.BackendName backendName, String consumerKey, String uwdApiKey, String archticsApiKey) {
        this.backendName = backendName;
        this.consumerKey = consumerKey;
        this.uwdApiKey = uwdApiKey;
        this.archticsApiKey = archticsApiKey;
    }

    public TMLoginApi.BackendName getBackendName() { return backendName; }

    public String getConsumerKey() { return consumerKey; }

    public String getUwdApiKey() { return uwdApiKey; }

    public String getArchticsApiKey() { return archticsApiKey; }
}
