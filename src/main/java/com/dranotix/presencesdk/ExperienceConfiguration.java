/*
 * Collects the host's Experience app settings in a Builder and, on build, turns them into the
 * ExpappConfig and signing key that PresenceSDK hands to ExperienceSDK.initialize. The service URL
 * is read from ConfigManager when build runs, so the value in effect at that moment is the one
 * used.
 */
package com.dranotix.presencesdk;

import com.dranotix.presencesdk.login.ConfigManager;
import com.zenritor.android.model.ExpappConfig;

/**
 * The host app's Experience settings; its back end lives under the account service's URL.
 */
public class ExperienceConfiguration {
    private final ExpappConfig expappConfig;
    private final String ssoSigningKey;

    private ExperienceConfiguration(Builder builder) {
        // The back end URL is the service URL, then "/exp/", then the sub-domain: for a service
        // URL S and sub-domain team, the result is S/exp/team.
        expappConfig = new ExpappConfig(ConfigManager.getServiceUrl() + "/exp/" + builder.subDomain, builder.appId,
                builder.appName, builder.appSource, builder.apiKey, builder.apiVersion);
        ssoSigningKey = builder.ssoSigningKey;
    }

    ExpappConfig getExpappConfig() {
        return expappConfig;
    }

    String getSsoSigningKey() {
        return ssoSigningKey;
    }

    public static class Builder {
        private final String subDomain;
        private final String appId;
        private final String appName;
        private final String appSource;
        private String apiKey;
        private String ssoSigningKey;
        /**
         * Defaults to "1"; setApiVersion ignores null, so the default stays.
         */
        private String apiVersion = "1";

        /**
         * The four constructor values are required; the API key and signing key stay null unless
         * set.
         */
        public Builder(String subDomain, String appId, String appName, String appSource) {
            this.subDomain = subDomain;
            this.appId = appId;
            this.appName = appName;
            this.appSource = appSource;
        }

        public Builder setApiKey(String apiKey) {
            this.apiKey = apiKey;
            return this;
        }

        public Builder setSsoSigningKey(String ssoSigningKey) {
            this.ssoSigningKey = ssoSigningKey;
            return this;
        }

        public Builder setApiVersion(String apiVersion) {
            if (apiVersion != null) {
                this.apiVersion = apiVersion;
            }
            return this;
        }

        public ExperienceConfiguration build() {
            return new ExperienceConfiguration(this);
        }
    }
}
