/*
 * A seat id and name, filled by Jackson from JSON and passed as a Parcelable; RowCombined writes
 * and reads lists of these through CREATOR. readFromParcel and writeToParcel must keep the same
 * order, the id long and then the name string, since a typed list stores only the field values of
 * each seat.
 */
package com.valtetro.android.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

public class SeatCombined implements Parcelable {
	
	@JsonProperty("seat_id")
	private long seat_id;

	@JsonProperty("seat_name")
	private String seat_name;
	
	public SeatCombined() { }
	
	public SeatCombined(long seatId, String seatName) {
		seat_id = seatId;
		seat_name = seatName;
	}

	public SeatCombined(Parcel in) {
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

	private void readFromParcel(Parcel in) {
		seat_id = in.readLong();
		seat_name = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(seat_id);
		dest.writeString(seat_name);
	}
	
	//Parcelable implementation
	public static final Parcelable.Creator<SeatCombined> CREATOR = new Parcelable.Creator<SeatCombined>() {
		public SeatCombined createFromParcel(Parcel in) {
			return new SeatCombined(in);
		}

		public SeatCombined[] newArray(int size) {
			return new SeatCombined[size];
		}
	};

}
