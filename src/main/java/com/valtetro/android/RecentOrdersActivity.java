/*
 * Hosts an orders screen with two tabs, current and past, that swap list fragments into one
 * container, and it can add a past-order detail on top of the list. onCreate picks the layout,
 * locks portrait on older API levels, reads the venue from AppUtil's shared extra-data store and
 * then calls initActionBar. initActionBar colours and wires the tabs, shows the current tab first
 * and sets up the action bar. Fragments call back through the listener methods, which only store
 * what they are given in fields. Data reaches the fragments through the same shared store rather
 * than through arguments, except for the detail position.
 */
package com.valtetro.android;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;

import com.valtetro.android.data.CartInfo;
import com.valtetro.android.data.Order;
import com.valtetro.android.data.Venue;
import com.valtetro.android.fragments.CurrentOrdersFragment;
import com.valtetro.android.fragments.PastOrdersFragment;
import com.valtetro.android.fragments.ShowPastOrderDetailFragment;
import com.valtetro.android.proxy.ActionBarSettings;

import java.util.ArrayList;

public class RecentOrdersActivity extends MenuBaseActivity
		implements CurrentOrdersFragment.UpdateListener, PastOrdersFragment.ShowPastOrderDetailListener, ActionBarSettings {

	/**
	 * Read once in onCreate, then written back into the shared store each time the current-orders
	 * tab is shown.
	 */
	private Venue mStadium;

	private ArrayList<Order> mCurrentOrdersList;
	private ArrayList<Order> mPastOrdersList;

	/**
	 * Stays 0 until a fragment reports a position through onUpdatePos.
	 */
	private int mPos = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The navigation proxy wraps the layout only for a non-client app that has a menu proxy;
		// otherwise the plain layout is set.
		if (AppUtil.isClientApp(this) || mMenuProxy == null) {
			setContentView(R.layout.recent_orders_screen);
		} else {
			mMenuProxy.setContentViewWithNavigation(this, R.layout.recent_orders_screen);
		}

		// Portrait is forced only below API 26 (Android 8.0); newer versions keep the manifest or
		// default orientation.
		if (Build.VERSION.SDK_INT < 26) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// This must run before initActionBar, because initActionBar shows the current-orders
		// fragment, which puts mStadium back into the shared store.
		mStadium = (Venue) AppUtil.getIntentExtraData(AppUtil.enDataKey.venue);

		initActionBar();
	}

	private void initActionBar() {
		// These are the defaults; a client app replaces both values just below.
		getSlidingMenu().setMode(1);
		getSlidingMenu().setTouchModeAbove(2);

		if (AppUtil.isClientApp(this)) {
			getSlidingMenu().setMode(0);
			getSlidingMenu().setTouchModeAbove(1);
		}

		// Colours are applied before any selected state is set, so the tab buttons and separators
		// draw the right colour from the start.
		initViewsColorsFromColorConfigurator();
		actionBarSetupHelper.showHamburgerMenu();

		findViewById(R.id.actionbar_tabs_layout).setVisibility(View.VISIBLE);
		((Button) findViewById(R.id.btn_first)).setText(getString(R.string.current_orders));
		((Button) findViewById(R.id.btn_second)).setText(getString(R.string.past_orders));

		// The first tab and its separator start selected to match the fragment shown at the end of
		// this method.
		findViewById(R.id.btn_first).setSelected(true);
		findViewById(R.id.sep01).setSelected(true);
		// Each tab click sets the selected state on both buttons and both separators and then
		// replaces the container. A new fragment is built on every click, even when the tab is
		// already active.
		findViewById(R.id.btn_first_layout).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				findViewById(R.id.btn_first).setSelected(true);
				findViewById(R.id.btn_second).setSelected(false);

				findViewById(R.id.sep01).setSelected(true);
				findViewById(R.id.sep02).setSelected(false);
				showCurrentOrdersFragment();
			}
		});

		findViewById(R.id.btn_second_layout).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				findViewById(R.id.btn_first).setSelected(false);
				findViewById(R.id.btn_second).setSelected(true);

				findViewById(R.id.sep01).setSelected(false);
				findViewById(R.id.sep02).setSelected(true);
				showRecentOrdersFragment();
			}
		});

		showCurrentOrdersFragment();

		// Client apps keep the default action bar; the proxy-driven setup runs only for other
		// apps.
		if (!AppUtil.isClientApp(this)) {
			initActionBarBasedOnProxy();
		}

		setupActionBarButtonColorsIfTheyExist();
	}

	private void initViewsColorsFromColorConfigurator() {

		// The selected and deselected text colours are also reused below as the divider colours.
		int selectedStateTextColor = AppetizeSession.getInstance(this).getColorConfigurator().getOrderDetail().getPastOrderDetailsTextColorSelected();
		int deSelectedStateTextColor = AppetizeSession.getInstance(this).getColorConfigurator().getOrderDetail().getPastOrderDetailsTextColorDeselected();

		AppUtil.setBtnTextColorDrawable((Button) findViewById(R.id.btn_first), selectedStateTextColor,
				deSelectedStateTextColor);
		AppUtil.setBtnTextColorDrawable((Button) findViewById(R.id.btn_second), selectedStateTextColor,
				deSelectedStateTextColor);

		int selectedStateDividerColor = AppetizeSession.getInstance(this).getColorConfigurator().getOrderDetail().getPastOrderDetailsTextColorSelected();
		int deSelectedStateDividerColor = AppetizeSession.getInstance(this).getColorConfigurator().getOrderDetail().getPastOrderDetailsTextColorDeselected();

		AppUtil.setBtnDrawableForView(findViewById(R.id.sep01), selectedStateDividerColor, deSelectedStateDividerColor);
		AppUtil.setBtnDrawableForView(findViewById(R.id.sep02), selectedStateDividerColor, deSelectedStateDividerColor);
	}

	private void initActionBarBasedOnProxy () {
		// A menu proxy takes priority and gives a hamburger that opens its drawer. Otherwise a
		// back proxy gives a close button and handles presses. With neither proxy, the toolbar is
		// hidden.
		if (mMenuProxy != null) {
			actionBarSetupHelper.showHamburgerMenu();
			actionBarSetupHelper.setLeftMenuClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					mMenuProxy.handleNavigationDrawer(RecentOrdersActivity.this);
				}
			});

		} else if (mOnBackProxy != null) {
			actionBarSetupHelper.showClose();
			mOnBackProxy.setupActionBar(actionBarSetupHelper);
			actionBarSetupHelper.setLeftMenuClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					mOnBackProxy.onNavigationPress(RecentOrdersActivity.this);
				}
			});
		} else {
			((Toolbar) findViewById(R.id.actionBar)).setVisibility(View.GONE);
		}
	}

	private void initSelectorsForViews() {

		int selectedStateTextColor = AppUtil.getColorFromThemeAttributes(this, R.attr.pastOrderDetailsTextColorSelected);
		int deSelectedStateTextColor = AppUtil.getColorFromThemeAttributes(this, R.attr.pastOrderDetailsTextColorDeSelected);

		AppUtil.setBtnTextColorDrawable((Button) findViewById(R.id.btn_first), selectedStateTextColor,
				deSelectedStateTextColor);
		AppUtil.setBtnTextColorDrawable((Button) findViewById(R.id.btn_second), selectedStateTextColor,
				deSelectedStateTextColor);

		int selectedStateDividerColor = AppUtil.getColorFromThemeAttributes(this, R.attr.pastOrderDetailsTextColorSelected);
		int deSelectedStateDividerColor = AppUtil.getColorFromThemeAttributes(this, R.attr.pastOrderDetailsDividerColorDeSelected);

		AppUtil.setBtnDrawableForView(findViewById(R.id.sep01), selectedStateDividerColor, deSelectedStateDividerColor);
		AppUtil.setBtnDrawableForView(findViewById(R.id.sep02), selectedStateDividerColor, deSelectedStateDividerColor);
	}

	private void showCurrentOrdersFragment() {
		CurrentOrdersFragment _fragment = new CurrentOrdersFragment();
		// The venue is put into the shared store before the commit, so the new fragment can read
		// it from there.
		AppUtil.putIntentExtraData(AppUtil.enDataKey.venue, mStadium);
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragTransaction = fragmentManager.beginTransaction();
		// replace removes every fragment in the container, including an open past-order detail,
		// before adding the new list.
		fragTransaction.replace(R.id.simple_fragment, _fragment);
		fragTransaction.commit();
	}

	private void showRecentOrdersFragment() {
		// Unlike the current tab, no venue is put into the store here.
		PastOrdersFragment _fragment = new PastOrdersFragment();
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragTransaction = fragmentManager.beginTransaction();
		fragTransaction.replace(R.id.simple_fragment, _fragment);
		fragTransaction.commit();
	}

	@Override
	public void updateCartInfoOnly(CartInfo cartInfo) {
		// Stores the cart into the inherited field; nothing else is updated.
		mCartInfo = cartInfo;
	}

	@Override
	public void onUpdateCurrentOrderList(ArrayList<Order> currentOrdersList) {
		mCurrentOrdersList = currentOrdersList;
	}

	@Override
	public void onUpdatePos(int pos) {
		mPos = pos;
	}

	@Override
	public void onUpdatePastOrderList(ArrayList<Order> pastOrdersList) {
		mPastOrdersList = pastOrdersList;
	}

	@Override
	public void onShowPastOrderDetail(ArrayList<Order> orders, int index) {

		ShowPastOrderDetailFragment _fragment = new ShowPastOrderDetailFragment();
		Bundle bundle = new Bundle();
		// The order list goes through the shared store, while the selected index travels in the
		// fragment's arguments under the key "pos".
		AppUtil.putIntentExtraData(AppUtil.enDataKey.orders, orders);
		bundle.putInt("pos", index);
		_fragment.setArguments(bundle);
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragTransaction = fragmentManager.beginTransaction();
		// add, not replace, keeps the past-orders list underneath. The back-stack entry lets Back
		// pop only the detail. Committing with state loss allows the call after the state has been
		// saved, at the cost of possibly losing the transaction if the activity is restored.
		fragTransaction.add(R.id.simple_fragment, _fragment, ShowPastOrderDetailFragment.class.getSimpleName());
		fragTransaction.addToBackStack(ShowPastOrderDetailFragment.class.getSimpleName());
		fragTransaction.commitAllowingStateLoss();
	}

	@Override
	public void closeSlidingMenu() {
		// Toggles only when the secondary menu is open, so a closed menu is never opened by this
		// call.
		if (getSlidingMenu().isSecondaryMenuShowing()) {
			getSlidingMenu().toggle();
		}
	}

	/**
	 * This and the remaining action bar setters are empty, so title, image and font requests have
	 * no effect on this screen.
	 */
	@Override
	public void setActionBarTitle(String title) {

	}

	@Override
	public void setActionBarImageResource(int resId) {

	}

	@Override
	public void setActionBarTitleFontSize(float size) {

	}

	@Override
	public void setActionBarTitleFontFromAssets(String assetsFileName) {
	}
}
