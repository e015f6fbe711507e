/*
 * Describes a chosen seat at a venue through name strings for level, section, row and seat, title
 * strings, nested Level, SectionNew, RowNew and SeatNew objects, and numeric ids, mostly filled by
 * Jackson from JSON. It travels between components as a Parcelable, and it counts as selected once
 * its section, row and seat objects are all set. clear() empties every field except venue_id.
 * Equality and hashing use only the five numeric ids, and describeSeatingInfo builds a display
 * string from the four names using one of two string resources.
 */
package com.valtetro.android.data;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.valtetro.android.R;
import com.fasterxml.jackson.annotation.JsonProperty;

public class SeatInfo implements Parcelable {
	public static final String SEAT_INFO = "seat_info";

	@JsonProperty("venue_id")
    private long venue_id;

	@JsonProperty("seat_id")
    private long seat_id;

	@JsonProperty("level_name")
    private String level_name;

	@JsonProperty("section_name")
    private String section_name;

	@JsonProperty("row_name")
    private String row_name;

    @JsonProperty("seat_name")
    private String seat_name;
    
    @JsonProperty("level")
    private Level level;
    
    @JsonProperty("section")
    private SectionNew section;
    
    @JsonProperty("row")
    private RowNew row;
    
    @JsonProperty("seat")
    private SeatNew seat;
    
    @JsonProperty("level_id")
    private long level_id;
    
    @JsonProperty("section_id")
    private long section_id;
    
    @JsonProperty("row_id")
    private long row_id;
    
    /**
     * The four title fields have no JSON mapping or accessors; they are set only by the full
     * constructor or from a parcel, and clear() nulls them.
     */
    private String level_title;
    private String section_title;
    private String row_title;
    private String seat_title;

    public SeatInfo() { }

    public SeatInfo(Parcel in) {
    	readFromParcel(in);
    }

	/**
	 * Takes every field except venue_id, which keeps its default of 0 here.
	 */
	public SeatInfo(long seat_id, String level_name, String section_name,
			String row_name, String seat_name, String level_title,
			String section_title, String row_title, String seat_title,
			Level level, SectionNew section, RowNew row, SeatNew seat,
			long level_id, long section_id, long row_id) {
		super();
		this.seat_id = seat_id;
		this.level_name = level_name;
		this.section_name = section_name;
		this.row_name = row_name;
		this.seat_name = seat_name;
		this.level_title = level_title;
		this.section_title = section_title;
		this.row_title = row_title;
		this.seat_title = seat_title;
		this.level = level;
		this.section = section;
		this.row = row;
		this.seat = seat;
		this.level_id = level_id;
		this.section_id = section_id;
		this.row_id = row_id;
	}

	/**
	 * venue_id keeps its value while every other field returns to 0 or null; afterwards
	 * isSeatSelected returns false and equals compares only against venue_id plus zero ids.
	 */
	public void clear() {
		seat_id = 0;
    	level_name = null;
    	section_name = null;
    	row_name = null;
    	seat_name = null;
    	level_title = null;
    	section_title = null;
    	row_title = null;
    	seat_title = null;
    	level = null;
    	section = null;
    	row = null;
    	seat = null;
    	level_id = 0;
    	section_id = 0;
    	row_id = 0;
    }

	//Parcelable implementation
	public static final Parcelable.Creator<SeatInfo> CREATOR = new Parcelable.Creator<SeatInfo>() {
        public SeatInfo createFromParcel(Parcel in) {
            return new SeatInfo(in);
        }

        public SeatInfo[] newArray(int size) {
            return new SeatInfo[size];
        }
    };
    
    public long getSeatId() {
		return seat_id;
	}

	public void setSeatId(long seat_id) {
		this.seat_id = seat_id;
	}

	public String getLevelName() {
		return level_name;
	}

	public void setLevelName(String level_name) {
		this.level_name = level_name;
	}


	public String getSectionName() {
		return section_name;
	}

	public void setSectionName(String section_name) {
		this.section_name = section_name;
	}
	
	public String getRowName() {
		return row_name;
	}

	public void setRowName(String row_name) {
		this.row_name = row_name;
	}


	public String getSeatName() {
		return seat_name;
	}

	public void setSeatName(String seat_name) {
		this.seat_name = seat_name;
	}
	
	public long getVenueId() {
		return venue_id;
	}

	public void setVenueId(long venueId) {
		this.venue_id = venueId;
	}
	
