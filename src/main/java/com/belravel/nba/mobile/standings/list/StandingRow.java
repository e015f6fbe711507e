package com.belravel.nba.mobile.standings.list;

import com.belravel.nba.mobile.standings.data.Conference;
import com.belravel.nba.mobile.standings.data.Division;
import com.belravel.nba.mobile.standings.data.Standing;

/**
 * One row of a standings list: a conference or division header, a team, or a divider.
 */
public class StandingRow {

    /**
     * The order fixes the ordinals the adapter uses as view types.
     */
    public enum Type {HEADER_CONF, HEADER_DIV, STANDING, DIVIDER}

    /**
     * type tells which field is set: conf for HEADER_CONF, div for HEADER_DIV, standing for
     * STANDING. The other fields stay null, and for DIVIDER all three are null.
     */
    public Type type;
    public Conference conf;
    public Division div;
    public Standing standing;

    public StandingRow(Conference conf) {
        this.type = Type.HEADER_CONF;
        this.conf = conf;
    }

    public StandingRow(Division div) {
        this.type = Type.HEADER_DIV;
        this.div = div;
    }

    public StandingRow(Standing standing) {
        this.type = Type.STANDING;
        this.standing = standing;
    }

    /**
     * For rows without data, such as DIVIDER.
     */
    public StandingRow(Type type) {
        this.type = type;
    }
}
