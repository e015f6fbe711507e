package com.belravel.nba.mobile.gamestats.schedule.data;

import com.belravel.common.android.xml.Node;

/**
 * The club a schedule belongs to, e.g. {@code <Team Name="Harbor" FullName="Harbor City Hawks" TriCode="HAR" Record="12-3"/>}.
 */
public class ClientTeam {
    public String name;
    public String fullName;
    public String triCode;
    public String record;

    public ClientTeam(Node node) {
        name = node.getAttributeWithName("Name");
        fullName = node.getAttributeWithName("FullName");
        triCode = node.getAttributeWithName("TriCode");
        record = node.getAttributeWithName("Record");
    }
}
