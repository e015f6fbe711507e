/*
 * Shows one event or one venue and sends the user on to ordering. onCreate reads an Event and a
 * Venue from AppUtil's shared extra storage; an event wins and its EventDetail is first fetched
 * over REST, while a venue alone is used as is. When beacon payment at counter is enabled and the
 * device supports beacons, the screen is filled in and offers a counter (beacon) path and a seat
 * or vendor path. Otherwise it goes straight to showVenueDetail and finishes. Once loaded,
 * mEventDetail's venue takes precedence over mStadium.
 */
package com.valtetro.android;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valtetro.android.AppUtil.enDataKey;
import com.valtetro.android.data.CartInfo;
import com.valtetro.android.data.Event;
import com.valtetro.android.data.EventDetail;
import com.valtetro.android.data.ItemImageDescriptor;
import com.valtetro.android.data.User;
import com.valtetro.android.data.Venue;
import com.valtetro.android.proxy.ActionBarSettings;
import com.valtetro.android.rest.RestCallback;
import com.valtetro.android.rest.RestClient;
import com.valtetro.android.widget.MImageLoader;
import com.valtetro.android.widget.ProgressDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import retrofit2.Response;

public class EventVenueDetailActivity extends MenuBaseActivity implements ActionBarSettings {

	/**
	 * Request code for LevelActivity; onActivityResult matches it so that a result code of 1 from
	 * the level picker is passed up to this screen's caller and this screen closes too.
	 */
	private static final int REQUEST_PICK_LEVELS = 291;
	private Event mEvent;
	private EventDetail mEventDetail;
	/**
	 * Progress dialog shown while the event detail request runs; both callbacks dismiss it only if
	 * it is non-null and still showing.
	 */
	private Dialog mPg;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Non-client builds that have a menu proxy get the layout wrapped in navigation; every
		// other case uses the plain layout.
		if ((!AppUtil.isClientApp(this)) && (mMenuProxy!=null)){
			mMenuProxy.setContentViewWithNavigation(this, R.layout.event_detail);
		} else {
			setContentView(R.layout.event_detail);
		}

		// Portrait is forced only below Android O; from O on the orientation is left as declared.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// Both extras are read, but the event branch below is taken whenever an event is present,
		// so the venue is used only when the event is null.
		mEvent = (Event) AppUtil.getIntentExtraData(enDataKey.event);
		mStadium = (Venue) AppUtil.getIntentExtraData(enDataKey.venue);

		initViewsWithColorConfigurators();

