package com.belravel.nba.mobile.accounts.data;

import java.io.Serializable;

/**
 * A profile field's value and the account segment it came from.
 */
public class ProfileValue implements Serializable
{
    private static final long serialVersionUID = 1L;

    public String value;
    public String segment;

    /**
     * Both values are stored as given; either may be null.
     */
    public ProfileValue(String value, String segment)
    {
        this.value = value;
        this.segment = segment;
    }
}
