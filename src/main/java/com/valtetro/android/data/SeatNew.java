/*
 * A seat id and name, filled by Jackson from JSON and passed as a Parcelable. RowNew stores lists
 * of these through writeList and SeatInfo through writeParcelable, and both rebuild them from
 * SeatNew's class loader and CREATOR. readFromParcel and writeToParcel must keep the same order:
 * the id long, then the name string.
 */
package com.valtetro.android.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

public class SeatNew implements Parcelable {
	public static final String SEAT = "seat";
	
	@JsonProperty("seat_id")
	private long seat_id;

	@JsonProperty("seat_name")
	private String seat_name;
	
	public SeatNew() { }
	
	public SeatNew(long seatId, String seatName) {
		seat_id = seatId;
		seat_name = seatName;
	}

	public SeatNew(Parcel in) {
		readFromParcel(in);
	}

	public long getSeatId() {
		return seat_id;
	}

	public void setSeatId(long seatId) {
		this.seat_id = seatId;
	}
	
	public String getSeatName() {
		return seat_name;
	}
	
	public void setSeatName(String seatName) {
		this.seat_name = seatName;
	}
	
	//Parcelable implementation
	public static final Parcelable.Creator<SeatNew> CREATOR = new Parcelable.Creator<SeatNew>() {
		public SeatNew createFromParcel(Parcel in) {
			return new SeatNew(in);
		}

		public SeatNew[] newArray(int size) {
			return new SeatNew[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(seat_id);
		dest.writeString(seat_name);
	}
	
	private void readFromParcel(Parcel in) {
		seat_id = in.readLong();
		// A null name written by writeString reads back as null, so a seat built with no name
		// keeps that state across a parcel.
		seat_name = in.readString();
	}
}
