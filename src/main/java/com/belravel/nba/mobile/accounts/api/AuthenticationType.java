package com.belravel.nba.mobile.accounts.api;

/**
 * The account services a user can sign in or link with; the names are the ones the SSO config
 * and the account API use.
 */
public enum AuthenticationType
{
    BELRAVEL, FACEBOOK, TWITTER, TICKETMASTER, VERITIX, VERITIX2, ONESPORT, CLEENG, FIVE_HUNDRED_FRIENDS, INVISION, SPORTSGROUND, UNKNOWN;

    /**
     * Case and surrounding spaces are ignored, so " facebook " gives FACEBOOK. Null or an unknown
     * name gives UNKNOWN, never an exception.
     */
    public static AuthenticationType fromString(String s)
    {
        if (s == null)
            return UNKNOWN;
        try {
            return valueOf(s.trim().toUpperCase());
        } catch (IllegalArgumentException e) {
            return UNKNOWN;
        }
    }

    /**
     * Null maps to an empty string, not "null".
     */
    public static String toString(AuthenticationType type)
    {
        return type == null ? "" : type.name();
    }
}
