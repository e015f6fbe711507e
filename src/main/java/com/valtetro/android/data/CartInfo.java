/*
 * Holds a customer's cart: venue, counter and seat, the ItemCart list, the tip choice and amount,
 * promo code data, the campus order type and delivery-address bundle, and the pickup time. Getters
 * are public, but mutators are package-private, so code in other packages changes a cart through
 * CartInfoSetterDelegate. The raw JSON string returned when a promo code is applied is stored as
 * is and parsed lazily into a cached JSONObject, which its setter clears. The Parcel reader must
 * consume fields in the order writeToParcel emits them. Delivery versus pickup is derived from the
 * counter's fast pass lane value.
 */
package com.valtetro.android.data;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.valtetro.android.AppUtil;
import com.valtetro.android.rest.RestCallback;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * The CartInfo class is a data holder for information about client's cart.
 * 
 */

public class CartInfo implements Parcelable {

	public static final String CART_INFO = "cart_info";

	private Venue mStadium;
	private Counter mCounter;
	private SeatInfo mSeatInfo;
	/**
	 * Starts at 0.00 and travels through the parcel as its toString form, rebuilt with new
	 * BigDecimal on the other side.
	 */
	private BigDecimal subTotal = new BigDecimal("0.00");
	private String jsonResponseStringAfterApplyingPromoCode;
	private String promo_code = null;
	private String promoId;

	/**
	 * Each constant carries a whole-number percentage stored as a double, and NOT_SELECTED carries
	 * 0. The tip amount is kept separately in tip_value, and nothing here computes it from the
	 * percentage.
	 */
	public enum Tip {
		TEN(10), FIFTEEN(15), TWENTY(20), NOT_SELECTED(0);

		private final double tipPercentage;

		private Tip(double tipVal) {
			tipPercentage = tipVal;
		}

		public double getTipPercentage() {
			return tipPercentage;
		}
	}

	/**
	 * Must be non-null before writeToParcel, which writes enum_tip.name() and would throw on null.
	 * The reader restores it with Tip.valueOf.
	 */
	private Tip enum_tip;
	/**
	 * Null means no pickup time has been chosen. In the parcel it is written as -1.
	 */
	private Date pickupTime = null;

	public Date getPickupTime() {
		return pickupTime;
	}

	public void setPickupTime(Date date) {
		this.pickupTime = date;
	}

	public CartInfo(Parcel in) {
		readFromParcel(in);
	}

	/**
	 * Starts with an empty, mutable item list, so callers such as CartInfoUtils can add entries
	 * straight to getCartItems(). subTotal stays 0.00 and the promo and campus fields stay null.
	 */
	public CartInfo(Tip enum_tip, double tip_value, Venue stadium,
			Counter counter, SeatInfo seatInfo) {
		super();
		this.cart_items = new ArrayList<ItemCart>();
		this.enum_tip = enum_tip;
		this.tip_value = tip_value;
		this.mStadium = stadium;
		this.mCounter = counter;
		this.mSeatInfo = seatInfo;
	}

	public Venue getStadium() {
		return mStadium;
	}

	void setStadium(Venue stadium) {
		this.mStadium = stadium;
	}

	public Counter getCounter() {
		return mCounter;
	}

	void setCounter(Counter mCounter) {
		this.mCounter = mCounter;
	}

	public SeatInfo getSeatInfo() {
		return mSeatInfo;
	}

	void setSeatInfo(SeatInfo seatInfo) {
		this.mSeatInfo = seatInfo;
	}

	/**
	 * @return the promo code that has been applied to order
	 */
	public String getPromoCode() {
		return promo_code;
	}

	/**
	 * Set the promo code that has been applied to order.
	 * 
	 * @param promo_code
	 */
	void setPromoCode(String promo_code) {
		this.promo_code = promo_code;
	}

	/**
	 * Null only if set that way through setCartItems. getCartSize and getBundleItems both guard
	 * against a null list.
	 */
	private ArrayList<ItemCart> cart_items;

	public ArrayList<ItemCart> getCartItems() {
		return cart_items;
	}

	void setCartItems(ArrayList<ItemCart> cart_items) {
		this.cart_items = cart_items;
	}

	/**
	 * A null list counts as 0, so isCartEmpty is true for both a null and an empty list.
	 */
	public int getCartSize() {
		if (cart_items != null) {
			return cart_items.size();
		} else
			return 0;
	}

	public Tip getEnumTip() {
		return enum_tip;
	}

	void setEnumTip(Tip enum_tip) {
		this.enum_tip = enum_tip;
	}

