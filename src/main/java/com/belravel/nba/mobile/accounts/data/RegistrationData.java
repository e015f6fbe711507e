/*
 * Collects sign-up fields as plain string map entries keyed by the names in Identifiers, plus the
 * authentication type reported through SSOCredentials. Each accessor pair reads or writes one
 * entry directly, so the map holds exactly the fields that were set and can be iterated as is.
 * Getters return null for a field never set, unlike the ProfileData getters, which return "".
 */
package com.belravel.nba.mobile.accounts.data;

import com.belravel.nba.mobile.accounts.api.AuthenticationType;
import com.belravel.nba.mobile.accounts.api.base.SSOCredentials;

import java.util.HashMap;

public class RegistrationData extends HashMap<String, String> implements SSOCredentials {

    /**
     * Set only by the constructors; no setter exists, so the type cannot change after creation.
     */
    private AuthenticationType mAuthType;

    /**
     * With no argument, the authentication type defaults to BELRAVEL.
     */
    public RegistrationData() {
        this.mAuthType = AuthenticationType.BELRAVEL;
    }

    public RegistrationData(AuthenticationType type) {
        // Stored as given, with no null check here.
        this.mAuthType = type;
    }

    @Override
    public AuthenticationType getAuthenticationType() {
        return this.mAuthType;
    }

    public String getEmail() {
        // Null when setEmail was never called; HashMap.get gives null for a missing key.
        return get(Identifiers.KEY_REGISTRATION_EMAIL);
    }

    public void setEmail(String email) {
        // Replaces any earlier value, and passing null stores a null entry that still counts as a
        // key in the map.
        put(Identifiers.KEY_REGISTRATION_EMAIL,email);
    }

    public String getPhoneNo() {
        return get(Identifiers.KEY_REGISTRATION_PHONE);
    }

    public void setPhoneNo(String phone) {
        put(Identifiers.KEY_REGISTRATION_PHONE, phone);
    }

    public String getFirst() {
        return get(Identifiers.KEY_REGISTRATION_FIRST);
    }

    public void setFirst(String first) {
        put(Identifiers.KEY_REGISTRATION_FIRST, first);
    }

    public String getLast() {
        return get(Identifiers.KEY_REGISTRATION_LAST);
    }

    public void setLast(String last) {
        put(Identifiers.KEY_REGISTRATION_LAST, last);
    }

    public String getPassword() {
        return get(Identifiers.KEY_REGISTRATION_PASSWORD);
    }

    public void setPassword(String password) {
        // Kept as an ordinary entry, so the password appears wherever the map's entries are read.
        put(Identifiers.KEY_REGISTRATION_PASSWORD, password);
    }

    public String getDob() {
        return get(Identifiers.KEY_REGISTRATION_DOB);
    }

    public void setDob(String dob) {
        put(Identifiers.KEY_REGISTRATION_DOB, dob);
    }

    public String getGender() {
        return get(Identifiers.KEY_REGISTRATION_GENDER);
    }

    public void setGender(String gender) {
        put(Identifiers.KEY_REGISTRATION_GENDER, gender);
    }

    public String getAddress1() {
        return get(Identifiers.KEY_REGISTRATION_ADDRESS1);
    }

    public void setAddress1(String address1) {
        put(Identifiers.KEY_REGISTRATION_ADDRESS1, address1);
    }

    public String getAddress2() {
        return get(Identifiers.KEY_REGISTRATION_ADDRESS2);
    }

    public void setAddress2(String address2) {
        put(Identifiers.KEY_REGISTRATION_ADDRESS2, address2);
    }

    /**
     * State is another name for subdivision 1: both pairs read and write the same State key, so a
     * value set through one is returned by the other.
     */
    public String getState() {
        return getAddressSubdivison1();
    }

    public void setState(String state) {
        setAddressSubdivision1(state);
    }

    public String getAddressSubdivison1() {
        return get(Identifiers.KEY_REGISTRATION_STATE);
    }

    public void setAddressSubdivision1(String state) {
        put(Identifiers.KEY_REGISTRATION_STATE, state);
    }

    public String getAddressSubdivison2() {
        return get(Identifiers.KEY_REGISTRATION_STATE);
    }

    public void setAddressSubdivision2(String state) {
        put(Identifiers.KEY_REGISTRATION_STATE, state);
    }

    public String getCity() {
        return get(Identifiers.KEY_REGISTRATION_CITY);
    }

    public void setCity(String city) {
        put(Identifiers.KEY_REGISTRATION_CITY, city);
    }

    public String getPostalCode() {
        return get(Identifiers.KEY_REGISTRATION_POSTAL_CODE);
    }

    public void setPostalCode(String postalCode) {
        put(Identifiers.KEY_REGISTRATION_POSTAL_CODE, postalCode);
    }

    public String getCountryName() {
        return get(Identifiers.KEY_REGISTRATION_COUNTRY_NAME);
    }

    public void setCountryName(String countryName) {
        put(Identifiers.KEY_REGISTRATION_COUNTRY_NAME, countryName);
    }

    public String getCountryCode() {
        return get(Identifiers.KEY_REGISTRATION_COUNTRY_CODE);
    }

    public void setCountryCode(String countryCode) {
        put(Identifiers.KEY_REGISTRATION_COUNTRY_CODE, countryCode);
    }

    /**
     * Map keys for each field. The entries are stored under these strings, not under the accessor
     * names, e.g. the postal code goes under ZIP and the date of birth under DOB.
     */
    private static class Identifiers {
        private static final String KEY_REGISTRATION_EMAIL = "EmailAddress";
        private static final String KEY_REGISTRATION_PHONE = "PhoneNumber";
        private static final String KEY_REGISTRATION_FIRST = "FirstName";
        private static final String KEY_REGISTRATION_LAST = "LastName";
        private static final String KEY_REGISTRATION_PASSWORD = "Password";
        private static final String KEY_REGISTRATION_ADDRESS1 = "Address1";
        private static final String KEY_REGISTRATION_ADDRESS2 = "Address2";
        private static final String KEY_REGISTRATION_CITY = "City";
        private static final String KEY_REGISTRATION_STATE = "State";
        private static final String KEY_REGISTRATION_DOB = "DOB";
        private static final String KEY_REGISTRATION_GENDER = "Gender";
        private static final String KEY_REGISTRATION_POSTAL_CODE = "ZIP";
        private static final String KEY_REGISTRATION_COUNTRY_NAME = "CountryName";
        private static final String KEY_REGISTRATION_COUNTRY_CODE = "CountryCode";
    }
}
