/*
 * Identifies a headline game by its id, read from a node's Id attribute or passed in directly,
 * plus a default flag that marks it as the starting headline. Equality and hashing use only the
 * id, so two games with the same id but different default flags are equal.
 */
package com.belravel.nba.mobile.home.data;

import com.belravel.common.android.xml.Node;

public class HeadlineGame implements Headline {

    private String gameId;
    private boolean defaultGame;

    public HeadlineGame(Node node) {
        this.gameId = node.getAttributeWithName("Id");
        // The game counts as default only if the attribute is present and Boolean.parseBoolean
        // accepts it, which ignores case: "TRUE" counts, while "yes" or "1" do not.
        this.defaultGame = node.hasAttributeWithName("Default") && Boolean.parseBoolean(node.getAttributeWithName("Default"));
    }

    /**
     * defaultGame stays false for games built from an id alone.
     */
    public HeadlineGame(String gameId){
        this.gameId = gameId;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    @Override
    public boolean isDefault() {
        return defaultGame;
    }

    public void setDefaultGame(boolean defaultGame) {
        this.defaultGame = defaultGame;
    }

    @Override
    public boolean equals(Object o) {

        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        HeadlineGame that = (HeadlineGame) o;

        return gameId != null ? gameId.equals(that.gameId) : that.gameId == null;

    }

    @Override
    public int hashCode() {
        return gameId != null ? gameId.hashCode() : 0;
    }
}