	private double tip_value;

	public double getTipValue() {
		return tip_value;
	}

	void setTipValue(double tip_value) {
		this.tip_value = tip_value;
	}

	/**
	 * @return true, if cart is empty.
	 */
	public boolean isCartEmpty() {

		return getCartSize() == 0;
	}

	/**
	 * 
	 * @return Json response string after applying promo code.
	 */
	public String getJsonResponseStringAfterApplyingPromoCode() {
		return jsonResponseStringAfterApplyingPromoCode;
	}

	void setJsonResponseStringAfterApplyingPromoCode(
			String jsonResponseStringAfterApplyingPromoCode) {
		this.jsonResponseStringAfterApplyingPromoCode = jsonResponseStringAfterApplyingPromoCode;
		// Dropping the cached parse makes the next getCartResponseJSONAfterApplyingPromoCode call
		// parse the new string instead of returning the old object.
		this.cartResponseJSONAfterApplyingPromoCode = null;
	}

	/**
	 * 
	 * @return number of Alcohol items in the cart
	 */
	public int getAlcoholCount() {
		return AppUtil.getAlcoholCount(cart_items, false);
	}

	/**
	 * @return ArrayList of bundle items.
	 */
	public ArrayList<ItemCart> getBundleItems() {
		// Returns null, not an empty list, both when the item list is null and when no item
		// matches. The result list is created only on the first match. The type is compared
		// case-insensitively, so "bundle" also matches.
		if (cart_items != null) {
			ArrayList<ItemCart> bundleItemsArray = null;
			for (ItemCart itemCart : cart_items) {
				if (itemCart.item.getType().equalsIgnoreCase("BUNDLE")) {
					if (bundleItemsArray == null) {
						bundleItemsArray = new ArrayList<ItemCart>();
					}
					bundleItemsArray.add(itemCart);
				}
			}
			return bundleItemsArray;
		} else
			return null;
	}

	public interface CartResponseHandler {
		/**
		 * Called on success.
		 */
		void onSuccess();

		/**
		 * Called on failure.
		 * 
		 * @param throwable
		 * @param message
		 */
		void onFailure(Throwable throwable, String message);
	}

	/**
	 * Adds overloads that deliver the response as a Bundle and, on failure, also hand over the
	 * Retrofit call and its callback, so a handler can hold on to the failed request.
	 */
	public interface ExtendedCartResponseHandler extends CartResponseHandler {

		void onSuccess(Bundle cartResponse);

		void onFailure(Throwable throwable, String message,
				Call<ResponseBody> call,
				RestCallback<ResponseBody> restCallback);
	}

	void setPromoId(String promoId) {
		this.promoId = promoId;
	}

	public String getPromoId() {
		return promoId;
	}

	/**
	 * @return the cart returned following successful completion of apply promo
	 *         code api
	 */
	public JSONObject getCartResponseJSONAfterApplyingPromoCode() {
		// Double-checked lazy parse: the outer test skips locking once a parse exists or there is
		// nothing to parse, and the repeated test under the lock stops two threads from both
		// parsing. Malformed JSON is logged and null is returned. Because the cache stays null in
		// that case, a later call tries to parse again.
		if (cartResponseJSONAfterApplyingPromoCode == null
				&& jsonResponseStringAfterApplyingPromoCode != null
				&& jsonResponseStringAfterApplyingPromoCode.length() > 0) {
			// not empty check twice to limit synchronization
			synchronized (this) {
				if (cartResponseJSONAfterApplyingPromoCode == null
						&& jsonResponseStringAfterApplyingPromoCode != null
						&& jsonResponseStringAfterApplyingPromoCode.length() > 0) {
					try {
						cartResponseJSONAfterApplyingPromoCode = new JSONObject(
								jsonResponseStringAfterApplyingPromoCode);
					} catch (JSONException e) {
						Log.w("ERR",
								"Exception occured: "
										+ e.getClass().getSimpleName(), e);
					}
				}
			}
		}

		return cartResponseJSONAfterApplyingPromoCode;
	}

	/**
	 * Not written to the parcel; after unparceling it is rebuilt from the string on first access.
	 */
	private JSONObject cartResponseJSONAfterApplyingPromoCode;

