/*
 * Keeps one process-wide YCTMPurchaseLoginAPIInitializer that holds a Builder of purchase and
 * login settings. Callers fill a Builder through its chained setters and pass it to initialize.
 * The first call creates the shared instance, and a later call replaces it only when its host key
 * differs from the stored one. Other code reads the settings through instance.params, which is the
 * very Builder object passed in.
 */
package com.belravel.integrations.ticketmaster;

import android.content.Context;
import android.text.TextUtils;

public class YCTMPurchaseLoginAPIInitializer {

    /**
     * Null until initialize first runs; volatile so a thread reading it outside the lock sees the
     * latest assigned instance.
     */
    public static volatile YCTMPurchaseLoginAPIInitializer instance;
    public  Builder params;

    public static void initialize(Builder builder) {

        // Locking on the class makes the null check and the host-key comparison one atomic step,
        // so two concurrent calls cannot both act on a stale view of instance.
        synchronized (YCTMPurchaseLoginAPIInitializer.class) {
            if (instance == null) {
                //If instance doesn't exist, create one with the builder passed in.
                instance = new YCTMPurchaseLoginAPIInitializer(builder);
            }

            // If Host key is different then override the existing instance with new instance
            else if (!TextUtils.equals(instance.params.getHostKey(), builder.getHostKey())) {
                // Same host key keeps the existing instance, so the other builder fields from a
                // repeat call are ignored; either host key may be null here.
                instance = new YCTMPurchaseLoginAPIInitializer(builder);
            }
            }
        }


    /**
     * Private so that initialize is the only way to create an instance; the Builder reference is
     * stored as is, so setter calls made on that Builder afterwards show up in params.
     */
    private YCTMPurchaseLoginAPIInitializer(Builder params) {

        this.params = params;
    }

    /**
     * Plain holder of string settings plus a Context; every setter returns this so calls can be
     * chained, and only the team name and host key have getters here.
     */
    public static class Builder {

        String client;

        String secret;

        String uwd;

        String teamName;

        String attraction;

        String venue;

        String apiKey;

        String redirect;

        Context context;

        String hostKey;

        String hostSecret;

        String cameFrom;

        public String getTeamName() {
            return teamName;
        }

        /**
         * Read by initialize on each repeat call to decide whether the shared instance is
         * replaced.
         */
        public String getHostKey() {
            return hostKey;
        }

        public Builder clientId(String client) {
            this.client = client;
            return this;
        }

        public Builder clientSecret(String secret) {
            this.secret = secret;
            return this;
        }

        public Builder uwd(String uwd) {
            this.uwd = uwd;
            return this;
        }

        public Builder teamName(String teamName) {
            this.teamName = teamName;
            return this;
        }

        public Builder attraction(String attraction) {
            this.attraction = attraction;
            return this;
        }

        public Builder venue(String venue) {
            this.venue = venue;
            return this;
        }

        public Builder apiKey(String apiKey) {
            this.apiKey = apiKey;
            return this;
        }

        public Builder redirect(String redirect) {
            this.redirect = redirect;
            return this;
        }

        public Builder context(Context context) {
            this.context = context;
            return this;
        }

        public Builder hostKey(String hostKey) {
            this.hostKey = hostKey;
            return this;
        }

        public Builder hostSecret(String hostSecret) {
            this.hostSecret = hostSecret;
            return this;
        }

        public Builder cameFrom(String cameFrom) {
            this.cameFrom = cameFrom;
            return this;
        }
    }

}
