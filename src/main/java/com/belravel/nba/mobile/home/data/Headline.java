package com.belravel.nba.mobile.home.data;

/**
 * A page of the home headline strip; the default one is shown first.
 */
public interface Headline
{
    /**
     * Decides which page the strip starts on.
     */
    boolean isDefault();
}
