/*
 * Hosts an EventFragment that shows a list of events. The list passes from the incoming intent
 * data to the fragment through AppUtil's shared extra storage, and the fragment reports later
 * updates back through onEventList. Location permission results and activity results are handed on
 * to that fragment.
 */
package com.valtetro.android;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.valtetro.android.AppUtil.enDataKey;
import com.valtetro.android.data.Event;
import com.valtetro.android.fragments.EventFragment;

import java.util.ArrayList;

public class EventsActivity extends HomeActivity implements EventFragment.UpdateEventListListener {

	private ArrayList<Event> mEventList;
	private EventFragment eventFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if((!AppUtil.isClientApp(this)) && (mMenuProxy!=null)){
			mMenuProxy.setContentViewWithNavigation(this,R.layout.activity_events);
		} else {
			setContentView(R.layout.activity_events);
		}

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		initActionBar();
		// Read here and put back in showEventFragment just before the fragment is created, so the
		// fragment can pick it up from the same storage.
		mEventList = (ArrayList<Event>) AppUtil.getIntentExtraData(enDataKey.events);
		initActionBarTitle();
		showEventFragment();
	}

	@Override
	protected void onLocationPermissionResult(boolean isLocationPermissionGranted) {
		if (isLocationPermissionGranted) {
			eventFragment.getEvents();
		} else {
			eventFragment.getEvents(null, null);
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// The fragment gets the result first, then the base activity.
		eventFragment.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void initActionBarTitle() {
			// With a menu proxy the app logo is shown, with a back proxy the events title; with
			// neither the action bar title is left as is.
			if(mMenuProxy != null) {
			actionBarSetupHelper.showAppLogo();
			} else if (mOnBackProxy != null) {
				actionBarSetupHelper.setActionBarTitle(R.string.events);
			}
	}

	@Override
	public void onEventList(ArrayList<Event> eventList) {
		mEventList = eventList;
	}

	/**
	 * Method called to show Event Fragment
	 */
	protected void showEventFragment() {
		showActionBarLogo();
		eventFragment = new EventFragment();

		AppUtil.putIntentExtraData(enDataKey.events, mEventList);
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.simple_fragment, eventFragment, EventFragment.class.getSimpleName());
		ft.commit();
	}
}
