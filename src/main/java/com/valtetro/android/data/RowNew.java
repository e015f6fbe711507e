/*
 * A named row holding a list of SeatNew, filled by Jackson from JSON, exposed through getters and
 * setters, and passed as a Parcelable. Unlike RowCombined, it writes the seat list with the
 * untyped writeList, so each seat is stored with its class name and is rebuilt through SeatNew's
 * class loader on reading.
 */
package com.valtetro.android.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

public class RowNew implements Parcelable {
	public static final String ROW = "row";
	
	@JsonProperty("row_id")
	private long row_id;

	@JsonProperty("row_name")
	private String row_name;
	
	@JsonProperty("seats")
	private ArrayList<SeatNew> seats;
	
	public RowNew() { }
	
	public RowNew(long rowId, String rowName) {
		row_id = rowId;
		row_name = rowName;
	}

	public RowNew(Parcel in) {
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
	
	public ArrayList<SeatNew> getSeats() {
    	return seats;
    }

	public void setSeats(ArrayList<SeatNew> seats) {
    	this.seats = seats;
    }

	//Parcelable implementation
	public static final Parcelable.Creator<RowNew> CREATOR = new Parcelable.Creator<RowNew>() {
		public RowNew createFromParcel(Parcel in) {
			return new RowNew(in);
		}

		public RowNew[] newArray(int size) {
			return new RowNew[size];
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
		// writeList records each element's type along with its data, so the reader needs a class
		// loader rather than a CREATOR, and the list may hold any parcelable value.
		dest.writeList(seats);
	}
	
	private void readFromParcel(Parcel in) {
		row_id = in.readLong();
		row_name = in.readString();
		// readList appends to the given list, so a new one is created before reading.
		seats = new ArrayList<SeatNew>();
		in.readList(seats, SeatNew.class.getClassLoader());
	}

}
