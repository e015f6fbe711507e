// Stand-in for the ordering module's Braintree card builder: the card to tokenize.
package com.braintreepayments.api.models;

public class APCCardBuilder {
    private String cardNumber;
    private String expirationDate;

    public APCCardBuilder cardNumber(String number) {
        cardNumber = number;
        return this;
    }

    public APCCardBuilder expirationDate(String date) {
        expirationDate = date;
        return this;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public String getExpirationDate() {
        return expirationDate;
    }
}
