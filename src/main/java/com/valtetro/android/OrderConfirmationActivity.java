/*
 * Shows a placed order: its confirmation code, pickup or delivery details, an optional map of the
 * pickup counter, an optional ad banner, and a list of cart items, the total and the payments.
 * onCreate reads all order data from the AppUtil data store and fills the views. It calls
 * initMapFrame only to build the map frame for pickup orders. SummaryAdapter lays out rows as cart
 * items, then one total row, then payments, and picks a view holder for each by view type.
 * MapViewBehavior collapses the map frame as the list scrolls, tracking an offset from 0 (open) to
 * -mScrollRange (collapsed). OrderSummaryListBehavior reads that behavior's mScrollRange and
 * mCurrentInterpolatedOffset to size the list and keep it directly under the frame.
 */
package com.valtetro.android;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valtetro.android.configuration.ColorConfigurator;
import com.valtetro.android.controllers.CartCheckoutController;
import com.valtetro.android.data.AdditionalItem;
import com.valtetro.android.data.CampusCardsStorage;
import com.valtetro.android.data.Counter;
import com.valtetro.android.data.Item;
import com.valtetro.android.data.OrderCheckoutSummary;
import com.valtetro.android.data.PaymentMethod;
import com.valtetro.android.data.User;
import com.valtetro.android.data.Venue;
import com.valtetro.android.util.Money;
import com.valtetro.android.widget.MImageLoader;
import com.valtetro.android.widget.MapMarkerImageLoader;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.squareup.picasso.Transformation;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Activity that shows an order summary and confirmation code
 */
public class OrderConfirmationActivity extends BaseActivity {

	private static final String TAG = "OrderConfirmation";

	// Data
	private ArrayList<CartCheckoutController.MiniCartItem> mMiniCart;
	/**
	 * Grand total shown in the total row; it also fills in a single payment whose amount is
	 * missing. It is read from an intent extra that defaults to 0.
	 */
	private double mTotal;
	/**
	 * Payments listed after the total row; the adapter indexes them as position minus cart size
	 * minus one.
	 */
	private ArrayList<PaymentMethod> mPayments;
	/**
	 * Venue that supplies the ad campaign flag, image and link.
	 */
	private Venue mStadium;
	/**
	 * Counter that supplies the pickup address, image URL and map coordinates; it is also handed
	 * to the full-screen map screen.
	 */
	private Counter restaurant;
	/**
	 * Source of the confirmation code, default wait text and the cart, whose order type decides
	 * between delivery and pickup layouts.
	 */
	private OrderCheckoutSummary mOrderSummary;

	// Views
	private RecyclerView mRecyclerView;
	/**
	 * Created only for pickup orders and released in onDestroy; it swaps the map pin for the
	 * counter's circle-cropped image.
	 */
	private MapMarkerImageLoader mMapMarkerImageLoader;
	/**
	 * Stays null for delivery orders, which is why every lifecycle call below checks it first.
	 */
	private MapView mMapView;

