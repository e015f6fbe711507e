package com.belravel.nba.mobile.accounts.api;

/**
 * The account API calls; a request listener is told which one succeeded or failed.
 */
public enum AccountRequestType
{
    /**
     * Lets a listener shared by several calls tell which one answered.
     */
    AUTHENTICATE, REGISTER, LINK_ACCOUNT, UNLINK_ACCOUNT, GET_SEAT_INFO, FORGOT_PASSWORD, RESET_PASSWORD
}
