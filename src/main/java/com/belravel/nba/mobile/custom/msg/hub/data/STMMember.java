/*
 * Plain holder for one member's identifiers, names, company and email, linking to their group and
 * contact.
 */
package com.belravel.nba.mobile.custom.msg.hub.data;

public class STMMember
{
    public String Id;
    public String CrmContactId;
    public String VeritixAccountNumber;
    public String YinzId;
    public String FullName;
    public String FirstName;
    public String LastName;
    public String Company;
    public String Email;
    public STMGroup Group;
    public STMContact Contact;
}
