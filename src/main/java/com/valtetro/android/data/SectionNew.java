/*
 * Carries a section id, name and list of RowNew rows, mapped from JSON by Jackson and passed as a
 * Parcelable. It parcels the same three fields in the same order as SectionCombined, but through
 * the generic writeList and readList pair, which tag each row with its type instead of relying on
 * a known CREATOR.
 */
package com.valtetro.android.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

public class SectionNew implements Parcelable {
	
	public static final String SECTION = "section";

	@JsonProperty("section_id")
	private long section_id;
	
	@JsonProperty("section_name")
	private String section_name; 
	
	@JsonProperty("rows")
	private ArrayList<RowNew> rows;

	public SectionNew() {

	}
	
	public SectionNew(long sectionId, String sectionName) {
		this.section_id = sectionId;
		this.section_name = sectionName;
	}
	
	/**
	 * Keeps the caller's list itself rather than a copy, so later changes to that list show
	 * through getRows.
	 */
	public SectionNew(long sectionId, String sectionName, ArrayList<RowNew> rows) {
		this.section_id = sectionId;
		this.section_name = sectionName;
		this.rows = rows;
	}
	
	public SectionNew(Parcel src) {
		readFromParcel(src);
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

	public ArrayList<RowNew> getRows() {
		return rows;
	}

	public void setRows(ArrayList<RowNew> rows) {
		this.rows = rows;
	}
	
	private void readFromParcel(Parcel src) {
		section_id = src.readLong();
		section_name = src.readString();
		rows = new ArrayList<RowNew>();
		// readList resolves each element by the type writeList recorded, so it needs a class
		// loader that can see RowNew. The list is created first so rows is non-null after
		// unparceling.
		src.readList(rows, RowNew.class.getClassLoader());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(section_id);
		dest.writeString(section_name);
		// Each RowNew goes through Parcel's writeValue, so it must be a type a Parcel can write,
		// such as a Parcelable.
		dest.writeList(rows);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<SectionNew> CREATOR = new Parcelable.Creator<SectionNew>() {
		@Override
		public SectionNew createFromParcel(Parcel source) {
			return new SectionNew(source);
		}

		@Override
		public SectionNew[] newArray(int size) {
			return new SectionNew[size];
		}
	};
}
