/*
 * Holds one event read from JSON, with Jackson mapping each snake_case key onto its private field,
 * and lets it travel between Android components as a Parcelable. writeToParcel and radFromParcel
 * must keep the same field order because a Parcel is read back by position. CREATOR is what the
 * platform calls to rebuild an event through the Parcel constructor.
 */
package com.valtetro.android.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

public class Event implements Parcelable
{
	public static final String EVENT = "event";
	public static final String EVENT_SELECTED = "event_selected";
	public static final String DISTANCE = "distance";

	@JsonProperty("event_id")
	private int event_id;

	@JsonProperty("event_name")
	private String event_name;

	@JsonProperty("venue_name")
	private String venue_name;

	/**
	 * Boxed so that a missing JSON distance can stay null; the Parcel form cannot carry null and
	 * writes -1 instead.
	 */
	@JsonProperty("distance")
	private Double distance;

	@JsonProperty("date")
	private String date;

	@JsonProperty("time")
	private String time;

	@JsonProperty("image_url")
	private ArrayList<ItemImageDescriptor> image_url;

	public Event()
	{
	}

	/**
	 * Rebuilds an event from a Parcel written by writeToParcel; CREATOR calls this.
	 */
	public Event(Parcel parcel)
	{
		radFromParcel(parcel);
	}

	/**
	 * Takes distance as a primitive and boxes it into the Double field, so events built here never
	 * have a null distance.
	 */
	public Event(int event_id, String event_name, String venue_name, double distance, String date, String time, ArrayList<ItemImageDescriptor> image_url)
	{
		this.event_id = event_id;
		this.event_name = event_name;
		this.venue_name = venue_name;
		this.distance = distance;
		this.date = date;
		this.time = time;
		this.image_url = image_url;
	}

	public int getEventId()
	{
		return event_id;
	}

	public void setEventId(int event_id)
	{
		this.event_id = event_id;
	}

	public String getEventName()
	{
		return event_name;
	}

	public void setEventName(String event_name)
	{
		this.event_name = event_name;
	}

	public String getVenueName()
	{
		return venue_name;
	}

	public void setVenueName(String venue_name)
	{
		this.venue_name = venue_name;
	}

	public Double getDistance()
	{
		return distance;
	}

	public void setDistance(Double distance)
	{
		this.distance = distance;
	}

	public String getDate()
	{
		return date;
	}

	public void setDate(String date)
	{
		this.date = date;
	}

	public String getTime()
	{
		return time;
	}

	public void setTime(String time)
	{
		this.time = time;
	}

	public ArrayList<ItemImageDescriptor> getImageUrl()
	{
		return image_url;
	}

	public void setImageUrl(ArrayList<ItemImageDescriptor> image_url)
	{
		this.image_url = image_url;
	}

	private void radFromParcel(Parcel parcel)
	{
		event_id = parcel.readInt();
		event_name = parcel.readString();
		venue_name = parcel.readString();
		// Reads -1.0 when the writer held null, so after a round trip a missing distance looks the
		// same as a stored -1.
		distance = parcel.readDouble();
		date = parcel.readString();
		time = parcel.readString();
		// A fresh list is needed because readList adds into the list it is given; the class loader
		// lets the Parcel rebuild ItemImageDescriptor entries.
		image_url = new ArrayList<ItemImageDescriptor>();
		parcel.readList(image_url, ItemImageDescriptor.class.getClassLoader());
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags)
	{
		parcel.writeInt(event_id);
		parcel.writeString(event_name);
		parcel.writeString(venue_name);
		// Unboxes only a non-null value, which avoids a NullPointerException; a null distance is
		// written as -1.
		parcel.writeDouble(distance == null ? -1 : distance);
		parcel.writeString(date);
		parcel.writeString(time);
		parcel.writeList(image_url);
	}

	public static final Parcelable.Creator<Event> CREATOR = new Parcelable.Creator<Event>()
	{
		public Event createFromParcel(Parcel in)
		{
			return new Event(in);
		}

		public Event[] newArray(int size)
		{
			return new Event[size];
		}
	};

}
