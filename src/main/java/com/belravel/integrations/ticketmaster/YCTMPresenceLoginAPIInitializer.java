/*
 * Keeps one process-wide set of Presence login parameters in the static volatile instance field.
 * TicketMasterPresUrlResolver fills a Builder from URL query parameters and calls initialize.
 * TicketMasterPresLauncherActivity later reads instance.params directly, including its
 * package-private fields. initialize creates the instance on the first call and afterwards
 * replaces it only when the new builder's hostKey differs from the stored one.
 */
package com.belravel.integrations.ticketmaster;

import android.content.Context;
import android.text.TextUtils;

public class YCTMPresenceLoginAPIInitializer
{

    // Volatile so the latest instance is visible across threads.
    public static volatile YCTMPresenceLoginAPIInitializer instance = null;

    // Parameters this instance was built with
    public Builder params;

    // Creates the shared instance, or replaces it when the host key changes. Called from
    // TicketMasterPresUrlResolver
    public static void initialize(Builder builder)
    {
        // The lock makes the null check and the replacement a single step among concurrent
        // callers. Readers such as the launcher skip the lock and rely on the volatile field to
        // see the newest reference.
        synchronized (YCTMPresenceLoginAPIInitializer.class)
        {
            if (instance == null)
            {
                instance = new YCTMPresenceLoginAPIInitializer(builder);
            }
            else {
                // TextUtils.equals treats two nulls as equal. Old "a" and new "a" keep the old
                // instance even if teamName changed, "a" then "b" replaces it, and null then null
                // keeps it.
                if(!TextUtils.equals(instance.params.hostKey, builder.hostKey))
                {
                    instance = new YCTMPresenceLoginAPIInitializer(builder);
                }

            }


        }
    }

    // Constructor
    private YCTMPresenceLoginAPIInitializer(Builder builder)
    {
        // Stores the caller's builder itself, so any setter called on that builder later also
        // changes params.
        params = builder;
    }

    // builder
    public static class Builder
    {
        /**
         * Package-private so TicketMasterPresLauncherActivity can read teamName and the exp*
         * values directly when it builds its configuration.
         */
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

        String expSubDomain;
        String expAppID;
        String expAppName;
        String expAppSource;
        String expAPIKey;
        String expSSOSigningKey;
        String expAPIVersion;

        /**
         * Applies when useNewAccountManager(String) is never called. The launcher passes it to
         * setConfig.
         */
        boolean useNewAccountManager=true;

        public Builder()
        {
        }

        // Getter method to return team name from the builder object
        public String getTeamName()
        {
            return teamName;
        }

        // Getter method to return host key from the builder object
        public String getHostKey()
        {
            // initialize compares this value to decide on replacement, and the launcher checks it
            // before configuring or restarting the SDK.
            return hostKey;
        }

        /**
         * Read by the launcher for setConfig, both in onCreate and after sign-out.
         */
        public boolean shouldUseNewAccountManager(){
            return  useNewAccountManager;
        }


        public Builder clientId(String client)
        {
            this.client = client;
            return this;
        }

        public Builder clientSecret(String secret)
        {
            this.secret = secret;
            return this;
        }

        public Builder uwd(String uwd)
        {
            this.uwd = uwd;
            return this;
        }

        public Builder teamName(String team)
        {
            this.teamName = team;
            return this;
        }

        public Builder attraction(String attraction)
        {
            this.attraction = attraction;
            return this;
        }

        public Builder venue(String venue)
        {
            this.venue = venue;
            return this;
        }

        public Builder apiKey(String apiKey)
        {
            this.apiKey = apiKey;
            return this;
        }

        public Builder redirect(String redirect)
        {
            this.redirect = redirect;
            return this;
        }

        public Builder context(Context context)
        {
            this.context = context;
            return this;
        }

        public  Builder hostKey(String hKey){
            this.hostKey=hKey;
            return this;
        }

        public  Builder hostSecret(String hSecret){
            this.hostSecret=hSecret;
            return this;
        }

        public  Builder expSubDomain(String expSubDomain){
            this.expSubDomain=expSubDomain;
            return this;
        }

        public  Builder expAppID(String expAppID){
            this.expAppID=expAppID;
            return this;
        }

        public  Builder expAppName(String expAppName){
            this.expAppName=expAppName;
            return this;
        }

        public  Builder expAppSource(String expAppSource){
            this.expAppSource=expAppSource;
            return this;
        }

        public  Builder expAPIKey(String expAPIKey){
            this.expAPIKey=expAPIKey;
            return this;
        }

        public  Builder expSSOSigningKey(String expSSOSigningKey){
            this.expSSOSigningKey=expSSOSigningKey;
            return this;
        }

        public  Builder expAPIVersion(String expAPIVersion){
            this.expAPIVersion=expAPIVersion;
            return this;
        }

        // Defaults to true when the value is missing
        public  Builder useNewAccountManager(String newAccountManager){
            if(TextUtils.isEmpty(newAccountManager)){
                useNewAccountManager=true;
            }
            else{
                // Boolean.parseBoolean returns true only for "true" in any letter case, so values
                // such as "yes" or "1" give false.
                useNewAccountManager= Boolean.parseBoolean(newAccountManager);
            }
            return this;
        }


    }
}
