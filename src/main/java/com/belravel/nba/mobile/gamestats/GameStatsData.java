package com.belravel.nba.mobile.gamestats;

import java.io.Serializable;

/**
 * Base of a game's parsed stats feeds: the id of the game they belong to.
 */
public abstract class GameStatsData implements Serializable {

    /**
     * Kept fixed so stored instances of subclasses still deserialize.
     */
    private static final long serialVersionUID = -2379413180725840115L;

    public String gameId;

    public GameStatsData(String gameId) {
        this.gameId = gameId;
    }
}
