package com.belravel.nba.mobile.accounts.api.base;

import com.belravel.nba.mobile.accounts.api.AuthenticationType;

/**
 * Credentials sent to the account API; the type says which service they belong to.
 */
public interface SSOCredentials
{
    /**
     * AccountCredentials returns the type it was built with.
     */
    AuthenticationType getAuthenticationType();
}
