/*
 * Shows the venue image and a gallery of alcoholic mixer-type items so the user can pick a base
 * drink, then returns the pick to the build-drink screen. onCreateView reads cart, counter, items,
 * seat and venue from AppUtil's shared store. separateItems splits the items into alcohol and
 * mixer lists and fills the gallery, and SelectListener records the current gallery item in
 * mSelectedItem. The select button pops two back-stack entries and passes the selected item and
 * mixer list to the activity's BuildDrinkDetailListner.
 */
package com.valtetro.android.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtetro.android.AppUtil;
import com.valtetro.android.Preferences;
import com.valtetro.android.R;
import com.valtetro.android.data.CartInfo;
import com.valtetro.android.data.Counter;
import com.valtetro.android.data.Item;
import com.valtetro.android.data.SeatInfo;
import com.valtetro.android.data.Venue;
import com.valtetro.android.widget.AlcoholAdapter;
import com.valtetro.android.widget.MImageLoader;

import java.util.ArrayList;

/**
 * The Class SwitchDrinkFragment is responsible to display alcohol screen to user for viewing alcohol gallery.
 */
public class SwitchDrinkFragment extends Fragment {

	private View mRoot;
	private Context mContext;
	private Gallery mGallery;
	private AlcoholAdapter mAlcoholAdapter;
	private BuildDrinkFragment.BuildDrinkDetailListner mListener;
	private ArrayList<Item> mAlcoholItems;
	private ArrayList<Item> mMixerItems;
	private ArrayList<Item> mAllItems;
	private Item mSelectedItem;
	private Venue mStadium;
	private CartInfo mCartInfo;
	private Counter mCounter;
	private SeatInfo mSeatInfo;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRoot = inflater.inflate(R.layout.switch_drink_fragment, container, false);
		mContext = getActivity();
		// The shared store is read only when this fragment was given arguments.
		if (getArguments() != null) {
			mCartInfo = (CartInfo) AppUtil.getIntentExtraData(AppUtil.enDataKey.cart);
			mCounter = (Counter) AppUtil.getIntentExtraData(AppUtil.enDataKey.counter);
			mAllItems = (ArrayList<Item>) AppUtil.getIntentExtraData(AppUtil.enDataKey.items);
			mSeatInfo = (SeatInfo) AppUtil.getIntentExtraData(AppUtil.enDataKey.seatInfo);
			mStadium = (Venue) AppUtil.getIntentExtraData(AppUtil.enDataKey.venue);
		}
		if (getActivity() instanceof BuildDrinkFragment.BuildDrinkDetailListner)
			mListener = ((BuildDrinkFragment.BuildDrinkDetailListner) getActivity());
		initScreen();
		return mRoot;
	}

	private void initScreen() {
		// Both branches use the event stub as placeholder; a missing or empty URL is passed as
		// null.
		if (mStadium.getImageUrl() != null && mStadium.getImageUrl().length() > 0) {
			MImageLoader.displayImage(mContext, mStadium.getImageUrl(), (ImageView) mRoot.findViewById(R.id.venue_image),
					R.drawable.event_stub);
		} else
			MImageLoader.displayImage(mContext, null, (ImageView) mRoot.findViewById(R.id.venue_image), R.drawable.event_stub);
		initViews();
	}

	private void initViews() {
		mGallery = (Gallery) mRoot.findViewById(R.id.gallery);
		separateItems(mAllItems);
		mRoot.findViewById(R.id.btn_select_base).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pops two back-stack entries, then gives the listener the current gallery pick,
				// which is null until the gallery has reported a selection, and the non-alcohol
				// mixers.
				popBackStackFragments();
				popBackStackFragments();				
				mListener.showBuildDrinkListener(mSelectedItem, mMixerItems);
			}
		});

	}

	/**
	 * Splits the mixer-type items into alcohol items and non-alcohol mixers
	 * and fills the gallery with the alcohol items.
	 * 
	 * @param allItems
	 *            the all items
	 */
	private void separateItems(ArrayList<Item> allItems) {
		if (allItems != null && allItems.size() > 0) {
			mAlcoholItems = new ArrayList<Item>();
			mMixerItems = new ArrayList<Item>();
			for (int i = 0; i < allItems.size(); i++) {
				Item item = allItems.get(i);
				// Items whose type is not MIXER are dropped; MIXER items with is_alcohol 1 go to
				// the gallery, and all other MIXER items become the mixer list.
				if ("MIXER".equals(item.getType()) && item.getIs_alcohol() == 1)
					mAlcoholItems.add(item);
				else if ("MIXER".equals(item.getType()) && item.getIs_alcohol() != 1)
					mMixerItems.add(item);
			}
			if (mAlcoholItems.size() > 0) {
				mAlcoholAdapter = new AlcoholAdapter(mContext, mAlcoholItems);
				mGallery.setAdapter(mAlcoholAdapter);
				mGallery.setOnItemSelectedListener(new SelectListener(mContext));
				// Starts on the middle item: five items select index 2, and four items also select
				// index 2.
				mGallery.setSelection(mAlcoholItems.size() / 2);
			}
		}
	}

	/**
	 * Animates the selected gallery cover and shows the name and price of the selected alcohol item.
	 */
	private class SelectListener implements AdapterView.OnItemSelectedListener {

		/**
		 * Reused for every selection; lastView holds the cover that was last animated so its
		 * animation can be cleared.
		 */
		private Animation grow = null;
		private View lastView = null;

		/**
		 * Instantiates a new select listener.
		 * 
		 * @param context
		 *            the context
		 */
		public SelectListener(Context context) {
			grow = AnimationUtils.loadAnimation(context, R.anim.grow);
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// Exceptions from clearing or starting animations are ignored, so the name, price and
			// selection below still update.
			try {
				if (lastView != null) {
					lastView.clearAnimation();
				}
			} catch (Exception e) {
			}

			try {
				view.findViewById(R.id.cover_page).startAnimation(grow);
			} catch (Exception e) {
			}

			lastView = view.findViewById(R.id.cover_page);
			((TextView) mRoot.findViewById(R.id.alcohol_name)).setText(mAlcoholItems.get(position).getName());
			((TextView) mRoot.findViewById(R.id.alcohol_price)).setText("$" + mAlcoholItems.get(position).getCost());
			// This item is what the select button passes on.
			mSelectedItem = mAlcoholItems.get(position);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	}
	/**
	 * Pops one entry only when the back stack is not empty, so two calls pop at most two.
	 */
	private void popBackStackFragments() {
		if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0){
			getActivity().getSupportFragmentManager().popBackStack();
			if (Preferences.DEBUG)
				Log.d("SwitchDrinkFragment", "No of fragments on Stack:after popback" 
						+ getActivity().getSupportFragmentManager().getBackStackEntryCount());
		}
	}

}
