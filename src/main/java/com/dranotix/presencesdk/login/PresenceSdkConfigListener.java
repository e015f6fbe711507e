package com.dranotix.presencesdk.login;

/**
 * Told whether the SDK's configuration for the consumer key could be loaded.
 */
public interface PresenceSdkConfigListener {
    void onPresenceSdkConfigSuccessful();

    /**
     * ConfigManager always passes a non-null message.
     */
    void onPresenceSdkConfigFailed(String error);
}
