/*
 * Plain name and value pair of strings, held in a group's Settings list.
 */
package com.belravel.nba.mobile.custom.msg.hub.data;

public class STMSetting
{
    public String Name;
    public String Value;
}
