/*
 * Holds one payment choice (an enum type, an item id, an optional amount and a Bundle of extra
 * key/value data) and carries it between Android components as a Parcelable. The three shorter
 * constructors all end in the four-argument one, which replaces a null Bundle with an empty one.
 * The write and read methods use the same field order: type ordinal, id string, a presence byte
 * with the double only when an amount exists, then the Bundle. Equality and hashing look at type,
 * id and amount only, so two instances that differ only in extra data compare equal.
 */
package com.valtetro.android.data;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class PaymentMethod implements Parcelable {
	public static final String EXTRA_CARD_EXPIRATION_DATE = "expiration_date";
	public static final String EXTRA_CARD_FULL_NUMBER = "cardNumber";
	public static final String EXTRA_CARD_TYPE = "card_type";
	
	private PaymentMethodType methodType;
	private String paymentItemId;
	/**
	 * Boxed so that null can mean "no amount"; the parcel methods encode that case with a marker
	 * byte instead of a double.
	 */
	private Double amount;
	private Bundle extraData;

	public enum PaymentMethodType {
		CAMPUS_CARD, CREDIT_CARD
	}

	public PaymentMethod(PaymentMethodType methodType, String paymentItemId) {
		// The cast picks the Double overload, because a bare null would match both the Double and
		// the Bundle constructors.
		this(methodType, paymentItemId, (Double) null);
	}

	public PaymentMethod(PaymentMethodType methodType, String paymentItemId, Double amount) {
		this(methodType, paymentItemId, amount, new Bundle());
	}

	public PaymentMethod(PaymentMethodType methodType, String paymentItemId, Bundle extraData) {
		this(methodType, paymentItemId, null, extraData);
	}

	public PaymentMethod(PaymentMethodType methodType, String paymentItemId, Double amount, Bundle extraData) {
		this.methodType = methodType;
		this.paymentItemId = paymentItemId;
		this.amount = amount;
		
		if (extraData == null) {
			this.extraData = new Bundle();
		} else {
			this.extraData = extraData;
		}
	}
	
	public PaymentMethod() {}

	public PaymentMethodType getMethodType() {
		return methodType;
	}

	public String getPaymentItemId() {
		return paymentItemId;
	}

	public Double getAmount() {
		return amount;
	}
	
	public Bundle getExtraData() {
    	return extraData;
    }

	//Parcelable implementation
	public static final Parcelable.Creator<PaymentMethod> CREATOR = new Parcelable.Creator<PaymentMethod>() {
		public PaymentMethod createFromParcel(Parcel in) {
			return new PaymentMethod(in);
		}

		public PaymentMethod[] newArray(int size) {
			return new PaymentMethod[size];
		}
	};

	protected PaymentMethod(Parcel in) {
		// The type travels as its ordinal, so reordering or inserting enum constants changes how
		// parcels written earlier decode, and an out-of-range ordinal throws
		// ArrayIndexOutOfBoundsException.
		methodType = PaymentMethodType.values()[in.readInt()];
		paymentItemId = in.readString();

		// Any byte other than HAS_AMOUNT leaves amount null and skips the double, which matches
		// the writer: it emits a double only after HAS_AMOUNT.
		if (in.readByte() == HAS_AMOUNT) {
			amount = in.readDouble();
		}

		// The class's own loader is passed so that Bundle values of app classes can be
		// unmarshalled.
		extraData = in.readBundle(getClass().getClassLoader());
	}

	private static final byte HAS_AMOUNT = 1;
	private static final byte HAS_NO_AMOUNT = 0;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(methodType.ordinal());
		dest.writeString(paymentItemId);

		if (amount != null) {
			dest.writeByte(HAS_AMOUNT);
			dest.writeDouble(amount);
		} else {
			dest.writeByte(HAS_NO_AMOUNT);
		}

		dest.writeBundle(extraData);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		PaymentMethod other = (PaymentMethod) o;

		if (methodType != other.methodType) return false;
		if (!paymentItemId.equals(other.paymentItemId)) return false;
		return amount != null ? amount.equals(other.amount) : other.amount == null;
	}

	@Override
	public int hashCode() {
		int result = methodType.hashCode();
		result = 31 * result + paymentItemId.hashCode();
		// A null amount contributes 0, in line with equals treating two null amounts as equal.
		result = 31 * result + (amount != null ? amount.hashCode() : 0);
		return result;
	}

	@Override
	public String toString() {
		return "PaymentMethod{" +
				"methodType=" + methodType +
				", paymentItemId='" + paymentItemId + '\'' +
				", amount=" + amount +
				'}';
	}
}
