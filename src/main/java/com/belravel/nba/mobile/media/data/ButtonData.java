package com.belravel.nba.mobile.media.data;

import com.belravel.common.android.xml.Node;

import java.util.ArrayList;

/**
 * The filter buttons of a media feed (Button children of its Buttons node), in order; none when
 * the feed has no Buttons node.
 */
public class ButtonData extends ArrayList<ButtonItem>
{
    private static final long serialVersionUID = 1L;

    public ButtonData(Node buttons)
    {
        // A feed without a Buttons node gives an empty list, so MediaData.buttons is never null.
        if (buttons == null)
            return;
        for (Node button : buttons.getChildrenWithName("Button"))
            add(new ButtonItem(button));
    }
}
