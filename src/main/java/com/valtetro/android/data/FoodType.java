/*
 * Carries five strings mapped from JSON by Jackson and passes them between components as a
 * Parcelable. Identity for equals and hashCode rests on id plus venueId, while compareTo uses only
 * name, so two groups can compare as 0 and still be unequal. The Parcel constructor and
 * writeToParcel must list the five strings in the same order.
 */
package com.valtetro.android.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

// Item group of a venue, identified by id and venue id, ordered by name.
@JsonInclude(value = JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({"id", "venue_id", "name", "type", "category_image"})
public class FoodType implements Parcelable, Comparable<FoodType>
{
	// Named fields
	@JsonProperty("id")
	private String id;
	@JsonProperty("venue_id")
	private String venueId;
	@JsonProperty("name")
	private String name;
	@JsonProperty("type")
	private String type;
	@JsonProperty("category_image")
	private String categoryImage;

	// Constructors
	public FoodType()
	{
		// do nothing.
	}

	// Reads the strings back in the exact order writeToParcel wrote them; changing one order
	// without the other shifts every later field.
	protected FoodType(Parcel in)
	{
		id = in.readString();
		venueId = in.readString();
		name = in.readString();
		type = in.readString();
		categoryImage = in.readString();
	}

    // Methods
    //--------------------------------------------
	@JsonProperty("id")
	public String getId()
	{
		return id;
	}
	@JsonProperty("id")
	public void setId(String id)
	{
		this.id = id;
	}

	@JsonProperty("venue_id")
	public String getVenueId()
	{
		return venueId;
	}
	@JsonProperty("venue_id")
	public void setVenueId(String venueId)
	{
		this.venueId = venueId;
	}

	@JsonProperty("name")
	public String getName() {
		return name;
	}
	@JsonProperty("name")
	public void setName(String name) {
		this.name = name;
	}

	@JsonProperty("type")
	public String getType() {
		return type;
	}
	@JsonProperty("type")
	public void setType(String type) {
		this.type = type;
	}

	@JsonProperty("category_image")
	public String getCategoryImage() {	return categoryImage;	}
	@JsonProperty("category_image")
	public void setCategoryImage(String categoryImage)
	{	this.categoryImage = categoryImage;	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(id);
		dest.writeString(venueId);
		dest.writeString(name);
		dest.writeString(type);
		dest.writeString(categoryImage);
	}

	public static final Creator<FoodType> CREATOR = new Creator<FoodType>()
	{
		@Override
		public FoodType createFromParcel(Parcel in)
		{
			return new FoodType(in);
		}

		@Override
		public FoodType[] newArray(int size)
		{
			return new FoodType[size];
		}
	};

	// Same is same
	@Override
	public boolean equals(Object o)
	{
		if (this == o) return true;
		// The getClass comparison means a subclass instance never equals a FoodType.
		if (o == null || getClass() != o.getClass()) return false;

		FoodType foodType = (FoodType) o;

		// Requires id and venueId to be non-null on this object; a null on the other side simply
		// yields false.
		if (!id.equals(foodType.id)) return false;
        return venueId.equals(foodType.venueId);
    }

    // Supports same is same
    @Override
    public int hashCode() {
        // Combines the same two fields as equals, so equal groups always hash alike.
        int result = id.hashCode();
        result = 31 * result + venueId.hashCode();
        return result;
    }

    @Override
	public int compareTo(FoodType other)
	{
		// A null other sorts before this one.
		if (other == null) return 1;

		// Ascending by name and case-sensitive, e.g. "Drinks" sorts before "Food"; both names must
		// be non-null.
		return this.getName().compareTo(other.getName());
	}
}
