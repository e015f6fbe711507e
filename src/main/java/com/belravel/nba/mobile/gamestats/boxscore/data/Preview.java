package com.belravel.nba.mobile.gamestats.boxscore.data;

import com.belravel.common.android.xml.Node;

import java.io.Serializable;

/**
 * The pre-game text of a game not yet started: a title and its story.
 */
public class Preview implements Serializable {

    private static final long serialVersionUID = -6913022542069466213L;

    public String title;
    public String text;

    /**
     * Both values come from child text, not attributes.
     */
    public Preview(Node node) {
        title = node.getTextForChild("Title");
        text = node.getTextForChild("Text");
    }
}
