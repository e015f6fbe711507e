/*
 * Holds the current member and their level in one process-wide object, since an enum with a single
 * constant gets exactly one instance from the JVM. level is 0 until setLevel is called.
 */
package com.belravel.nba.mobile.custom.msg.hub.data;

import com.belravel.nba.mobile.custom.msg.hub.activity.STMHubActivity;

public enum MemberDataSingleton
{
    INSTANCE;

    private STMMember member;
    private int level;

    public STMMember getMember()
    {
        return member;
    }

    public void setMember(STMMember member)
    {
        this.member = member;
    }

    /**
     * The return value is marked with the hub activity's level annotation, while setLevel accepts
     * any int.
     */
    public @STMHubActivity.STMLevel int getLevel()
    {
        return level;
    }

    public void setLevel(int level)
    {
        this.level = level;
    }
}
