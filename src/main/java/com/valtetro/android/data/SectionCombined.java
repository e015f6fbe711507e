/*
 * Holds one section's id, name and list of RowCombined rows, filled by Jackson from the JSON keys
 * on its fields and passed between Android components as a Parcelable. writeToParcel and
 * readFromParcel must visit the fields in the same order (id, then name, then rows), since a
 * Parcel stores values by position, not by name.
 */
package com.valtetro.android.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

public class SectionCombined implements Parcelable {

	@JsonProperty("section_id")
	private long section_id;

	@JsonProperty("section_name")
	private String section_name;

	@JsonProperty("rows")
	private ArrayList<RowCombined> rows;

	public SectionCombined() {

	}

	public SectionCombined(Parcel src) {
		readFromParcel(src);
	}

	public SectionCombined(long sectionId, String sectionName) {
		this.section_id = sectionId;
		this.section_name = sectionName;
	}

	public long getSectionId() {
		return section_id;
	}

	public void setSectionId(long section_id) {
		this.section_id = section_id;
	}

	public String getSectionName() {
		return section_name;
	}

	public void setSectionName(String section_name) {
		this.section_name = section_name;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(section_id);
		dest.writeString(section_name);
		dest.writeTypedList(rows);
	}

	private void readFromParcel(Parcel src) {
		section_id = src.readLong();
		section_name = src.readString();
		// A fresh list is made before reading, so rows is non-null after unparceling.
		// readTypedList rebuilds each element through RowCombined.CREATOR, with no class names
		// stored in the Parcel.
		rows = new ArrayList<RowCombined>();
		src.readTypedList(rows, RowCombined.CREATOR);
	}

	public static final Parcelable.Creator<SectionCombined> CREATOR = new Parcelable.Creator<SectionCombined>() {
		@Override
		public SectionCombined createFromParcel(Parcel source) {
			return new SectionCombined(source);
		}

		@Override
		public SectionCombined[] newArray(int size) {
			return new SectionCombined[size];
		}
	};
}
