package com.belravel.nba.mobile.home.data;

/**
 * How the home filter bar draws its tabs: with icons, or as text ("TEXT" in the IconType
 * attribute).
 */
public enum FilterBarTabType
{
    ICON, TEXT;

    public static FilterBarTabType fromString(String s)
    {
        // Anything but "TEXT" in any case, including null, gives ICON.
        return "TEXT".equalsIgnoreCase(s) ? TEXT : ICON;
    }
}
