package com.belravel.nba.mobile.accounts.events;

/**
 * Posted on the app's event bus when the user signs in or out, so screens that show the user's
 * content load it again.
 */
public class UserSSOEvent
{
    /**
     * True after a sign-in, false after a sign-out.
     */
    public final boolean signedIn;

    public UserSSOEvent(boolean signedIn)
    {
        this.signedIn = signedIn;
    }
}
