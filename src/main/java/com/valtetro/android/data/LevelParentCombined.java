/*
 * Carries four display titles for level, section, row and seat, plus a list of LevelCombined
 * entries, all filled by Jackson. getLevels turns that list into bare Level objects for code that
 * works with Level. The parcel methods move the four titles in a fixed order.
 */
package com.valtetro.android.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

public class LevelParentCombined implements Parcelable
{

    @JsonProperty("level_title")
    private String level_title;
    @JsonProperty("section_title")
    private String section_title;
    @JsonProperty("row_title")
    private String row_title;
    @JsonProperty("seat_title")
    private String seat_title;

    @JsonProperty("levels")
    private ArrayList<LevelCombined> levels;

    public LevelParentCombined()
    {

    }

    public LevelParentCombined(Parcel in)
    {
        readFromParcel(in);
    }

    public String getLevelTitle()
    {
        return level_title;
    }

    public void setLevelTitle(String level_title)
    {
        this.level_title = level_title;
    }

    public String getSectionTitle()
    {
        return section_title;
    }

    public void setSectionTitle(String section_title)
    {
        this.section_title = section_title;
    }

    public String getRowTitle()
    {
        return row_title;
    }

    public void setRowTitle(String row_title)
    {
        this.row_title = row_title;
    }

    public String getSeatTitle()
    {
        return seat_title;
    }

    public void setSeatTitle(String seat_title)
    {
        this.seat_title = seat_title;
    }

    public ArrayList<LevelCombined> getLevelsCombined()
    {
        return levels;
    }

    public void setLevelsCombined(ArrayList<LevelCombined> levels)
    {
        this.levels = levels;
    }

    public ArrayList<Level> getLevels()
    {
        // Builds a new list on each call, copying only id and name into each Level. venue_id, the
        // row and seat counts, status and the texts keep their defaults of 0 or null. A null
        // levels field gives an empty list, and two combined entries give two Levels in the same
        // order.
        ArrayList<Level> levelList =
                new ArrayList<Level>();
        if (levels != null)
        {
            for (LevelCombined levelCombined : levels)
            {
                Level l = new Level();
                l.setId(levelCombined.getLevelId());
                l.setName(levelCombined.getLevelName());
                levelList.add(l);
            }
        }
        return levelList;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags)
    {
        // Only the four titles are written, in the order level, section, row, seat, and
        // readFromParcel reads them in that same order.
        dest.writeString(level_title);
        dest.writeString(section_title);
        dest.writeString(row_title);
        dest.writeString(seat_title);
    }

    private void readFromParcel(Parcel in)
    {
        // same order as writeToParcel
        level_title = in.readString();
        // The levels list is not read here, so on an unparcelled copy it stays null and getLevels
        // returns an empty list.
        section_title = in.readString();
        row_title = in.readString();
        seat_title = in.readString();
    }

    public static final Parcelable.Creator<LevelParentCombined> CREATOR =
            new Parcelable.Creator<LevelParentCombined>()
            {

                public LevelParentCombined createFromParcel(Parcel in)
                {
                    return new LevelParentCombined(in);
                }

                public LevelParentCombined[] newArray(int size)
                {
                    return new LevelParentCombined[size];
                }
            };

}
