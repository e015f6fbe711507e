/*
 * Carries a card's holder name, zip code, number, expiration date, id and type, with the number,
 * expiration date and type bound to snake_case JSON keys. equals and hashCode both use the same
 * five fields and leave card_type out, so they stay consistent: two records that differ only in
 * type are equal and hash alike. toString hides the number and expiration date behind fixed masks.
 */
package com.valtetro.android.data;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * credit card details
 */
public class CreditCardInfo {

    private String name;
    private String zip_code;
    @JsonProperty("card_number")
    private String card_number;
    @JsonProperty("expiration_date")
    private String expiration_date;
    private String id;

    @JsonProperty("card_type")
    private String card_type;


    public CreditCardInfo() {
    }

    /**
     * card_type is not set here and stays null until setCardType is called.
     */
    public CreditCardInfo(String name, String zipCode, String card_number, String expiration_date, String id) {
        this.name = name;
        this.zip_code = zipCode;
        this.card_number = card_number;
        this.expiration_date = expiration_date;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getZipCode() {
        return zip_code;
    }

    public void setZipCode(String zipCode) {
        this.zip_code = zipCode;
    }

    public String getCardNumber() {
        return card_number;
    }

    public void setCardNumber(String card_number) {
        this.card_number = card_number;
    }

    public String getExpirationDate() {
        return expiration_date;
    }

    public void setExpirationDate(String expiration_date) {
        this.expiration_date = expiration_date;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCardType() {
        return card_type;
    }

    public void setCardType(String card_type) {
        this.card_type = card_type;
    }

    @Override
    public int hashCode() {
        // Starts at 1 and multiplies by 31 before adding each field's hash, with 0 for a null
        // field. Field order therefore matters: swapping the number and expiration values gives a
        // different hash.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((card_number == null) ? 0 : card_number.hashCode());
        result = prime * result + ((expiration_date == null) ? 0 : expiration_date.hashCode());
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        result = prime * result + ((zip_code == null) ? 0 : zip_code.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        // After the identity shortcut, a null or a different runtime class returns false, so a
        // subclass instance never equals a base instance. Each field must then be null on both
        // sides or equal.
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        CreditCardInfo other = (CreditCardInfo) obj;
        if (card_number == null) {
            if (other.card_number != null)
                return false;
        } else if (!card_number.equals(other.card_number))
            return false;
        if (expiration_date == null) {
            if (other.expiration_date != null)
                return false;
        } else if (!expiration_date.equals(other.expiration_date))
            return false;
        if (id == null) {
            if (other.id != null)
                return false;
        } else if (!id.equals(other.id))
            return false;
        if (name == null) {
            if (other.name != null)
                return false;
        } else if (!name.equals(other.name))
            return false;
        if (zip_code == null) {
            if (other.zip_code != null)
                return false;
        } else if (!zip_code.equals(other.zip_code))
            return false;
        return true;
    }

    /**
     * Masks the card number and expiration date; card_type is not included.
     */
    @Override
    public String toString() {
        // The masks are fixed strings whatever the length, and a null field prints as null, so its
        // absence stays visible; name, zip code and id print as stored.
        return "CreditCardDetail [name=" + this.name +
                ", zip_code=" + this.zip_code +
                ", card_number=" + (this.card_number == null ? null : "****") +
                ", expiration_date=" + (this.expiration_date == null ? null : "**/**") +
                ", id=" + this.id + "]";
    }

}
