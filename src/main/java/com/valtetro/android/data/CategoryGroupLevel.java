/*
 * Holds an id and a display name, can be sent through an Android Parcel as a long followed by a
 * string, and compares by value. Two instances are equal when both fields match, with null names
 * equal only to null. hashCode is derived from the same two fields, so equal objects hash alike.
 */
package com.valtetro.android.data;

import android.os.Parcel;
import android.os.Parcelable;

public class CategoryGroupLevel implements Parcelable {

	private long id;
	private String display_name;

	public CategoryGroupLevel(long id, String display_name) {
		this.id = id;
		this.display_name = display_name;
	}

	public CategoryGroupLevel() {

	}

	/**
	 * Reads the long and then the string, in the order writeToParcel writes them.
	 */
	protected CategoryGroupLevel(Parcel in) {
		this.id = in.readLong();
		this.display_name = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeString(display_name);
	}

	public long getId() {
		return id;
	}

	/**
	 * @param id
	 *            id
	 */
	public void setId(long id) {
		this.id = id;
	}

	public String getDisplay_name() {
		return display_name;
	}

	/**
	 * @param display_name
	 *            display name
	 */
	public void setDisplay_name(String display_name) {
		this.display_name = display_name;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		CategoryGroupLevel that = (CategoryGroupLevel) o;

		if (id != that.id) {
			return false;
		}
		// Null-safe name comparison: a null name equals only another null name.
		return !(display_name != null ? !display_name.equals(that.display_name)
				: that.display_name != null);
	}

	@Override
	public int hashCode() {
		// Folds the 64-bit id into an int by XOR-ing its high and low halves. For example, id 5
		// with a null name gives 5, and the name's hash is then mixed in with the factor 31.
		int result = (int) (id ^ (id >>> 32));
		result = 31 * result + (display_name != null ? display_name.hashCode() : 0);
		return result;
	}

	public static final Creator<CategoryGroupLevel> CREATOR = new Creator<CategoryGroupLevel>() {
		@Override
		public CategoryGroupLevel createFromParcel(Parcel in) {
			return new CategoryGroupLevel(in);
		}

		@Override
		public CategoryGroupLevel[] newArray(int size) {
			return new CategoryGroupLevel[size];
		}
	};
}
