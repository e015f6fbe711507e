/*
 * Carries the results of one checkout as an immutable bundle: the cart plus card, voucher,
 * subtotal, confirmation, order id and wait-time values. It can cross Android components through a
 * Parcel under the EXTRA_ORDER_CHECKOUT_SUMMARY key. Every field is final and is set either by the
 * public constructor or by the Parcel constructor, whose read order must match writeToParcel.
 */
package com.valtetro.android.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;

public class OrderCheckoutSummary implements Parcelable {

    /**
     * Key string for storing this summary as an extra.
     */
    public static final String EXTRA_ORDER_CHECKOUT_SUMMARY = "com.valtetro.android.data.extras.ORDER_CHECKOUT_SUMMARY";

    /**
     * Final fields with no setters, so a summary never changes after construction, though the
     * referenced CartInfo itself is not copied.
     */
    private final CartInfo cart;
    private final String checkoutResponseCardLastFour;
    private final String checkoutResponseChaseVoucherAmountString;
    private final String checkoutCardType;
    private final String waitTime;
    private final String savedConfirmationCode;
    private final String savedOrderId;

    /**
     * The two subtotals are kept as BigDecimal, while every other value is a string or the cart.
     */
    private final BigDecimal checkoutResponseOriginalSubtotal;
    private final BigDecimal checkoutResponseSubtotal;

    /**
     * The argument order here differs from the Parcel order below; only writeToParcel and the
     * Parcel constructor have to agree with each other.
     */
    public OrderCheckoutSummary(
            final CartInfo cart,
            final String checkoutCardType,
            final String checkoutResponseCardLastFour,
            final String checkoutResponseChaseVoucherAmountString,
            final BigDecimal checkoutResponseOriginalSubtotal,
            final BigDecimal checkoutResponseSubtotal,
            final String savedConfirmationCode,
            final String savedOrderId,
            final String waitTime) {

        this.cart = cart;
        this.checkoutCardType = checkoutCardType;
        this.checkoutResponseCardLastFour = checkoutResponseCardLastFour;
        this.checkoutResponseChaseVoucherAmountString = checkoutResponseChaseVoucherAmountString;
        this.checkoutResponseOriginalSubtotal = checkoutResponseOriginalSubtotal;
        this.checkoutResponseSubtotal = checkoutResponseSubtotal;
        this.savedConfirmationCode = savedConfirmationCode;
        this.savedOrderId = savedOrderId;
        this.waitTime = waitTime;
    }
    
    public CartInfo getCart() {
        return cart;
    }

    public String getCheckoutCardType() {
        return checkoutCardType;
    }

    public String getCheckoutResponseCardLastFour() {
        return checkoutResponseCardLastFour;
    }

    public String getCheckoutResponseChaseVoucherAmountString() {
        return checkoutResponseChaseVoucherAmountString;
    }

    public BigDecimal getCheckoutResponseOriginalSubtotal() {
        return checkoutResponseOriginalSubtotal;
    }

    public BigDecimal getCheckoutResponseSubtotal() {
        return checkoutResponseSubtotal;
    }

    public String getSavedConfirmationCode() {
        return savedConfirmationCode;
    }

    public String getSavedOrderId() {
        return savedOrderId;
    }

    public String getWaitTime() {
        return waitTime;
    }

    /**
     * Reads in the order writeToParcel writes. Because the fields are final, each one must be
     * assigned here exactly once.
     */
    protected OrderCheckoutSummary(Parcel in) {
        cart = in.readParcelable(CartInfo.class.getClassLoader());
        checkoutResponseCardLastFour = in.readString();
        checkoutResponseChaseVoucherAmountString = in.readString();
        checkoutCardType = in.readString();
        waitTime = in.readString();
        savedConfirmationCode = in.readString();
        savedOrderId = in.readString();
        // readValue returns Object, hence the cast; a null written by writeValue comes back as
        // null.
        checkoutResponseOriginalSubtotal = (BigDecimal) in.readValue(BigDecimal.class.getClassLoader());
        checkoutResponseSubtotal = (BigDecimal) in.readValue(BigDecimal.class.getClassLoader());
    }

    /**
     * 0 means the parcelled data carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(cart, flags);
        dest.writeString(checkoutResponseCardLastFour);
        dest.writeString(checkoutResponseChaseVoucherAmountString);
        dest.writeString(checkoutCardType);
        dest.writeString(waitTime);
        dest.writeString(savedConfirmationCode);
        dest.writeString(savedOrderId);
        // BigDecimal has no dedicated Parcel type, so writeValue stores it through Java
        // serialization.
        dest.writeValue(checkoutResponseOriginalSubtotal);
        dest.writeValue(checkoutResponseSubtotal);
    }

    /**
     * The framework reaches CREATOR by reflection, so the IDE sees no reference to it, which is
     * why the unused warning is suppressed.
     */
    @SuppressWarnings("unused")
    public static final Parcelable.Creator<OrderCheckoutSummary> CREATOR = new Parcelable.Creator<OrderCheckoutSummary>() {
        @Override
        public OrderCheckoutSummary createFromParcel(Parcel in) {
            return new OrderCheckoutSummary(in);
        }

        @Override
        public OrderCheckoutSummary[] newArray(int size) {
            return new OrderCheckoutSummary[size];
        }
    };
}
