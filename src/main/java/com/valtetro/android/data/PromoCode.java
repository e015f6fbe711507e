/*
 * Result of applying a promo code, mapped from JSON by Jackson through annotated fields and passed
 * between Android components as a Parcelable. It holds the current and original subtotals, the
 * code, whether it was applied, a message and a promo id. The five-argument constructor leaves
 * promoId null, so that id comes only from JSON, the setter or a parcel. readFromParcel and
 * writeToParcel must keep one field order: the two doubles, the code, the applied flag as an int,
 * the message, then the promo id.
 */
package com.valtetro.android.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

public class PromoCode implements Parcelable {
    @JsonProperty("subtotal")
    private double subtotal;

    @JsonProperty("original_subtotal")
    private double original_subtotal;

    @JsonProperty("promo_code")
    private String promo_code;
    
    @JsonProperty("promo_code_applied")
    private boolean promo_code_applied;
    
    @JsonProperty("promo_code_message")
    private String promo_code_message;
        
    @JsonProperty("promo_id")
    private String promoId;

    public PromoCode() { }
    
    /**
     * Used by CREATOR to rebuild an instance; every field is filled from the parcel in
     * writeToParcel's order.
     */
    public PromoCode(Parcel in) {
    	readFromParcel(in);
    }
    
    public PromoCode(double subtotal, double original_subtotal,
    		String promo_code, boolean promo_code_applied,
    		String promo_code_message) {
    	this.subtotal = subtotal;
    	this.original_subtotal = original_subtotal;
    	this.promo_code = promo_code;
    	this.promo_code_applied = promo_code_applied;
    	this.promo_code_message = promo_code_message;
    }

    public double getSubtotal() {
        return subtotal;
    }

    public void setSubtotal(double subtotal) {
        this.subtotal = subtotal;
    }

    public double getOriginal_subtotal() {
        return original_subtotal;
    }

    public void setOriginal_subtotal(double original_subtotal) {
        this.original_subtotal = original_subtotal;
    }

    public String getPromo_code() {
        return promo_code;
    }

    public void setPromo_code(String promoCode) {
        this.promo_code = promoCode;
    }

    public boolean getPromo_code_applied() {
        return promo_code_applied;
    }

    public void setPromo_code_applied(boolean promo_code_applied) {
        this.promo_code_applied = promo_code_applied;
    }

    public String getPromo_code_message() {
        return promo_code_message;
    }

    public void setPromo_code_message(String promo_code_message) {
        this.promo_code_message = promo_code_message;
    }
    
    private void readFromParcel(Parcel in) {
		subtotal = in.readDouble();
		original_subtotal = in.readDouble();
		promo_code = in.readString();
		// Booleans cross the parcel as ints: writeToParcel sends 1 for true and 0 for false, and
		// any non-zero value reads back as true.
		promo_code_applied = in.readInt() != 0;
		promo_code_message = in.readString();
		// promoId is the final field in both parcel methods; a new field must be added at the same
		// position in both, or every later read takes the wrong bytes.
		promoId = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeDouble(subtotal);
		dest.writeDouble(original_subtotal);
		// Strings may be null: Parcel.writeString records the null and readString returns it.
		dest.writeString(promo_code);
		dest.writeInt(promo_code_applied ? 1 : 0);
		dest.writeString(promo_code_message);
		dest.writeString(promoId);
	}

	public String getPromoId() {
		return promoId;
	}

	public void setPromoId(String promoId) {
		this.promoId = promoId;
	}

	//Parcelable implementation
    public static final Parcelable.Creator<PromoCode> CREATOR = new Parcelable.Creator<PromoCode>() {
        public PromoCode createFromParcel(Parcel in) {
            return new PromoCode(in);
        }

        public PromoCode[] newArray(int size) {
            return new PromoCode[size];
        }
    };
}