	/**
	 * setContentView must come before initActionBar and the lookups, since every later step finds
	 * views in this layout.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_confirmation);
		// Portrait is locked only below API 26.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		initActionBar();

		// Get intent data
		final Intent intent = getIntent();
		// Most order data comes from the shared AppUtil store keyed by enDataKey; only the total
		// travels as a plain intent extra.
		restaurant = (Counter) AppUtil.getIntentExtraData(AppUtil.enDataKey.counter);
		mMiniCart = (ArrayList<CartCheckoutController.MiniCartItem>)AppUtil.getIntentExtraData(AppUtil.enDataKey.miniCartItems);
		mOrderSummary = (OrderCheckoutSummary)AppUtil.getIntentExtraData(AppUtil.enDataKey.orderCheckoutSummary);
		mPayments = (ArrayList<PaymentMethod>)AppUtil.getIntentExtraData(AppUtil.enDataKey.paymentMethods);
		mStadium = (Venue) AppUtil.getIntentExtraData(AppUtil.enDataKey.venue);
		mTotal = intent.getDoubleExtra("com.valtetro.android.MiniCheckoutDataConstants.TOTAL", 0);

		// init UI
		// Set confirmation code
		TextView text;
		text = (TextView) findViewById(R.id.order_number);

		text.setText(mOrderSummary.getSavedConfirmationCode());

		final TextView type = (TextView) findViewById(R.id.order_type_address);
		final TextView typeText = (TextView) findViewById(R.id.order_type_info_text);
		// The summary's wait text is used unless the cart has a pickup time, in which case a
		// relative time is built instead.
		String time = mOrderSummary.getWaitTime();
		if (mOrderSummary.getCart().getPickupTime() != null) {
			// Minutes are truncated by long division; e.g. a pickup 135 minutes away gives
			// waitHours 2 and waitMinutes 15. A pickup under a minute away, or already past, skips
			// both appends and leaves the time empty.
			final long waitMin = (mOrderSummary.getCart().getPickupTime().getTime() - System.currentTimeMillis()) / 60000;
			StringBuilder sb = new StringBuilder();
			final int waitHours = (int) (waitMin / 60);
			if (waitHours > 0) {
				sb.append(getString(R.string.wait_hour, waitHours)).append(", ");
			}
			final int waitMinutes = (int) (waitMin % 60);
			if (waitMinutes > 0) {
				sb.append(getString(R.string.wait_min, waitMinutes));
			}
			time = sb.toString();
		}
		// Delivery orders show dorm name and room from the cart's delivery address bundle. Pickup
		// orders show the campus address when campus info exists, else the counter's pickup
		// location.
		if ("DELIVERY".equals(mOrderSummary.getCart().getCampusSelectedOrderType())) {
			type.setText(
				getString(R.string.label_order_info_delivery_address,
					mOrderSummary.getCart().getCampusSelectedDeliveryAddressData().getString("CartInfo.CampusDeliveryAddress.DORM_NAME"),
					mOrderSummary.getCart().getCampusSelectedDeliveryAddressData().getString("CartInfo.CampusDeliveryAddress.DORM_ROOM")
				));
			typeText.setText(getString(R.string.label_order_info_delivery, time));
		} else {
			if (restaurant.getCampus_info() != null) {
				type.setText(restaurant.getCampus_info().getAddress());
			} else {
				type.setText(restaurant.getPickup_location());
			}
			typeText.setText(getString(R.string.label_order_info_pickup,
				mOrderSummary.getCart().getCounter().getName(),
				time));
		}

		// Uses the counter image, falling back to the venue image when the counter URL is empty;
		// the image is tinted with the venue background color.
		MImageLoader.displayImage(this,
			(TextUtils.isEmpty(restaurant.getImage_url()) ? ((Venue)AppUtil.getIntentExtraData(AppUtil.enDataKey.venue)).getImageUrl() : restaurant.getImage_url()),
			(ImageView) findViewById(R.id.restaurant_image),
			R.drawable.event_stub,
			null, // no listener
			new MImageLoader.ColorTintTransformation(getResources().getColor(R.color.venue_bg))); // Apply tint to image

		// savedInstanceState is passed on because MapView.onCreate needs it to restore map state.
		initMapFrame(savedInstanceState);

		// patch a single payment without recorded amount
		if (mPayments != null && mPayments.size() == 1 && mPayments.get(0).getAmount() == null) {
			// amount for this payment was not recorded, patch it with total
			final PaymentMethod oldPM = mPayments.get(0);
			// A new PaymentMethod is built with the same type, item id and extra data and mTotal
			// as its amount. This only happens when exactly one payment exists, so the whole total
			// can be assigned to it.
			final PaymentMethod newPM = new PaymentMethod(oldPM.getMethodType(), oldPM.getPaymentItemId(), mTotal, oldPM.getExtraData());
			mPayments.set(0, newPM);
		}

		mRecyclerView = (RecyclerView) findViewById(R.id.order_summary_list);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
		// The user id lets payment rows look up the campus card icons stored for this user.
		SummaryAdapter adapter = new SummaryAdapter(getLayoutInflater(), new User(this).getId());
		mRecyclerView.setAdapter(adapter);
		// Divider height comes from resources and its color from the session's item color
		// settings.
		mRecyclerView.addItemDecoration(new ListDividerItemDecoration(
			getResources().getDimensionPixelSize(R.dimen.list_item_divider_height),
			AppetizeSession.getInstance(this)
				.getColorConfigurator()
				.getItems()
				.getSeparatorBetweenItemsColor()));

		// Show ad campaign banner if available
		if (mStadium.getAdCampaignEnabled()){

			final ImageView adBannerImage = (ImageView) findViewById(R.id.ad_banner_image);

			adBannerImage.setVisibility(View.VISIBLE);
			// show default "placeholder" image if the actual image is not loaded
			final int defaultCampaignImage = R.drawable.school_placeholder;
			MImageLoader.displayImage(this, mStadium.getAdCampaignImageUrl(), adBannerImage, defaultCampaignImage);
			final String path = mStadium.getAdCampaignUrl();
			// The banner is clickable only when the campaign URL is non-empty; the link opens
			// through an ACTION_VIEW intent.
			if(path != null && path.length() > 0) {
				adBannerImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent callBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(path));
						OrderConfirmationActivity.this.startActivity(callBrowser);
					}
				});
			}
		}
	}

	/**
	 * For delivery orders the frame is hidden and nothing else is created, leaving mMapView and
	 * the marker loader null. Otherwise it wires up the map, the navigation button and the
	 * full-screen button.
	 */
	private void initMapFrame(Bundle savedInstanceState) {
		// not available for delivery order
		View frame = findViewById(R.id.order_pickup_frame);
		if ("DELIVERY".equals(mOrderSummary.getCart().getCampusSelectedOrderType())) {
			frame.setVisibility(View.GONE);
		} else {
			MImageLoader.CircleTransformation transformation = new MImageLoader.CircleTransformation();
			mMapMarkerImageLoader = new MapMarkerImageLoader(this, Arrays.<Transformation>asList(transformation));
			frame.setVisibility(View.VISIBLE);
			MapView mapView = (MapView) frame.findViewById(R.id.order_pickup_map);
			mMapView = mapView;
			mapView.onCreate(savedInstanceState);
			mapView.getMapAsync(new OnMapReadyCallback() {
				@Override
				public void onMapReady(GoogleMap googleMap) {
					// Map clicks and long clicks are given empty handlers.
					googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

						@Override
						public void onMapClick(LatLng latLng) {

						}
					});
					googleMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {

						@Override
						public void onMapLongClick(LatLng latLng) {

						}
					});
					googleMap.getUiSettings().setMapToolbarEnabled(false);
					googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
					// A zero latitude or longitude counts as no location. In that case no marker
					// is placed and the camera stays at the map's default position.
					if (restaurant.getCampus_info() != null && restaurant.getCampus_info().getLatitude() != 0 && restaurant.getCampus_info().getLongitude() != 0) {
						LatLng restLoc = new LatLng(restaurant.getCampus_info().getLatitude(), restaurant.getCampus_info().getLongitude());
						Marker marker = googleMap.addMarker(new MarkerOptions()
							.position(restLoc)
							.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_pin_white)));
						// The marker starts with the white pin resource, and the loader then
						// replaces it with the counter image, circle-cropped by the transformation
						// given at construction.
						mMapMarkerImageLoader.setupMarkerIcon(marker, restaurant.getImage_url(), R.drawable.ic_pin_white);
						googleMap.moveCamera(CameraUpdateFactory.newLatLng(restLoc));
					}
				}
			});
			frame.findViewById(R.id.order_pickup_navigate).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Locale.US keeps a dot as the decimal separator in the coordinates. The
					// intent is bound to one navigation app's package; if that app is missing,
					// resolveActivity returns null and a toast is shown instead.
					final Uri uri = Uri.parse(String.format(Locale.US, getString(R.string.navigation_app_uri_pattern), restaurant.getCampus_info().getLatitude(), restaurant.getCampus_info().getLongitude()));
					Intent navigation = new Intent(Intent.ACTION_VIEW, uri);
					navigation.setPackage(getString(R.string.navigation_app_package));
					if (navigation.resolveActivity(getPackageManager()) != null) {
						startActivity(navigation);
					} else {
						Toast.makeText(OrderConfirmationActivity.this, R.string.cannot_open_external_navigation_message, Toast.LENGTH_SHORT).show();
					}
				}
			});
			frame.findViewById(R.id.order_pickup_full_screen_map).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent fullScreenIntent = new Intent(OrderConfirmationActivity.this, OrderConfirmationMapActivity.class);
					// The counter goes to the full-screen map through the same AppUtil store this
					// screen read it from.
					AppUtil.putIntentExtraData(AppUtil.enDataKey.counter, restaurant);
					startActivity(fullScreenIntent);
				}
			});
		}
	}

	// The map view takes the screen's lifecycle calls, as the maps library asks; like the loader,
	// it exists only for pickup orders.
	@Override
	protected void onResume() {
		super.onResume();
		if (mMapView != null) {
			mMapView.onResume();
		}
	}

	@Override
	protected void onPause() {
		// The map pauses before the activity's own pause; on destroy the order is reversed, with
		// super first and then the marker loader and map.
		if (mMapView != null) {
			mMapView.onPause();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mMapMarkerImageLoader != null) {
			mMapMarkerImageLoader.onDestroyView();
		}
		if (mMapView != null) {
			mMapView.onDestroy();
		}
	}

	/**
	 * The login button is hidden, the order confirmation title is shown, and the root background
	 * takes the configured action bar color before the button tints are applied.
	 */
	private void initActionBar() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.actionBar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().show();

		// Hide unneeded buttons
		findViewById(R.id.btn_actionbar_login).setVisibility(View.GONE);

		// Update the title - set it to the order confirmation title
		TextView title = (TextView) findViewById(R.id.label_title);
		title.setVisibility(View.VISIBLE);
		title.setText(R.string.title_order_confirmation);

		findViewById(R.id.main_root).setBackgroundColor(
			AppetizeSession.getInstance(this)
				.getColorConfigurator()
				.getGeneral()
				.getActionBarColor());

		setupActionBarButtonColorsIfTheyExist();
	}

	/**
	 * Runs the base tinting, then tints every non-null compound drawable of the cart button with
	 * the cart button color and applies the action bar text color to the title. In the client app
	 * the menu button background gets the same cart color.
	 */
	@Override
	public void setupActionBarButtonColorsIfTheyExist() {
		super.setupActionBarButtonColorsIfTheyExist();
		ColorConfigurator colorConfigurator = AppetizeSession.getInstance(this).getColorConfigurator();
		// Tint the Cart button image
		Drawable[] cartImage = ((TextView)findViewById(R.id.btn_actionbar_cart)).getCompoundDrawables();
		ColorFilter cartColorFilter = AppUtil.getColorFilterWithColor(colorConfigurator.getGeneral().getCartButtonColor());
		for (Drawable drawable: cartImage) {
			if (drawable != null) {
				drawable.setColorFilter(cartColorFilter);
			}
		}
		((TextView)findViewById(R.id.label_title)).setTextColor(colorConfigurator.getGeneral().getActionBarTextColor());

		if (AppUtil.isClientApp(this)) {
			// Tint the Menu button image
			final View menuButton = findViewById(R.id.btn_actionbar_menu);
			final ColorFilter tinter = AppUtil.getColorFilterWithColor(colorConfigurator.getGeneral().getCartButtonColor());
			menuButton.getBackground().setColorFilter(tinter);
		}
	}

	/**
	 * Row order for n cart items and p payments: positions 0 to n-1 are items, position n is the
	 * total, and the rest are payments. E.g. 3 items and 2 payments make 6 rows, where row 3 is
	 * the total and rows 4 and 5 show payments 0 and 1.
	 */
	private class SummaryAdapter extends RecyclerView.Adapter<BaseViewHolder> {

		private final LayoutInflater inflater;
		private final String userId;

		private SummaryAdapter(LayoutInflater inflater, String userId) {
			this.inflater = inflater;
			this.userId = userId;
			// Stable ids come from getItemId, and payment rows display that id as their sequence
			// number.
			setHasStableIds(true);
		}

		@Override
		public BaseViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
			// The int here is the view type from getItemViewType, not a position.
			return BaseViewHolder.createHolder(inflater, i, viewGroup, userId);
		}

		@Override
		public void onBindViewHolder(BaseViewHolder baseViewHolder, int i) {
			// These branches must match getItemViewType, because each holder casts its data to its
			// own generic type: a MiniCartItem, a PaymentMethod or a Double.
			if (i < mMiniCart.size()) {
				// show cart items
				baseViewHolder.bindData(mMiniCart.get(i));
			} else if (i > mMiniCart.size()) {
				// show payments
				baseViewHolder.bindData(mPayments.get(i - mMiniCart.size() - 1));
			} else {
				// show total
				baseViewHolder.bindData(mTotal);
			}
		}

		@Override
		public int getItemCount() {
			// NOTE: +1 due to total charge
			return mMiniCart.size() + 1 + mPayments.size();
		}

		@Override
		public int getItemViewType(int position) {
			if (position < mMiniCart.size()) {
				return BaseViewHolder.ITEM_CART_ITEM; // cart item
			} else if (position > mMiniCart.size()) {
				return BaseViewHolder.ITEM_PAYMENT_METHODS; // payments
			} else {
				return BaseViewHolder.ITEM_TOTAL; // total
			}
		}

		/**
		 * Cart items get negative ids; e.g. with 3 items, positions 0 to 2 get -3, -2 and -1, so
		 * no id repeats across the three row kinds.
		 */
		@Override
		public long getItemId(int position) {
			// Offset by cart size: total gets 0, payments are numbered from 1
			return (position - mMiniCart.size());
		}

	}

	/**
	 * The factory maps ITEM_CART_ITEM, ITEM_PAYMENT_METHODS and ITEM_TOTAL to their holders and
	 * layouts, and returns null for any other view type.
	 */
	private static abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder {

		private static final int ITEM_CART_ITEM = 0;
		private static final int ITEM_PAYMENT_METHODS = 1;
		private static final int ITEM_TOTAL = 2;

		public BaseViewHolder(View itemView) {
			super(itemView);
		}

		static BaseViewHolder createHolder(LayoutInflater inflater, int i, ViewGroup viewGroup, String userId) {
			switch (i) {
				case ITEM_CART_ITEM:
					return new ItemViewHolder(
						inflater.inflate(R.layout.row_order_summary_item, viewGroup, false)
					);
				case ITEM_PAYMENT_METHODS:
					return new PaymentMethodViewHolder(
						inflater.inflate(R.layout.row_order_summary_payment_method, viewGroup, false),
						userId
					);
				case ITEM_TOTAL:
					return new TotalViewHolder(
						inflater.inflate(R.layout.row_order_summary_grand_total, viewGroup, false)
					);
				default:
					return null;
			}
		}

		abstract void bindData(T data);

	}

	private static class ItemViewHolder extends BaseViewHolder<CartCheckoutController.MiniCartItem> {

		private final ImageView icon;
		private final TextView quantity;
		private final TextView name;
		private final TextView price;
		private final TextView additionalsText;

		public ItemViewHolder(View itemView) {
			super(itemView);
			icon = (ImageView) itemView.findViewById(R.id.ordered_item_image);
			quantity = (TextView) itemView.findViewById(R.id.ordered_item_quantity);
			name = (TextView) itemView.findViewById(R.id.ordered_item_name);
			price = (TextView) itemView.findViewById(R.id.ordered_item_price);
			additionalsText = (TextView) itemView.findViewById(R.id.ordered_item_additionals);
		}

		@Override
		void bindData(CartCheckoutController.MiniCartItem data) {
			final Item item = data.getItem();
			MImageLoader.displayIconForItem(icon.getContext(), icon, item);
			quantity.setText("" + data.getQuantity());
			// The row price is the unit cost with add-ons times quantity. E.g. a 4.00 item with
			// add-ons of 0.50 and 1.00 costs 5.50 each, so 2 of them show 11.00.
			price.setText(Money.FORMAT_PRICE.format(Money.getProduct(calculateMiniItemCost(data), Integer.valueOf(data.getQuantity()))));
			name.setText(data.getItem().getName());
			// Additional items
			String additionalsTextValue = buildAdditionalItemsText(data);
			if (additionalsTextValue != null) {
				additionalsText.setVisibility(View.VISIBLE);
				additionalsText.setText(additionalsTextValue);
			} else {
				additionalsText.setVisibility(View.GONE);
			}
		}

		/**
		 * When add_price_override is 1 and at least one add-on is selected, the base cost is
		 * dropped and only the add-ons are summed. E.g. a 5.00 base with one 3.00 add-on costs
		 * 3.00. Selected ids that match no entry in the item's additional_items add nothing, and a
		 * repeated id is added once per occurrence.
		 */
		private BigDecimal calculateMiniItemCost(CartCheckoutController.MiniCartItem miniItem) {
			BigDecimal cost = new BigDecimal(miniItem.getItem().getCost());
			if (miniItem.getAdditionalItems() != null) {
				if((miniItem.getItem().getAdd_price_override() == 1) && (miniItem.getAdditionalItems().size() > 0)){
					cost = BigDecimal.ZERO;
				}
				for (Long id : miniItem.getAdditionalItems()) {
					for (AdditionalItem i : miniItem.getItem().getAdditional_items()) {
						if (id.equals(i.getId())) {
							cost = cost.add(i.getCostBigDecimal());
							break;
						}
					}
				}
			}
			return cost;
		}

		/**
		 * Returns null when no add-ons are selected, which hides the line. Otherwise it lists the
		 * matched add-on names after the prefix, joined with ", ". If no id matches, only the
		 * prefix remains.
		 */
		private String buildAdditionalItemsText(CartCheckoutController.MiniCartItem miniItem) {
			String addText = null;
			if (miniItem.getAdditionalItems() != null && !miniItem.getAdditionalItems().isEmpty()) {
				StringBuilder sb = new StringBuilder(itemView.getContext().getString(R.string.label_additional_items_prefix));
				boolean bFirst = true;
				for (Long id : miniItem.getAdditionalItems()) {
					for (AdditionalItem i : miniItem.getItem().getAdditional_items()) {
						if (id.equals(i.getId())) {
							if (!bFirst) {
								sb.append(", ");
							}
							bFirst = false;
							sb.append(i.getName());
							break;
						}
					}
				}
				addText = sb.toString();
			}
			return addText;
		}
	}

	/**
	 * The data field records which payment is bound now, so the background icon load can tell
	 * whether the row was rebound meanwhile.
	 */
	private static class PaymentMethodViewHolder extends BaseViewHolder<PaymentMethod> {

		private PaymentMethod data;
		private final TextView order;
		private final TextView name;
		private final TextView value;
		private final String userId;

		public PaymentMethodViewHolder(View itemView, String userId) {
			super(itemView);
			order = (TextView)itemView.findViewById(R.id.payment_method_order);
			name = (TextView)itemView.findViewById(R.id.payment_method_name);
			value = (TextView)itemView.findViewById(R.id.payment_method_value);
			this.userId = userId;
		}

		@Override
		void bindData(final PaymentMethod data) {
			this.data = data;
			// getItemId is the adapter's stable id, so the first payment shows 1, the second 2,
			// and so on.
			order.setText(""+getItemId());
			name.setText(data.getPaymentItemId());
			// The amount is negated so the payment reads as a deduction from the total.
			value.setText(Money.FORMAT_PRICE.format(-data.getAmount()));
			if (data.getMethodType() == PaymentMethod.PaymentMethodType.CREDIT_CARD) {
				// The card brand is taken from the "card_type" entry of the payment's extra data
				// and mapped to its icon.
				final AppUtil.CreditCardType cardType = AppUtil.CreditCardType.forName(data.getExtraData().getString("card_type"));
				final int resIcon = AppUtil.CreditCardType.getIconForCardType(cardType);
				name.setCompoundDrawablesWithIntrinsicBounds(resIcon, 0, 0, 0);
			} else {
				// The campus card icon is shown at once. The stored card image is then read and
				// decoded off the main thread and posted back to the view's thread.
				name.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_campus, 0, 0, 0);
				// load image in background
				new Thread() {
					@Override
					public void run() {
						super.run();
						final byte[] iconData = CampusCardsStorage.readCampusCardDataForId(name.getContext(), userId, data.getPaymentItemId()).getIconData();
						if (iconData != null) {
							final BitmapDrawable iconDrawable = new BitmapDrawable(
								name.getResources(),
								BitmapFactory.decodeByteArray(iconData, 0, iconData.length));
							name.post(new Runnable() {

								@Override
								public void run() {
									// check we are still bound to same data
									if (PaymentMethodViewHolder.this.data == data) {

										// The identity check drops the decoded icon when the
										// recycled holder now shows another payment.
										name.setCompoundDrawablesWithIntrinsicBounds(iconDrawable, null, null, null);
									}
								}
							});
						}
					}
				}.start();
			}
		}
	}

	/**
	 * Shows the grand total in the layout's android.R.id.text1 view.
	 */
	private static class TotalViewHolder extends BaseViewHolder<Double> {

		private final TextView text;

		public TotalViewHolder(View itemView) {
			super(itemView);
			text = (TextView) itemView.findViewById(android.R.id.text1);
		}

		@Override
		void bindData(Double data) {
			text.setText(Money.FORMAT_PRICE.format(data));
		}

	}

	/**
	 * Draws a strip over the top edge of each visible cart item and total row, except the first
	 * visible child, because the loop starts at 1. Payment rows get no strip. The total row's
	 * strip is twice as tall; e.g. a 1px height gives the total a 2px line. Each strip is inset by
	 * the list's and the row's horizontal padding.
	 */
	private static class ListDividerItemDecoration extends RecyclerView.ItemDecoration {

		private final int separatorHeight;
		private final Rect mRect;
		private final Paint mPaint;

		ListDividerItemDecoration(int height, int color) {
			this.separatorHeight = height;
			mRect = new Rect();
			mPaint = new Paint();
			mPaint.setColor(color);
		}

		@Override
		public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
			final int left = parent.getPaddingLeft();
			final int right = parent.getWidth() - parent.getPaddingRight();
			final int childCount = parent.getChildCount();
			for (int i = 1; i < childCount; i++) {
				View child = parent.getChildAt(i);
				RecyclerView.ViewHolder holder = parent.getChildViewHolder(child);
				final boolean hasGrandTotal = (holder instanceof TotalViewHolder);
				if (hasGrandTotal || (holder instanceof ItemViewHolder)) {
					final int top = child.getTop();
					final int bottom = top + separatorHeight + (hasGrandTotal ? separatorHeight : 0);
					mRect.set(left + child.getPaddingLeft(), top, right - child.getPaddingRight(), bottom);
					canvas.drawRect(mRect, mPaint);
				}
			}
		}

	}

	/**
	 * Behavior for the map view frame in the order confirmation activity.
	 * This behavior interacts with the "order_summary_list" nested scroll view.
	 * This behavior hides and shows the map frame
	 */
	public static class MapViewBehavior extends CoordinatorLayout.Behavior<FrameLayout> {

		private static final String TAG = "MapViewBehavior";

		/**
		 * Logical collapse position: 0 is fully open and -mScrollRange is collapsed down to the
		 * actions bar.
		 */
		private int offset = 0;

		/**
		 * Frame height minus the actions bar height, measured on the first layout only. The list
		 * behavior reads it to make the list taller by the same amount.
		 */
		private int mScrollRange;
		private ValueAnimator mAnimator;
		/**
		 * The pixel offset actually applied to the frame after interpolation; the list behavior
		 * reads it to place the list right under the frame.
		 */
		private float mCurrentInterpolatedOffset;
		private WeakReference<View> mMapView;
		/**
		 * Set while an animation runs so that finger scrolling does not move the offset too;
		 * onStopNestedScroll clears it.
		 */
		private boolean skipNestedPreScroll;
		private TimeInterpolator mInterpolator;

		public MapViewBehavior() {
			super();
		}

		public MapViewBehavior(Context context, AttributeSet attributeSet) {
			super(context, attributeSet);
		}

		/**
		 * This does nothing when the frame is fully open and dy is negative, or fully collapsed
		 * and dy is positive. Only a quarter of dy is reported as consumed, so the list still
		 * scrolls the rest. E.g. with range 400 and offset 0, dy 40 consumes 10 and moves the
		 * offset to -40. With offset -380, dy 40 is clamped to 20, consumes 5 and ends at -400.
		 */
		@Override
		public void onNestedPreScroll(final CoordinatorLayout coordinatorLayout, FrameLayout child,
		                              View target, int dx, int dy, int[] consumed) {

			if (skipNestedPreScroll) {
				// do not update offset
				return;
			}
			if (offset < 0 || dy >= 0) {
				if (offset > -mScrollRange || dy <= 0) {
					// divide dy by 4 to simulate "rubber band effect" or "logarithmic movement"
					// (not quite logarithmic since it is warped when crossing beyond min/max)
					int moveDrawable = dy / 4;
					int newOffset = offset - dy;
					if (newOffset >= 0) {
						moveDrawable = offset / 4;
						dy = offset;
					} else if (newOffset <= -mScrollRange) {
						dy = mScrollRange + offset;
						moveDrawable = dy / 4;
					}
					consumed[1] = moveDrawable;
					applyOffsetChange(coordinatorLayout, child, dy);
				}
			}
		}

		/**
		 * The offset fraction goes through mInterpolator, which is only created in
		 * onStartNestedScroll. E.g. with range 400 and offset -200, the fraction is 0.5 and the
		 * value is -200. The frame moves only by the difference from the last applied offset, map
		 * alpha fades to 0 at full collapse, and dependents are told so the list follows.
		 */
		private void applyOffsetChange(CoordinatorLayout coordinatorLayout, FrameLayout child, int dy) {
			offset -= dy;
			final float scrollInterpolation = mInterpolator.getInterpolation(-((float) offset) / mScrollRange);
			float value = - mScrollRange * scrollInterpolation;
			int offsetMoved = ((int) (value-mCurrentInterpolatedOffset));
			ViewCompat.offsetTopAndBottom(child, offsetMoved);
			// update alpha for map
			View mapView = mMapView.get();
			if (mapView != null) {
				mapView.setAlpha(1.f - scrollInterpolation);
			}
			mCurrentInterpolatedOffset += offsetMoved;
			coordinatorLayout.dispatchDependentViewsChanged(child);
		}

		/**
		 * The applied offset is resynced from the logical offset, so the next delta starts from
		 * where the frame actually is. A running snap animation is cancelled so the touch takes
		 * over.
		 */
		@Override
		public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, FrameLayout child,
		                                   View directTargetChild, View target, int nestedScrollAxes) {
			// Ensure we react to vertical scrolling
			final boolean started = (nestedScrollAxes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
			if (started) {
				mInterpolator = new AccelerateDecelerateInterpolator();
				float value = - mScrollRange * mInterpolator.getInterpolation(-((float) offset) / mScrollRange);
				mCurrentInterpolatedOffset = value;
				// save reference to map
				mMapView = new WeakReference<View>(child.findViewById(R.id.order_pickup_map));
				// Cancel any animations
				if (mAnimator != null) {
					mAnimator.cancel();
				}
			}
			return started;
		}

		/**
		 * Snaps a partly collapsed frame to the nearer end. A fraction of 0.5 or less reopens it;
		 * e.g. with range 400, offset -150 gives 0.375 and animates back to 0. Nothing happens at
		 * either end or while an animation is already running.
		 */
		@Override
		public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, FrameLayout child,
		                               View target) {
			super.onStopNestedScroll(coordinatorLayout, child, target);
			// reset skipNestedPreScroll
			skipNestedPreScroll = false;
			if (offset != 0 && offset != -mScrollRange && (mAnimator == null || !mAnimator.isStarted())) {
				if (-((float) offset) / mScrollRange <= 0.5f) {
					animateOffsetChange(coordinatorLayout, child, -offset);
				} else {
					animateOffsetChange(coordinatorLayout, child, -mScrollRange - offset);
				}
			}
		}

		/**
		 * Only the first pass, while mScrollRange is 0, lets the parent lay the frame out and
		 * measures the range. Later passes return true, so the coordinator does not reposition the
		 * frame and its offset is kept.
		 */
		@Override
		public boolean onLayoutChild(CoordinatorLayout parent, FrameLayout child, int layoutDirection) {
			// First let the parent lay it out
			if (mScrollRange == 0) {
				parent.onLayoutChild(child, layoutDirection);
				// evaluate scroll range
				mScrollRange = child.getMeasuredHeight() - child.findViewById(R.id.order_pickup_actions).getMeasuredHeight();
				return super.onLayoutChild(parent, child, layoutDirection);
			}
			return true;
		}

		/**
		 * Upward flings (positive velocityY) animate to fully collapsed and downward flings to
		 * fully open. The fling is claimed only when the frame can still move that way.
		 */
		@Override
		public boolean onNestedFling(CoordinatorLayout coordinatorLayout, FrameLayout child,
		                             View target, float velocityX, float velocityY, boolean consumed) {
			if (velocityY > 0) {
				if (offset > -mScrollRange) {
					animateOffsetChange(coordinatorLayout, child, -mScrollRange - offset);
					return true;
				}
			} else if (offset < 0) {
				animateOffsetChange(coordinatorLayout, child, -offset);
				return true;
			}
			return super.onNestedFling(coordinatorLayout, child, target, velocityX, velocityY, consumed);
		}


		/**
		 * The offset parameter is a delta that hides the field; the field is animated linearly
		 * from its value to value plus delta. Each update passes the field minus the animated
		 * value as dy, which sets the field to the animated value. E.g. with the field at -200, an
		 * animated value of -100 gives dy -100 and the field becomes -100. The listener is created
		 * once and keeps the first coordinator and child it was given.
		 */
		private void animateOffsetChange(final CoordinatorLayout coordinatorLayout, final FrameLayout child,
		                                 final int offset) {
			if (mAnimator == null) {
				mAnimator = new ValueAnimator();
				mAnimator.setInterpolator(new LinearInterpolator());
				mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						// This is possible due to getAnimatedValue() returning an Object instead of a primitive type
						final int value = (int) animation.getAnimatedValue();
						applyOffsetChange(coordinatorLayout, child, MapViewBehavior.this.offset - value);
					}
				});
			} else {
				mAnimator.cancel();
			}
			// take care of onNestedPreScroll
			skipNestedPreScroll = true;
			// save reference to map
			mMapView = new WeakReference<View>(child.findViewById(R.id.order_pickup_map));
			mAnimator.setIntValues(this.offset, this.offset + offset);
			mAnimator.start();
		}

	}

	/**
	 * Behavior for the nested scroll view in order confirmation activity.
	 * Behavior depends on the {@link OrderConfirmationActivity.MapViewBehavior}.
	 */
	public static class OrderSummaryListBehavior extends CoordinatorLayout.Behavior<RecyclerView> {

		public OrderSummaryListBehavior() {
			super();
		}

		public OrderSummaryListBehavior(Context context, AttributeSet attrs) {
			super(context, attrs);
		}


		/**
		 * The list's top as placed by the coordinator, before any offset; it shows how far the
		 * list has already been shifted.
		 */
		private int mLayoutTop;

		/**
		 * The list depends on the map frame only while it is visible, so for delivery orders,
		 * where the frame is GONE, it is laid out normally.
		 */
		@Override
		public boolean layoutDependsOn(CoordinatorLayout parent, RecyclerView child, View dependency) {
			return dependency.getId() == R.id.order_pickup_frame && dependency.getVisibility() == View.VISIBLE;
		}

		/**
		 * Returns false, leaving normal measuring, unless the list is match_parent and the frame
		 * exists and is laid out. The height is available space minus frame height plus scroll
		 * range. E.g. 1800 - 600 + 450 = 1650, which fills the screen below a frame collapsed to
		 * its 150px actions bar.
		 */
		@Override
		public boolean onMeasureChild(CoordinatorLayout parent, RecyclerView child, int
			parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
			// We depend 'match_parent' childs only.
			if (child.getLayoutParams().height != CoordinatorLayout.LayoutParams.MATCH_PARENT) {
				return false;
			}
			List<View> dependencies = parent.getDependencies(child);
			// We depend on the map frame only.
			if (dependencies.size() == 0) {
				return false;
			}
			// Get measurements.
			final View dependency = dependencies.get(0);
			if (!ViewCompat.isLaidOut(dependency)) {
				return false;
			}
			int availableHeight = View.MeasureSpec.getSize(parentHeightMeasureSpec);
			// For MATCH_PARENT calculates height which can be used.
			if (availableHeight == 0) {
				availableHeight = parent.getHeight();
			}
			// Height which can be used.
			int height = availableHeight - dependency.getMeasuredHeight();
			// Add offset range.
			MapViewBehavior mapBehavior = (MapViewBehavior) ((CoordinatorLayout.LayoutParams) dependency.getLayoutParams()).getBehavior();
			height += mapBehavior.mScrollRange;
			// create new heightMeasure.
			parentHeightMeasureSpec = View.MeasureSpec.makeMeasureSpec(height,
				View.MeasureSpec.EXACTLY);
			// Let the parent measure the child.
			parent.onMeasureChild(child, parentWidthMeasureSpec, widthUsed, parentHeightMeasureSpec, heightUsed);
			return true;
		}

		/**
		 * Each offset change dispatched by MapViewBehavior lands here and moves the list to follow
		 * the frame.
		 */
		@Override
		public boolean onDependentViewChanged(CoordinatorLayout parent, RecyclerView child, View dependency) {
			if (ViewCompat.isLaidOut(dependency)) {
				layoutTopMargin(child, dependency);
				return true;
			}
			return super.onDependentViewChanged(parent, child, dependency);
		}

		/**
		 * After the coordinator places the list, that top is saved and the list is then shifted
		 * under the frame.
		 */
		@Override
		public boolean onLayoutChild(CoordinatorLayout parent, RecyclerView child, int layoutDirection) {
			// First let the parent lay it out
			parent.onLayoutChild(child, layoutDirection);
			mLayoutTop = child.getTop();

			List<View> dependencies = parent.getDependencies(child);
			// We depend on the map frame only.
			if (dependencies.size() > 0) {
				layoutTopMargin(child, dependencies.get(0));
				return true;
			}

			// add default super.onLayoutChild
			return super.onLayoutChild(parent, child, layoutDirection);
		}

		/**
		 * The target top is the layout top plus frame height plus the applied frame offset, and
		 * the current shift is subtracted so only the difference is applied. E.g. with layout top
		 * 0, frame height 600 and offset -200, a list at 600 moves by -200 to 400.
		 */
		private void layoutTopMargin(RecyclerView child, View dependency) {
			final MapViewBehavior mapBehavior = (MapViewBehavior)((CoordinatorLayout.LayoutParams) dependency.getLayoutParams()).getBehavior();
			int margin = dependency.getHeight() + ((int) mapBehavior.mCurrentInterpolatedOffset);
			margin -= (child.getTop() - mLayoutTop);
			ViewCompat.offsetTopAndBottom(child, margin);
		}

	}

}
