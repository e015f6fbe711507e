package com.belravel.nba.mobile.accounts.data;

import java.io.Serializable;

/**
 * What the password recovery steps collect: the account's email, the new password and the PIN
 * that was emailed to the user.
 */
public class ForgotPasswordData implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Each field stays null until its step sets it. The email arrives trimmed and the password as
     * typed.
     */
    private String email;
    private String newPassword;
    private String userPinEntry;

    public String getEmail() { return email; }

    public void setEmail(String email) { this.email = email; }

    public String getNewPassword() { return newPassword; }

    public void setNewPassword(String newPassword) { this.newPassword = newPassword; }

    public String getUserPinEntry() { return userPinEntry; }

    public void setUserPinEntry(String pin) { this.userPinEntry = pin; }
}
