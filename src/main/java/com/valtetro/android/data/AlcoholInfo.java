/*
 * Carries alcohol ordering settings, two on/off flags and two numeric limits, all as plain ints,
 * and passes them between Android components as a Parcelable. Because the flags are ints, their
 * is-prefixed getters return whatever number was set, with no check that it is 0 or 1. CREATOR
 * rebuilds an instance through the package-private Parcel constructor, which reads the five ints
 * back.
 */
package com.valtetro.android.data;

import android.os.Parcel;
import android.os.Parcelable;

public class AlcoholInfo implements Parcelable{

    private int isAlcoholEnabled;
    private int isAlcoholLimitPerEventEnabled;
    private int alcoholLimitPerEvent;
    private int isAlcoholLimitPerOrderEnabled;
    private int alcoholLimitPerOrder;


    /**
     * Leaves every flag and limit at 0 until the setters are called.
     */
    public AlcoholInfo() {}

    @Override
    public int describeContents() { return 0; }

    /**
     * This write order is the read order in readFromParcel. The two must change together, since
     * the Parcel holds bare ints with no field names.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.isAlcoholEnabled);
        dest.writeInt(this.isAlcoholLimitPerEventEnabled);
        dest.writeInt(this.alcoholLimitPerEvent);
        dest.writeInt(this.isAlcoholLimitPerOrderEnabled);
        dest.writeInt(this.alcoholLimitPerOrder);
    }

    public static final Creator<AlcoholInfo>
            CREATOR
            = new Creator<AlcoholInfo>() {
        public AlcoholInfo createFromParcel(Parcel in) {
            return new AlcoholInfo(in);
        }

        public AlcoholInfo[] newArray(int size) {
            return new AlcoholInfo[size];
        }
    };

    private void readFromParcel(Parcel source) {
        this.isAlcoholEnabled = source.readInt();
        this.isAlcoholLimitPerEventEnabled = source.readInt();
        this.alcoholLimitPerEvent = source.readInt();
        this.isAlcoholLimitPerOrderEnabled = source.readInt();
        this.alcoholLimitPerOrder = source.readInt();
    }

    /**
     * Package-private, so code outside this package obtains parceled instances only through
     * CREATOR.
     */
    AlcoholInfo(Parcel in) {
        readFromParcel(in);
    }

    public int isAlcoholEnabled() {
        return isAlcoholEnabled;
    }

    public void setIsAlcoholEnabled(int isAlcoholEnabled) {
        this.isAlcoholEnabled = isAlcoholEnabled;
    }

    public int isAlcoholLimitPerEventEnabled() {
        return isAlcoholLimitPerEventEnabled;
    }

    public void setIsAlcoholLimitPerEventEnabled(int isAlcoholLimitPerEventEnabled) {
        this.isAlcoholLimitPerEventEnabled = isAlcoholLimitPerEventEnabled;
    }

    public int getAlcoholLimitPerEvent() {
        return alcoholLimitPerEvent;
    }

    public void setAlcoholLimitPerEvent(int alcoholLimitPerEvent) {
        this.alcoholLimitPerEvent = alcoholLimitPerEvent;
    }

    public int isAlcoholLimitPerOrderEnabled() {
        return isAlcoholLimitPerOrderEnabled;
    }

    public void setIsAlcoholLimitPerOrderEnabled(int isAlcoholLimitPerOrderEnabled) {
        this.isAlcoholLimitPerOrderEnabled = isAlcoholLimitPerOrderEnabled;
    }

    public int getAlcoholLimitPerOrder() {
        return alcoholLimitPerOrder;
    }

    public void setAlcoholLimitPerOrder(int alcoholLimitPerOrder) {
        this.alcoholLimitPerOrder = alcoholLimitPerOrder;
    }
}
