package com.zenritor.android.model;

/**
 * Each constant carries a lowercase wire value; use getValue() rather than name().
 */
public enum PaymentProcessor {
    STRIPE("stripe"),
    BRAINTREE("braintree");

    private final String value;

    PaymentProcessor(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
