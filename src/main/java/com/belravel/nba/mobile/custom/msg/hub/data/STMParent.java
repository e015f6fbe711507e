/*
 * Wraps a single member object and has no other fields or logic.
 */
package com.belravel.nba.mobile.custom.msg.hub.data;

public class STMParent
{
    public STMMember Member;
}
