/*
 * Builds one play from an XML play node: the Time, Quarter, Down and Start attributes, a Type
 * attribute mapped to a Highlight.Type, the Replay child's Available and Id text, the Description
 * text and the Ngs child's PlayId and GameId text.
 */
package com.belravel.nba.mobile.gamestats.drive.play;

import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.live.highlights.data.Highlight;
import com.belravel.nba.mobile.util.config.Config;

import java.io.Serializable;

public class Play implements Serializable {

	private static final long serialVersionUID = -8836827055039993031L;
    
    private static final String ATTR_TIME = "Time";
    private static final String ATTR_QTR = "Quarter";
    private static final String ATTR_DOWN = "Down";
    private static final String ATTR_START = "Start";
    private static final String ATTR_TYPE = "Type";
    private static final String ATTR_REPLAY_AVAIL = "Available";
    private static final String ATTR_GAME_ID = "GameId";
    private static final String ATTR_ID = "Id";
    private static final String ATTR_PLAY_ID = "PlayId";
    
    public String time, quarter, down, start, description, replay_id, ngs_gameid, ngs_playid;
    public String drive_id;
    public boolean has_replay;
    public Highlight.Type type;
    
    public Play(Node xml) {
        this.time = xml.getAttributeWithName(ATTR_TIME);
        this.quarter = xml.getAttributeWithName(ATTR_QTR);
        this.down = xml.getAttributeWithName(ATTR_DOWN);
        this.start = xml.getAttributeWithName(ATTR_START);
        // Uses the NFL mapping when Config.APP_ID equals NFL_NE ignoring case or Config.isNFLApp()
        // is true, and the NBA mapping otherwise.
        if (Config.APP_ID.equalsIgnoreCase("NFL_NE") || Config.isNFLApp())
            this.type = Highlight.Type.fromNflString(xml.getAttributeWithName(ATTR_TYPE));
        else //nba
            this.type = Highlight.Type.fromNbaString(xml.getAttributeWithName(ATTR_TYPE));

        // Boolean.valueOf yields true only for the text true in any letter case; any other text,
        // including null, gives false.
        this.has_replay = Boolean.valueOf(xml.getChildWithName("Replay").getTextForChild(ATTR_REPLAY_AVAIL));
        this.replay_id = xml.getChildWithName("Replay").getTextForChild(ATTR_ID);
        this.description = xml.getTextForChild("Description");
        this.ngs_playid = xml.getChildWithName("Ngs").getTextForChild(ATTR_PLAY_ID);
        this.ngs_gameid = xml.getChildWithName("Ngs").getTextForChild(ATTR_GAME_ID);

    }
}