		if (mEvent != null) {
			getEventDetail();
		} else if (mStadium != null) {
			// The same beacon condition is checked again in the request's success callback and in
			// updateBeaconPayment, so these three checks must stay in step.
			if (AppetizeSession.getInstance(this).getAppetizeSettings()
					.getBeaconPaymentAtCounterEnabled() &&
					ClientBeaconManager.getBeaconManager(this).isBeaconSupported()) {
				initScreenForVenue();
			} else {
				showVenueDetail();
				// Finishing right after starting the next screen removes this one from the back
				// stack, so it is never seen in this mode.
				finish();
			}
		} else {
			// With neither an event nor a venue there is nothing to show, so the user is told and
			// the screen closes.
			Toast.makeText(this, "Venue is closed. Please try again later.", Toast.LENGTH_LONG)
					.show();
			finish();
		}
	}

	private void initViewsWithColorConfigurators() {
		((TextView)findViewById(R.id.date)).setTextColor(AppetizeSession.getInstance(this)
				.getColorConfigurator().getLevelAndSeat().getStadiumInfoTextColor());
		((TextView)findViewById(R.id.event_name)).setTextColor(AppetizeSession.getInstance(this)
				.getColorConfigurator().getLevelAndSeat().getStadiumInfoTextColor());
		((TextView)findViewById(R.id.stadium_name)).setTextColor(AppetizeSession.getInstance(this)
				.getColorConfigurator().getLevelAndSeat().getStadiumInfoTextColor());
	}


    @Override
	public void onResume() {
		super.onResume();
		initActionBar();
	}

	/**
	 * Called on every onResume and again after login or logout, so the buttons always match the
	 * current mUser.
	 */
	private void initActionBar() {
		setSupportActionBar((Toolbar) findViewById(R.id.actionBar));
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().show(); //  show the actionBar

		// A user counts as logged in only with a non-null id; without one the menu button is
		// hidden and swipe opening of the sliding menu is turned off.
		if (mUser != null && mUser.getId() != null) {
			findViewById(R.id.btn_actionbar_login).setVisibility(View.GONE);
			findViewById(R.id.btn_actionbar_menu).setVisibility(View.VISIBLE);
			getSlidingMenu().setMode(0); // left
			getSlidingMenu().setTouchModeAbove(1); // fullscreen
		} else {

			if (AppUtil.isClientApp(this)) {
				findViewById(R.id.btn_actionbar_login).setVisibility(View.VISIBLE);
			}

			findViewById(R.id.btn_actionbar_menu).setVisibility(View.GONE);

			getSlidingMenu().setTouchModeAbove(2); // none
		}
        findViewById(R.id.main_root).setBackgroundColor(getResources().getColor(android.R.color.transparent));

		findViewById(R.id.btn_actionbar_login).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(EventVenueDetailActivity.this, LoginActivity.class);
				startActivity(intent);
			}
		});
		findViewById(R.id.btn_actionbar_menu).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getSlidingMenu().toggle();
			}
		});

		// Runs after the user-based setup on purpose: for non-client apps the proxy's choice of
		// visibility and click listener overrides what was set above.
		if(!AppUtil.isClientApp(this)) {
			initActionBarBasedOnProxy();
		}
		setupActionBarButtonColorsIfTheyExist();
	}

	/**
	 * Three cases: a menu proxy opens its navigation drawer from the menu button, a back proxy
	 * gets a close button wired to its navigation press, and with neither the whole toolbar is
	 * hidden.
	 */
	private void initActionBarBasedOnProxy() {
			if(mMenuProxy != null) {
				findViewById(R.id.btn_actionbar_menu).setVisibility(View.VISIBLE);
				findViewById(R.id.btn_custom_close).setVisibility(View.GONE);
				findViewById(R.id.btn_actionbar_menu).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mMenuProxy.handleNavigationDrawer(EventVenueDetailActivity.this);
					}
				});
			} else if (mOnBackProxy != null){
				findViewById(R.id.btn_actionbar_menu).setVisibility(View.GONE);
				findViewById(R.id.btn_actionbar_login).setVisibility(View.GONE);
				findViewById(R.id.btn_custom_close).setVisibility(View.VISIBLE);
				mOnBackProxy.setupActionBar(this);
				findViewById(R.id.btn_custom_close).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mOnBackProxy.onNavigationPress(EventVenueDetailActivity.this);
					}
				});
			} else {
				((Toolbar) findViewById(R.id.actionBar)).setVisibility(View.GONE);
			}
	}

	/**
	 * Fetches the event detail by event id with the API token; the root view stays hidden until
	 * the success callback shows it.
	 */
	private void getEventDetail() {
		mPg = ProgressDialog.show(this, getString(R.string.please_wait));

		RestClient.getVenueApi(this)
				.getEventDetail(mEvent.getEventId(), AppetizeSession.getInstance(this).getAppetizeSettings()
				.getAPIToken())
				.enqueue(new RestCallback<EventDetail>() {

					@Override
					public void failure(String errorMessage, boolean isClientError) {
						if(mPg != null && mPg.isShowing())
							mPg.dismiss();

						AppUtil.showErrorDialog(errorMessage, EventVenueDetailActivity.this);
					}

					@Override
					public void success(EventDetail eventDetail, Response response) {
						if(mPg != null && mPg.isShowing()) {
							mPg.dismiss();
						}

						// Stored before the branch because initScreen and showVenueDetail both
						// read mEventDetail to find the venue.
						mEventDetail = eventDetail;
						findViewById(R.id.root).setVisibility(View.VISIBLE);
						if (AppetizeSession.getInstance(EventVenueDetailActivity.this)
								.getAppetizeSettings()
								.getBeaconPaymentAtCounterEnabled() &&
								ClientBeaconManager.getBeaconManager(EventVenueDetailActivity.this).isBeaconSupported()) {
							initScreenForEvent();
						} else {
							showVenueDetail();
							finish();
						}
					}
				});
	}

	/**
	 * The beacon setup screen opens only when the device is not already transmitting; otherwise a
	 * toast is shown.
	 */
	private void startBeacon() {
		if(!ClientBeaconManager.getBeaconManager(this).isDeviceTransmitting()){
			Intent intent = new Intent(this, BeaconInfoActivity.class);
			startActivity(intent);
		} else {
			Toast.makeText(this, "Beacons has been already enabled.", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Shared setup for both screen modes: wires the counter and seat rows, replaces mStadium with
	 * the event's venue when an event detail exists, and labels the seat row by the seat-required
	 * flag (1 means seat, anything else vendor).
	 */
	private void initScreen() {
		findViewById(R.id.counter_layout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// When the app-login-at-checkout setting is on, a logged-in user starts the beacon
				// flow at once and anyone else logs in first; when it is off, only a toast
				// appears.
				if (AppetizeSession.getInstance(EventVenueDetailActivity.this).getAppetizeSettings()
						.getShouldUseAppetizeLoginOnCheckout()) {
					if (User.isUserLoggedIn(EventVenueDetailActivity.this)) {
						startBeacon();
					} else {
						Intent intent = new Intent(EventVenueDetailActivity.this, LoginActivity.class);
						// Request code LOGIN is matched in onActivityResult to start the beacon
						// after a successful login.
						startActivityForResult(intent, LOGIN);
					}
				} else {
					Toast.makeText(EventVenueDetailActivity.this, "No user logged in. Please log in to proceed with beacon payments.", Toast.LENGTH_LONG)
							.show();
				}
			}
		});

		findViewById(R.id.seat_layout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showVenueDetail();
			}
		});

		if (mEventDetail != null) {
			mStadium = mEventDetail.getVenue();
		}

		if (mStadium != null) {
			if (mStadium.getSeatRequired() == 1) {
				((TextView) findViewById(R.id.seat_layout_label)).setText(R.string.from_seat);
			} else {
				((TextView) findViewById(R.id.seat_layout_label)).setText(R.string.from_vendor);
			}
		}

		updateBeaconPayment();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A successful login started from the counter row continues straight into the beacon flow.
		if (requestCode == LOGIN) {
			if (resultCode == RESULT_OK) {
				startBeacon();
			}
		} else if (requestCode == REQUEST_PICK_LEVELS) {
			if(resultCode == 1)
			{
				setResult(1);
				finish();
			}
		}
	}

	/**
	 * Recomputed from current settings and device support, so the counter row can appear or
	 * disappear after login or logout.
	 */
	private void updateBeaconPayment() {
		if (AppetizeSession.getInstance(this).getAppetizeSettings().getBeaconPaymentAtCounterEnabled() &&
				ClientBeaconManager.getBeaconManager(this).isBeaconSupported()) {
			findViewById(R.id.counter_layout).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.counter_layout).setVisibility(View.GONE);
		}
	}

	/**
	 * Reached only from onCreate when mStadium is non-null, so the direct mStadium calls below
	 * rely on that.
	 */
	private void initScreenForVenue() {
		findViewById(R.id.root).setVisibility(View.VISIBLE);
		initScreen();

		// A null or empty URL still calls the loader, with null, so the stub image is shown.
		if (mStadium.getImageUrl()!=null && mStadium.getImageUrl().length() > 0) {
			MImageLoader.displayImage(this, mStadium.getImageUrl(),
					(ImageView) findViewById(R.id.event_image), R.drawable.event_stub);
		} else {
			MImageLoader.displayImage(this, null, (ImageView) findViewById(R.id.event_image),
					R.drawable.event_stub);
		}

		TextView eventName = (TextView) findViewById(R.id.event_name);
		TextView eventDate = (TextView) findViewById(R.id.date);
		String []event=null;
		if (mStadium!=null && mStadium.getEvent()!=null && mStadium.getEvent().length() > 0) {
			if (mStadium.getEvent()!=null && mStadium.getEvent().length() > 0) {
				// The venue's event text is split on "-": "A-B" shows "A" as the name and "B" in
				// the date field, "A" alone shows only the name, and "A-B-C" shows just the first
				// two parts.
				event = mStadium.getEvent().split("-");
			}
			if(event!=null){
				if(event.length>1) {
					eventName.setVisibility(View.VISIBLE);
					eventName.setText(event[0]);
					eventDate.setVisibility(View.VISIBLE);
					eventDate.setText(event[1]);
				}
				else if(event.length>0) {
					eventName.setVisibility(View.VISIBLE);
					eventName.setText(event[0]);
					eventDate.setVisibility(View.GONE);
				}
			}
		} else {
			eventName.setVisibility(View.GONE);
			eventDate.setVisibility(View.GONE);
		}
		TextView stadumName = (TextView) findViewById(R.id.stadium_name);
		stadumName.setText(mStadium.getName());
	}

	/**
	 * Called only from the success callback, so mEventDetail and its venue are expected to be set.
	 */
	private void initScreenForEvent() {
		initScreen();

		// Only the first image descriptor in the list is shown; an empty or null list shows the
		// stub.
		if (mEventDetail.getImageUrl() != null && mEventDetail.getImageUrl().size() > 0) {
			MImageLoader.displayImage(this, ((ItemImageDescriptor) mEventDetail.getImageUrl().get(0)).getImage(),
					(ImageView) findViewById(R.id.event_image),
					R.drawable.event_stub);
		} else {
			MImageLoader.displayImage(this, null, (ImageView) findViewById(R.id.event_image),
					R.drawable.event_stub);
		}

		TextView eventName = (TextView) findViewById(R.id.event_name);
		eventName.setText(mEventDetail.getName());

		TextView stadumName = (TextView) findViewById(R.id.stadium_name);
		stadumName.setText(mEventDetail.getVenue().getName());

		// Parses a 24-hour server time and reformats it, e.g. 18:30:00 becomes 06:30 PM followed
		// by month abbreviation, day and year; a parse failure is logged and leaves the date text
		// empty.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
		String date = "";
		try {
			Date d = df.parse(mEventDetail.getDatetime());
			date = new SimpleDateFormat("hh:mm aa, MMM dd, yyyy", Locale.ENGLISH).format(d);

		} catch (ParseException e) {
			Log.w("ERR",
					"Exception occured: " + e.getClass().getSimpleName(), e);
		}

		TextView eventDate = (TextView) findViewById(R.id.date);
		eventDate.setText(date);
	}

	/**
	 * Needs a network connection; the venue comes from the event detail if loaded, otherwise from
	 * mStadium. It proceeds only when isOpen is 1 and there is at least one vendor, then opens
	 * levels when seats are required and counters otherwise.
	 */
	private void showVenueDetail() {
		if (AppUtil.isNetworkAvailable(this)) {
			Venue stadium = null;
			if (mEventDetail != null) {
				stadium = mEventDetail.getVenue();
			} else if (mStadium != null) {
				stadium = mStadium;
			}
			if (null != stadium && 1 == stadium.getIsOpen() && stadium.getVendorCount() > 0) {
				if (stadium.getSeatRequired() == 1) {
					showVenueLevels(stadium);
				} else {
					showVendorsForVenue(stadium);
				}
			} else {
				// The closed message names the venue when one is known and falls back to the word
				// "Venue".
				if (stadium != null)
					Toast.makeText(this, getString(R.string.closed, stadium.getName()), Toast.LENGTH_SHORT)
							.show();
				else
					Toast.makeText(this, getString(R.string.closed, "Venue"), Toast.LENGTH_SHORT)
							.show();
			}
		} else {
			Toast.makeText(this, getString(R.string.network_not_available), Toast.LENGTH_SHORT)
					.show();
		}
	}

	@Override
	public void updateCartInfoOnly(CartInfo mCartInfo) {
	}

	private void showVendorsForVenue(Venue venue) {
		Intent intent = new Intent(this, CountersActivity.class);
		AppUtil.putIntentExtraData(enDataKey.venue, venue);
		startActivity(intent);
	}

	/**
	 * Started for a result so that REQUEST_PICK_LEVELS can close this screen when the level picker
	 * returns 1.
	 */
	private void showVenueLevels(Venue venue) {
		Intent intent = new Intent(this, LevelActivity.class);
		AppUtil.putIntentExtraData(enDataKey.venue, venue);
		startActivityForResult(intent,REQUEST_PICK_LEVELS);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void setActionBarTitle(String title) {
	}

	@Override
	public void setActionBarTitleFontFromAssets(String assetsPath) {
	}

	@Override
	public void setActionBarImageResource(final int resourceId) {
	}

	@Override
	public void setActionBarTitleFontSize(float size) {
	}

	/**
	 * Login and logout both refresh the action bar and the counter row, since both depend on the
	 * current user.
	 */
	@Override
	protected void onLogout() {
		initActionBar();
		updateBeaconPayment();
	}

	@Override
	protected void onLogin() {
		initActionBar();
		updateBeaconPayment();
	}

	@Override
	public void closeSlidingMenu() {
		// Toggles only while the secondary menu is showing, so this closes that menu and never
		// opens it.
		if (getSlidingMenu().isSecondaryMenuShowing()) {
			getSlidingMenu().toggle();
		}
	}

}
