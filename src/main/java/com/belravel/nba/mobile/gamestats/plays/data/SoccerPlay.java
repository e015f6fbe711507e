package com.belravel.nba.mobile.gamestats.plays.data;

/**
 * Soccer match events; the feed's Type attribute names the constant exactly, so an unknown type
 * throws when read with valueOf.
 */
public class SoccerPlay {

    public enum PlayType {
        /**
         * Renaming a constant breaks reading the feed value that names it.
         */
        GOAL, OWN_GOAL, PENALTY_GOAL, PENALTY_MISS, YELLOW_CARD, RED_CARD, SUBSTITUTION
    }
}
