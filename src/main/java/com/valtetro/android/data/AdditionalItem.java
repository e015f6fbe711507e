/*
 * Holds one add-on choice, filled from JSON through the Jackson @JsonProperty names, and passes it
 * between Android components as a Parcelable. writeToParcel and readFromParcel must keep the same
 * field order, because a Parcel is read back by position, not by name. CREATOR rebuilds an
 * instance through the Parcel constructor. equals and hashCode cover the same ten fields, so equal
 * items hash alike. Neither method includes selected, so toggling selection does not change an
 * item's identity as a set member or map key.
 */
package com.valtetro.android.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.math.BigDecimal;
import java.util.ArrayList;

public class AdditionalItem implements Parcelable {
    public static final String SELECTED_ADDITIONAL_ITEM = "selected_additional_items";
    public static final String UNSELECTED_ADDITIONAL_ITEM = "unselected_additional_items";

    @JsonProperty("id")
    private long id;

    @JsonProperty("name")
    private String name;

    @JsonProperty("image")
    private String image;

    @JsonProperty("need_icon")
    private int need_icon;

    /**
     * Boxed, so a missing JSON value can stay null here; getCost and writeToParcel read it through
     * a 0 default instead.
     */
    @JsonProperty("cost")
    private Double cost;

    @JsonProperty("status")
    private int status;

    @JsonProperty("images")
    private ArrayList<ItemImageDescriptor> images;

    @JsonProperty("selected")
    private boolean selected;

    @JsonProperty("fnd_key_id")
    private long fnd_key_id;

    @JsonProperty("fnd_id")
    private long fnd_id;

    @JsonProperty("enabled")
    private boolean enabled;

    public AdditionalItem() {
    }

    public AdditionalItem(long id, String name, String image, int need_icon, Double cost, int status,
                          ArrayList<ItemImageDescriptor> images, boolean selected, long fnd_key_id, long fnd_id, boolean enabled) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.need_icon = need_icon;
        this.cost = cost;
        this.status = status;
        this.images = images;
        this.selected = selected;
        this.fnd_key_id = fnd_key_id;
        this.fnd_id = fnd_id;
        this.enabled = enabled;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getNeed_icon() {
        return need_icon;
    }

    public void setNeed_icon(int need_icon) {
        this.need_icon = need_icon;
    }

    /**
     * Never returns null: a null cost reads as 0.0, so unboxing the result cannot hit null.
     */
    public Double getCost() {
        return cost == null ? 0D : cost;
    }

    public void setCost(Double cost) {
        this.cost = cost;
    }

    /**
     * new BigDecimal(double) keeps the exact binary value of the double, so a cost of 0.1 gives
     * 0.1000000000000000055511151231257827021181583404541015625, not 0.1. A null cost gives 0.
     */
    public BigDecimal getCostBigDecimal() {
        return new BigDecimal(getCost());
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public ArrayList<ItemImageDescriptor> getImages() {
        return images;
    }

    public void setImages(ArrayList<ItemImageDescriptor> images) {
        this.images = images;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public long getFnd_key_id() {
        return fnd_key_id;
    }

    public void setFnd_key_id(long fnd_key_id) {
        this.fnd_key_id = fnd_key_id;
    }

    public long getFnd_id() {
        return fnd_id;
    }

    public void setFnd_id(long fnd_id) {
        this.fnd_id = fnd_id;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeString(image);
        dest.writeInt(need_icon);
        // Goes through getCost, so a null cost is written as 0.0 and comes back non-null.
        dest.writeDouble(getCost());
        dest.writeInt(status);
        dest.writeList(images);
        // Booleans travel as the int 1 or 0.
        dest.writeInt(selected ? 1 : 0);
        // fnd_id is written before fnd_key_id, the reverse of the field declarations;
        // readFromParcel follows the same order.
        dest.writeLong(fnd_id);
        dest.writeLong(fnd_key_id);
        dest.writeInt(enabled ? 1 : 0);
    }

    public static final Parcelable.Creator<AdditionalItem>
            CREATOR
            = new Parcelable.Creator<AdditionalItem>() {
        public AdditionalItem createFromParcel(Parcel in) {
            return new AdditionalItem(in);
        }

        public AdditionalItem[] newArray(int size) {
            return new AdditionalItem[size];
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel wrote them. A change to either method must
     * be mirrored in the other, or every later field receives a shifted value.
     */
    private void readFromParcel(Parcel source) {
        id = source.readLong();
        name = source.readString();
        image = source.readString();
        need_icon = source.readInt();
        cost = source.readDouble();
        status = source.readInt();
        // A fresh list is always assigned, so images is never null on an unparceled item.
        images = new ArrayList<ItemImageDescriptor>();
        source.readList(images, ItemImageDescriptor.class.getClassLoader());
        // Only the exact value 1 reads as true.
        selected = (source.readInt() == 1 ? true : false);
        fnd_id = source.readLong();
        fnd_key_id = source.readLong();
        enabled = (source.readInt() == 1 ? true : false);
    }

    public AdditionalItem(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Compares cost as the stored Double, not through getCost, so a null cost and 0.0 are unequal;
     * selected is not compared.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AdditionalItem that = (AdditionalItem) o;

        if (id != that.id) return false;
        if (need_icon != that.need_icon) return false;
        if (status != that.status) return false;
        if (fnd_key_id != that.fnd_key_id) return false;
        if (fnd_id != that.fnd_id) return false;
        if (enabled != that.enabled) return false;
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        if (image != null ? !image.equals(that.image) : that.image != null) return false;
        if (cost != null ? !cost.equals(that.cost) : that.cost != null) return false;
        return images != null ? images.equals(that.images) : that.images == null;

    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits. For id = 4294967297 (2^32 + 1), id >>> 32 is 1 and the
        // XOR gives 2^32; the int cast keeps the low 32 bits, which are 0. The two long fields
        // below are folded the same way.
        int result = (int) (id ^ (id >>> 32));
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (image != null ? image.hashCode() : 0);
        result = 31 * result + need_icon;
        result = 31 * result + (cost != null ? cost.hashCode() : 0);
        result = 31 * result + status;
        result = 31 * result + (images != null ? images.hashCode() : 0);
        result = 31 * result + (int) (fnd_key_id ^ (fnd_key_id >>> 32));
        result = 31 * result + (int) (fnd_id ^ (fnd_id >>> 32));
        result = 31 * result + (enabled ? 1 : 0);
        return result;
    }

}
