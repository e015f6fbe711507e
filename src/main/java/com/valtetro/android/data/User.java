/*
 * Holds one user's profile, contact and card fields, which Jackson fills from JSON by the
 * annotated keys, the app keeps in the default SharedPreferences and passes between components as
 * a Parcelable. save writes the fields under fixed preference keys, and the Context constructor
 * reads them back under the same keys, loading nothing unless an id key exists. clear and the
 * static signoutCurrentUser remove those keys. getUserType and isLoggedIn derive the login state
 * from id and name rather than from a stored flag. A separate login and password pair for signup
 * is kept under its own keys.
 */
package com.valtetro.android.data;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class User implements Parcelable {

    public static final String USER = "USER";

    /**
     * Values returned by getUserType; a stored id alone is not enough for MEMBER.
     */
    public static final int UNREGISTERED = 0;
    public static final int GUEST = 1;
    public static final int MEMBER = 2;

    public static final int LOGGED_OUT = 0;
    public static final int LOGGED_IN = 1;

	@JsonProperty("id") private String id;
	@JsonProperty("auth_token") private String auth_token;
	@JsonProperty("name") private String name;
	@JsonProperty("email") private String email;
	@JsonProperty("password") private String password;
	@JsonProperty("profile_photo") private String profile_photo;
	@JsonProperty("zip") private String zip;
	@JsonProperty("state") private String state;
	@JsonProperty("address") private String address;
	@JsonProperty("instructions") private String instructions;
	@JsonProperty("customerProfileId") private String customerProfileId;
	@JsonProperty("card") private String card;
	@JsonProperty("card_type") private String card_type;
	@JsonProperty("expiration_date") private String expiration_date;
	@JsonProperty("token_expiration_date") private String token_expiration_date;
	@JsonProperty("fb_id") private String fb_id;
	@JsonProperty("mobile") private String mobile;
	@JsonProperty("secondary_email") private String secondary_email;
	/**
	 * Excluded from JSON, so it is only set through setIsFacebookUser, the full constructor, a
	 * parcel or the stored preferences.
	 */
	@JsonIgnore private boolean is_facebook_user;

	/**
	 * Preference keys for the signup login pair, kept apart from the profile keys so clear and
	 * signoutCurrentUser leave them in place.
	 */
	private static final String USER_PARAM_LOGIN = "login";
	private static final String USER_PARAM_PASS = "pass";
	
	/**
	 * Reads the stored profile through the Context constructor on each call, so the answer
	 * reflects the last committed save or clear.
	 */
	public static boolean isUserLoggedIn(Context c) {
		User user = new User(c);
		
		return user.isLoggedIn();
	}
	
	/**
	 * True only for a MEMBER, meaning a non-empty id and a name that is neither null nor "guest"
	 * in any case; for example id "42" with name "Guest" gives GUEST and so false.
	 */
	public final boolean isLoggedIn() {
		return getUserType() == MEMBER && getId() != null && getId().length() > 0;
	}
	
    /**
     * Writes the profile fields to the default preferences and returns the result of commit, which
     * is false if writing fails. Password, auth token and token expiration date are not written,
     * so a User rebuilt from preferences has them null.
     */
    public boolean save(Context context)
    {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();

        editor.putString("id", id);
        editor.putString("name", name);
        editor.putString("email", email);
        editor.putString("profile_photo", profile_photo);
        // Zip is stored as "zip_code" and the card as "creditCard"; the Context constructor, clear
        // and signoutCurrentUser use the same key names.
        editor.putString("zip_code", zip);
        editor.putString("state", state);
        editor.putString("address", address);
        editor.putString("instructions", instructions);
        editor.putString("customerProfileId", customerProfileId);
		editor.putString("card_type", card_type);
		editor.putString("expiration_date", expiration_date);
        editor.putString("fb_id", fb_id);

        // Mobile and secondary email are written only when non-empty, so an empty value leaves any
        // earlier stored value in place; the card likewise is skipped when null.
        if (mobile != null && mobile.length() > 0) {
            editor.putString("mobile", mobile);
        }

        if (secondary_email != null && secondary_email.length() > 0) {
            editor.putString("secondary_email", secondary_email);
        }

        if (card != null) {
        	editor.putString("creditCard", card);
        }
        
        editor.putBoolean("is_facebook_user", is_facebook_user);

        return editor.commit();
    }

    /**
     * Removes the profile keys and nulls the matching fields in this object, returning the result
     * of commit; in memory the auth token, password, token expiration date and Facebook flag keep
     * their values.
     */
    public boolean clear(Context context)
    {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();

        editor.remove("id");
        editor.remove("name");
        editor.remove("email");
        editor.remove("zip_code");
        editor.remove("state");
        editor.remove("address");
        editor.remove("instructions");
		editor.remove("customerProfileId");
		editor.remove("profile_photo");
        editor.remove("creditCard");
		editor.remove("fb_id");
		editor.remove("card_type");
		editor.remove("expiration_date");
		editor.remove("is_facebook_user");
		editor.remove("mobile");
		editor.remove("secondary_email");

        id = null;
        name = null;
    	email = null;
        zip = null;
        state = null;
        address = null;
        instructions = null;
        card = null;
        customerProfileId = null;
        fb_id = null;
        profile_photo = null;
		card_type = null;
		expiration_date = null;
		mobile = null;
		secondary_email = null;

        return editor.commit();
    }

    public String getId()
	{
	    return id;
	}
	
	public void setId(String id)
	{
	    this.id = id;
	}

	public String getAuthToken() {
		return auth_token;
	}

	public void setAuthToken(String auth_token) {
		this.auth_token = auth_token;
	}

	public String getName()
	{
	    return name;
	}
	
	public void setName(String name)
	{
	    this.name = name;
	}
	
    public String getEmail()
    {
        return email;
    }
    
    public void setEmail(String email)
    {
        this.email = email;
    }
    
    public String getPassword()
    {
        return password;
    }
    
    public void setPassword(String password)
    {
        this.password = password;
    }

    public String getZip()
    {
        return zip;
    }

    public void setZip(String zip)
    {
        this.zip = zip;
    }

    public String getState()
    {
        return state;
    }

    public void setState(String state)
    {
        this.state = state;
    }

    public String getAddress()
    {
        return address;
    }

	public String getSecondaryEmail() {
		return secondary_email;
	}

	public void setSecondaryEmail(String secondary_email) {
		this.secondary_email = secondary_email;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setAddress(String address)
    {
        this.address = address;
    }

    public String getInstructions()
    {
        return instructions;
    }

    public void setInstructions(String instructions)
    {
        this.instructions = instructions;
    }

    public String getCustomerProfileId()
    {
        return customerProfileId;
    }

    public void setCustomerProfileId(String customerProfileId)
    {
        this.customerProfileId = customerProfileId;
    }

    public String getCreditCard()
    {
        return card;
    }
    
    public void setCreditCard(String creditCard)
    {
        this.card = creditCard;
    }

	public String getTokenExpirationDate() {
		return token_expiration_date;
	}

	public void setTokenExpirationDate(String tokenExpirationDate) {
		this.token_expiration_date = tokenExpirationDate;
	}

	public String getFbId() {
		return fb_id;
	}

	public void setFbId(String fb_id) {
		this.fb_id = fb_id;
	}

    /**
     * Loads the fields save wrote, but only when the id key exists; otherwise every field stays
     * null and the Facebook flag false, so getUserType returns UNREGISTERED.
     */
    public User(Context context)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        if (preferences.contains("id"))
        {
            id = preferences.getString("id", null);
            name = preferences.getString("name", null);
            email = preferences.getString("email", null);
            profile_photo = preferences.getString("profile_photo", null);
            zip = preferences.getString("zip_code", null);
            state = preferences.getString("state", null);
            address = preferences.getString("address", null);
            instructions = preferences.getString("instructions", null);
            customerProfileId = preferences.getString("customerProfileId", null);
            card = preferences.getString("creditCard", null);
			card_type = preferences.getString("card_type", null);
			expiration_date = preferences.getString("expiration_date", null);
			fb_id = preferences.getString("fb_id", null);
            mobile = preferences.getString("mobile", null);
            secondary_email = preferences.getString("secondary_email", null);
            is_facebook_user = preferences.getBoolean("is_facebook_user", false);
        }
    }

	/**
	 * Leaves all fields null; Jackson needs this no-arg constructor to create the object before
	 * filling it.
	 */
	public User() {

	}

	public User(Parcel src) {
		readFromParcel(src);
	}

    
    /**
     * Sets every field except auth token and token expiration date, which stay null until their
     * setters run. The parameter order differs from the field order: customerProfileId and card
     * come after card_type and expiration_date.
     */
    public User(String id, String name, String email, String password, String profile_photo, String zip, String state, String address, 
    		String instructions, String card_type, String expiration_date, String customerProfileId, String card, String fb_id, String mobile, String secondary_email, boolean is_facebook_user)
    {
        this.id = id;
        this.name = name;
        this.email = email;
        this.password = password;
        this.profile_photo = profile_photo;
        this.zip = zip;
        this.state = state;
        this.address = address;
        this.instructions = instructions;
        this.customerProfileId = customerProfileId;
        this.card = card;
        this.fb_id = fb_id;
		this.card_type = card_type;
		this.expiration_date = expiration_date;
        this.mobile = mobile;
        this.secondary_email = secondary_email;
        this.is_facebook_user = is_facebook_user;
    }

    public String getProfile_photo() {
		return profile_photo;
	}

	public void setProfile_photo(String profile_photo) {
		this.profile_photo = profile_photo;
	}

	public String getExpiration_date() {
		return expiration_date;
	}

	public void setExpiration_date(String expiration_date) {
		this.expiration_date = expiration_date;
	}

	/**
	 * A null or empty id gives UNREGISTERED. With an id, a null name or one equal to "guest"
	 * ignoring case gives GUEST; any other name gives MEMBER.
	 */
	public int getUserType() {
		if (!TextUtils.isEmpty(getId())) {
			if (getName() == null) {
				return GUEST;
			} else if ("guest".equals(getName().toLowerCase())) {
				return GUEST;
			} else {
				return MEMBER;
			}
		} else
			return UNREGISTERED;
	}

	public String getCard_type() {
		return card_type;
	}

	public void setCard_type(String card_type) {
		this.card_type = card_type;
	}

	/**
	 * No file descriptors are written, so no content flags are reported.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes 18 strings and then one byte for the Facebook flag; readFromParcel must read them in
	 * exactly this order, since a parcel carries no field names.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(auth_token);
		dest.writeString(name);
		dest.writeString(email);
		dest.writeString(password);
		dest.writeString(profile_photo);
		dest.writeString(zip);
		dest.writeString(state);
		dest.writeString(address);
		dest.writeString(instructions);
		dest.writeString(customerProfileId);
		dest.writeString(card);
		dest.writeString(card_type);
		dest.writeString(expiration_date);
		dest.writeString(token_expiration_date);
		dest.writeString(fb_id);
		dest.writeString(mobile);
		dest.writeString(secondary_email);
		// The flag travels as a byte, 1 for true and 0 for false.
		dest.writeByte((byte) (is_facebook_user ? 1 : 0));
	}

	private void readFromParcel(Parcel src) {
		id = src.readString();
		auth_token = src.readString();
		name = src.readString();
		email = src.readString();
		password = src.readString();
		profile_photo = src.readString();
		zip = src.readString();
		state = src.readString();
		address = src.readString();
		instructions = src.readString();
		customerProfileId = src.readString();
		card = src.readString();
		card_type = src.readString();
		expiration_date = src.readString();
		token_expiration_date = src.readString();
		fb_id = src.readString();
		mobile = src.readString();
		secondary_email = src.readString();
		// Any non-zero byte reads as true.
		is_facebook_user = src.readByte() != 0;
	}

	/**
	 * Android uses this static field to rebuild users from parcels and to create arrays of them.
	 */
	public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
		@Override
		public User createFromParcel(Parcel source) {
			return new User(source);
		}

		@Override
		public User[] newArray(int size) {
			return new User[size];
		}
	};

	public void setIsFacebookUser(boolean b) {
		is_facebook_user = b;
	}

	public boolean isFacebookUser() {
		return is_facebook_user;
	}

	/**
	 * Returns the MD5 digest of the string's bytes in the platform default charset as 32 lowercase
	 * hex characters, or an empty string if MD5 is unavailable. A null argument throws
	 * NullPointerException.
	 */
	public final static String md5(final String s) {
		  try {
		    // Create MD5 Hash
		    MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
		    digest.update(s.getBytes());
		    byte messageDigest[] = digest.digest();
	
		    // Create Hex String
		    StringBuffer hexString = new StringBuffer();
		    for (int i=0; i<messageDigest.length; i++) {
		      // Masking with 0xFF stops sign extension, so byte -1 becomes "ff" instead of
		      // "ffffffff"; the loop below pads single digits, so 0x0a gives "0a".
		      String h = Integer.toHexString(0xFF & messageDigest[i]);
		      while (h.length() < 2)
		        h = "0" + h;
		      hexString.append(h);
		    }
		    return hexString.toString();
	
		  } catch (NoSuchAlgorithmException e) {
			Log.w("ERR", "Exception occured: " + e.getClass().getSimpleName(), e);
		  }
		  return "";
		}

    /**
     * Removes the core profile keys without touching any User object, then sends a local logout
     * broadcast and returns the result of commit. Removing id is enough for the Context
     * constructor to load nothing afterwards. The broadcast is sent before commit runs.
     */
    public static boolean signoutCurrentUser(Context context) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();

        editor.remove("id");
        editor.remove("name");
        editor.remove("email");
        editor.remove("zip_code");
        editor.remove("state");
        editor.remove("address");
        editor.remove("instructions");
        editor.remove("customerProfileId");
        editor.remove("creditCard");

		Intent localIntent = new Intent("com.appetizeapp.android.logout");
		LocalBroadcastManager.getInstance(context).sendBroadcast(localIntent);

        return editor.commit();
    }

	/**
	 * Stores a login and password pair under their own keys; storedLoginForSignup and
	 * storedPasswordForSignup read it back and removeStoredUserLoginAndPassword deletes it.
	 */
	public static boolean saveUserLoginAndPassword(Context context, String login, String pass) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();

		editor.putString(USER_PARAM_LOGIN, login);
		editor.putString(USER_PARAM_PASS, pass);

		return editor.commit();
	}

	public static boolean removeStoredUserLoginAndPassword(Context context) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();

		editor.remove(USER_PARAM_LOGIN);
		editor.remove(USER_PARAM_PASS);

		return editor.commit();
	}

	/**
	 * Returns an empty string, not null, when nothing is stored.
	 */
	public static String storedLoginForSignup(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(USER_PARAM_LOGIN, "");
	}

	public static String storedPasswordForSignup(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(USER_PARAM_PASS, "");
	}

	/**
	 * Callback pair for a login request: onSuccess receives the resulting user, onFailure the
	 * error and a content string.
	 */
	public interface UserLoginResponseHandler {
		public void onSuccess(User setUser);
        public void onFailure(Throwable error, String content);
	}
}
