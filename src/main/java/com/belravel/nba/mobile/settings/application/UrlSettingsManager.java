package com.belravel.nba.mobile.settings.application;

/**
 * The one holder of the base-URL environment settings for the settings screens.
 */
public class UrlSettingsManager
{
    private static UrlSettingsManager instance;

    /**
     * Created on the first call; synchronized so that two threads calling at once still get the
     * same single instance.
     */
    public static synchronized UrlSettingsManager getInstance()
    {
        if (instance == null)
            instance = new UrlSettingsManager();
        return instance;
    }
}