	/**
	 * The level object is not checked, so a seat with no level still counts as selected, and the
	 * name strings play no part.
	 */
	public boolean isSeatSelected() {
		return section != null && row != null && seat != null;
	}

	public long getLevel_id() {
    	return level_id;
    }

	public void setLevel_id(long level_id) {
    	this.level_id = level_id;
    }

	public long getSection_id() {
    	return section_id;
    }

	public void setSection_id(long section_id) {
    	this.section_id = section_id;
    }

	public long getRow_id() {
    	return row_id;
    }

	public void setRow_id(long row_id) {
    	this.row_id = row_id;
    }

	/**
	 * Order matches writeToParcel: the seat id, eight strings, four nested objects, then the
	 * level, section and row ids. venue_id is in neither method, so a copy read from a parcel has
	 * venue_id 0.
	 */
	private void readFromParcel(Parcel in) {
		seat_id = in.readLong();
		level_name = in.readString();
		section_name = in.readString();
		row_name = in.readString();
		seat_name = in.readString();
		level_title = in.readString();
		section_title = in.readString();
		row_title = in.readString();
		seat_title = in.readString();
		// Each nested object is read with its own class's loader; writeParcelable stores the class
		// name first, and a null object is written as a null marker and reads back as null.
		level = in.readParcelable(Level.class.getClassLoader());
		section = in.readParcelable(SectionNew.class.getClassLoader());
		row = in.readParcelable(RowNew.class.getClassLoader());
		seat = in.readParcelable(SeatNew.class.getClassLoader());
		level_id = in.readLong();
		section_id = in.readLong();
		row_id = in.readLong();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(seat_id);
		dest.writeString(level_name);
		dest.writeString(section_name);
		dest.writeString(row_name);
		dest.writeString(seat_name);
		dest.writeString(level_title);
		dest.writeString(section_title);
		dest.writeString(row_title);
		dest.writeString(seat_title);
		dest.writeParcelable(level, flags);
		dest.writeParcelable(section, flags);
		dest.writeParcelable(row, flags);
		dest.writeParcelable(seat, flags);
		dest.writeLong(level_id);
		dest.writeLong(section_id);
		dest.writeLong(row_id);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public String toString() {
		return "{" +
				"seat_id=" + seat_id +
				", level_name='" + level_name + '\'' +
				", section_name='" + section_name + '\'' +
				", row_name='" + row_name + '\'' +
				", seat_name='" + seat_name + '\'' +
				", level_title='" + level_title + '\'' +
				", section_title='" + section_title + '\'' +
				", row_title='" + row_title + '\'' +
				", seat_title='" + seat_title + '\'' +
				", level=" + level +
				", section=" + section +
				", row=" + row +
				", seat=" + seat +
				", level_id=" + level_id +
				", section_id=" + section_id +
				", row_id=" + row_id +
				"}";
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		SeatInfo other = (SeatInfo) o;

		// Names, titles and nested objects are ignored; only ids decide equality.
		if (venue_id != other.venue_id) return false;
		if (seat_id != other.seat_id) return false;
		if (level_id != other.level_id) return false;
		if (section_id != other.section_id) return false;
		return row_id == other.row_id;
	}

	@Override
	public int hashCode() {
		// Each long is folded into an int by XORing its high and low 32 bits; for example,
		// venue_id 5 gives 5, and the next step yields 31 * 5 + fold(seat_id), so equal ids always
		// give equal hashes, as equals requires.
		int result = (int) (venue_id ^ (venue_id >>> 32));
		result = 31 * result + (int) (seat_id ^ (seat_id >>> 32));
		result = 31 * result + (int) (level_id ^ (level_id >>> 32));
		result = 31 * result + (int) (section_id ^ (section_id >>> 32));
		result = 31 * result + (int) (row_id ^ (row_id >>> 32));
		return result;
	}

	public String describeSeatingInfo(Context context) {
		String levelName = getLevelName();

		// A null, empty or "all" level name (in any case) picks the format without a level and
		// passes the section, row and seat names; toLowerCase uses the default locale.
		if (levelName == null || levelName.length() == 0 || levelName.toLowerCase().equals("all")) {
			return String.format(context.getString(R.string.label_seat_format_no_level), getSectionName(), getRowName(), getSeatName());
		}
		else {
			// Arguments fill the placeholders in order, so this resource must take level, section,
			// row and seat names in that order.
			return String.format(context.getString(R.string.label_seat_format),
					getLevelName(), getSectionName(), getRowName(), getSeatName());
		}
	}

}
