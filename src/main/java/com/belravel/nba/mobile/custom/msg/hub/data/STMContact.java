/*
 * Plain holder for a contact's id, name, email, phone and headshot URL.
 */
package com.belravel.nba.mobile.custom.msg.hub.data;

public class STMContact
{
    public String Id;
    public String Name;
    public String Email;
    public String Phone;
    public String HeadshotUrl;
}
