/*
 * Runs a quick-order screen that lists alcoholic drinks needing no extra options, lets the user
 * change per-item counts, and checks out the whole cart with a single button. Counts are kept on
 * each Item's inCart field and mirrored into a CartCheckoutController built over a CartInfo, whose
 * total drives the total label and whether the order button is enabled. Checkout goes from the
 * login screen to a saved-card dialog or the payment-profile screen, then to a phone-number
 * dialog, and finally to the controller's checkout call. A successful checkout hands cart,
 * counter, seat, venue, user and order summary to the confirmation screen through AppUtil's shared
 * extra store, broadcasts completion and resets the cart.
 */
package com.valtetro.android;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.valtetro.android.AppUtil.enDataKey;
import com.valtetro.android.controllers.CartCheckoutController;
import com.valtetro.android.data.CartInfo;
import com.valtetro.android.data.CheckoutEventDescriptor;
import com.valtetro.android.data.Counter;
import com.valtetro.android.data.Item;
import com.valtetro.android.data.ItemCart;
import com.valtetro.android.data.SeatInfo;
import com.valtetro.android.data.User;
import com.valtetro.android.data.Venue;
import com.valtetro.android.util.DialogUtil;
import com.valtetro.android.widget.MImageLoader;
import com.valtetro.android.widget.MImageLoader.HideOnFinishCallback;
import com.valtetro.android.widget.ProgressDialog;
import com.squareup.picasso.Callback;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class FastOrderActivity extends BaseActivity
		implements
		DialogUtil.OnRequestPermissionListener{

	/**
	 * Request code for the payment-profile screen; onActivityResult matches on it to read back the
	 * entered card number and expiry date.
	 */
	public static final int ADD_PAYMENT_RESPONSE = 35;
	private Counter mCounter;
	private RecyclerView mList;
	private LinearLayout mInstantOrderButton;
	private Button mLogoutButton;
	private TextView mTotalLabel;
	/**
	 * Holds only the filtered quick-order items; the adapter reads this list directly, so any
	 * replacement must be followed by a notify call.
	 */
	private ArrayList<Item> mAllItems;
	private FastItemAdapter mAdapter;
    /**
     * Built once in onCreate with no tip and a zero amount; the controller mutates it, and it is
     * handed to later screens by reference.
     */
    private CartInfo mCartInfo;
    private CartCheckoutController cartController;
	private SeatInfo mSeatInfo;
	private Venue mStadium;
	private ImageView mBanerImage;
	private ProgressBar mBannerImageSpinner;
	private ImageView mFlashIcon;
	private TextView mInstantOrderText;
	private SwipeRefreshLayout mSwipeRefreshLayout;
	/**
	 * Request code for the READ_PHONE_STATE permission prompt; onRequestPermissionsResult only
	 * reacts to this code.
	 */
	private static final int REQUEST_READ_PHONE_STATE = 77;
	/**
	 * Pending callback from the phone-number dialog; it is set when a permission request starts
	 * and cleared once the result has been delivered.
	 */
	private DialogUtil.OnRequestPhoneNumberPermissionResultListener mOnRequestPhoneNumberPermissionResultListener;
	/**
	 * Progress dialog shown for the duration of a checkout call; both checkout callbacks dismiss
	 * it.
	 */
	private Dialog mPg;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.fast_order);

		// Orientation is locked to portrait only on API levels below 26.
		if (Build.VERSION.SDK_INT < 26) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		// Screen inputs come from AppUtil's shared extra store, not from this Intent's extras;
		// they must be read before initViews, which uses mCounter and mStadium.
		mCounter = (Counter) AppUtil
				.getIntentExtraData(enDataKey.counter);
		mAllItems = (ArrayList<Item>) AppUtil
				.getIntentExtraData(enDataKey.items);
		mSeatInfo = (SeatInfo) AppUtil
				.getIntentExtraData(enDataKey.seatInfo);
		mStadium = (Venue) AppUtil.getIntentExtraData(enDataKey.venue);
		mCartInfo = new CartInfo(CartInfo.Tip.NOT_SELECTED, 0.0, mStadium, mCounter, mSeatInfo);
        cartController = new CartCheckoutController(this, mCartInfo);

		initViews();
	}

	private void initActionBar(){
		//logo
		actionBarSetupHelper.showAppLogo();

		//back button
		actionBarSetupHelper.showBack();

		setupActionBarButtonColorsIfTheyExist();
	}

	public void onBackPressed() {
		// With items in the cart, leaving asks for confirmation; OK also clears cart-related
		// shared extras so a later screen does not pick up this cart, while cancel keeps the user
		// here.
		if (mCartInfo != null && mCartInfo.getCartItems().size() > 0) {
			AppUtil.showAlertDialog(getString(R.string.items_in_the_cart), this, new AppUtil.DialogListener(){
				public void onOkClick(){
					AppUtil.clearCartRelatedIntentExtraData();
					finish();
				}
				public void onCancelClick(){
					return;
				}
			});
		} else {
			super.onBackPressed();
		}
	}

	private void initColorsFromColorConigurator(){
		findViewById(R.id.main_layout).setBackgroundColor(AppetizeSession.getInstance(this).getColorConfigurator().getQuickOrder().getQuickOrderBackgroundColor());

		((TextView)findViewById(R.id.total_text)).setTextColor(AppetizeSession.getInstance(this).getColorConfigurator().getQuickOrder().getQuickOrderTotalTextColor());

		Drawable flashIcon;
		// Below API 22 the one-argument getDrawable is used; from API 22 on the theme-aware
		// overload is called with no theme.
		if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP_MR1){
			flashIcon = getResources().getDrawable(R.drawable.flash);
		}else{
			flashIcon = getResources().getDrawable(R.drawable.flash, null);
		}
		// The flash icon is tinted with the button text color so that it matches the "instant
		// order" label drawn next to it.
		flashIcon.setColorFilter(AppUtil.getColorFilterWithColor(AppetizeSession.getInstance(this).getColorConfigurator().getGeneral().getBasicButtonTextColor()));
		mFlashIcon.setImageDrawable(flashIcon);

		mInstantOrderText.setTextColor(AppetizeSession.getInstance(this).getColorConfigurator().getGeneral().getBasicButtonTextColor());
	}

	private void initViews() {
		mList = findViewById(R.id.fast_item_list);
		mInstantOrderButton = findViewById(R.id.btn_instant_order);
		mLogoutButton = findViewById(R.id.btn_logout);
		mTotalLabel = findViewById(R.id.total_text);
		mBanerImage = findViewById(R.id.banner_logo);
		mBannerImageSpinner = findViewById(R.id.spinner);
		mFlashIcon = findViewById(R.id.flash_icon);
		mInstantOrderText = findViewById(R.id.instant_order_text);
		mSwipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
		mSwipeRefreshLayout.setColorSchemeColors(AppetizeSession.getInstance(this).getColorConfigurator().getGeneral().getActionBarColor());
		initActionBar();
		initColorsFromColorConigurator();
		// Replaces the incoming list with only the matching drinks before the adapter is created,
		// so rows never show other items.
		mAllItems = filterForQuickOrderView();
		mAdapter = new FastItemAdapter();
		mList.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
		getSlidingMenu().setMode(1);
		getSlidingMenu().setTouchModeAbove(2);
		// Pull-to-refresh fetches items again for the same venue, counter and seat; the spinner is
		// stopped in both outcomes before the result is handled.
		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				AppUtil.getItems(FastOrderActivity.this, true, mStadium, mCounter, mSeatInfo, new AppUtil.OnItemsGetListener(){
					public void onSuccess(ArrayList<Item> items){
						mSwipeRefreshLayout.setRefreshing(false);
						refreshItemsSuccess(items);
					}
					public void onFailure(String errorMessage){
						mSwipeRefreshLayout.setRefreshing(false);
						refreshItemsFailure(errorMessage);
					}
				});
			}
		});
		mInstantOrderButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                instantCheckout();

			}
		});
		mLogoutButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// After signing out, the logout button is hidden and the total label is rebuilt,
				// because the label's card text comes from the stored user.
				AppetizeSession.getInstance(FastOrderActivity.this).signoutCurrentUser();
				updateLogoutButton();
				updateTotalText();
			}
		});

		// Each button gets its own rounded GradientDrawable filled with its configured color.
		GradientDrawable shape = new GradientDrawable();
		shape.setColor(AppetizeSession.getInstance(this).getColorConfigurator().getQuickOrder().getQuickOrderLogoutButtonColor());
		shape.setCornerRadius(getResources().getDimension(
				R.dimen.bg_drawable_corner_radius_default)); // Set radius
		mLogoutButton.setBackgroundDrawable(shape);

		GradientDrawable shape2 = new GradientDrawable();
		shape2.setColor(AppetizeSession.getInstance(this).getColorConfigurator().getCart().getCheckoutButtonColor());
		shape2.setCornerRadius(getResources().getDimension(
				R.dimen.bg_drawable_corner_radius_default)); // Set radius
		mInstantOrderButton.setBackgroundDrawable(shape2);

		mBannerImageSpinner.setVisibility(View.VISIBLE);
		// The banner spinner is shown first and is hidden by the callback once the counter's
		// quick-order image loads or fails.
		MImageLoader.displayImage(this, mCounter.getQuick_order_image(),
				mBanerImage, R.drawable.account_info_background,
				new HideOnFinishCallback(mBannerImageSpinner));
		// Both calls run once at startup so that the logout button and total label match the
		// current login state and the initial empty cart.
		updateLogoutButton();
		updateTotalText();
	}

	/**
	 * The fetched list is stored first because filterForQuickOrderView reads mAllItems; the cart
	 * is then cleared, since the new Item objects carry fresh counts.
	 */
	private void refreshItemsSuccess(ArrayList<Item> items){
		mAllItems = items;
		mAllItems = filterForQuickOrderView();
		cartController.clearCart();
		updateTotalText();
		mAdapter.notifyDataSetChanged();
	}

	private void refreshItemsFailure(String errorMessage){
		DialogUtil.showErrorDialog(this, errorMessage);
	}

	private void showSavedCreditCardDialog()
	{
		User user = new User(this);
		// Yes checks out with the card already stored on the user; No sends the user to enter a
		// different card.
		DialogUtil.showSavedCreditCardDialog(FastOrderActivity.this, user.getCreditCard(), new DialogUtil.SavedCreditCardDialogHandler() {
			@Override
			public void onYes() {
				checkoutWithStoredCard();
			}

			@Override
			public void onNo() {
				showCreditCardScreen();
			}
		});
	}

	/**
	 * Keeps items whose type equals "DRINK" ignoring case, with is_alcohol 1 and
	 * require_additional 0; for example, from a food item, a drink needing extra options and a
	 * plain alcoholic drink, only the last is kept. Returns null, not an empty list, when nothing
	 * matches.
	 */
	private ArrayList<Item> filterForQuickOrderView() {
		ArrayList<Item> items = null;
		for (Item item : mAllItems) {
			if (item.getType().equalsIgnoreCase("DRINK")
					&& item.getIs_alcohol() == 1
					&& item.getRequire_additional() == 0) {
				if(items == null)
					items = new ArrayList<>();
				items.add(item);
			}
		}
		return items;
	}

	private void instantCheckout() {
        checkoutBasedOnUserStatus();
	}

    /**
     * A logged-out user goes to login first; a logged-in user with a stored card type and at least
     * four card characters is offered the saved card, and anyone else goes to card entry.
     */
    private void checkoutBasedOnUserStatus() {
        if (User.isUserLoggedIn(this)) {
			if(isCreditDataValid()) {
				showSavedCreditCardDialog();
			}
			else {
				showCreditCardScreen();
			}
        } else {
			showLoginSignupScreen();
		}
    }

	/**
	 * A null cardNumber and expiryDate mean the stored card; the card type is then null too, and
	 * it is also null when AppUtil cannot recognise the number.
	 */
	private void checkout(final String cardNumber, final String expiryDate){

		mPg = ProgressDialog.show(FastOrderActivity.this, getString(R.string.please_wait));

		String cardType;

		if(cardNumber != null && AppUtil.CreditCardType.getCardType(cardNumber) != null){
			cardType = AppUtil.CreditCardType.getCardType(cardNumber).toString();
		}else{
			cardType = null;
		}

        final User user = new User(this);

        cartController.checkout(this,
                cardNumber,
                expiryDate,
                cardType,
                new CartInfo.CartResponseHandler() {
                    @Override
                    public void onSuccess()
					{
						if(mPg != null && mPg.isShowing())
							mPg.dismiss();

						// The observer is told before the cart is cleared, because it reads the
						// total from the controller.
						setCheckoutObserver();
						SharedPreferencesUtil.putSharedPreferencesString(FastOrderActivity.this, "promo_code", "");
						Intent intent = new Intent(FastOrderActivity.this, ConfirmationActivity.class);
						if (cardNumber != null && cardNumber.length() > 0) {
							if (AppUtil.CreditCardType.getCardType(cardNumber) != null) {
								user.setCard_type(AppUtil.CreditCardType.getCardType(cardNumber).toString());
							}
							// Only a masked form is stored on the user: a number ending in 5678 is
							// saved as "XXXX5678", which is the format isCreditDataValid and
							// getTotalText later read.
							user.setCreditCard("XXXX" + cardNumber.substring(cardNumber.length() - 4));
						}

						if (expiryDate != null && expiryDate.length() > 0) {
							user.setExpiration_date(expiryDate);
						}
						// Add secondary email, mobile
						String secondaryEmail = AppetizeSession.getInstance(FastOrderActivity.this).getUserInfoStoringType(FastOrderActivity.this, AppetizeSession.UserInfoStoringTypes.UserEmailStoringType);
						String mobile = AppetizeSession.getInstance(FastOrderActivity.this).getUserInfoStoringType(FastOrderActivity.this, AppetizeSession.UserInfoStoringTypes.UserMobileStoringType);
						if (secondaryEmail != null && secondaryEmail.length() > 0)
							user.setSecondaryEmail(secondaryEmail);
						if (mobile != null && mobile.length() > 0)
							user.setMobile(mobile);

						user.save(FastOrderActivity.this);

						// Extras for the confirmation screen, including the order summary, are
						// published before the cart is cleared below.
						AppUtil.putIntentExtraData(
								enDataKey.cart, mCartInfo);
						AppUtil.putIntentExtraData(
								enDataKey.counter, mCounter);
						AppUtil.putIntentExtraData(
								enDataKey.orderCheckoutSummary, cartController.getOrderSummary());

						AppUtil.putIntentExtraData(
								enDataKey.seatInfo, mSeatInfo);
						AppUtil.putIntentExtraData(
								enDataKey.user, user);
						AppUtil.putIntentExtraData(
								enDataKey.venue, mStadium);
						startActivity(intent);
						// Runs after the confirmation screen starts; it clears the cart and wipes
						// guest user data, and clearCart then resets each row's count and the
						// total.
						sendCheckoutCompleteBroadcast();
						clearCart();
					}

					@Override
					public void onFailure(Throwable t, String errorData) {
						if(mPg != null && mPg.isShowing())
							mPg.dismiss();

						// Pressing the error dialog's button retries the same card, going through
						// the phone-number dialog again; cancelling leaves the cart as it is.
						DialogUtil.showErrorDialog(FastOrderActivity.this, errorData, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								checkoutWithCard(cardNumber, expiryDate);
							}
						}, new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
							}
						});
					}
                });
	}

	private void checkoutWithStoredCard(){
		checkoutWithCard(null, null);
	}

	/**
	 * Every checkout passes through the phone-number dialog first; a non-empty number is saved as
	 * the user's mobile info before checkout starts.
	 */
	private void checkoutWithCard(final String cardNumber, final String expiryDate) {

		DialogUtil.showPhoneNumberStoringDialog(FastOrderActivity.this, new DialogUtil.CustomerPhoneNumberDialogHandler(){
			@Override
			public void onDialogClosed(String phoneNumber)
			{
				if(phoneNumber != null && phoneNumber.length() > 0)
					AppetizeSession.getInstance(FastOrderActivity.this).setUserInfoStoringType(FastOrderActivity.this, AppetizeSession.UserInfoStoringTypes.UserMobileStoringType, phoneNumber);

				checkout(cardNumber, expiryDate);
			}
		},
				FastOrderActivity.this);

	}

	private void clearCart() {
		// Counts live on the Item objects as well as in the controller, so both are reset here to
		// keep rows and total in step.
		for (Item itc : mAllItems) {
			itc.setInCart(0);
		}
        cartController.clearCart();
		updateTotalText();
		mAdapter.notifyDataSetChanged();
	}

	private void showCreditCardScreen()
	{
		Intent intent = new Intent(FastOrderActivity.this,
				PaymentProfileActivity.class);
		AppUtil.putIntentExtraData(
				enDataKey.cart, mCartInfo);
		AppUtil.putIntentExtraData(
				enDataKey.counter, mCounter);
		AppUtil.putIntentExtraData(
				enDataKey.seatInfo, mSeatInfo);
		AppUtil.putIntentExtraData(
				enDataKey.venue, mStadium);
		// Marks the payment screen as part of a running checkout; its RESULT_OK result carries the
		// card fields read in onActivityResult.
		intent.putExtra("com.appetizeapp.android.intent_get_card", false);
		intent.putExtra("com.valtetro.android.extra.CHECKOUT_IN_PROCESS", true);
		startActivityForResult(intent, ADD_PAYMENT_RESPONSE);
	}

	private void showLoginSignupScreen()
	{
		Intent intent = new Intent(FastOrderActivity.this, LoginActivity.class);
		// The login screen is given the venue id and the in-checkout flag; a RESULT_OK result
		// restarts checkout in onActivityResult.
		intent.putExtra("venue_id", mStadium.getId());
		intent.putExtra("com.valtetro.android.extra.CHECKOUT_IN_PROCESS", true);
		startActivityForResult(intent, MenuBaseActivity.LOGIN);
	}

	private void setCheckoutObserver()
	{
		// Nothing is reported when no observer is registered on the session.
		CheckoutObserver checkoutObserver = AppetizeSession.getInstance(this).getCheckoutObserver();
		if(checkoutObserver != null)
		{
			User user = new User(this);
			CheckoutEventDescriptor checkoutEventDescriptor = new CheckoutEventDescriptor();
			checkoutEventDescriptor.setTotalAmount(cartController.getTotal().doubleValue());
			checkoutEventDescriptor.setUserId(Long.valueOf(user.getId()));
			checkoutEventDescriptor.setVendorId(mCounter.getId());
			Date currentDate = new Date();
			// Timestamp is the current instant written in UTC with a literal 'Z' suffix, in
			// ISO-like form to the second.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			checkoutEventDescriptor.setTimestamp(sdf.format(currentDate));
			checkoutObserver.appetizeCheckoutDidOccur(checkoutEventDescriptor);
		}
	}

	private void sendCheckoutCompleteBroadcast(){
		cartController.clearCart();
        User user = new User(this);
        // A guest's stored user data is cleared once the order has gone through; registered users
        // keep theirs.
        if (user != null && user.getUserType() == User.GUEST)
            user.clear(this);
		// Other components listen for this action on the local broadcast manager only.
		Intent intent = new Intent("com.appetizeapp.android.checkout_complete");
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	/**
	 * MenuBaseActivity.LOGIN is the login request; after a successful login checkout restarts, so the user goes
	 * straight on to the card step.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		if (resultCode == RESULT_OK) {
			if (requestCode == MenuBaseActivity.LOGIN) {
				updateTotalText();
				updateLogoutButton();
				instantCheckout();
			} else if (requestCode == ADD_PAYMENT_RESPONSE) {
				// Card number and expiry come back as result extras and go straight into a
				// checkout; the total and logout state are refreshed first because login may have
				// changed.
				String creditCardNumber = intent.getStringExtra("creditCard");
				String expiryDate = intent.getStringExtra("expiration_date");
				updateTotalText();
				updateLogoutButton();
				checkoutWithCard(creditCardNumber, expiryDate);
			}
		}
	}

	@Override
	public void onRequestPermission(DialogUtil.OnRequestPhoneNumberPermissionResultListener listener) {
		// The listener is kept until the permission result arrives, since requestPermissions
		// reports asynchronously through onRequestPermissionsResult.
		mOnRequestPhoneNumberPermissionResultListener = listener;

		ActivityCompat.requestPermissions(this,
				new String[]{android.Manifest.permission.READ_PHONE_STATE},
				REQUEST_READ_PHONE_STATE);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == REQUEST_READ_PHONE_STATE && mOnRequestPhoneNumberPermissionResultListener != null) {
			// Granted permission reads the line-1 number from TelephonyManager; denial answers
			// with an empty string, so the listener is answered in both cases.
			if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
				TelephonyManager mTelephonyMgr;
				mTelephonyMgr = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
				String phoneNumber = mTelephonyMgr.getLine1Number();
				mOnRequestPhoneNumberPermissionResultListener.onRequestPhoneNumber(phoneNumber);
			} else {
				mOnRequestPhoneNumberPermissionResultListener.onRequestPhoneNumber("");
			}
			// Cleared so that a later result for the same request code cannot call a stale dialog.
			mOnRequestPhoneNumberPermissionResultListener = null;
		}
	}

	/**
	 * Binds one row for each filtered item, with add and remove buttons whose drawables are tinted
	 * once in the constructor and shared by every row.
	 */
	private class FastItemAdapter extends RecyclerView.Adapter<FastItemAdapter.ViewHolder> {

		public class ViewHolder extends RecyclerView.ViewHolder {
			final ImageButton btnAdd;
			final ImageButton btnRemove;
			final TextView itemCount;
			final ImageView image;
			final TextView itemPrice;
			final View divider;
			final ProgressBar spinner;

			public ViewHolder(View view) {
				super(view);
				btnAdd = view.findViewById(R.id.btn_add);
				btnRemove = view.findViewById(R.id.btn_remove);
				itemCount = view.findViewById(R.id.item_count);
				image = view.findViewById(R.id.item_image);
				itemPrice = view.findViewById(R.id.item_price);
				divider = view.findViewById(R.id.divider);
				spinner = view.findViewById(R.id.spinner);
			}
		}
		private final Drawable mDrawableAddButton;
		private final Drawable mDrawableAddButtonBackground;
		private final Drawable mDrawableRemoveDisabled;
		private final Drawable mDrawableRemoveDisabledBackground;
		private final Drawable mDrawableRemoveEnabled;
		private final Drawable mDrawableRemoveEnabledBackground;

		/**
		 * Each of the six drawables is loaded once and tinted from the quick-order color
		 * configuration; the enabled-remove background reuses the add background resource with the
		 * enabled-remove tint.
		 */
		public FastItemAdapter() {
			ColorFilter colorFilterAddButton = AppUtil.getColorFilterWithColor(AppetizeSession.getInstance(FastOrderActivity.this).getColorConfigurator().getQuickOrder().getQuickOrderAddButtonColor());
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1)
				mDrawableAddButton = FastOrderActivity.this.getResources().getDrawable(R.drawable.ic_list_add,null);
			else
				mDrawableAddButton = FastOrderActivity.this.getResources().getDrawable(R.drawable.ic_list_add);
			mDrawableAddButton.setColorFilter(colorFilterAddButton);

			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1)
				mDrawableAddButtonBackground = FastOrderActivity.this.getResources().getDrawable(R.drawable.add_background_fast_beer,null);
			else
				mDrawableAddButtonBackground = FastOrderActivity.this.getResources().getDrawable(R.drawable.add_background_fast_beer);
			mDrawableAddButtonBackground.setColorFilter(colorFilterAddButton);


			ColorFilter colorFilterRemoveButtonDisabled = AppUtil.getColorFilterWithColor(AppetizeSession.getInstance(FastOrderActivity.this).getColorConfigurator().getQuickOrder().getQuickOrderRemoveButtonDisabledColor());
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1)
				mDrawableRemoveDisabled = FastOrderActivity.this.getResources().getDrawable(R.drawable.minus_red,null);
			else
				mDrawableRemoveDisabled = FastOrderActivity.this.getResources().getDrawable(R.drawable.minus_red);
			mDrawableRemoveDisabled.setColorFilter(colorFilterRemoveButtonDisabled);

			ColorFilter colorFilterRemoveButtonDisabledBackground = AppUtil.getColorFilterWithColor(AppetizeSession.getInstance(FastOrderActivity.this).getColorConfigurator().getQuickOrder().getQuickOrderRemoveButtonDisabledColor());
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1)
				mDrawableRemoveDisabledBackground = FastOrderActivity.this.getResources().getDrawable(R.drawable.remove_background_fast_beer,null);
			else
				mDrawableRemoveDisabledBackground = FastOrderActivity.this.getResources().getDrawable(R.drawable.remove_background_fast_beer);
			mDrawableRemoveDisabledBackground.setColorFilter(colorFilterRemoveButtonDisabledBackground);

			ColorFilter colorFilterRemoveButtonEnabled = AppUtil.getColorFilterWithColor(AppetizeSession.getInstance(FastOrderActivity.this).getColorConfigurator().getQuickOrder().getQuickOrderRemoveButtonEnabledColor());
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1)
				mDrawableRemoveEnabled = FastOrderActivity.this.getResources().getDrawable(R.drawable.minus,null);
			else
				mDrawableRemoveEnabled = FastOrderActivity.this.getResources().getDrawable(R.drawable.minus);
			mDrawableRemoveEnabled.setColorFilter(colorFilterRemoveButtonEnabled);


			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1)
				mDrawableRemoveEnabledBackground = FastOrderActivity.this.getResources().getDrawable(R.drawable.add_background_fast_beer,null);
			else
				mDrawableRemoveEnabledBackground = FastOrderActivity.this.getResources().getDrawable(R.drawable.add_background_fast_beer);
			mDrawableRemoveEnabledBackground.setColorFilter(colorFilterRemoveButtonEnabled);

		}
		@Override
		public int getItemCount() {
			// Handles the null list that filterForQuickOrderView returns when no drink matches,
			// showing no rows.
			return mAllItems != null ? mAllItems.size() : 0;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public FastItemAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
				int viewType) {
			LayoutInflater inflater = LayoutInflater.from(FastOrderActivity.this);
			View convertView = inflater.inflate(R.layout.fast_item_row, parent, false);

			convertView
					.setBackgroundColor(AppetizeSession.getInstance(FastOrderActivity.this).getColorConfigurator().getQuickOrder().getQuickOrderCellBackgroundColor());


			final ViewHolder holder = new ViewHolder(convertView);

			holder.btnAdd
					.setImageDrawable(mDrawableAddButton);
			return holder;
		}

		@Override
		public void onBindViewHolder(final ViewHolder holder,
				int paramInt,List<Object> param) {
			// A bind with an empty payload list goes through the full bind; a non-empty one, as
			// sent by changeTotal, only updates the count text and leaves images and listeners
			// alone.
			if(param.isEmpty())
				super.onBindViewHolder(holder,paramInt,param);
			else{
				Item item = mAllItems
						.get(paramInt);
				holder.itemCount.setText(String.valueOf(item
						.getInCart()));
			}
		}

		@Override
		public void onBindViewHolder(final ViewHolder holder,
									 final int position) {
			holder.btnAdd.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
                    // Position is read when the click happens rather than captured at bind time,
                    // because a row can be rebound or moved after binding.
                    int position = holder.getAdapterPosition();
                    addToCart(mAllItems.get(position), position);
                    // Add may be refused or wait on a dialog, so the remove button is updated from
                    // the item's actual count rather than assumed enabled.
                    updateButtonState(position, holder.btnRemove);
				}
			});
			holder.btnRemove.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
                    int position = holder.getAdapterPosition();
                    changeTotal(false, mAllItems.get(position), position);
                    updateButtonState(position, holder.btnRemove);
				}
			});

			holder.itemPrice.setText(String.format(Locale.ENGLISH,"$%.2f", mAllItems.get(position).getCost()));
			holder.itemCount.setText(String.valueOf(mAllItems.get(position)
					.getInCart()));
			holder.itemCount.setTextColor(AppetizeSession.getInstance(FastOrderActivity.this).getColorConfigurator().getQuickOrder().getQuickOrderItemCountAndPriceColor());
			holder.itemPrice.setTextColor(AppetizeSession.getInstance(FastOrderActivity.this).getColorConfigurator().getQuickOrder().getQuickOrderItemCountAndPriceColor());
			holder.divider.setBackgroundColor(AppetizeSession.getInstance(FastOrderActivity.this).getColorConfigurator().getQuickOrder().getQuickOrderCellDividerColor());
			// The divider is hidden only under the last row.
			if (position != mAllItems.size() - 1)
				holder.divider.setVisibility(View.VISIBLE);
			else
				holder.divider.setVisibility(View.GONE);
			updateButtonState(position, holder.btnRemove);
			holder.spinner.setVisibility(View.VISIBLE);
			MImageLoader.displayIconForItem(
					FastOrderActivity.this,
					holder.image, mAllItems.get(position),
					R.drawable.icon_default, new Callback() {

						@Override
						public void onSuccess() {
							holder.spinner.setVisibility(View.GONE);
						}

						@Override
						public void onError() {
							holder.spinner.setVisibility(View.GONE);

						}

					});
		}

		/**
		 * Remove is enabled with its enabled drawables only when the item's count is above zero;
		 * below API 16 the older background setter is used.
		 */
		private void updateButtonState(int position, ImageButton btnRemove) {
			if (mAllItems.get(position).getInCart() > 0) {
				btnRemove.setEnabled(true);
				btnRemove
						.setImageDrawable(mDrawableRemoveEnabled);

				if (Build.VERSION.SDK_INT < 16) {
					btnRemove.setBackgroundDrawable(mDrawableRemoveEnabledBackground);
				} else {
					btnRemove.setBackground(mDrawableRemoveEnabledBackground);
				}

			} else {
				btnRemove.setEnabled(false);
				btnRemove
						.setImageDrawable(mDrawableRemoveDisabled);

				if (Build.VERSION.SDK_INT < 16) {
					btnRemove.setBackgroundDrawable(mDrawableRemoveDisabledBackground);
				} else {
					btnRemove.setBackground(mDrawableRemoveDisabledBackground);
				}
			}
		}
	}

	private void addToCart(Item item, int position) {

		// Sold-out items are refused before any age or limit check.
		if(item.get_sold_out() == 1) {
			Toast.makeText(this, R.string.item_soldout, Toast.LENGTH_SHORT).show();
			return;
		}

		// MIXER_BUILT items and any alcoholic item need adult consent and must fit within the
		// counter's drink limit; everything else is added directly.
		if ("MIXER_BUILT".equals(item.getType())
				|| item.getIs_alcohol() == 1) {
			if (AppUtil.isAdult(this)) {
				if(AppUtil.isDrinkLimitReached(this, mCounter, mCartInfo))
				{
					DialogUtil.showDrinkLimitDialog(this, mCounter, mCartInfo);
				}
				else
				{
					changeTotal(true, item, position);
				}
			} else {
				// A user not yet confirmed as adult sees the restriction dialog; the item is added
				// only if saving consent succeeds.
				DialogUtil.showAlcoholRestrictionDialog(this,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								if (AppUtil
										.saveConsent(FastOrderActivity.this)) {
									changeTotal(true, item, position);
								}
							}
						});
			}

		} else {
			changeTotal(true, item, position);
		}
	}

	/**
	 * Adding requires status 1 and increments the count, for example 2 to 3; removing decrements
	 * with a floor of 0, so removing at 1 gives 0. Each change also adds or removes one ItemCart
	 * of quantity 1.0 in the controller.
	 */
	private void changeTotal(boolean isAdding, Item item, int position) {
		int val = item.inCart;
		if (isAdding) {
			if (item.getStatus() == 1){
				++val;
				item.inCart = val;
				ItemCart cartItem = new ItemCart(item, 1.0, null, null, null);
                onAddItem(cartItem);
			}
			else
				Toast.makeText(this, R.string.item_unavailable, Toast.LENGTH_SHORT).show();
		} else {
			--val;
			if (val <= 0) {
				item.inCart = 0;
			} else {
				item.inCart = val;
			}

			ItemCart cartItem = new ItemCart(item, 1.0, null, null, null);
            onRemoveItem(cartItem);
		}

		// The item is sent as a payload so that only the count text of the row is rebound.
		mAdapter.notifyItemChanged(position, Arrays.asList(item));
	}

    private void onAddItem(ItemCart item) {
        cartController.addCartItem(item);
        updateTotalText();
    }

    private void onRemoveItem(ItemCart item) {
        cartController.removeCartItem(item);
        updateTotalText();
    }

    /**
     * Checks both a non-empty card type and at least four stored card characters, which
     * getTotalText relies on when it takes the last four.
     */
    private boolean isCreditDataValid(){
		User user = new User(this);
		return user != null && user.getCard_type() != null && user.getCard_type().length() > 0 &&
                user.getCreditCard() != null && user.getCreditCard().length() >= 4;
	}

	/**
	 * A total of 12.5 gives "Total of 12.50", or "Total with fee of 12.50" when the counter's fee
	 * flag is 1 and fees are above zero; a valid stored card adds " will be billed instantly to "
	 * plus the card type and the last four characters.
	 */
	private String getTotalText() {
		BigDecimal total = cartController.getTotal();
		User user = new User(this);
		String paymentText = null;

		if(isCreditDataValid() )
			paymentText = user.getCard_type() + " " + user.getCreditCard().substring(user.getCreditCard().length() - 4);

		String totalText;
		if (mCounter != null && mCounter.getFee() == 1
				&& cartController.getFees().compareTo(BigDecimal.ZERO) > 0) {
			totalText = String.format("Total with fee of %.2f", total);
		} else {
			totalText = String.format("Total of %.2f", total);
		}
		if (paymentText != null && paymentText.length() > 0) {
			totalText += " will be billed instantly to " + paymentText;
		}

		return totalText;
	}

	private void updateLogoutButton() {
		if (User.isUserLoggedIn(this)) {
			mLogoutButton.setVisibility(View.VISIBLE);
		} else {
			mLogoutButton.setVisibility(View.GONE);
		}
	}

	/**
	 * With a zero total the order button is disabled and the label is made invisible, which keeps
	 * its layout space so the screen does not shift.
	 */
	private void updateTotalText() {
		BigDecimal total = cartController.getTotal();
		if (total.compareTo(BigDecimal.ZERO) > 0) {
			mInstantOrderButton.setEnabled(true);
			mTotalLabel.setVisibility(View.VISIBLE);
			mTotalLabel.setText(getTotalText());
		} else {
			mInstantOrderButton.setEnabled(false);
			mTotalLabel.setVisibility(View.INVISIBLE);
		}
	}
}
