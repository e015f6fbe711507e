package com.belravel.nba.mobile.home.cards.view_extension;

/**
 * Implemented by an Application that draws third-party card pages (ride share) itself.
 */
public interface RenderThirdPartyCard
{
    /**
     * The first View is the cards package's own type, not android.view.View.
     */
    void drawCard(com.belravel.nba.mobile.home.cards.View view, android.view.View cardView);
}
