/*
 * Plain holder for a group's id, name, image URLs, settings and perks; it contains no logic.
 */
package com.belravel.nba.mobile.custom.msg.hub.data;

import java.util.List;

public class STMGroup
{
    public String Id;
    public String Name;
    public String CardUrl;
    public String IconUrl;
    public List<STMSetting> Settings;
    public List<STMPerk> Perks;
}
