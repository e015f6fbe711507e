/*
 * Bundles three display titles, for section, row and seat, with a list of SectionNew sections so
 * the whole set travels as one Parcelable. It carries no JSON key annotations, so values arrive
 * through its setters or from a Parcel. Parcelling nests: writeList on sections calls each
 * SectionNew's own writeToParcel, which in turn writes that section's rows.
 */
package com.valtetro.android.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class SectionSeatRowParent implements Parcelable {

	private String section_title;
	private String row_title;
	private String seat_title;
	private ArrayList<SectionNew> sections;

	public SectionSeatRowParent() {
	}

	public SectionSeatRowParent(Parcel src) {
		readFromParcel(src);
	}
	
	public String getSection_title() {
		return section_title;
	}
	
	public void setSection_title(String section_title) {
		this.section_title = section_title;
	}
	
	public String getRow_title() {
		return row_title;
	}
	
	public void setRow_title(String row_title) {
		this.row_title = row_title;
	}
	
	public String getSeat_title() {
		return seat_title;
	}
	
	public void setSeat_title(String seat_title) {
		this.seat_title = seat_title;
	}
	
	public ArrayList<SectionNew> getSections() {
		return sections;
	}
	
	public void setSections(ArrayList<SectionNew> sections) {
		this.sections = sections;
	}
	
	/**
	 * The three strings must be read in the order writeToParcel wrote them, section, row, seat.
	 * Swapping two would silently exchange titles, since all three have the same type and nothing
	 * in the Parcel tells them apart.
	 */
	private void readFromParcel(Parcel src) {
		section_title = src.readString();
		row_title = src.readString();
		seat_title = src.readString();
		sections = new ArrayList<SectionNew>();
		// SectionNew's class loader lets readList resolve each recorded section, and each section
		// then unparcels its own rows the same way.
		src.readList(sections, SectionNew.class.getClassLoader());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(section_title);
		dest.writeString(row_title);
		dest.writeString(seat_title);
		dest.writeList(sections);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<SectionSeatRowParent> CREATOR = new Parcelable.Creator<SectionSeatRowParent>() {
		@Override
		public SectionSeatRowParent createFromParcel(Parcel source) {
			return new SectionSeatRowParent(source);
		}

		@Override
		public SectionSeatRowParent[] newArray(int size) {
			return new SectionSeatRowParent[size];
		}
	};
}
