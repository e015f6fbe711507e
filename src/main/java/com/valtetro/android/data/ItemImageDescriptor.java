/*
 * Holds one image string that Jackson fills from the "image" JSON key, and carries it through
 * Android parcels and into ContentValues under that same key. Equality and hashing depend on that
 * one field alone.
 */
package com.valtetro.android.data;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ItemImageDescriptor implements Parcelable
{

    public static final String ADDITIONAL_ITEM = "additional_items";

    @JsonProperty("image")
    private String image;

    public ItemImageDescriptor()
    {

    }

    public ItemImageDescriptor(Parcel in)
    {
        readFromParcel(in);
    }

    public String getImage()
    {
        return image;
    }

    public void setImage(String image)
    {
        this.image = image;
    }

    public ContentValues getValues()
    {
        ContentValues item = new ContentValues();

        item.put("image", image);

        return item;
    }

    @Override
    public int hashCode()
    {
        // With a null image the hash is 37 * 1 + 0 = 37. Otherwise it is 37 plus the string's own
        // hash, which keeps it consistent with equals.
        final int prime = 37;
        int result = 1;
        result = prime * result + ((image == null) ? 0 : image.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        if (getClass() != obj.getClass())
        {
            return false;
        }

        // Two null images count as equal, and a null against a non-null image is unequal.
        // Otherwise string equality decides.
        ItemImageDescriptor that = (ItemImageDescriptor) obj;
        /* check members */
        if (image == null || that.image == null)
        {
            return image == that.image;
        }
        else if (image.equals(that.image))
        {
            return true;
        }

        return false;
    }

    @Override
    public String toString()
    {
        StringBuffer output = new StringBuffer();
        output.append("Image descriptor [");
        output.append("image:" + image);
        output.append("]");

        return output.toString();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The single string is the whole parcel payload, so readFromParcel must read exactly this
        // one value back.
        dest.writeString(image);
    }

    private void readFromParcel(Parcel in)
    {
        image = in.readString();
    }

    /**
     * Parcel uses this to rebuild instances through the Parcel constructor and to size arrays of
     * them.
     */
    public static final Parcelable.Creator<ItemImageDescriptor> CREATOR = new Parcelable.Creator<ItemImageDescriptor>()
    {

        public ItemImageDescriptor createFromParcel(Parcel in)
        {
            return new ItemImageDescriptor(in);
        }

        public ItemImageDescriptor[] newArray(int size)
        {
            return new ItemImageDescriptor[size];
        }
    };

}
