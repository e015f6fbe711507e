/*
 * Plain mutable holder of one checkout's time, total, user id and vendor id, filled through its
 * setters and read through its getters; nothing is checked, so unset fields stay null or zero.
 */
package com.valtetro.android.data;

/**
 * What a CheckoutObserver hears of a checkout.
 */
public class CheckoutEventDescriptor {
    /**
     * Kept as a string; the class neither parses nor checks its format.
     */
    private String timestamp;
    private double totalAmount;
    private long userId;
    private long vendorId;

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public double getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(double totalAmount) {
        this.totalAmount = totalAmount;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getVendorId() {
        return vendorId;
    }

    public void setVendorId(long vendorId) {
        this.vendorId = vendorId;
    }
}
