/*
 * Holds a user's profile as a map from field key to ProfileValue, with each value tagged by the
 * segment it came from, and tracks which keys changed. Entries parsed from an XML reply are stored
 * untracked, while put, the setters and merge record keys in modifiedFields. toKeyValuePairs reads
 * the map and that set to build either all non-empty fields or only the changed ones. changesSaved
 * empties the set. Getters return an empty string for a missing key.
 */
package com.belravel.nba.mobile.accounts.data;

import android.text.TextUtils;

import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.KeyValuePair;
import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.accounts.api.base.SSOResource;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Profile data for an authenticated user. Edits being tracked in order to return only modified fields to API
 */

public class ProfileData extends HashMap<String, ProfileValue> implements SSOResource, Serializable {

    /**
     * Field keys, matched against the Key text of parsed Entry elements and used as keys in the
     * pairs that toKeyValuePairs builds.
     */
    public static final String KEY_YINZ_ID = "yinzid";
    public static final String KEY_EMAIL = "email";
    public static final String KEY_DOB = "birth_date";
    public static final String KEY_PHONE = "phone";
    public static final String KEY_LAST_NAME = "last_name";
    public static final String KEY_FIRST_NAME = "first_name";
    public static final String KEY_NAME = "name";
    public static final String KEY_GENDER = "gender";
    public static final String KEY_PROFILE_PIC = "profile_pic";
    public static final String KEY_VIDEO_FILTER_PRESETS = "filter_presets";
    public static final String KEY_URBAN_AIRSHIP_CARD_URL = "wgu_card_android_url";
    public static final String KEY_URBAN_AIRSHIP_CARD_TIMESTAMP = "wgu_card_android_timestamp";
    public static final String KEY_TIMESTAMP_EXPIRATION = "timestamp_expiration";
    public static final String KEY_FF_LOGIN_TOKEN = "token_login_dcg";
    public static final String KEY_FF_HUB_URL = "url_login_dcg";
    public static final String KEY_INVISION_TOKEN = "token_auth";
    public static final String KEY_ADDRESS_CITY = "address_city";
    public static final String KEY_ADDRESS_POSTAL = "profile_postal";
    public static final String KEY_ADDRESS_STREET_1 = "address_street_1";
    public static final String KEY_ADDRESS_STREET_2 = "address_street_2";
    public static final String KEY_ADDRESS_DIVISION_1 = "profile_division_1";
    public static final String KEY_SEGMENT = "segment";
    public static final String KEY_TM_ID_LINKS = "id_links";
    public static final String KEY_STH_PLAN_NAME = "sth_plan_name";
    public static final String KEY_STH_PLAN_NAME_LONG = "sth_plan_name";
    public static final String KEY_FACEBOOK_AGE_RANGE_MIN = "age_range_min";
    public static final String KEY_ABI_OPT_OUT = "abi_optout";


    /**
     * Segment tags carried by each ProfileValue; in the code shown, merge treats only
     * SEGMENT_COMBINED specially.
     */
    public static final String SEGMENT_USER = "USER";
    public static final String SEGMENT_COMBINED = "COMBINED";
    public static final String SEGMENT_TICKETMASTER = "TICKETMASTER";
    public static final String SEGMENT_BELRAVEL = "BELRAVEL";
    /**
     * Fixed serial version, so any change makes instances serialized earlier fail to deserialize.
     */
    private static final long serialVersionUID = -2064885718332593670L;
    /**
     * Acts as a set of changed keys: the Boolean is always true and only key presence is checked.
     * It is not transient, so tracking is serialized along with the entries.
     */
    private HashMap<String, Boolean> modifiedFields;

    public ProfileData() {
        this.modifiedFields = new HashMap<>();
    }

    /**
     * Each Entry child gives one key and value, all tagged with associatedSegment. super.put skips
     * the tracking put, so a freshly parsed profile has no modified fields. If a Key repeats, the
     * last entry wins.
     */
    public ProfileData(Node responseNode, String associatedSegment) {
        for(Node entryNode : responseNode.getChildrenWithName("Entry")) {
            ProfileValue value = new ProfileValue(entryNode.getTextForChild("Value"), associatedSegment);
            super.put(entryNode.getTextForChild("Key"), value);
        }
        this.modifiedFields = new HashMap<>();
    }

