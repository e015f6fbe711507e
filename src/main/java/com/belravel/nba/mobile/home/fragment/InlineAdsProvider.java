package com.belravel.nba.mobile.home.fragment;

/**
 * Hands the inline ads it receives to the home lists registered with it.
 */
public interface InlineAdsProvider
{
    /**
     * Pair each register with an unregister so the provider stops handing ads to the consumer.
     */
    void registerInlineAdsConsumer(InlineAdConsumer consumer);

    void unregisterInlineAdsConsumer(InlineAdConsumer consumer);
}
