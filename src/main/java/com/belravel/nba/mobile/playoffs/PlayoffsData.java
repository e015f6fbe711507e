/*
 * Parses one playoff series from a node: the team's and the opponent's attributes are read as raw
 * strings, and each Game child becomes a PlayoffsGame appended to series in document order.
 * Scores, seeds, dates and states stay the strings the feed sends; nothing is converted or
 * checked.
 */
package com.belravel.nba.mobile.playoffs;

import android.text.TextUtils;

import com.belravel.common.android.xml.Node;

import java.util.ArrayList;

/**
 * The team's current playoff series: both sides (name, seed, tricode), the "vs"/"at" word, and the
 * series games in order.
 */
public class PlayoffsData {

    public String name;
    public String seed;
    public String triCode;
    public String opponentName;
    public String opponentSeed;
    public String opponentTriCode;
    public String vsAt;

    /**
     * Starts empty and is filled by the constructor; a node with no Game children leaves it empty.
     */
    public ArrayList<PlayoffsGame> series = new ArrayList<PlayoffsGame>();

    /**
     * One game of the series; winnerTriCode stays null until the game has a winner, and an empty
     * home score marks a game not yet played.
     */
    public static class PlayoffsGame {
        public String id;
        public String label;
        public String tv;
        public String date;
        public String time;
        public String gameState;
        public String numeric;
        public String homeName;
        public String homeTriCode;
        public String homeScore;
        public String awayName;
        public String awayTriCode;
        public String awayScore;
        public String winnerTriCode;

        public PlayoffsGame(Node node) {
            id = node.getAttributeWithName("Id");
            label = node.getAttributeWithName("Label");
            tv = node.getAttributeWithName("TV");
            date = node.getAttributeWithName("Date");
            time = node.getAttributeWithName("Time");
            gameState = node.getAttributeWithName("GameState");
            numeric = node.getAttributeWithName("Numeric");
            homeName = node.getAttributeWithName("HomeName");
            homeTriCode = node.getAttributeWithName("HomeTriCode");
            homeScore = node.getAttributeWithName("HomeScore");
            awayName = node.getAttributeWithName("AwayName");
            awayTriCode = node.getAttributeWithName("AwayTriCode");
            awayScore = node.getAttributeWithName("AwayScore");
            String winner = node.getAttributeWithName("WinnerTriCode");
            // Only a non-empty WinnerTriCode is kept, so an empty attribute still leaves
            // winnerTriCode null.
            if (!TextUtils.isEmpty(winner))
                winnerTriCode = winner;
        }
    }

    public PlayoffsData(Node node) {
        name = node.getAttributeWithName("Name");
        seed = node.getAttributeWithName("Seed");
        triCode = node.getAttributeWithName("TriCode");
        opponentName = node.getAttributeWithName("OpponentName");
        opponentSeed = node.getAttributeWithName("OpponentSeed");
        opponentTriCode = node.getAttributeWithName("OpponentTriCode");
        vsAt = node.getAttributeWithName("VsAt");
        for (Node game : node.getChildrenWithName("Game"))
            series.add(new PlayoffsGame(game));
    }
}
