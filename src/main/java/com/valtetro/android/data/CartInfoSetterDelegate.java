/*
 * Exposes CartInfo's package-private setters as public methods, each forwarding its argument
 * unchanged to the wrapped cart. This lets code in other packages change a cart it otherwise only
 * reads through public getters. It keeps no state beyond the wrapped instance, so every change is
 * seen at once through that same CartInfo object.
 */
package com.valtetro.android.data;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Date;

public final class CartInfoSetterDelegate {
	private final CartInfo delegate;
	
	/**
	 * The argument is not checked; a null cart makes every setter throw NullPointerException.
	 */
	public CartInfoSetterDelegate(CartInfo cartInfo){
		delegate = cartInfo;
	}

	public void setCartItems(ArrayList<ItemCart> cart_items) {
		delegate.setCartItems(cart_items);
	}

	public void setCounter(Counter mCounter) {
		delegate.setCounter(mCounter);
	}

	public void setEnumTip(CartInfo.Tip enum_tip) {
		delegate.setEnumTip(enum_tip);
	}

	public void setJsonResponseStringAfterApplyingPromoCode(
			String jsonResponseStringAfterApplyingPromoCode) {
		// Through CartInfo's setter this also drops the cached parsed promo JSON.
		delegate.setJsonResponseStringAfterApplyingPromoCode(jsonResponseStringAfterApplyingPromoCode);
	}

	public void setPromoCode(String promo_code) {
		delegate.setPromoCode(promo_code);
	}

	public void setSeatInfo(SeatInfo seatInfo) {
		delegate.setSeatInfo(seatInfo);
	}

	public void setStadium(Venue mStadium) {
		delegate.setStadium(mStadium);
	}

	public void setTipValue(double tip_value) {
		delegate.setTipValue(tip_value);
	}

	public void setPromoId(String promoId) {
		delegate.setPromoId(promoId);
	}

	public void setCampusSelectedOrderType(String campusSelectedOrderType) {
		delegate.setCampusSelectedOrderType(campusSelectedOrderType);
	}

	public void setCampusSelectedDeliveryAddressData(
			Bundle campusSelectedDeliveryAddressData) {
		delegate.setCampusSelectedDeliveryAddressData(campusSelectedDeliveryAddressData);
	}

	public void setPickupTime(Date pickupTime) {
		delegate.setPickupTime(pickupTime);
	}
}
