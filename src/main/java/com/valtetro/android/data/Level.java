/*
 * Models one level record that Jackson parses from keys such as id, venue_id, name, default_rows
 * and default_seats, with plain getters and setters over those fields. Instances travel between
 * Android components as parcels. writeToParcel emits the eight fields in a fixed order, and the
 * Parcel constructor reads them back in that same order through readFromParcel. compareTo orders
 * levels by name only, so sorted lists come out by name with unnamed levels first.
 */
package com.valtetro.android.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Level implements Comparable<Level>, Parcelable
{

    public static final String LEVEL = "level";
    public static final String LEVEL_ID = "level_id";

    @JsonProperty("id")
    private long id;
    @JsonProperty("venue_id")
    private long venue_id;
    @JsonProperty("name")
    private String name;
    @JsonProperty("default_rows")
    private int default_rows;
    @JsonProperty("default_seats")
    private int default_seats;
    @JsonProperty("status")
    private int status;
    @JsonProperty("status_description")
    private String status_description;
    @JsonProperty("welcome_text")
    private String welcome_text;

    public Level()
    {

    }

    public Level(Parcel in)
    {
        readFromParcel(in);
    }

    public Level(long id, long venue_id, String name, int default_rows,
            int default_seats, int status, String status_description,
            String welcome_text)
    {
        super();
        this.id = id;
        this.venue_id = venue_id;
        this.name = name;
        this.default_rows = default_rows;
        this.default_seats = default_seats;
        this.status = status;
        this.status_description = status_description;
        this.welcome_text = welcome_text;
    }

    public long getId()
    {
        return id;
    }

    public void setId(long id)
    {
        this.id = id;
    }

    /**
     * Exposes the venue_id field, and the setter below writes that same field.
     */
    public long getStadiumId()
    {
        return venue_id;
    }

    public void setStadiumId(long venue_id)
    {
        this.venue_id = venue_id;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public int getDefaultRows()
    {
        return default_rows;
    }

    public void setDefaultRows(int default_rows)
    {
        this.default_rows = default_rows;
    }

    public int getDefaultSeats()
    {
        return default_seats;
    }

    public void setDefaultSeats(int default_seats)
    {
        this.default_seats = default_seats;
    }

    public int getStatus()
    {
        return status;
    }

    public void setStatus(int status)
    {
        this.status = status;
    }

    public String getStatusDescription()
    {
        return status_description;
    }

    public void setStatusDescription(String status_description)
    {
        this.status_description = status_description;
    }

    public String getWelcomeText()
    {
        return welcome_text;
    }

    public void setWelcomeText(String welcome_text)
    {
        this.welcome_text = welcome_text;
    }

    @Override
    public int compareTo(Level another)
    {
        // Any level sorts after null, so compareTo(null) returns 1 instead of throwing.
        if (another == null)
        {
            return 1;
        }
        // Null names sort before any named level, and two null names compare equal. For example, a
        // null name against "Upper" gives -1, and the reverse gives 1.
        if (name == null || another.name == null)
        {
            return name == null ? (another.name == null ? 0 : -1) : 1;
        }
        // When both names are present this is plain case-sensitive String order, so "Upper" sorts
        // before "lower".
        return name.compareTo(another.name);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The write order is id, venue_id, name, rows, seats, status, description, welcome text.
        // readFromParcel depends on this exact sequence and these exact types, so adding a field
        // means changing both methods together.
        dest.writeLong(id);
        dest.writeLong(venue_id);
        dest.writeString(name);
        dest.writeInt(default_rows);
        dest.writeInt(default_seats);
        dest.writeInt(status);
        dest.writeString(status_description);
        dest.writeString(welcome_text);
    }

    private void readFromParcel(Parcel in)
    {
        // Mirrors writeToParcel field for field. Reading a value out of order or with the wrong
        // type would shift every later field.
        id = in.readLong();
        venue_id = in.readLong();
        name = in.readString();
        default_rows = in.readInt();
        default_seats = in.readInt();
        status = in.readInt();
        status_description = in.readString();
        welcome_text = in.readString();
    }

    public static final Parcelable.Creator<Level> CREATOR =
            new Parcelable.Creator<Level>()
            {

                public Level createFromParcel(Parcel in)
                {
                    return new Level(in);
                }

                public Level[] newArray(int size)
                {
                    return new Level[size];
                }
            };

}
