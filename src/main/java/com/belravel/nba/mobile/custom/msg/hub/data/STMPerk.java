/*
 * Plain holder for a perk; STMPerksListAdapter reads Name and Description when binding rows.
 */
package com.belravel.nba.mobile.custom.msg.hub.data;

public class STMPerk
{
    public String Name;
    public String Description;
    public String Id;
}
