/*
 * Reads a Wall node into display strings, plus the current game's assists as an int. The current
 * game comes from the single Game child, and the recent games from the Game children of
 * RecentGames, each read by PlayerRecentGameStats.
 */
package com.belravel.nba.mobile.custom.was;

import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.statistics.player.data.PlayerRecentGameStats;

import java.util.ArrayList;

/**
 * The assists wall feed, e.g.
 * {@code <Wall State="CURRENT" Home="12" Away="9" Total="21"><Game Minutes="31" Assists="7" Opponent="BOS" Info="3rd 4:12"/><RecentGames><Game Id=".." Date=".." Opponent=".." Home="true"/>...</RecentGames></Wall>}.
 * An unknown or missing state reads as PREVIEW.
 */
public class WallData {
    public enum GameState { PREVIEW, CURRENT, FINAL }

    public static class RecentGames {
        public ArrayList<PlayerRecentGameStats> games = new ArrayList<>();
    }

    public GameState state = GameState.PREVIEW;
    public String home, away, total;
    public String game_minutes, game_assists, game_opponent, game_info;
    public int game_assists_int;
    public RecentGames gameStats = new RecentGames();

    public WallData(Node node) {
        // Matching ignores case, so State="final" gives FINAL. A missing State is compared as
        // null, which equalsIgnoreCase treats as unequal, so PREVIEW stays.
        for (GameState s : GameState.values()) {
            if (s.name().equalsIgnoreCase(node.getAttributeWithName("State"))) {
                state = s;
            }
        }
        home = node.getAttributeWithName("Home");
        away = node.getAttributeWithName("Away");
        total = node.getAttributeWithName("Total");
        Node game = node.getChildWithName("Game");
        game_minutes = game.getAttributeWithName("Minutes");
        game_assists = game.getAttributeWithName("Assists");
        game_opponent = game.getAttributeWithName("Opponent");
        game_info = game.getAttributeWithName("Info");
        // Numeric copy of game_assists, with 0 passed as the fallback value.
        game_assists_int = game.getIntAttributeWithName("Assists", 0);
        // Recent games are appended in feed order to the list created with the field.
        for (Node n : node.getChildWithName("RecentGames").getChildrenWithName("Game")) {
            gameStats.games.add(new PlayerRecentGameStats(n));
        }
    }
}
