package com.belravel.nba.mobile.personalization.data;

import com.belravel.common.android.xml.Node;

import java.io.Serializable;

/**
 * A player the user can follow. A playerID of "-1" marks a row that is not a player (a section
 * label, whose text is in lastName).
 */
public class FavoritePlayer implements Serializable
{
    /**
     * Fixed because favourites are stored by Java serialization; an incompatible change makes
     * stored lists unreadable and they come back empty.
     */
    private static final long serialVersionUID = 1L;

    public String playerID;
    public String firstName;
    public String lastName;
    public String teamId;

    public FavoritePlayer(String playerID, String firstName, String lastName)
    {
        this.playerID = playerID;
        this.firstName = firstName;
        this.lastName = lastName;
    }

    public FavoritePlayer(Node n)
    {
        playerID = n.getTextForChild("Id");
        firstName = n.getTextForChild("FirstName");
        lastName = n.getTextForChild("LastName");
        // Only this constructor sets teamId; the three-argument one leaves it null.
        teamId = n.getTextForChild("TeamId");
    }
}