	/**
	 * Mirrors writeToParcel field for field. The class loader is used for the nested Parcelables,
	 * the item list and the bundle. A null promo response or promo code was written as "", so it
	 * comes back as an empty string rather than null.
	 */
	private void readFromParcel(Parcel in) {
		ClassLoader cl = getClass().getClassLoader();
		mStadium = in.readParcelable(cl);
		mCounter = in.readParcelable(cl);
		mSeatInfo = in.readParcelable(cl);
		subTotal = new BigDecimal(in.readString());
		jsonResponseStringAfterApplyingPromoCode = in.readString();
		promo_code = in.readString();
		promoId = in.readString();
		enum_tip = Tip.valueOf(in.readString());
		tip_value = in.readDouble();
		cart_items = new ArrayList<ItemCart>();
		in.readList(cart_items, cl);

		this.campusSelectedOrderType = in.readString();
		this.campusSelectedDeliveryAddressData = in.readBundle(cl);

		// -1 is the sentinel for a null pickupTime. Any value above it, including 0, is rebuilt as
		// a Date.
		long ms = in.readLong();
		if (ms > -1)
			pickupTime = new Date(ms);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(mStadium, flags);
		dest.writeParcelable(mCounter, flags);
		dest.writeParcelable(mSeatInfo, flags);

		dest.writeString(subTotal.toString());
		// Null becomes "" so the string slot is always present. hasAppliedPromoCode treats "" the
		// same as null, so its result survives the round trip.
		dest.writeString(jsonResponseStringAfterApplyingPromoCode != null ? jsonResponseStringAfterApplyingPromoCode
				: "");
		dest.writeString(promo_code != null ? promo_code : "");
		dest.writeString(promoId);

		dest.writeString(enum_tip.name());
		dest.writeDouble(tip_value);
		dest.writeList(cart_items);

		dest.writeString(campusSelectedOrderType);
		dest.writeBundle(campusSelectedDeliveryAddressData);

		// Uses -1 for "no pickup time", matching the check in readFromParcel.
		dest.writeLong(pickupTime != null ? pickupTime.getTime() : -1);
	}

	public static final String CAMPUS_DELIVERY_ADDRESS_DORM_NAME = "CartInfo.CampusDeliveryAddress.DORM_NAME";
	public static final String CAMPUS_DELIVERY_ADDRESS_DORM_ROOM = "CartInfo.CampusDeliveryAddress.DORM_ROOM";
	public static final String CAMPUS_DELIVERY_ADDRESS_DORM_ID = "CartInfo.CampusDeliveryAddress.DORM_ID";
	private String campusSelectedOrderType = null;
	private Bundle campusSelectedDeliveryAddressData = null;

	public static final Creator<CartInfo> CREATOR = new Creator<CartInfo>() {
		@Override
		public CartInfo createFromParcel(Parcel in) {
			return new CartInfo(in);
		}

		@Override
		public CartInfo[] newArray(int size) {
			return new CartInfo[size];
		}
	};

	/**
	 * Both the stored promo response and the code must be non-empty. For example, a code with an
	 * empty response string yields false.
	 */
	public boolean hasAppliedPromoCode() {
		return jsonResponseStringAfterApplyingPromoCode != null
				&& jsonResponseStringAfterApplyingPromoCode.length() > 0
				&& promo_code != null && promo_code.length() > 0;
	}

	public boolean isDelivery() {
		String deliveryType = getDeliveryType();
		return deliveryType.equals("DELIVERY");
	}

	public boolean isPickup() {
		String deliveryType = getDeliveryType();
		return deliveryType.equals("PICKUP");
	}

	/**
	 * Fast pass lane 0 or 2 gives "DELIVERY" and any other value, for example 1, gives "PICKUP".
	 * Exactly one of isDelivery and isPickup is therefore true. mCounter must be non-null here.
	 */
	public String getDeliveryType() {
		String deliveryType = "";
		if (mCounter.getFast_pass_lane() == 0
				|| mCounter.getFast_pass_lane() == 2)
			deliveryType = "DELIVERY";
		else
			deliveryType = "PICKUP";
		return deliveryType;
	}

	/**
	 * True exactly when getDeliveryType returns "DELIVERY", because those are the only two
	 * outcomes.
	 */
	public boolean shouldAskForPhoneNumber() {
		return !isPickup();
	}

	public String getCampusSelectedOrderType() {
		return campusSelectedOrderType;
	}

	void setCampusSelectedOrderType(String campusSelectedOrderType) {
		this.campusSelectedOrderType = campusSelectedOrderType;
	}

	public Bundle getCampusSelectedDeliveryAddressData() {
		return campusSelectedDeliveryAddressData;
	}

	void setCampusSelectedDeliveryAddressData(
			Bundle campusSelectedDeliveryAddressData) {
		this.campusSelectedDeliveryAddressData = campusSelectedDeliveryAddressData;
	}
}
