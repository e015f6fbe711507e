/*
 * Record of a promo code tied to a user, mapped from JSON by Jackson and passed between Android
 * components as a Parcelable. It holds user and promo ids, the code, a redeemed value kept as an
 * int, and the added and redeemed dates as strings, each with a plain getter and setter.
 * readFromParcel and writeToParcel must list the fields in the same order, since a parcel carries
 * no field names.
 */
package com.valtetro.android.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

public class PromoItem implements Parcelable {
    @JsonProperty("user_id")
    private long user_id;

    @JsonProperty("promo_id")
    private long promo_id;

    @JsonProperty("promo_code")
    private String promo_code;
    
    /**
     * Kept as the int received; no code here gives meaning to its values.
     */
    @JsonProperty("redeemed")
    private int redeemed;
    
    @JsonProperty("date_added")
    private String date_added;
    
    @JsonProperty("date_redeemed")
    private String date_redeemed;

    public PromoItem() { }
    
    public PromoItem(Parcel in) {
    	readFromParcel(in);
    }
    
    public PromoItem(long user_id, long promo_id, String promo_code,
    		int redeemed, String date_added, String date_redeemed) {
    	this.user_id = user_id;
    	this.promo_id = promo_id;
    	this.promo_code = promo_code;
    	this.redeemed = redeemed;
    	this.date_added = date_added;
    	this.date_redeemed = date_redeemed;
    }

    public long getUser_id() {
        return user_id;
    }

    public void setUser_id(long user_id) {
        this.user_id = user_id;
    }

    public long getPromo_id() {
        return promo_id;
    }

    public void setPromo_id(long promo_id) {
        this.promo_id = promo_id;
    }

    public String getPromo_code() {
        return promo_code;
    }

    public void setPromo_code(String promo_code) {
        this.promo_code = promo_code;
    }

    public int getRedeemed() {
        return redeemed;
    }

    public void setRedeemed(int redeemed) {
        this.redeemed = redeemed;
    }

    public String getDate_added() {
        return date_added;
    }

    public void setDate_added(String date_added) {
        this.date_added = date_added;
    }
    
    public String getDate_redeemed() {
        return date_redeemed;
    }

    public void setDate_redeemed(String date_redeemed) {
        this.date_redeemed = date_redeemed;
    }
    
    /**
     * Order mirrors writeToParcel exactly: two longs, the code, the redeemed int, then the two
     * date strings; changing one side alone misreads every field after the change.
     */
    private void readFromParcel(Parcel in) {
		user_id = in.readLong();
		promo_id = in.readLong();
		promo_code = in.readString();
		redeemed = in.readInt();
		date_added = in.readString();
		date_redeemed = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(user_id);
		dest.writeLong(promo_id);
		dest.writeString(promo_code);
		dest.writeInt(redeemed);
		dest.writeString(date_added);
		dest.writeString(date_redeemed);
	}

	//Parcelable implementation
    public static final Parcelable.Creator<PromoItem> CREATOR = new Parcelable.Creator<PromoItem>() {
        public PromoItem createFromParcel(Parcel in) {
            return new PromoItem(in);
        }

        public PromoItem[] newArray(int size) {
            return new PromoItem[size];
        }
    };
}
