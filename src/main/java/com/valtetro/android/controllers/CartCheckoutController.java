package com.valtetro.android.controllers;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.valtetro.android.AppUtil;
import com.valtetro.android.AppetizeSession;
import com.valtetro.android.BuildConfig;
import com.valtetro.android.Preferences;
import com.valtetro.android.R;
import com.valtetro.android.SharedPreferencesUtil;
import com.valtetro.android.configuration.AppetizeSettings;
import com.valtetro.android.data.CartInfo;
import com.valtetro.android.data.CartInfoSetterDelegate;
import com.valtetro.android.data.CheckoutRequestId;
import com.valtetro.android.data.Counter;
import com.valtetro.android.data.Item;
import com.valtetro.android.data.ItemCart;
import com.valtetro.android.data.OrderCheckoutSummary;
import com.valtetro.android.data.PaymentMethod;
import com.valtetro.android.data.PaymentToken;
import com.valtetro.android.data.PromoCode;
import com.valtetro.android.data.SeatInfo;
import com.valtetro.android.data.User;
import com.valtetro.android.data.Venue;
import com.valtetro.android.rest.RestCallback;
import com.valtetro.android.rest.RestClient;
import com.valtetro.android.rest.api.UserApi;
import com.valtetro.android.security.EncryptUtils;
import com.valtetro.android.util.DialogUtil;
import com.valtetro.android.util.Money;
import com.braintreepayments.api.APCBraintree;
import com.braintreepayments.api.models.APCCardBuilder;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.PropertyNamingStrategy;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class CartCheckoutController {

	/** Formatter for the pickup time sent to the server */
	private static final DateFormat ISO8601DateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

	/**
	 * Card type used to decide whether the Amex fee reduction applies.
	 */
	private String cardType = null;

	// web services interface
	private final UserApi userApi;
	// variables to calculate UI amounts
	private BigDecimal subTotal, tax, fees, total;
	// flag indicating whether the Cart is in temporary edit mode
	// during which it operates on temporary item counts should user want to cancel them altogether
	private boolean inTempEditMode = false;
	// context
	private final Context context;
	// Cart info storage
	private final CartInfo cart;
	private final CartInfoSetterDelegate cartWrapper;
	private final boolean shouldAmexReduceFee;
	private final String apiToken;
	private final String sourceJSONParameter;

	// checkout summary details
	private BigDecimal checkoutResponseOriginalSubtotal;
	private BigDecimal checkoutResponseSubtotal;
	private String checkoutResponseCardLastFour;
	private String checkoutResponseChaseVoucherAmountString;
	private String checkoutCardType;
	private OrderCheckoutSummary orderSummary;
	// group ID to be assigned to the next added cart item
	// will be incremented by 1 when used
	private int nextMixerGroupId = -1;
	// card data used during checkout
    private String customCreditCardNumber;
    private String customCreditCardExpDate;
    private String creditCardType;
    private String trackData;
	// request id
	private long mCheckoutRequestId = -1;
	private long userOptedIn;

	/**
	 * Constructor.
	 * @param context current Activity's context.
	 * @param userApi the user API.
	 * @param settings current Appetize SDK Settings.
	 * @param cart reference to the CartInfo object being managed by this CartCheckoutController
	 */
	public CartCheckoutController(@NonNull Context context,
									@NonNull UserApi userApi,
									@NonNull AppetizeSettings settings,
								  	@NonNull CartInfo cart) {

		// setup context
		this.context = context;
		this.userApi = userApi;
		this.cart = cart;

		this.cartWrapper = new CartInfoSetterDelegate(this.cart);

		// obtain values from the settings
		shouldAmexReduceFee = settings.getShouldAmexCardReduceFee();
		apiToken = settings.getAPIToken();
		sourceJSONParameter = settings.getSourceJSONParameter();

		// recalculate the cart upon creation
		if (cart != null) {

			// Set tip percentage and update values
			this.cartWrapper.setTipValue(cart.getEnumTip().getTipPercentage());
			recalculateCart();
		}

	}

	/**
	 * Alternative constructor.
	 * @param context current Activity's context.
	 * @param cart reference to the CartInfo object being managed by this CartCheckoutController
	 */
	public CartCheckoutController(@NonNull Context context, @NonNull CartInfo cart) {

		this(context,
				RestClient.getUserApi(context),
				AppetizeSession.getInstance(context).getAppetizeSettings(),
				cart);

	}

	/**
	 * Copies the CartInfo obj
	 * @param cart Cart to be cloned
	 * @return   A clone of CartInfo obj
	 */
	private static CartInfo cloneCart(CartInfo cart) {

		// The clone gets a new list holding the same ItemCart objects. Changing an item's count
		// later still affects the clone. The pickup time is not copied.
		CartInfo cartClone = new CartInfo(cart.getEnumTip(),cart.getTipValue(),
				cart.getStadium(),cart.getCounter(),cart.getSeatInfo());
		CartInfoSetterDelegate cartCloneWrapper = new CartInfoSetterDelegate(cartClone);

		cartCloneWrapper.setCartItems(new ArrayList<>(cart.getCartItems()));

		// state variables
		cartCloneWrapper.setJsonResponseStringAfterApplyingPromoCode(cart.getJsonResponseStringAfterApplyingPromoCode());
		cartCloneWrapper.setPromoCode(cart.getPromoCode());

		// campus stuff
		cartCloneWrapper.setCampusSelectedOrderType(cart.getCampusSelectedOrderType()) ;
		cartCloneWrapper.setCampusSelectedDeliveryAddressData(cart.getCampusSelectedDeliveryAddressData());

		return cartClone;
	}

	/**
	 * Recalculates the total.
	 */
	private void recalculateCart() {

		calculateSubtotal();

		// recalculate taxes, fees and total
		total = recalculateFeesTaxAndTotal();

	}

	/**
	 * Get subtotal for item order.
	 * @return The subtotal
	 */
	public BigDecimal getSubtotal() {

		return subTotal;

	}

	/**
	 * Get total calculated for item order.
	 * @return total for current item order
	 */
	public BigDecimal getTotal() {

		return total;

	}
	
	public BigDecimal getFees() {

		return fees;

	}

	public BigDecimal getTax() {

		return tax;

	}

	/**
	 * Add cart item.
	 * @param item The item to add
	 */
	public void addCartItem(ItemCart item) {
		
		boolean found = false;
		int cartItemsCount = cart.getCartItems().size();
		for (int i = 0; i < cartItemsCount; i++) {

			ItemCart cartItem = cart.getCartItems().get(i);
			if (!cartItem.isSameItem(item)) {
				continue;
			}

			if (inTempEditMode) {
				// add in temporary item count
				cartItem.setTempInCart(cartItem.getTempInCart() + 1);
			} else {
				// add in the regular item count
				cartItem.setInCart(cartItem.getInCart() + 1);
			}
			found = true;
			break;
		}
		
		if (!found) {
			
			// need to set the inCart count in order to get correct recalculation value
			if (inTempEditMode) {
				// this will set the temporary item count to at least the quantity user is adding
				if (item.getTempInCart() < 1) {
					// set the temp count
					item.setTempInCart(1);
				}
			} else {
				// this method will will set the item count to at least to the quantity user is adding
				if (item.getInCart() < 1) {
					// set to quantity of one for this NEW item in cart
					item.setInCart(1);
				}
			}

			cart.getCartItems().add(item);
		}

		// recalculate subTotal
		int addedCount = found ? 1 : (inTempEditMode ? item.getTempInCart() : item.getInCart());
		subTotal = subTotal.add(new BigDecimal(addedCount * item.getCartItemCost()));
		
		// recalculate total
		total = recalculateFeesTaxAndTotal();		
	}
	
	/**
	 * Remove a cart item.
	 * @param item The item to remove
	 */
	public void removeCartItem(ItemCart item) {
		
		int cartItemsCount = cart.getCartItems().size();
		for (int i = 0; i < cartItemsCount; i++) {

			ItemCart cartItem = cart.getCartItems().get(i);
			if (!cartItem.isSameItem(item)) {
				continue;
			}
			if (inTempEditMode) {
				cartItem.setTempInCart(cartItem.getTempInCart() - 1);
			} else {
				
				// remove item from cart info
				cartItem.setInCart(cartItem.getInCart() - 1);

				// check for whether this is last remaining quantity for the cart item
				if (cartItem.getInCart() <= 0) {
					// drop the item from cart items
					cart.getCartItems().remove(i);
				}
			}

			// recalculate subTotal
			subTotal = subTotal.subtract(new BigDecimal(item.getCartItemCost()));
			
			// recalculate total
			total = recalculateFeesTaxAndTotal();
			
			// Only the first matching cart item is changed. When nothing matches, the subtotal and
			// total stay as they were.
			break;
		}
	}
	
	/**
	 * Add a mixer item.
	 * @param item the mixed item.
	 */
	public void addMixerCartItem(ItemCart item) {
		
		// check if the item being added is a BUILT MIXER or a SELECTED INGREDIENTS MIXER
		if (!item.item.getType().equals("MIXER_BUILT")) {

			// check if there isn't an item in cart with the same ingredients selected
			boolean isInCart = false;

			//noinspection ConstantConditions
			if ((item.selectedMixerItems != null) && (item.selectedMixerItems.size() > 0)) {

				// iterate through cart items to find formerly added equal item
				int cartItemsCount = cart.getCartItems().size();
				for (int i = 0; i < cartItemsCount; i++) {

					// check which item is currently testing
					ItemCart cartItem = cart.getCartItems().get(i);
					if (cartItem.isSameItem(item)) {
						
						// item has same ingredients so we only need to update quantity
						isInCart = true;
						break;
					}
				}

				// add mixer cart item info if it's not in cart previously
				if (!isInCart) {
					// check if next group ID needs to be calculated
					if (nextMixerGroupId < 0) {
						// Computed lazily on first use from the highest group already in the cart,
						// then only incremented. Later additions never rescan.
						nextMixerGroupId = this.calculateNextMixerGroupId();
					}

					// increment to a new group ID
					item.group_id = nextMixerGroupId;

					// make sure to update the next group id
					nextMixerGroupId++;
				}
			}
		}

		// finally add the item to cart
		this.addCartItem(item);

	}

	private int calculateNextMixerGroupId() {
		
		// initialize the group ID to be returned to zero
		int groupId = 0;

		// evaluate all the Mixers in Cart, to find the highest Group ID assigned there
		for (ItemCart cartItem : cart.getCartItems()) {
			if (!cartItem.item.getType().equals("MIXER_BUILT")) {//noinspection ConstantConditions
				if ((cartItem.selectedMixerItems != null) && (cartItem.selectedMixerItems.size() > 0)) {
					// The next ID is one past the highest existing mixer group. For example,
					// groups 0 and 3 in the cart give 4, and an empty cart gives 0.
					if (cartItem.group_id >= groupId) {
						// increment group ID, so that a new ID will be generated
						groupId = cartItem.group_id + 1;
					}
				}
			}
		}
		
		return groupId;		
	}

	/**
	 * Switch to temporary edit mode.
	 */
	public void turnOnTempEditMode() {
		
		if (!inTempEditMode) {

			// populate temp item counts with regular counts so nothing gets lost
			// and further edits can be made upon these values until user decides values are final (turnOff)
			// or dismiss changes (doesn't call turnOff, so changes are cancelled)
			// (user has cart value check point for dismiss action)
			for (ItemCart currentCartItem : cart.getCartItems()) {
				// Temporary counts start as copies of the real counts, so cancelling leaves the
				// real counts untouched.
				currentCartItem.setTempInCart(currentCartItem.getInCart());
			}

			inTempEditMode = true;

			// recalculate value
			recalculateCart();
		}
	}

	/**
	 * Switch off temporary edit mode.
	 * @param persist whether or not to use changes, or discard edit changes
	 */
	public void turnOffTempEditMode(boolean persist) {

		if (inTempEditMode) {
			// When persist is false, the temporary counts are discarded and the regular counts
			// stay as they were before edit mode.
			if (persist) {
				// persist temp item counts to regular item counts
				for (ItemCart currentItem : cart.getCartItems()) {
					currentItem.setInCart(currentItem.getTempInCart());
				}
			}

			// remove any item with persisted zero quantity
			Set<ItemCart> itemsToRemove = new HashSet<>();
			for (ItemCart currentItem : cart.getCartItems()) {
				if (currentItem.getInCart() <= 0) {
					// add for later removal from cart
					itemsToRemove.add(currentItem);
				}
			}

			// remove mark items from cart
			cart.getCartItems().removeAll(itemsToRemove);

			// indicate that there are no longer temporary item count values
			inTempEditMode = false;

			// recalculate values
			recalculateCart();
		}
	}

	private BigDecimal recalculateFeesTaxAndTotal() {

        // compute tip
        BigDecimal tip = getTip();
        
		// compute fees
		fees = calculateFees(); 
			
		// recalculate taxes
		tax = calculateTax();
		
		// recalculate total
		total = subTotal.add(tip).add(tax).add(fees);
		
		return total;
	}
		
	/**
	 * Computes the tax, either from the applied promo code response or from the counter rates.
	 */
	private BigDecimal calculateTax() {
		
		BigDecimal tax = new BigDecimal("0.00");
		
		// check if promo code is applied
		if ((cart.getJsonResponseStringAfterApplyingPromoCode() != null) && 
				(cart.getJsonResponseStringAfterApplyingPromoCode().length() > 0)) {

			// if promo code is applied, then the value shall be extracted from returned JSON data
			try {
				tax = Money.asBigDecimal(cart.getCartResponseJSONAfterApplyingPromoCode().getDouble("tax"));
				
				// if isTaxOnTip is not zero, add % of tax on current tip
				if (cart.getCounter().getTax_on_tip() == 1) {
					
					tax = tax.add(Money.getPercentage(getTip(), Money.asBigDecimal(cart.getCounter().getCollected_tax_rate())));
				}
			} catch (Exception e) {
				Log.w("ERR", "Exception occured: " + e.getClass().getSimpleName(), e);
			}
		} else {
			// if no promo code is applied, then the value will have to be calculated here
			// based on the Counter values and subtotal/fees values

			// check the tax rate is valid
			if (cart.getCounter() != null) {

				BigDecimal taxRate = Money.asBigDecimal(cart.getCounter().getCollected_tax_rate());
				BigDecimal taxOfTip = BigDecimal.ZERO;
				BigDecimal taxOfFee = BigDecimal.ZERO;
				BigDecimal taxOfTotal = BigDecimal.ZERO;

				// if isTaxOnTip is not zero, calculate tax to apply for current tip
				if (cart.getCounter().getTax_on_tip() == 1) {

					taxOfTip = Money.getPercentage(getTip(), taxRate);
				}

				// if isTaxOnFee is not zero, calculate tax to apply for current fee
				if (cart.getCounter().getTax_on_fee() == 1) {

					taxOfFee = Money.getPercentage(getFees(), taxRate);
				}

				// if isTaxOnTotal is not zero, calculate tax to apply for current subtotal
				if (cart.getCounter().getTax_on_total() == 1) {

					// Each part is taxed only when its counter flag is exactly 1. Any other value,
					// including 2, leaves that part untaxed.
					taxOfTotal = Money.getPercentage(subTotal, taxRate);
				}

				// finally, add up all rates to obtain final value
				tax = taxOfTotal.add(taxOfFee).add(taxOfTip);
			}
		}
		
		return tax;	
	}	
	

	/**
	 * Returns whether the fee should be reduced because an Amex card is used.
	 * @return True if the Amex fee reduction applies, false otherwise
	 */
	private boolean shouldReduceFeeByUsingAmex(String secondaryCreditCardType) {

		// first check the card type of user's secondary card
		boolean amexSecondaryCardDetected =
				((secondaryCreditCardType != null && AppUtil.CreditCardType.isAmex(secondaryCreditCardType)));

		// whether to actually perform fee reduction with Amex card
		return (shouldAmexReduceFee && (shouldReduceFeeByUsingAmexForUserWithStoredCard()
				|| amexSecondaryCardDetected));
	}

	/**
	 * Returns whether the logged in user has an Amex card on file.
	 * @return True if the user is logged in and the stored card is Amex type, false otherwise.
	 */
	private boolean shouldReduceFeeByUsingAmexForUserWithStoredCard() {

		final Context context = this.context;
		final User user = new User(context);

		return (User.isUserLoggedIn(context) &&
				user.getCreditCard() != null && user.getCreditCard().length() > 0) &&
				(user.getCard_type() != null && AppUtil.CreditCardType.isAmex(user.getCard_type()));

	}
	
	/**
	 * Computes the fees, either from the applied promo code response or from the counter settings.
	 * @return fee remaining after reductions, if any
	 */
	private BigDecimal calculateFees() {
		
		BigDecimal fees = new BigDecimal("0.00");

		// check if any promo code applied
		if ((cart.getJsonResponseStringAfterApplyingPromoCode() != null) && 
				(cart.getJsonResponseStringAfterApplyingPromoCode().length() > 0)) {

			// if a promo code is applied, the fees must be extracted from the returned JSON from server
			try {
				fees = Money.asBigDecimal(cart.getCartResponseJSONAfterApplyingPromoCode().getDouble("fee"));
			} catch (Exception e) {
				Log.w("ERR", "Exception occured: " + e.getClass().getSimpleName(), e);
			}
		} else {
			// if no promo code is applied, then the fees must be calculated in here

			// check if fees are not 0
			if ((cart.getCounter() == null) || (cart.getCounter().getFee() != 1)) {

				// there are no fees, so return 0
				if (Preferences.DEBUG) {
					Log.d("CartCheckoutCtrl", "Fee is not enabled, Fees: returning 0");
				}

				return fees;
			}
			
			// check if amex fee reduction applies
			if (shouldReduceFeeByUsingAmex(cardType)) {

				// the fee is waived
				return new BigDecimal("0.00");
			}
			
			// if fee is not 0 and Amex fee reduction is not selected, then the fee is entirely provided by the counter
			
			//set fees (check if is percentage or fixed number)
			if (cart.getCounter().getFee_in_percent() == 1) {
                BigDecimal amountToFeePercentage = Money.asBigDecimal(cart.getCounter().getConvince_fee());
				// With a percentage fee, an empty cart gets no fee automatically because the
				// subtotal is zero.
				fees = Money.getPercentage(subTotal, amountToFeePercentage);
			} else {
				// if fees are not in percent, then the counter fee is a fixed value added regardless of subtotal
				// a condition is added not to apply fees if there are no items in Cart
				if ((cart.getCartItems() != null) && (cart.getCartItems().size() > 0)) {
					fees = Money.asBigDecimal(cart.getCounter().getConvince_fee());
				} else {
					fees = new BigDecimal("0.0");
				}			
			}
		}

		return fees;
	}
	
	/**
	 * Calculate tip for 10% of subTotal.
	 * @return the tip value
	 */
	public BigDecimal getTipForTen() {
		
		return Money.getPercentage(subTotal, new BigDecimal(CartInfo.Tip.TEN.getTipPercentage()));
	}
	
	/**
	 * Calculate tip for 15% of subTotal.
	 * @return the tip value
	 */
	public BigDecimal getTipForFifteen() {
		return Money.getPercentage(subTotal, new BigDecimal(CartInfo.Tip.FIFTEEN.getTipPercentage()));		
	}

	/**
	 * Calculate tip for 20% of subTotal.
	 * @return the tip value
	 */
	public BigDecimal getTipForTwenty() {
		
		return Money.getPercentage(subTotal, new BigDecimal(CartInfo.Tip.TWENTY.getTipPercentage()));
	}

	/**
	 * Returns the subtotal value included in the cached applied promo code JSON response
	 * @return BigDecimal with subtotal value if available, NULL otherwise
	 */
	private BigDecimal getSubtotalOrNullAfterDiscount() {

		BigDecimal result = null;

		// check if promo is applied
		if ((cart != null) && (cart.getJsonResponseStringAfterApplyingPromoCode() != null) &&
				(cart.getJsonResponseStringAfterApplyingPromoCode().length() > 0) ) {

			// if promo code is applied, then the value shall be extracted from returned JSON data
			try {

				result = Money.asBigDecimal(cart.getCartResponseJSONAfterApplyingPromoCode().getDouble("subtotal"));

			} catch (Exception e) {
				Log.w("ERR", "Exception occured: " + e.getClass().getSimpleName(), e);
			}
		}

		return result;
	}

	private void calculateSubtotal() {

		// When a promo response is cached, its subtotal replaces the item sum completely.
		// Temporary edit counts then have no effect on the subtotal until the promo is cleared.
		subTotal = getSubtotalOrNullAfterDiscount();

		if (subTotal == null) {
			// promo code is not applied, so the subtotal must be calculated based on Cart Item price
			subTotal = new BigDecimal("0.00");

			if (cart == null) {
				return;
			}

			int cartItemsCount = cart.getCartItems().size();

			for (int i = 0; i < cartItemsCount; i++) {

				// sum the prices
				ItemCart currentCartItem = cart.getCartItems().get(i);

				// differentiate between "zero" values: currently 0 and/or zero after edit in temp edit mode
				if (inTempEditMode) {
					// check if there is any value that would indicate it should be counted
					if (currentCartItem.getTempInCart() > 0) {
						subTotal = subTotal.add(new BigDecimal(currentCartItem.getTempInCart() * currentCartItem.getCartItemCost()));
					}
				} else {
					// check if there is any value that would indicate it should be counted
					if (currentCartItem.getInCart() > 0) {
						subTotal = subTotal.add(new BigDecimal(currentCartItem.getInCart() * currentCartItem.getCartItemCost()));
					}
				}
			}
		}
	}

	/**
	 * Clears the promo code state without recalculating the cart.
	 */
	private void doClearPromoCodeInfo() {

		// The promo code becomes an empty string, not null. getCart sends it whenever it is
		// non-null.
		cartWrapper.setPromoCode("");
		cartWrapper.setPromoId(null);
        cartWrapper.setJsonResponseStringAfterApplyingPromoCode(null);
	}

	/**
	 * Clear promo code info from cart.
	 */
	public void clearPromoCodeInfo() {

		doClearPromoCodeInfo();
		recalculateCart();
	}
	
	/**
	 * Clears current promo code info and empty cart items.
	 */
	public void clearCart() {

		doClearPromoCodeInfo();

		if (cart.getCartItems() != null) {
			// reset regular Cart items
            cartWrapper.setCartItems(new ArrayList<ItemCart>());
        }

		// recalculate values
		// rule is subtotal must be calculated before recalculateFeesTaxAndTotal
		recalculateCart();

	}
	
	/**
	 * Get discount based on promo code applied.
	 * @return discount amount, zero if not available
	 */
	public BigDecimal getDiscount() {
		
		// The discount is the original subtotal minus the discounted one. For example, an original
		// of 25.00 and a subtotal of 20.00 give 5.00. Without a cached promo response, or with a
		// missing key, it stays zero.
		BigDecimal discount = new BigDecimal(0);
		
		JSONObject cartResponseJSON = cart.getCartResponseJSONAfterApplyingPromoCode();
		if (cartResponseJSON != null) {
			try {
				
				// subtotal is after-discount price
				double subtotal = cartResponseJSON.getDouble("subtotal");
				//original_subtotal is the actual price
				double originalSubTotal = cartResponseJSON.getDouble("original_subtotal");
				
				// compute disccount
				discount = new BigDecimal(originalSubTotal).subtract(new BigDecimal(subtotal));
				
			} catch (Exception e) {
				if (Preferences.DEBUG) {
					Log.d("CartInfo", e.getLocalizedMessage());
				}
			}
		}		
		return discount;
	}	

	/**
	 * Apply promo code. <p/>
	 * Upon successfully verifying the code, the response JSON object
	 * and determined promoId are cached for later use.
	 * @param promoCode to apply
	 * @param responseHandler CartResponseHandler client passed in to handle result of call.
	 */
	public void applyPromoCode(final String promoCode,
						  final CartInfo.CartResponseHandler responseHandler) {
	
		// if there has been previous promoCode cleared out its data
		// next time promoCode is used the cart will be recalculated and values set correctly
		if (!cart.hasAppliedPromoCode()) {

			//reset promoCode variable
			this.cartWrapper.setPromoCode(promoCode);
		} else {
			// Any earlier promo is cleared first. The fee and tax sent below are then the locally
			// computed, undiscounted values and not ones taken from the previous promo response.
			clearPromoCodeInfo();

			// make sure to update the calculated values
			recalculateCart();

			// reset promoCode variable
			this.cartWrapper.setPromoCode(promoCode);
		}
		
		String cartData = AppUtil.buildCart(cart.isDelivery(), 
				String.valueOf(cart.getStadium().getId()), 
				cart.getCartItems());
		
		if (Preferences.DEBUG) {
			Log.d("CartInfo", "Requesting Cart JSON: " + cartData);
		}

		// retrieve seat ID if there is a seat selected, otherwise pass seat ID
		// as NULL to API (checking of seat selection is done when cart is actually submitted)
		String seatId = null;
		if (cart.getSeatInfo() != null) {
			seatId = String.valueOf(cart.getSeatInfo().getSeatId());
		}
		
		String userId = getUserId(context);
		String counterId = (cart.getCounter() != null) ? String.valueOf(cart.getCounter().getId()) : null;
		
		// use server to apply PromoCode to current cart
		Call<ResponseBody> response = userApi.applyPromoCode(userId, 
				cartData, 
				counterId, 
				promoCode, 
				String.valueOf(getFees()), 
				String.valueOf(getTax()),
                String.valueOf(cart.getCounter().getTax_charge_after_discount()),
                seatId,
				apiToken);
				
		response.enqueue(new RestCallback<ResponseBody>() {

			@Override
			public void failure(String err, boolean showErrorDialog) {
				
				// On a network failure, the promo code set above is cleared again, so the cart
				// returns to plain local pricing.
				clearPromoCodeInfo();
				recalculateCart();
				
				responseHandler.onFailure(null, err );

			}

			@Override
			public void success(ResponseBody callInfo, Response<ResponseBody> response) {

				String jsonResponseStringAfterApplyingPromoCode = AppUtil.getJsonStringFromResponse(response);
				
				//parse data
				ObjectMapper mapper = new ObjectMapper();
				mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);

				PromoCode promoCode;
				try {

					promoCode = mapper.readValue(jsonResponseStringAfterApplyingPromoCode, PromoCode.class);

					// Only an applied code caches the response. The next recalculation then takes
					// subtotal, fee and tax from it.
					if (promoCode.getPromo_code_applied()) {
						// promoCode is correct
						// cache JSON response data
                        cartWrapper.setJsonResponseStringAfterApplyingPromoCode(jsonResponseStringAfterApplyingPromoCode);
						cartWrapper.setPromoId(promoCode.getPromoId());
						
						// recalculate values based on promoCode discount and fees
						recalculateCart();
						// notify handler onSuccess method
						responseHandler.onSuccess();
					} else {		
						// promoCode is wrong 
						// reset promoCode parameters
						clearPromoCodeInfo();

						// recalculate values
						recalculateCart();
						// notify handler onFailure method
						
						final String promoCodeMessage = promoCode.getPromo_code_message();

						// fall back to a generic message when the server gives none
						String applyPromoCodeErrorMessage =
								promoCodeMessage == null || promoCodeMessage.length() == 0 ?
										context.getString(R.string.promo_code_applying_unknown_error)
										: promoCodeMessage;

						responseHandler.onFailure(null,
								applyPromoCodeErrorMessage);
					}

				} catch (IOException e) {
					Log.w("CCC", e);
					responseHandler.onFailure(e, "Fail to read response");
				}
			}

		});
	}

	/**
	 * Retrieve a Braintree client token from the API.
	 * @param context current context.
	 * @param responseHandler the CartCheckout caller handler.
	 */
	private void getGatewayToken(final Context context, final CartInfo.CartResponseHandler responseHandler) {

		Venue venue = (Venue) AppUtil.getIntentExtraData(AppUtil.enDataKey.venue);

		User user = new User(context);


		// The venue must be present in the intent extras, because it is dereferenced without a
		// check.
		Call<PaymentToken> response = userApi.getBraintreeToken(user.getId(), String.valueOf(venue.getId()), apiToken);

		response.enqueue(new RestCallback<PaymentToken>() {

			@Override
			public void failure(String err, boolean showErrorDialog) {
				if (responseHandler != null) {
					responseHandler.onFailure(null, err);
				} else {
					DialogUtil.showErrorDialog(context, err);
				}
			}

			@Override
			public void success(PaymentToken token, Response<PaymentToken> response) {

				if (token.getSuccess()) {
					braintreeSetup(context, token.getClientToken(), responseHandler);
				} else {
					if (responseHandler != null) {
						responseHandler.onFailure(null, "Error during retrieving payment token");
					}
				}
			}

		});
	}

	/**
	 * Set up Braintree and tokenize the custom card, then continue the checkout with the nonce.
	 * @param context current context.
	 * @param clientToken client token for Braintree.
	 * @param responseHandler the CartCheckout caller handler.
	 */
	private void braintreeSetup(final Context context,
								final String clientToken,
								final CartInfo.CartResponseHandler responseHandler) {

		APCBraintree.setup(context, clientToken,
				new APCBraintree.BraintreeSetupFinishedListener() {

					@Override
					public void onBraintreeSetupFinished(boolean setupSuccessful, APCBraintree apcBraintree,
														 String errorMessageEn, Exception exception) {

						if (setupSuccessful) {
							APCCardBuilder apcCardBuilder = new APCCardBuilder()
									.cardNumber(customCreditCardNumber)
									.expirationDate(customCreditCardExpDate);
							apcBraintree.addListener(new APCBraintree.PaymentMethodNonceListener() {
								@Override
								public void onPaymentMethodNonce(String paymentMethodNonce) {
									// The Braintree nonce is sent as trackData. Its presence
									// switches checkoutWithCart to gateway mode.
									trackData = paymentMethodNonce;
									processCheckout(context, responseHandler);
								}
							});
							apcBraintree.tokenize(apcCardBuilder);
						} else {
							if (responseHandler != null) {
								responseHandler.onFailure(null, "Error during retrieving payment token");
							}
						}
					}
				});
	}

	/**
	 * Pay for current items in base with the checkout process.
	 * @param context used for getting information of the seat number associated with the current cart.
	 * @param customCreditCardNumber custom credit card number.
	 * @param customCreditCardExpDate custom credit card number expiration date.
     * @param secondaryCreditCardType card network type of the secondary credit card;
	 *                                significant when deciding to perform fee-reduction behavior.
	 * @param responseHandler the CartCheckout caller handler.
	 */
   	public void checkout(final Context context,
						 final String customCreditCardNumber,
            			 final String customCreditCardExpDate,
						 final String secondaryCreditCardType,
						 final CartInfo.CartResponseHandler responseHandler) {

		this.customCreditCardNumber = customCreditCardNumber;
		this.customCreditCardExpDate = customCreditCardExpDate;
		this.creditCardType = secondaryCreditCardType;
		this.trackData = null;

		Venue venue = (Venue) AppUtil.getIntentExtraData(AppUtil.enDataKey.venue);

        // a custom card with a Braintree venue needs the payment gateway
        if ((this.customCreditCardExpDate != null) && (this.customCreditCardNumber != null)
                && (venue.getUseBraintree() == 1)) {

            // check if braintree is being used in SANDBOX mode
            if (venue.usesSandboxGateway()) {

                // in Sandbox mode, pass card numbers directly without online processing
                trackData = customCreditCardNumber;

                // process checkout
                processCheckout(context, responseHandler);
            } else {

                // for Braintree, get payment gateway token
                getGatewayToken(context, responseHandler);
            }

            // The gateway paths continue asynchronously via processCheckout, so nothing more must
            // run here.
            return;

        } else {

			// process request as normal when no custom credit card is passed
			processCheckout(context, responseHandler);
		}
	}
	
	// =================================================================================================================
	// Purchasing
	// -----------------------------------------------------------------------------------------------------------------
   	/**
	 * Make the checkout call.
	 * @param context to get user id
	 * @param responseHandler CartResponseHandler client passed in to handle result of call.
	 */
	private void processCheckout(final Context context,
								 final CartInfo.CartResponseHandler responseHandler) {

		// get JSON string with all cart info (items, prices, ownerId, stadiumId)
		JSONObject jsonCartObj = cart.getCartResponseJSONAfterApplyingPromoCode();
		if ((cart.hasAppliedPromoCode()) && (jsonCartObj != null)) {

			// check if amex fee reduction applies
			if (shouldReduceFeeByUsingAmex(creditCardType)) {

                try {
					// if the amex card feature was on, then the tax and fee must be calculated locally
					BigDecimal tax = getTax();
					jsonCartObj.remove("tax");
					jsonCartObj.remove("fee");
					jsonCartObj.put("tax", String.valueOf(tax));
					jsonCartObj.put("fee", "0.00"); // assign 0.00 fee
                } catch (JSONException e) {
                    Log.w("ERR", "Exception occured: " + e.getClass().getSimpleName(), e);
                }
            }

			// store the updated cart JSON
            cartWrapper.setJsonResponseStringAfterApplyingPromoCode(jsonCartObj.toString());
			
			checkoutWithCart(context,
					cart.getJsonResponseStringAfterApplyingPromoCode(),
					responseHandler);
			
		} else {
			// obtain a new cart info because user didn't apply a promoCode
			getCart(context, responseHandler);
		}
	}
    
	/**
	 * Checkout with cart JSON data.
	 * @param jsonCart the data JSON string.
	 * @param responseHandler the cart response handler.
	 */
	private void checkoutWithCart(final Context context,
								  final String jsonCart,
								  final CartInfo.CartResponseHandler responseHandler) {

		if (jsonCart != null) {

			final String userId = getUserId(context);
			final String seatId = (cart.getSeatInfo() != null) ?
					String.valueOf(cart.getSeatInfo().getSeatId()) : null;
			final String c_id;
			if (cart.getCounter() != null) {
				
				c_id = String.valueOf(cart.getCounter().getId());				
			} else {
				
				c_id = null;
			}

			final String deliverMode = (cart.isDelivery()) ? "DELIVERY" : "PICKUP";

			final String orderChannel = "sdk_client_android";

			final String cellPhone = AppetizeSession.getInstance(context).getUserInfoStoringType(context,
					AppetizeSession.UserInfoStoringTypes.UserMobileStoringType);

			final String secondaryEmail = AppetizeSession.getInstance(context).getUserInfoStoringType(context,
					AppetizeSession.UserInfoStoringTypes.UserEmailStoringType);

			// obtain a request ID before submitting the order
			userApi.getRequestId(apiToken, Long.parseLong(userId)).enqueue(new RestCallback<CheckoutRequestId>() {
				@Override
				public void failure(String err, boolean showErrorDialog) {
					if (responseHandler != null) {
						responseHandler.onFailure(null, err);
					} else {
						DialogUtil.showErrorDialog(context, err);
					}
				}

				@Override
				public void success(CheckoutRequestId checkoutRequestId, Response<CheckoutRequestId> response) {

					mCheckoutRequestId = checkoutRequestId.getRequestId();

					// These values are read once, when the request ID arrives, and are then sent
					// together as one consistent set.
					final BigDecimal subtotalInState = subTotal;
					final BigDecimal tipInState = getTip();
					final BigDecimal feesInState = getFees();
					final BigDecimal taxInState = getTax();

					// standard CNP ("Card not Present") sub payment type
					final String subPaymentType = "1";

					// check custom payment token to send payment Gateway CNP fields
					final String cardNumber = (trackData == null) ? customCreditCardNumber : null;
					final String cardExpirationDate = (trackData == null) ? customCreditCardExpDate : null;
					final String paymentGateway = (trackData != null) ? "braintree" : null;

					// validate the Pickup Time of the Cart
					final String pickupOfflineOrderTime = cart.getPickupTime() != null ?
							ISO8601DateFormat.format(cart.getPickupTime()) : null;

					// perform checkout request
					final Call<ResponseBody> checkoutCall = userApi.checkout(jsonCart, userId,
							String.valueOf(cart.getStadium().getId()), c_id,
							String.valueOf(subtotalInState),
							String.valueOf(tipInState),
							String.valueOf(feesInState),
							String.valueOf(taxInState),
							deliverMode,
							orderChannel,
							sourceJSONParameter,
							cardNumber,
							subPaymentType,
							cardExpirationDate,
							paymentGateway,
							trackData,
							seatId,
							cellPhone,
							secondaryEmail,
							BuildConfig.VERSION_NAME,
							apiToken,
							mCheckoutRequestId,
							userOptedIn,
							pickupOfflineOrderTime); // pass Pickup Offline Order Date


					Log.v("Checkout request", checkoutCall.request().toString());


					checkoutCall.enqueue(new RestCallback<ResponseBody>() {
						@Override
						public void success(ResponseBody callInfo, Response<ResponseBody> bodyResponse) {
							// clear variables used in building cart
							customCreditCardExpDate = null;
							customCreditCardNumber = null;

							// retrieve the JSON data
							String jsonResponse = AppUtil.getJsonStringFromResponse(bodyResponse);

							Log.v("Checkout Response", jsonResponse);

							// result data
							String itemWaitTime = null;
							String confirmation_code = null;
							String order_id = null;
							try {
								JSONObject object = new JSONObject(jsonResponse);
								// A missing success key counts as false. The code below then looks
								// for an error message instead.
								if (object.optBoolean("success")) {
									order_id = object.getString("order_id");
									confirmation_code = object.getString("confirmation_code");
									try {
										JSONArray itemArray = object.getJSONArray("items");
										// Only the first item's wait time is read. A missing items
										// array or key leaves it null.
										itemWaitTime = itemArray.getJSONObject(0).getString("waittime");
									} catch (JSONException e) {
										// wait time is optional
									}

									// parse extra order details
									checkoutResponseOriginalSubtotal = new BigDecimal(object.getString("original_subtotal"));
									checkoutResponseSubtotal = new BigDecimal(object.getString("subtotal"));
									checkoutResponseCardLastFour = object.getString("card_number_last_four");
									checkoutCardType = object.getString("card_type");
									checkoutResponseChaseVoucherAmountString =
											object.getString("chase_merch_voucher_earned_amount");

								}
							} catch (JSONException e) {
								Log.w("ERR", "Exception occured: " + e.getClass().getSimpleName(), e);
							}

							// use the counter wait time when the server returned none
							final String itemWaitTimeInState = (itemWaitTime != null) ?
									itemWaitTime :
									cart.getCounter().getWaitTime(context);

							final String confirmationCodeInState = confirmation_code;
							final String orderIdInState = order_id;
							if ((confirmationCodeInState != null) && (orderIdInState != null)) {
								// at this point the order is successfully completed

								// create summary object to be passed to confirmation activity
								orderSummary = new OrderCheckoutSummary(
										cloneCart(cart),
										checkoutCardType,
										checkoutResponseCardLastFour,
										checkoutResponseChaseVoucherAmountString,
										checkoutResponseOriginalSubtotal,
										checkoutResponseSubtotal,
										confirmationCodeInState,
										orderIdInState,
										itemWaitTimeInState
								);

								// check if counter has per event drink limitations
								if (cart.getCounter() != null && cart.getCounter().getAlcohol() != null) {
									// The drink limit count must be stored before clearCart,
									// because it reads the cart items.
									if (cart.getCounter().getAlcohol().isAlcoholLimitPerEventEnabled() == 1) {
										// save drink quantity to shared preferences
										processPerEventDrinkLimit(context);
									}
								}

								clearCart();

								responseHandler.onSuccess();

							} else {

								// if server doesn't return success, finished
								// normally, the reason must be included in the answer JSON data
								try {
									JSONObject error = new JSONObject(jsonResponse);

									// get error message
									String errorString = error.getString("error");

									// return error message to callback
									responseHandler.onFailure(null, errorString);

								} catch (JSONException e) {

									Log.w("ERR", "Exception occured: " +
											e.getClass().getSimpleName(), e);
									responseHandler.onFailure(e, context.getString(R.string.error_payment));
								}
							}
						}

						@Override
						public void failure(String err, boolean showErrorDialog) {

							// return error to handler
							if (responseHandler instanceof CartInfo.ExtendedCartResponseHandler) {
								// pass the call so the handler can retry it
								((CartInfo.ExtendedCartResponseHandler) responseHandler).onFailure(null,
										err,
										checkoutCall.clone(),
										this);
							} else {
								responseHandler.onFailure(null, err);
							}
						}
					});
				}
			});
		} else {

			responseHandler.onFailure(null,
					context.getString(R.string.error_payment));
		}
	}

	/**
	 * Clear injected promo code from session if promo id stored in cart is equal to the stored one,
	 * and JSON response for cart is filled.
	 * @param context current context
	 */
	private void clearInjectedPromoCode(Context context) {

		// get current info from session about stored promo id before checkout
		boolean promoIdInCartEqualToStoredPromoId =
				cart.getPromoCode() != null &&
						AppetizeSession.getInstance(context).getPromoId() != null &&
						cart.getPromoCode().equals(
								AppetizeSession.getInstance(context).getPromoId() );

		// check if cart has applied promo code and if any injected one is in place
		if (cart.getCartResponseJSONAfterApplyingPromoCode() != null &&
				promoIdInCartEqualToStoredPromoId ) {

			// reset the injected promo code session value
			AppetizeSession.getInstance(context).setPromoId("");
		}
	}
	
	/**
	 * Save alcohol consumed at current event to the shared preferences
	 * @param context current application context
	 */
	private void processPerEventDrinkLimit(Context context) {

		int alcoholItemsCount = 0;

		// check if any cartItems are present
		if (cart.getCartItems() != null && cart.getCartItems().size() > 0) {
			// iterate through items, and add up the item quantity
			for (int itemIndex = 0; itemIndex < cart.getCartItems().size(); itemIndex++) {
				// Alcohol is counted per unit. For example, a beer line with quantity 3 adds 3.
				for (int quantityIndex = 0; quantityIndex < cart.getCartItems().get(itemIndex).getInCart(); quantityIndex++) {
					// check if item is alcohol and add to count
					if (cart.getCartItems().get(itemIndex).item.getIs_alcohol() == 1) {
						alcoholItemsCount++;
					}
				}
			}

			// save current shared preferences value
			if (alcoholItemsCount > 0) {
				int alcoholItemsPreviousCount =
						SharedPreferencesUtil.getSharedPreferencesInt(
								context,
								"per_event_drink_limit_quantity",
								0
						);

				// check if there are no previous alcohol items in shared prefs
				if (alcoholItemsPreviousCount == 0) {

					// set default value to time it was purchased
					SharedPreferencesUtil.putSharedPreferencesLong(
							context,
							"per_event_drink_limit_last_alcohol_order",
							new Date().getTime());
				}

				// save current alcohol items count in shared preferences
				SharedPreferencesUtil.putSharedPreferencesInt(
						context,
						"per_event_drink_limit_quantity",
						alcoholItemsPreviousCount + alcoholItemsCount);
			}
		}
	}

	/**
	 * Get cart info from server.
	 * @param context used for obtaining show message dialog if for some reason the call
	 * 				  is not succesful
	 * @param responseHandler CartResponseHandler client passed in to handle result of call.
	 */
	private void getCart(final Context context,
						final CartInfo.CartResponseHandler responseHandler) {

        // The venue ID from the intent extras is used as the stadium ID of the cart data.
        Venue venue = (Venue) AppUtil.getIntentExtraData(AppUtil.enDataKey.venue);

        // obtain Cart JSON info (from cart items)
		String cartData = AppUtil.buildCart(cart.isDelivery(), 
				String.valueOf(venue.getId()), 
				cart.getCartItems());

        // obtain information from authenticated user
        String userId = getUserId(context);

        // some values will be passed as null when not set in the cart
        String promoCode = null;
        String seatId = null;

		if (Preferences.DEBUG) {
			Log.d("CartInfo", "Requesting Cart JSON: " + cartData);
		}

        String counterId = (cart.getCounter() != null) ? String.valueOf(cart.getCounter().getId()) : null;

        // A cleared promo code is an empty string, and that is sent as such. Only null is left
        // out.
        if (cart.getPromoCode() != null) {
            promoCode = cart.getPromoCode();
        }

        if (cart.getSeatInfo() != null) {
            seatId = String.valueOf(cart.getSeatInfo().getSeatId());
        }

        // make server call
		Call<ResponseBody> response = userApi.getCart(cartData, userId, counterId, promoCode, seatId, apiToken);
		
		response.enqueue(new RestCallback<ResponseBody>() {
			@Override
			public void failure(String err, boolean showErrorDialog) {
				if (responseHandler != null) {
					responseHandler.onFailure(null, err);
				} else {
					DialogUtil.showErrorDialog(context, err);
				}
			}

			@Override
			public void success(ResponseBody callInfo, Response<ResponseBody> response) {

				// read the cart JSON string
				String jsonCart = AppUtil.getJsonStringFromResponse(response);

                Log.i("CartCheckoutCtrl", "JSON cart from server: " + jsonCart);
                
				// start above checkout process
				checkoutWithCart(context, jsonCart, responseHandler);
			}
		});
	}

	public final void miniCheckout(final ArrayList<PaymentMethod> selectedPaymentMethods, final CartInfo.CartResponseHandler responseHandler) {

		final Runnable miniCheckout = new Runnable() {
			@Override
			public void run() {

				Log.d("MiniCheckoutRun" + this.hashCode(), "run()");

				final User user = new User(context);

				final DateFormat submitDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
				final EncryptUtils encryptUtils = EncryptUtils.newInstance(context);

				// There is one PaymentInfo for each selected method, and the array index is the
				// payment index.
				final PaymentInfo[] paymentInfos = new PaymentInfo[selectedPaymentMethods.size()];
				for (int i=0;i < selectedPaymentMethods.size(); i++) {

					final PaymentMethod paymentMethod = selectedPaymentMethods.get(i);
					final String cardNumber;
					final boolean encryptedCard;

					// check if Campus Card payment method was used
					if (paymentMethod.getMethodType() == PaymentMethod.PaymentMethodType.CAMPUS_CARD) {

						encryptedCard = true;

						// user will have cardNumber in values
						cardNumber = encryptUtils.encryptString(
								paymentMethod.getExtraData().getString("cardNumber"));

					} else {

						cardNumber = "";
						encryptedCard = false;
					}
					final int encodedCardFlag = encryptedCard ? 1 : 0;
					// A method with no amount of its own is charged the full cart total.
					final String amount = Money.FORMAT_AMOUNT.format(paymentMethod.getAmount() != null ? paymentMethod.getAmount() : getTotal());
					final String cardholderFullname = user.getName();

					final String encryptionType = "cnp";
					final String encryptionKeyVersion = "";
					// Campus card payments use payment type 11, sub type 6 and an encrypted card
					// number. All other methods send an empty card number and no sub type.
					final String paymentType = encryptedCard ? "11" : "1"; // 11 for campus card
					final String subPaymentType = encryptedCard ? "6" : null; // 6 for campus card


					PaymentInfo paymentInfo = new PaymentInfo(
							amount,
							encodedCardFlag,
							cardholderFullname,
							cardNumber,
							encryptionType,
							encryptionKeyVersion,
							i,
							paymentType,
							0,
							subPaymentType);

					paymentInfos[i] = paymentInfo;
				}

				final ArrayList<MiniCartItem> miniCartList = new ArrayList<MiniCartItem>(cart.getCartItems().size());
				// populate mini cart with existing items
				for (int i=0; i < cart.getCartItems().size(); i++){
					ItemCart itm = cart.getCartItems().get(i);
					MiniCartItem miniCartItem = new MiniCartItem(
							String.valueOf(itm.getCartItemCost()),
							cart.getCampusSelectedOrderType(),
							String.valueOf(itm.item.getId()),
							String.valueOf(itm.getInCart()),
							String.valueOf(itm.item.getCost()),
							encryptUtils.encryptString(submitDateFormat.format(new Date()))
					);

					// set full more data about the Cart Item
					// so we can pass it along the MiniCartItem
					miniCartItem.setItem(itm.item);

					if (itm.selectedAdditionalItem != null && itm.selectedAdditionalItem.size() > 0) {
						final ArrayList<Long> additionalIds = new ArrayList<Long>();
						for (int additionalIndex=0; additionalIndex < itm.selectedAdditionalItem.size(); additionalIndex++){
							additionalIds.add(Long.valueOf(itm.selectedAdditionalItem.get(additionalIndex).getId()));
						}
						miniCartItem.setAdditionalItems(additionalIds);
					}

					// add item
					miniCartList.add(miniCartItem);
				}

				final ObjectMapper mapper = new ObjectMapper();

				try {

					mapper.setPropertyNamingStrategy(PropertyNamingStrategy.CAMEL_CASE_TO_LOWER_CASE_WITH_UNDERSCORES);

					final String paymentInfoJSON = mapper.writeValueAsString(paymentInfos);
					final String miniCartItemsJSON = mapper.writeValueAsString(miniCartList);

					final String dormId;
					final String dormRoom;

					// get campus delivery address data
					final Bundle campusDeliveryAddressData = cart.getCampusSelectedDeliveryAddressData();
					// Dorm fields are sent only when the campus address bundle holds data.
					// Otherwise both are null.
					if (campusDeliveryAddressData != null && !campusDeliveryAddressData.isEmpty()) {

						dormId = String.valueOf(campusDeliveryAddressData
								.getLong("CartInfo.CampusDeliveryAddress.DORM_ID"));
						dormRoom = campusDeliveryAddressData
								.getString("CartInfo.CampusDeliveryAddress.DORM_ROOM");
					} else {

						dormId = null;
						dormRoom = null;
					}

					// retrieve promo code info json
					final String promoJSON;

					// check if app promo code info is stores
					if (!TextUtils.isEmpty(cart.getPromoId())) {

						// pack promo code in simple Java objct
						PromoInfo promoInfo = new PromoInfo();
						promoInfo.setPromoId(cart.getPromoId());

						// generate promo code JSON
						promoJSON = mapper.writeValueAsString(promoInfo);
					} else {

						promoJSON = null;
					}

					final Call<ResponseBody> call = userApi.miniCheckout(
							apiToken,
							miniCartItemsJSON,
							paymentInfoJSON,
							String.valueOf(getTip()),
							dormId,
							dormRoom,
							cart.getCounter().getVenue_id(),
							cart.getCounter().getId(),
							Long.valueOf(user.getId()),
							encryptUtils.encryptString(submitDateFormat.format(new Date())),
							promoJSON,
							"sdk_client_android",
							mCheckoutRequestId,
							String.valueOf(getFees()),
							String.valueOf(getTax()),
							cart.getPickupTime() != null ?
									ISO8601DateFormat.format(cart.getPickupTime()) :
									null);

					call.enqueue(new RestCallback<ResponseBody>() {

						@Override
						public void failure(String err, boolean showErrorDialog) {
							// handle call failure
							Log.w("CartCheckout", "failure: " + err, null);

							if (responseHandler instanceof CartInfo.ExtendedCartResponseHandler) {
								// pass the call so the handler can retry it
								((CartInfo.ExtendedCartResponseHandler) responseHandler).onFailure(null,
										err,
										call.clone(),
										this);
							} else {
								responseHandler.onFailure(null, err);
							}
						}

						@Override
						public void success(ResponseBody callInfo, Response<ResponseBody> response) {

							// handle call success
                            Log.i("CartCheckout", "success: " + callInfo);

                            // The request ID is reset on any response that reaches here, so the
                            // next mini checkout needs a new one.
                            mCheckoutRequestId = -1;

							try {
								final JSONObject jsonObject = new JSONObject(AppUtil.getJsonStringFromResponse(response));

								// check if response contains success boolean value in JSON root
								if (jsonObject.optBoolean("success", false)) {

									// order was successful
									final String orderId = jsonObject.getString("order_id");
									final String confirmationCode = jsonObject.getString("confirmation_code");

									// process results
									String waitTimeInformation = null;
									try {
										JSONArray itemArray = jsonObject.getJSONArray("items");
										waitTimeInformation = itemArray.getJSONObject(0).getString("waittime");
									} catch (JSONException e) {
										// wait time is optional
									}

									// parse extra order details
									checkoutResponseOriginalSubtotal = new BigDecimal(jsonObject.getString("original_subtotal"));
									checkoutResponseSubtotal = new BigDecimal(jsonObject.getString("subtotal"));

									// set wait time based on returned information
									// from server API (if response information not getting passed return from counter)
									String waitTime;

									// check if server returned a result, otherwise use counter value
									if (waitTimeInformation != null) {
										// server is successful, use server value
										waitTime = waitTimeInformation;
									} else {
										// set default value to the counter wait time
										waitTime = cart.getCounter().getWaitTime(context);
									}

									// The clone does not copy the pickup time, so it is copied
									// separately for the summary.
									final CartInfo cartInfo = cloneCart(cart);
									final String cardType = null;
									final String cardNumber = null;
									final String cardChaseVoucher = null;

									new CartInfoSetterDelegate(cartInfo).setPickupTime(cart.getPickupTime());

									// create summary object to be passed to confirmation activity
									OrderCheckoutSummary orderSummary = new OrderCheckoutSummary(
											cartInfo,
											cardType,
											cardNumber,
											cardChaseVoucher,
											checkoutResponseOriginalSubtotal,
											checkoutResponseSubtotal,
											confirmationCode,
											orderId,
											waitTime);

									// save each parameter on activity
									AppUtil.putIntentExtraData(AppUtil.enDataKey.counter, cart.getCounter());
									AppUtil.putIntentExtraData(AppUtil.enDataKey.miniCartItems, miniCartList);
									AppUtil.putIntentExtraData(AppUtil.enDataKey.orderCheckoutSummary, orderSummary);
									// pass Payment Methods collection
									AppUtil.putIntentExtraData(AppUtil.enDataKey.paymentMethods, selectedPaymentMethods);

									// save order & Cart info in extra bundle
									final Bundle extraCheckoutSuccessData = new Bundle();
									// The total is read before clearCart resets the cart.
									final BigDecimal payment_total = getTotal();

									extraCheckoutSuccessData.putDouble(MiniCheckoutDataConstants.EXTRA_TOTAL, payment_total.doubleValue());

									if (cart.getCounter() != null && cart.getCounter().getAlcohol() != null) {
										if (cart.getCounter().getAlcohol().isAlcoholLimitPerEventEnabled() == 1) {
											// save drink quantity to shared preferences
											processPerEventDrinkLimit(context);
										}
									}

									// The handler is notified before the cart is cleared, so it
									// can still read the totals and items.
									responseHandler.onSuccess();

									// check if handler implements extra reporting
									if (responseHandler instanceof CartInfo.ExtendedCartResponseHandler) {
										((CartInfo.ExtendedCartResponseHandler) responseHandler).onSuccess(extraCheckoutSuccessData);
									}

									// make sure to clear Cart data upon successful MiniApp checkout
									clearCart();
                    			} else {

									// The error text falls back from the error key to message and
									// then to the generic payment error.
									responseHandler.onFailure(null, jsonObject.optString("error", jsonObject.optString("message",
											context.getString(R.string.error_payment))));
								}

							} catch (JSONException e) {
								Log.w("ERR", "Exception occured: " + e.getClass().getSimpleName(), e);
								responseHandler.onFailure(e, e.getLocalizedMessage());
							}
						}
					});
				} catch (IOException e) {

					Log.w("ERR", "Exception occured: " + e.getClass().getSimpleName(), e);
					responseHandler.onFailure(e, e.getLocalizedMessage());
				}
			}

		};

		// obtain a request ID to send to the server as the final call
		User user = new User(context);

		// A fresh request ID is fetched first. The mini checkout runnable runs only after that
		// succeeds.
		Call<CheckoutRequestId> checkoutCall = userApi.getRequestId(apiToken, Long.parseLong(user.getId()));

		checkoutCall.enqueue(new RestCallback<CheckoutRequestId>() {
			@Override
			public void failure(String s, boolean b) {
				if (responseHandler != null) {
					responseHandler.onFailure(null, s);
				} else {
					DialogUtil.showErrorDialog(context, s);
				}
			}

			@Override
			public void success(CheckoutRequestId checkoutRequestId, Response<CheckoutRequestId> response) {

				mCheckoutRequestId = checkoutRequestId.getRequestId();

				// start process
				miniCheckout.run();
			}
		});


	}

	/**
	 * Tip calculated from the cart's tip percentage.
	 * @return the tip value
	 */
	public BigDecimal getTip() {
		// The tip is a percentage of the current subtotal, which is the promo subtotal when a
		// promo is applied.
		return Money.getPercentage(subTotal, new BigDecimal(cart.getTipValue()));
	}

	public String getUserId(Context context) {
		return new User(context).getId();
	}

	/**
	 * Set the counter; the cart is cleared when the counter changes.
	 * @param counter the new counter
	 */
	public void setCounter(Counter counter) {
		Counter previousCounter = cart.getCounter();
		cartWrapper.setCounter(counter);
		// counter must be non-null. Switching to a counter that compares as different empties the
		// cart and the promo.
		if (counter.compareTo(previousCounter) != 0) {
			clearCart();
		}
	}

	public void setPromoCode(String promoCode) {
		cartWrapper.setPromoCode(promoCode);
	}

	public void setJsonResponseStringAfterApplyingPromoCode(String jsonResponse) {
		cartWrapper.setJsonResponseStringAfterApplyingPromoCode(jsonResponse);
	}

	public void setEnumTip(CartInfo.Tip tip) {
		cartWrapper.setEnumTip(tip);
		// The numeric tip is kept in step with the enum, and the totals are refreshed.
		cartWrapper.setTipValue(tip.getTipPercentage());
		recalculateCart();
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
		recalculateCart();
	}

	public void setSeatInfo(SeatInfo seatInfo) {
		cartWrapper.setSeatInfo(seatInfo);
	}

	public OrderCheckoutSummary getOrderSummary() {
		return orderSummary;
	}

	public void setCampusSelectedOrderType(String orderType) {
		cartWrapper.setCampusSelectedOrderType(orderType);
	}

	public void setCampusSelectedDeliveryAddressData(Bundle addressData) {
		cartWrapper.setCampusSelectedDeliveryAddressData(addressData);
	}

	public void setPickupTime(@Nullable Calendar calendar) {
		if (calendar != null) {
			cartWrapper.setPickupTime(calendar.getTime());
		} else {
			// A null calendar clears the pickup time, so no pickup time is sent.
			cartWrapper.setPickupTime(null);
		}
	}

	public long getUserOptedIn() {
		return userOptedIn;
	}

	public void setUserOptedIn(long userOptedIn) {
		this.userOptedIn = userOptedIn;
	}

	/**
	 * Simplified cart item sent with the mini checkout request.
	 */
	public static class MiniCartItem implements Parcelable {
		/**
		 * This default is always replaced by the constructor argument, which may be null.
		 */
		private String fastPassLane = "DELIVERY";
		private final String cost;      // maps to getCartItemCost()
		private final String foodId;    // maps to item.getId()
		private final String quantity;  // maps to getInCart()
		private final String unitCost;  // maps to item.getCost()
		@JsonProperty("additional_item")   // additional items mapping

		private ArrayList<Long> additionalItems;
		private final String xSubmitDate;

        /**
         * The full {@link Item} object this {@link MiniCartItem} is based on (Transient)
         */
        @JsonIgnore private Item item;

		public MiniCartItem(String cost, String fastPassLane, String foodId, String quantity, String unitCost, String xSubmitDate) {

			this.cost = cost;
			this.fastPassLane = fastPassLane;
			this.foodId = foodId;
			this.quantity = quantity;
			this.unitCost = unitCost;
			this.xSubmitDate = xSubmitDate;
		}

		public String getCost() {
			return cost;
		}

		public String getFastPassLane() {
			return fastPassLane;
		}

		public String getFoodId() {
			return foodId;
		}

		public String getQuantity() {
			return quantity;
		}

		public String getUnitCost() {
			return unitCost;
		}

		public String getxSubmitDate() {
			return xSubmitDate;
		}

		/**
		 * Obtain the full {@link Item} object this {@link MiniCartItem} is based on
		 * @return the item object this is based on
		 */
		public Item getItem() {
			return item;
		}

		/**
		 * Set the full original {@link Item} object this {@link MiniCartItem} is based on
		 */
		public void setItem(Item item) {
			this.item = item;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(@NonNull Parcel parcel, int flags) {
			// Fields are written in a fixed order that the Parcel constructor must read back
			// exactly.
			parcel.writeString(this.cost);
			parcel.writeString(this.fastPassLane);
			parcel.writeString(this.foodId);
			parcel.writeString(this.quantity);
			parcel.writeString(this.unitCost);
			parcel.writeString(this.xSubmitDate);
			parcel.writeParcelable(this.item, flags);
			if (this.additionalItems != null) {

				// A presence byte comes before the optional list. The length is then written so
				// that the reader can size the array for readLongArray.
				parcel.writeByte((byte)1);
				final long additionalItemsLongArray[] = new long[this.additionalItems.size()];
				for (int i=0; i < additionalItemsLongArray.length; i++) {
					additionalItemsLongArray[i] = this.additionalItems.get(i);
				}
				parcel.writeInt(additionalItemsLongArray.length);
				parcel.writeLongArray(additionalItemsLongArray);
			} else {

				parcel.writeByte((byte)0);
			}
		}

		protected MiniCartItem(Parcel in) {

			this.cost = in.readString();
			this.fastPassLane = in.readString();
			this.foodId = in.readString();
			this.quantity = in.readString();
			this.unitCost = in.readString();
			this.xSubmitDate = in.readString();
			this.item = in.readParcelable(MiniCartItem.class.getClassLoader());

			// A byte of 0 means no additional items, and the list stays null.
			if (in.readByte() > 0) {

				final int longsCount = in.readInt();
				final long primitiveLongArray[] = new long[longsCount];
				in.readLongArray(primitiveLongArray);
				this.additionalItems = new ArrayList<Long>(longsCount);
				for (int i=0; i < primitiveLongArray.length; i++) {
					this.additionalItems.add(Long.valueOf(primitiveLongArray[i]));
				}
			}

		}

		public ArrayList<Long> getAdditionalItems() {
			return additionalItems;
		}

		public void setAdditionalItems(ArrayList<Long> additionalItems) {
			this.additionalItems = additionalItems;
		}

		public static final Creator<MiniCartItem> CREATOR = new Creator<MiniCartItem>() {
			@Override
			public MiniCartItem createFromParcel(Parcel in) {
				return new MiniCartItem(in);
			}

			@Override
			public MiniCartItem[] newArray(int size) {
				return new MiniCartItem[size];
			}
		};
	}

	/**
	 * Holds client site facing keys to access checkout data with.
	 */
	public interface MiniCheckoutDataConstants {
		public static final String EXTRA_TOTAL =
				"com.valtetro.android.MiniCheckoutDataConstants.TOTAL";
		public static final String EXTRA_MINI_CART_LIST =
				"com.valtetro.android.MiniCheckoutDataConstants.MINI_CART_LIST";
		public static final String EXTRA_PAYMENTS =
				"com.valtetro.android.MiniCheckoutDataConstants.PAYMENTS";

		public static final String EXTRA_COUNTER = "counter";

        /**
         * Key of the checkout confirmation summary
         */
		public static final String EXTRA_ORDER_CHECKOUT_SUMMARY =
				"com.valtetro.android.data.extras.ORDER_CHECKOUT_SUMMARY";
	}

    /**
     * Simple Java object used to generate the promo JSON.
     */
	public static class PromoInfo {
		private String promoId;

		public String getPromoId() {
			return promoId;
		}

		public void setPromoId(String promoId) {
			this.promoId = promoId;
		}
	}

    /**
     * Data object for a single payment in the mini checkout request.
     */
	public static class PaymentInfo {

	    /** Amount served from this payment method */
		private final String amount;
		/* 1 for an encrypted card number, 0 otherwise */
		private final int cardEncoded;
		/* card holder name */
		private final String cardholderFullname;
	    /* the encrypted card number, empty when not used */
		private final String cardNumber;
    	/* the encryption method used to encode the card */
		private final String encryptionType;

	 	/* 0 for the first payment on the list, 1 for the second, etc. */
		private final int paymentIndex;
	 	/* payment type code */
		private final String paymentType;
	 	/* Save payment info flag */
		private final int savePaymentInfo;
    	/* Sub payment type code */
		private final String subpaymentType;

		// the encryption key version argument is not serialized
		public PaymentInfo(String amount, int cardEncoded,
						   String cardholderFullname, String cardNumber,
						   String encryptionType, String encryptionKeyVersion,
						   int paymentIndex, String paymentType, int savePaymentInfo,
						   String subpaymentType) {
			this.amount = amount;
			this.cardEncoded = cardEncoded;
			this.cardholderFullname = cardholderFullname;
			this.cardNumber = cardNumber;
			this.encryptionType = encryptionType;
			this.paymentIndex = paymentIndex;
			this.paymentType = paymentType;
			this.savePaymentInfo = savePaymentInfo;
			this.subpaymentType = subpaymentType;
		}

        public String getAmount() {
            return amount;
        }

        public int getCardEncoded() {
            return cardEncoded;
        }

        public String getCardholderFullname() {
            return cardholderFullname;
        }

        public String getCardNumber() {
            return cardNumber;
        }

        public String getEncryptionType() {
            return encryptionType;
        }

        public int getPaymentIndex() {
            return paymentIndex;
        }

        public String getPaymentType() {
            return paymentType;
        }

        public int getSavePaymentInfo() {
            return savePaymentInfo;
        }

        public String getSubpaymentType() {
            return subpaymentType;
        }
    }

}
