package com.belravel.nba.mobile.veritix;

/**
 * The app's view of the fan's Veritix ticketing sign-in. Nothing in this build signs in to
 * Veritix, so there is no member e-mail.
 */
public class VeritixManager {
    /**
     * Nothing in this class assigns it, so getUserEmail returns null.
     */
    private static String userEmail;

    public static String getUserEmail() {
        return userEmail;
    }
}
