/*
 * Holds one third-party account's credentials and turns them into account API request fields. Each
 * constructor fills only the fields its kind of sign-in uses and leaves the rest null, and
 * toParameters sends only the fields that are not null.
 */
package com.belravel.nba.mobile.accounts.data;

import com.twitter.sdk.android.core.TwitterAuthToken;
import com.belravel.nba.mobile.accounts.api.AuthenticationType;
import com.belravel.nba.mobile.accounts.api.base.SSOCredentials;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Credentials of a third-party account: a user name and password, or the access token (and
 * secret) of a social sign-in.
 */
public class AccountCredentials implements SSOCredentials, Serializable
{
    private static final long serialVersionUID = 1L;

    public AuthenticationType accountType;
    public String username;
    public String password;
    public String token;
    public String secret;

    public AccountCredentials(AuthenticationType type, String username, String password)
    {
        this.accountType = type;
        this.username = username;
        this.password = password;
    }

    public AccountCredentials(AuthenticationType type, String token)
    {
        this.accountType = type;
        this.token = token;
    }

    /**
     * Twitter sign-in: both its token and its secret go to the API.
     */
    public AccountCredentials(TwitterAuthToken twitterToken)
    {
        this.accountType = AuthenticationType.TWITTER;
        this.token = twitterToken.token;
        this.secret = twitterToken.secret;
    }

    @Override
    public AuthenticationType getAuthenticationType()
    {
        return accountType;
    }

    /** The request fields for the account API. */
    public HashMap<String, String> toParameters()
    {
        // For example, Twitter credentials give {Type=TWITTER, Token=.., Secret=..}. Type is
        // always present and becomes "" when accountType is null.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("Type", AuthenticationType.toString(accountType));
        if (username != null) params.put("Username", username);
        if (password != null) params.put("Password", password);
        if (token != null) params.put("Token", token);
        if (secret != null) params.put("Secret", secret);
        return params;
    }
}
