/*
 * Groups a title with a list of Level objects, both read by Jackson from level_title and levels.
 * The pair moves through Android parcels with the title first and the list second.
 */
package com.valtetro.android.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

public class LevelParent implements Parcelable
{

    @JsonProperty("level_title")
    private String level_title;

    @JsonProperty("levels")
    private ArrayList<Level> levels;

    public LevelParent()
    {

    }

    public LevelParent(Parcel in)
    {
        readFromParcel(in);
    }

    public LevelParent(String level_title, ArrayList<Level> levels)
    {
        super();
        this.level_title = level_title;
        this.levels = levels;
    }

    public String getLevel_title()
    {
        return level_title;
    }

    public void setLevel_title(String level_title)
    {
        this.level_title = level_title;
    }

    public ArrayList<Level> getLevels()
    {
        return levels;
    }

    public void setLevels(ArrayList<Level> levels)
    {
        this.levels = levels;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    private void readFromParcel(Parcel in)
    {
        level_title = in.readString();
        levels = new ArrayList<Level>();
        // readList needs the class loader of Level to rebuild each entry from the class name that
        // writeList stored. The list is created first because readList appends into it.
        in.readList(levels, Level.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(level_title);
        // writeList writes each Level through writeValue, recording its class so that
        // readFromParcel can find Level.CREATOR.
        dest.writeList(levels);
    }

    public static final Creator<LevelParent> CREATOR =
            new Creator<LevelParent>()
            {

                public LevelParent createFromParcel(Parcel in)
                {
                    return new LevelParent(in);
                }

                public LevelParent[] newArray(int size)
                {
                    return new LevelParent[size];
                }
            };

}