    public static final String SEGMENT_FIVEHUNDREDFRIENDS = "FIVEHUNDREDFRIENDS";
    public static final String SEGMENT_FACEBOOK = "FACEBOOK";
    public static final String SEGMENT_JANRAIN = "JANRAIN";
    public static final String SEGMENT_INVISION = "INVISION";

    public static final String SEGMENT_PHX_SIXTHMAN = "SIXTHMAN-NBA_PHX";


    /**
     * An incoming value replaces the stored one only when it is tagged SEGMENT_COMBINED, the key
     * is new, or both share a segment. Example: stored email tagged SEGMENT_USER, incoming email
     * with any other segment except SEGMENT_COMBINED, so the stored email is kept.
     */
    public void merge(ProfileData mergingData) {
        DLog.v("Profile", "Merging Profile data");
        for(String key: mergingData.keySet()) {
            ProfileValue newValue = mergingData.get(key);
            ProfileValue existingValue = super.get(key);

            // Requires a non-null segment on every incoming value, otherwise equals throws.
            boolean isCombinedSegment = newValue.segment.equals(SEGMENT_COMBINED);
            boolean isNewDataKey = !this.containsKey(key);
            boolean isSameSegmentAsCurrentValue = false;

            //if this object doesn't contain the key, all logic is moot
            if(existingValue != null) {
                // Stays false when the key is absent, so in that case only isNewDataKey or
                // isCombinedSegment can allow the write.
                isSameSegmentAsCurrentValue = newValue.segment.equals(existingValue.segment);
            }

            DLog.v("Profile", "Key: " + key + " Incoming Value: " + newValue.value + " segment: " + newValue.segment);
            DLog.v("Profile", "Profile merge logic: " + " is combined segment?: " + isCombinedSegment + " new data?: " + isNewDataKey + " same segment?: " + isSameSegmentAsCurrentValue);
            if (isCombinedSegment || isNewDataKey || isSameSegmentAsCurrentValue) {
                super.put(key, newValue);
            }

            // Runs even when the incoming value was rejected, so toKeyValuePairs(true) will then
            // send the kept value for that key.
            this.modifiedFields.put(key, true);
        }
    }

    @Override
    public ProfileValue put(String key, ProfileValue value) {
        ProfileValue currentValue = get(key);
        if (currentValue != null) {

            // don't mark the field as modified if the value didn't actually change
            if(!currentValue.value.equals(value.value)) {
                modifiedFields.put(key, true);
            }
        } else {
            modifiedFields.put(key, true);
        }
        return super.put(key, value);
    }

    /**
     * Getters all follow this pattern: a missing key gives "" rather than null.
     */
    public String getYinzId() {
        ProfileValue value = super.get(KEY_YINZ_ID);
        return value != null ? value.value : "";
    }

    public String getEmail() {
        ProfileValue value = super.get(KEY_EMAIL);
        return value != null ? value.value : "";
    }

    /**
     * Setters write through super.put and always mark the key, unlike put, so setting an unchanged
     * value still counts as modified.
     */
    public void setEmail(String email, String segment) {
        super.put(ProfileData.KEY_EMAIL, new ProfileValue(email, segment));
        this.modifiedFields.put(ProfileData.KEY_EMAIL, true);
    }

    public String getPhoneNo() {
        ProfileValue value = super.get(KEY_PHONE);
        return value != null ? value.value : "";
    }

    public void setPhoneNo(String phone, String segment) {
        super.put(ProfileData.KEY_PHONE, new ProfileValue(phone, segment));
        this.modifiedFields.put(ProfileData.KEY_PHONE, true);
    }

    public String getFirst() {
        ProfileValue value = super.get(KEY_FIRST_NAME);
        return value != null ? value.value : "";
    }

    public String getName() {
        ProfileValue value = super.get(KEY_NAME);
        return value != null ? value.value : "";
    }

    public void setFirst(String first, String segment) {
        super.put(ProfileData.KEY_FIRST_NAME, new ProfileValue(first, segment));
        this.modifiedFields.put(ProfileData.KEY_FIRST_NAME, true);
    }

    public String getLast() {
        ProfileValue value = super.get(KEY_LAST_NAME);
        return value != null ? value.value : "";
    }

