package com.belravel.nba.mobile.gamestats.drive.play;

/**
 * One row of a drive's play list: a title, the drive's stat box, or a play.
 */
public class PlayRow {

    /**
     * The order fixes the ordinals the adapters use as view types.
     */
    public enum Type {Header, StatBox, Play}

    /**
     * Only the field that matches type is set: play for Play rows, stats for StatBox rows. The
     * constructor taking a Type leaves both null.
     */
    public Type type;
    public Play play;
    public PlaysActivity.Stats stats;

    public PlayRow(Play play) {
        this.type = Type.Play;
        this.play = play;
    }

    public PlayRow(PlaysActivity.Stats stats) {
        this.type = Type.StatBox;
        this.stats = stats;
    }

    /**
     * For rows without data, such as the Header.
     */
    public PlayRow(Type type) {
        this.type = type;
    }
}
