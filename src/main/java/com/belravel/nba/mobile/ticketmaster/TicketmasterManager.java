package com.belravel.nba.mobile.ticketmaster;

/**
 * The app's view of the fan's Ticketmaster sign-in: the account and e-mail of the signed-in
 * member. Nothing in this build signs in to Ticketmaster, so the fan stays signed out.
 */
public class TicketmasterManager {
    /**
     * Null means signed out; no code here sets it.
     */
    private static String accountId;
    private static String userEmail;

    /**
     * True only once an account id is set; the e-mail is not checked.
     */
    public static boolean isAuthorized() {
        return accountId != null;
    }

    public static String getAccountId() {
        return accountId;
    }

    public static String getUserEmail() {
        return userEmail;
    }
}
