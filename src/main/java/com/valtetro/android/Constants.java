/*
 * Holds shared string keys and action names so that code storing, sending or receiving the same
 * value matches on identical strings.
 */
package com.valtetro.android;

/**
 * A collection of constants and keys used in the Checkout Library.
 */
public class Constants {

    // Information
    public static final String PLATFORM = "a"; //Android

    // SharedPreferences
    public static final String IS_BEACON_ADVERTISING = "is_beacon_advertising";
    /**
     * Preference keys: a value saved under one of these can only be read back with the same
     * string, so changing one leaves data already stored under the old key unread.
     */
    public static final String PROMO_CODE = "promo_code";
    public static final String IS_FIRST_TIME = "first_time";
    public static final String SUGGESTED_SEAT_OBJECT_FROM_SERVER = "suggested_seat_obj_from_server";


    // Intents
    public static final String INTENT_GET_CARD = "com.appetizeapp.android.intent_get_card";
    /**
     * Intent action names that share a package prefix with the broadcasts below but not with the
     * extra key, so filters must match each string exactly as written.
     */
    public static final String INTENT_EDIT_CARD = "com.appetizeapp.android.intent_edit_card";

    // Broadcasts
    public static final String BROADCAST_LOGIN = "com.appetizeapp.android.login";
    public static final String BROADCAST_LOGOUT = "com.appetizeapp.android.logout";
    public static final String BROADCAST_UPDATE_CART = "com.appetizeapp.android.update_cart";
    public static final String BROADCAST_EDIT_CART = "com.appetizeapp.android.edit_cart";
    public static final String BROADCAST_CHECKOUT_COMPLETE = "com.appetizeapp.android.checkout_complete";
    public static final String BROADCAST_USER_UPDATED = "com.appetizeapp.android.user_updated";
    public static final String BROADCAST_START_ADVERTISE = "com.appetizeapp.android.start_advertise";
    public static final String BROADCAST_STOP_ADVERTISE = "com.appetizeapp.android.stop_advertise";
    public static final String BROADCAST_UPDATE_SEAT_INFO = "com.appetizeapp.android.update_seat_info";
    /**
     * This action's string drops the update part of its constant name, so search by the constant
     * rather than the string.
     */
    public static final String BROADCAST_UPDATE_TIP_VIEW = "com.appetizeapp.android.tip_view";


    // SDK Specific - Conversions
    public static final String EXTRA_PRE_FILLED_CART = "com.valtetro.android.extra.PRE_FILLED_CART";



}
