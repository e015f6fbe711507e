package com.belravel.nba.mobile.gamestats.plays.list;

import com.belravel.nba.mobile.gamestats.plays.data.Play;

/**
 * One row of the play-by-play list: a play of the game's feed.
 */
public class PlayRow {

    /**
     * The play is held by reference. The fragment compares plays by identity while scrolling.
     */
    public final Play play;

    public PlayRow(Play play) {
        this.play = play;
    }
}
