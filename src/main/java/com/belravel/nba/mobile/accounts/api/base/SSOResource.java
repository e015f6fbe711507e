package com.belravel.nba.mobile.accounts.api.base;

/**
 * A resource held by the account API for the signed-in user, such as the profile.
 */
public interface SSOResource
{
}
