package com.belravel.nba.mobile.rewards;

import com.belravel.common.android.xml.Node;

import java.io.Serializable;

/**
 * Texts of a rewards step: its title and the instructions shown with it.
 */
public class LoyaltyConfigData implements Serializable
{
    /**
     * Fixed so a serialized copy stays readable while the fields change only compatibly.
     */
    private static final long serialVersionUID = 1L;

    public String title;
    public String description;

    public LoyaltyConfigData(Node n)
    {
        title = n.getTextForChild("Title");
        description = n.getTextForChild("Description");
    }
}
