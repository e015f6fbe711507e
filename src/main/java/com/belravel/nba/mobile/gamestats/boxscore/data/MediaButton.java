package com.belravel.nba.mobile.gamestats.boxscore.data;

import com.belravel.common.android.util.YCUrl;
import com.belravel.common.android.xml.Node;

import java.io.Serializable;

/**
 * A watch or listen button of the game header: its title and the link it opens.
 */
public class MediaButton implements Serializable {

    private static final long serialVersionUID = -1062518377442312286L;

    public String title;
    public YCUrl ycUrl;

    public MediaButton(Node node) {
        title = node.getTextForChild("Title");
        // ycUrl stays null without a URL child, so callers must check it before opening it.
        if (node.hasChildWithName("URL"))
            ycUrl = new YCUrl(node.getTextForChild("URL"));
    }
}
