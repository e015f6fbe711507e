/*
 * Holds a campus's coordinates, address, rating, vote count and weekly opening intervals. Jackson
 * fills it from the JSON keys named in the annotations, or the all-args constructor sets the
 * fields directly. It also travels between Android components as a Parcelable. The nested
 * OpenHours type carries one interval as open and close weekday, hour and minute values. Parceling
 * writes the scalar fields in a fixed order, then a count, then the typed OpenHours array, and the
 * Parcel constructor must read them back in exactly that order.
 */
package com.valtetro.android.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Location, rating and opening hours of a campus.
 */
public class CampusInfo implements Parcelable {

	@JsonProperty("latitude")
	private double latitude;

	@JsonProperty("longitude")
	private double longitude;

	@JsonProperty("address")
	private String address;

	@JsonProperty("ranking")
	private float ranking;

	@JsonProperty("votes")
	private int votes;

	/**
	 * May be null after JSON binding or the all-args constructor, but after a parcel round trip it
	 * is never null: a null or empty source arrives as a zero-length array.
	 */
	@JsonProperty("open_hours")
	private OpenHours[] openHours;

	/**
	 * Jackson calls this no-arg constructor and then writes the private fields through their
	 * annotations, so there are no setters on the outer class.
	 */
	public CampusInfo() {
	}

	public CampusInfo(double latitude, double longitude, String address,
			float ranking, int votes, OpenHours[] openHours) {
		super();
		this.latitude = latitude;
		this.longitude = longitude;
		this.address = address;
		this.ranking = ranking;
		this.votes = votes;
		this.openHours = openHours;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getAddress() {
		return address;
	}

	public float getRanking() {
		return ranking;
	}

	public int getVotes() {
		return votes;
	}

	public OpenHours[] getOpenHours() {
		return openHours;
	}

	/**
	 * The parcel layout puts the open weekday, hour and minute first and the close triple second,
	 * which is not the field declaration order; writer and reader must stay aligned.
	 */
	public static class OpenHours implements Parcelable {
		@JsonProperty("close_hour")
		private int closeHour;

		@JsonProperty("close_minute")
		private int closeMinute;

		@JsonProperty("close_weekday")
		private int closeWeekday;

		@JsonProperty("open_hour")
		private int openHour;

		@JsonProperty("open_minute")
		private int openMinute;

		@JsonProperty("open_weekday")
		private int openWeekday;

		public OpenHours() {
		}

		public OpenHours(int closeHour, int closeMinute, int closeWeekday,
				int openHour, int openMinute, int openWeekday) {
			super();
			this.closeHour = closeHour;
			this.closeMinute = closeMinute;
			this.closeWeekday = closeWeekday;
			this.openHour = openHour;
			this.openMinute = openMinute;
			this.openWeekday = openWeekday;
		}

		public int getCloseHour() {
			return closeHour;
		}

		public void setCloseHour(int closeHour) {
			this.closeHour = closeHour;
		}

		public int getCloseMinute() {
			return closeMinute;
		}

		public void setCloseMinute(int closeMinute) {
			this.closeMinute = closeMinute;
		}

		public int getCloseWeekday() {
			return closeWeekday;
		}

		public void setCloseWeekday(int closeWeekday) {
			this.closeWeekday = closeWeekday;
		}

		public int getOpenHour() {
			return openHour;
		}

		public void setOpenHour(int openHour) {
			this.openHour = openHour;
		}

		public int getOpenMinute() {
			return openMinute;
		}

		public void setOpenMinute(int openMinute) {
			this.openMinute = openMinute;
		}

		public int getOpenWeekday() {
			return openWeekday;
		}

		public void setOpenWeekday(int openWeekday) {
			this.openWeekday = openWeekday;
		}

		/**
		 * Reads the six ints in the same order writeToParcel writes them. Changing the order on
		 * only one side would silently swap open and close values rather than fail.
		 */
		protected OpenHours(Parcel in) {
			this.openWeekday = in.readInt();
			this.openHour = in.readInt();
			this.openMinute = in.readInt();

			this.closeWeekday = in.readInt();
			this.closeHour = in.readInt();
			this.closeMinute = in.readInt();
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(openWeekday);
			dest.writeInt(openHour);
			dest.writeInt(openMinute);
			dest.writeInt(closeWeekday);
			dest.writeInt(closeHour);
			dest.writeInt(closeMinute);
		}

		public static final Creator<OpenHours> CREATOR = new Creator<OpenHours>() {
			@Override
			public OpenHours createFromParcel(Parcel in) {
				return new OpenHours(in);
			}

			@Override
			public OpenHours[] newArray(int size) {
				return new OpenHours[size];
			}
		};
	}

	protected CampusInfo(Parcel in) {
		this.latitude = in.readDouble();
		this.longitude = in.readDouble();
		this.address = in.readString();
		this.ranking = in.readFloat();
		this.votes = in.readInt();

		// The count comes from writeToParcel, which writes 0 for both a null and an empty array.
		// readTypedArray fills an array that already exists, so the array is sized first. When 0
		// was written no typed array follows in the parcel, so the read must be skipped.
		int oh = in.readInt();
		openHours = new OpenHours[oh];
		if (oh > 0) {
			in.readTypedArray(openHours, OpenHours.CREATOR);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeDouble(latitude);
		dest.writeDouble(longitude);
		dest.writeString(address);
		dest.writeFloat(ranking);
		dest.writeInt(votes);

		// Null and empty both take the else branch and write only a 0 count. For example, a null
		// openHours becomes a zero-length array on the receiving side.
		if (openHours != null && openHours.length > 0) {
			dest.writeInt(openHours.length);
			dest.writeTypedArray(openHours, flags);
		} else {
			dest.writeInt(0);
		}
	}

	public static final Creator<CampusInfo> CREATOR = new Creator<CampusInfo>() {
		@Override
		public CampusInfo createFromParcel(Parcel in) {
			return new CampusInfo(in);
		}

		@Override
		public CampusInfo[] newArray(int size) {
			return new CampusInfo[size];
		}
	};
}
