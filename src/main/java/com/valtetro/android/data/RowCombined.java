/*
 * A named row holding a list of SeatCombined, filled by Jackson from JSON and passed between
 * Android components as a Parcelable. The seat list has no accessor here, so it is set only by
 * Jackson or by parcel reading. It is written with writeTypedList so that reading can rebuild each
 * seat through SeatCombined.CREATOR without class names in the parcel.
 */
package com.valtetro.android.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

public class RowCombined implements Parcelable {
	
	@JsonProperty("row_id")
	private long row_id;

	@JsonProperty("row_name")
	private String row_name;
	
	@JsonProperty("seats")
	private ArrayList<SeatCombined> seats;
	
	public RowCombined() { }
	
	public RowCombined(long rowId, String rowName) {
		row_id = rowId;
		row_name = rowName;
	}

	public RowCombined(Parcel in) {
		readFromParcel(in);
	}

	public long getRowId() {
		return row_id;
	}

	public void setRowId(long rowId) {
		this.row_id = rowId;
	}
	
	public String getRowName() {
		return row_name;
	}
	
	public void setRowName(String rowName) {
		this.row_name = rowName;
	}

	//Parcelable implementation
	public static final Parcelable.Creator<RowCombined> CREATOR = new Parcelable.Creator<RowCombined>() {
		public RowCombined createFromParcel(Parcel in) {
			return new RowCombined(in);
		}

		public RowCombined[] newArray(int size) {
			return new RowCombined[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(row_id);
		dest.writeString(row_name);
		dest.writeTypedList(seats);
	}
	
	private void readFromParcel(Parcel in) {
		row_id = in.readLong();
		row_name = in.readString();
		// readTypedList adds into an existing list, so a fresh one is made first; this also
		// replaces any list the object held before.
		seats = new ArrayList<SeatCombined>();
		in.readTypedList(seats, SeatCombined.CREATOR);
	}

}
