/*
 * Pairs a level id and name with a list of SectionCombined entries, all filled by Jackson from
 * level_id, level_name and sections. All three pass through Android parcels.
 */
package com.valtetro.android.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

public class LevelCombined implements Parcelable
{

    @JsonProperty("level_id")
    private long level_id;
    @JsonProperty("level_name")
    private String level_name;
    @JsonProperty("sections")
    private ArrayList<SectionCombined> sections;

    public LevelCombined()
    {

    }

    /**
     * This constructor leaves sections null.
     */
    public LevelCombined(long level_id, String level_name)
    {
        super();
        this.level_id = level_id;
        this.level_name = level_name;

    }

    public LevelCombined(Parcel in)
    {
        readFromParcel(in);
    }

    public long getLevelId()
    {
        return level_id;
    }

    public void setLevelId(long level_id)
    {
        this.level_id = level_id;
    }

    public String getLevelName()
    {
        return level_name;
    }

    public void setLevelName(String level_name)
    {
        this.level_name = level_name;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeLong(level_id);
        dest.writeString(level_name);
        // The sections list is written with writeTypedList, which flattens each element without a
        // class name. It must therefore be read back with SectionCombined.CREATOR.
        dest.writeTypedList(sections);
    }

    private void readFromParcel(Parcel in)
    {
        level_id = in.readLong();
        level_name = in.readString();
        // A fresh list is made before reading because readTypedList fills an existing list rather
        // than returning one. After unparceling, sections is therefore never null.
        sections = new ArrayList<SectionCombined>();
        in.readTypedList(sections,
                SectionCombined.CREATOR);
    }

    public static final Parcelable.Creator<LevelCombined> CREATOR =
            new Parcelable.Creator<LevelCombined>()
            {

                public LevelCombined createFromParcel(Parcel in)
                {
                    return new LevelCombined(in);
                }

                public LevelCombined[] newArray(int size)
                {
                    return new LevelCombined[size];
                }
            };

}
