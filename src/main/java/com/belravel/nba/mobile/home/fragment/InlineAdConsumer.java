package com.belravel.nba.mobile.home.fragment;

import com.belravel.common.android.ads.AdsData;

/**
 * A home list that places inline ads among its items once they arrive.
 */
public interface InlineAdConsumer
{
    /**
     * Can be called after the list already has its items, and the ads are placed then.
     */
    void setAdData(AdsData.InlineAds ads);
}