    public void setLast(String last, String segment) {
        super.put(ProfileData.KEY_LAST_NAME, new ProfileValue(last, segment));
        this.modifiedFields.put(ProfileData.KEY_LAST_NAME, true);
    }

    public String getDob() {
        ProfileValue value = super.get(KEY_DOB);
        return value != null ? value.value : "";
    }

    public String getGender() {
        ProfileValue value = super.get(KEY_GENDER);
        return value != null ? value.value : "";
    }

    public String getProfilePic() {
        ProfileValue value = super.get(KEY_PROFILE_PIC);
        return value != null ? value.value : "";
    }

    public void setProfilePic(String url, String segment) {
        super.put(ProfileData.KEY_PROFILE_PIC, new ProfileValue(url, segment));
        this.modifiedFields.put(ProfileData.KEY_PROFILE_PIC, true);
    }

    public String getVideoFilterPresets(){
        ProfileValue value = super.get(KEY_VIDEO_FILTER_PRESETS);
        return value != null ? value.value :  "";
    }

    public String getWalletURL() {
        ProfileValue value = super.get(ProfileData.KEY_URBAN_AIRSHIP_CARD_URL);
        return value != null ? value.value : "";
    }

    public String getWalletTimestamp() {
        ProfileValue value = super.get(ProfileData.KEY_URBAN_AIRSHIP_CARD_TIMESTAMP);
        return value != null ? value.value : "";
    }

    public String getTMIdLinks() {
        ProfileValue value = this.get(ProfileData.KEY_TM_ID_LINKS);
        return value != null ? value.value : "";
    }

    public String getFFLoginToken() {
        ProfileValue value = this.get(ProfileData.KEY_FF_LOGIN_TOKEN);
        return value != null ? value.value : "";
    }

    public String getFFHubUrl() {
        ProfileValue value = this.get(ProfileData.KEY_FF_HUB_URL);
        return value != null ? value.value : "";
    }

    public String getInvisionToken() {
        ProfileValue value = this.get(ProfileData.KEY_INVISION_TOKEN);
        return value != null ? value.value : "";
    }

    public String getSthPlanName() {
        ProfileValue value = this.get(ProfileData.KEY_STH_PLAN_NAME);
        return value != null ? value.value : "";
    }

    public String getSthPlanNameLong() {
        ProfileValue value = this.get(ProfileData.KEY_STH_PLAN_NAME_LONG);
        return value != null ? value.value : "";
    }

    public String getTimestampExpiration() {
        ProfileValue value = this.get(ProfileData.KEY_TIMESTAMP_EXPIRATION);
        return value != null ? value.value : "";
    }

    /**
     * Parses the stored text as an int; a missing key or text such as "21+" gives 0, while "21"
     * gives 21.
     */
    public int getFacebookAgeRangeMin() {
        int ageMin = 0;
        ProfileValue value = this.get(ProfileData.KEY_FACEBOOK_AGE_RANGE_MIN);
        if(value != null) {
            try {
                ageMin = Integer.parseInt(value.value);
            } catch (NumberFormatException nfe){
                // bad num format, ignore
            }
        }

        return ageMin;
    }

    private boolean isFieldModified(String key) {
        return this.modifiedFields.containsKey(key);
    }

    /**
     * Skips null or empty text in both modes, and with onlyChangedData a key must also be tracked.
     * Example: first_name "Ann" (modified), email "" (modified) and phone "555" (untracked) give
     * only first_name when true, and first_name and phone when false. Order follows HashMap
     * iteration, which is not fixed.
     */
    public ArrayList<KeyValuePair> toKeyValuePairs(boolean onlyChangedData) {
        // Capacity is sized to the map, the most pairs this can add.
        ArrayList<KeyValuePair> data = new ArrayList<>(this.size());
        for (String key : this.keySet()) {
            ProfileValue value = this.get(key);

            if (onlyChangedData) {
                if (isFieldModified(key) && !TextUtils.isEmpty(value.value)) {
                    data.add(new KeyValuePair(key, value.value));
                }
            } else {
                if (!TextUtils.isEmpty(value.value)) {
                    data.add(new KeyValuePair(key, value.value));
                }
            }
        }
        return data;
    }

    /**
     * Clears only the tracking and keeps the values, so toKeyValuePairs(true) returns nothing
     * until the next edit.
     */
    public void changesSaved() {
        modifiedFields.clear();
    }
}
