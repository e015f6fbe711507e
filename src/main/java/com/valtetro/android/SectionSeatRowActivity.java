/*
 * Lets the user pick a section, row and seat on one venue level with three linked wheels, then
 * hands the choice to the counters screen. onCreate reads the venue, level, counter and checkout
 * flag from AppUtil's extra store and builds the screen, and onResume downloads the level's
 * section tree while the section wheel is still empty. updateAdapters fills the three wheels from
 * that tree and re-selects saved section, row and seat ids; scroll listeners rebuild the lower
 * wheels whenever a higher wheel stops. Confirming builds a SeatInfo from the three wheel
 * positions and opens the counters screen. Its result either closes this screen or restores the
 * saved selection, reloading the tree when the seat lies on another level.
 */
package com.valtetro.android;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valtetro.android.data.Counter;
import com.valtetro.android.data.Level;
import com.valtetro.android.data.RowNew;
import com.valtetro.android.data.SeatInfo;
import com.valtetro.android.data.SeatNew;
import com.valtetro.android.data.SectionNew;
import com.valtetro.android.data.SectionSeatRowParent;
import com.valtetro.android.data.Venue;
import com.valtetro.android.rest.RestCallback;
import com.valtetro.android.rest.RestClient;
import com.valtetro.android.widget.MImageLoader;
import com.valtetro.android.widget.ProgressDialog;
import com.valtetro.android.widget.RowWheelAdapter;
import com.valtetro.android.widget.SeatWheelAdapter;
import com.valtetro.android.widget.SectionWheelAdapter;

import java.util.ArrayList;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The wheel positions live in mSectionPosition, mRowPosition and mSeatPosition, which the wheel
 * listeners keep current and getSeatInfo reads; the mSelected*Id fields hold ids to re-select
 * after a reload.
 */
public class SectionSeatRowActivity extends BaseActivity{

	/**
	 * Request code for the counters screen during checkout, whose result is passed back to this
	 * screen's caller; onActivityResult handles any other code as the regular path.
	 */
	public static final int CHECKOUT_REQUEST_CODE = 0;
	private static final int REGULAR_REQUEST_CODE = 1;

	/**
	 * Read from the CHECKOUT_IN_PROCESS extra, false when absent; it picks the confirm button's
	 * branch and is forwarded to the counters screen.
	 */
	private boolean mCheckout = false;

	private Venue mStadium;

	private Counter mCounter;

	private Dialog mPg;

	/**
	 * Set before a download is enqueued and cleared first thing in either callback, so
	 * getSectionSeatRow ignores calls while a request is in flight, yet the error dialog's retry
	 * can start a new one.
	 */
	private boolean mIsSeatsBeingDownloaded;

	private WheelView mSectionsWheel;
	private SectionWheelAdapter mSectionsAdapter = null;
	private int mSectionPosition;

	private WheelView mRowsWheel;
	private RowWheelAdapter mRowsAdapter = null;
	private int mRowPosition;

	private WheelView mSeatsWheel;
	private SeatWheelAdapter mSeatsAdapter = null;
	private int mSeatPosition;

	/**
	 * -1 means no saved selection, because updateAdapters only tries to match ids greater than
	 * zero; onActivityResult fills these from the saved seat.
	 */
	private long mSelectedSeatId = -1;
	private long mSelectedRowId = -1;
	private long mSelectedSectionId = -1;
	/**
	 * Level id sent with the download; it starts as mLevel's id and changes when a returned seat
	 * lies on another level.
	 */
	private long mSelectedLevelId;
	private Level mLevel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.section_row_seat);

		mStadium = (Venue) AppUtil.getIntentExtraData(AppUtil.enDataKey.venue);
		mLevel = (Level) AppUtil.getIntentExtraData(AppUtil.enDataKey.level);
		mCheckout = getIntent().getBooleanExtra("com.valtetro.android.extra.CHECKOUT_IN_PROCESS", false);
		mCounter = (Counter) AppUtil.getIntentExtraData(AppUtil.enDataKey.counter);
		// The level extra is required, since mLevel is dereferenced here without a check.
		mSelectedLevelId = mLevel.getId();

		// initScreen must run before the color setup, which paints the wheels it creates; onResume
		// also relies on the adapters it makes.
		initScreen();

		//apply view colors from the color configurator
		setViewColorsFromColorConfigurator();
		initActionBar();

		// hide the gradient overlay when the venue doesn't use gradients
		if(!((Venue) AppUtil.getIntentExtraData(AppUtil.enDataKey.venue)).useGradients()) {
			findViewById(R.id.overlay_layout).setVisibility(View.INVISIBLE);
		}

	}

	private void setViewColorsFromColorConfigurator() {
		findViewById(R.id.rootSection).setBackgroundColor(AppetizeSession.getInstance(this).getColorConfigurator().getGeneral().getBackgroundColor());
		((TextView) findViewById(R.id.date)).setTextColor(AppetizeSession.getInstance(this).getColorConfigurator().getLevelAndSeat().getStadiumInfoTextColor());
		((TextView) findViewById(R.id.event_name)).setTextColor(AppetizeSession.getInstance(this).getColorConfigurator().getLevelAndSeat().getStadiumInfoTextColor());
		((TextView) findViewById(R.id.stadium_name)).setTextColor(AppetizeSession.getInstance(this).getColorConfigurator().getLevelAndSeat().getStadiumInfoTextColor());
		((TextView) findViewById(R.id.section_title)).setTextColor(AppetizeSession.getInstance(this).getColorConfigurator().getLevelAndSeat().getSectionTitleTextColor());
		((TextView) findViewById(R.id.row_title)).setTextColor(AppetizeSession.getInstance(this).getColorConfigurator().getLevelAndSeat().getRowTitleTextColor());
		((TextView) findViewById(R.id.seat_title)).setTextColor(AppetizeSession.getInstance(this).getColorConfigurator().getLevelAndSeat().getSeatTitleTextColor());
		AppUtil.setBtnBackgroundProgramatically(findViewById(R.id.btn_confirm_seat), this);
		((Button)findViewById(R.id.btn_confirm_seat)).setTextColor(AppetizeSession.getInstance(this).getColorConfigurator().getGeneral().getBasicButtonTextColor());

		mSectionsWheel.setBackgroundColor(AppetizeSession.getInstance(this).getColorConfigurator().getLevelAndSeat().getWheelBackgroundColor());
		mRowsWheel.setBackgroundColor(AppetizeSession.getInstance(this).getColorConfigurator().getLevelAndSeat().getWheelBackgroundColor());
		mSeatsWheel.setBackgroundColor(AppetizeSession.getInstance(this).getColorConfigurator().getLevelAndSeat().getWheelBackgroundColor());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The first resume after onCreate loads the tree, and later resumes skip the load while
		// the wheel holds data. onActivityResult runs before onResume, so the download flag blocks
		// a second request if a level change has already started one.
		if(mSectionsAdapter.getItemsCount() == 0)
			getSectionSeatRow();
	}

	private void getSectionSeatRow() {
		//lock further api calls until the first is finished
		if (!mIsSeatsBeingDownloaded)
		{
			mPg = ProgressDialog.show(this, getString(R.string.please_wait));

			mIsSeatsBeingDownloaded = true;

			// Venue and level ids are sent as strings, together with the session's API token.
			Call<SectionSeatRowParent> call = RestClient.getVenueApi(this).getSectionSeatRow(
					String.valueOf(mStadium.getId()), String.valueOf(mSelectedLevelId), 
					AppetizeSession.getInstance(this).getAppetizeSettings().getAPIToken());

			call.enqueue(new RestCallback<SectionSeatRowParent>() {

				@Override
				public void failure(String errorMsg, boolean additionalMsg) {
					mIsSeatsBeingDownloaded = false;
					
					if (mPg != null && mPg.isShowing()) {
						mPg.dismiss();
					}
					if (AppetizeSession.getInstance(SectionSeatRowActivity.this).getAppetizeSettings().getAppetizeLogEnabled()) {
						Log.d("APPETIZE_SDK_LOG", "Get sections, row, seat failed");
					}

					// With offline items cached for this venue, the app switches to the main
					// screen in offline mode and closes this one. Otherwise an error dialog offers
					// a retry, where OK calls getSectionSeatRow again and cancel closes the
					// screen.
					if (AppetizeSession.getInstance(SectionSeatRowActivity.this).isOfflineItemsAvailable(mStadium.getId())) {
						AppetizeSession.getInstance(SectionSeatRowActivity.this).launchMainActivityOffline();
						finish();
					} else {
						AppUtil.showErrorDialog(errorMsg, SectionSeatRowActivity.this, new AppUtil.DialogListener() {
							@Override
							public void onOkClick() {
								getSectionSeatRow();
							}

							@Override
							public void onCancelClick() {
								finish();
							}
						});
					}
				}

				@Override
				public void success(SectionSeatRowParent parent, Response response) {

					mIsSeatsBeingDownloaded = false;
					
					if (mPg != null && mPg.isShowing()) {
						mPg.dismiss();
					}

					((TextView) findViewById(R.id.section_title)).setText(parent.getSection_title());
					((TextView) findViewById(R.id.seat_title)).setText(parent.getSeat_title());
					((TextView) findViewById(R.id.row_title)).setText(parent.getRow_title());

					ArrayList<SectionNew> sections = parent.getSections();
					if (AppetizeSession.getInstance(SectionSeatRowActivity.this).getAppetizeSettings().getAppetizeLogEnabled()) {
						if ( sections != null && sections.size() > 0) {
							Log.d("APPETIZE_SDK_LOG", "Parsed " + sections.size() + " Sections");
						} else  {
							Log.d("APPETIZE_SDK_LOG", "No Sections Parsed");
						}
					}

					// A null or empty section list closes the screen with a toast and leaves the
					// wheels untouched, so only a non-empty list reaches updateAdapters.
					if(sections==null || sections.isEmpty())
					{
						Toast.makeText(SectionSeatRowActivity.this, "There are no seats available for this level. ", Toast.LENGTH_LONG).show();
						finish();
					}else
						updateAdapters(sections);
				}	
			});

		}
	}

	/**
	 * Fills the wheels top-down: the section wheel gets the whole list, the row wheel the rows of
	 * the chosen section and the seat wheel the seats of the chosen row. At each level the
	 * position starts at 0 and moves to the entry whose id equals the saved id. For example, a
	 * saved section id 42 found at index 3 sets mSectionPosition to 3 and turns the wheel to 3,
	 * and the rows then come from that section.
	 */
	private void updateAdapters(ArrayList<SectionNew> sections) {

		mSectionsAdapter.setList(sections);
		// When no saved id matches, the position stays on the first section and the wheel is not
		// turned.
		mSectionPosition = 0;

		// The list is read back from the adapter, so the id search and the rows lookup index the
		// list the adapter now holds.
		ArrayList<SectionNew> tempSections = mSectionsAdapter.getList();

		if (mSelectedSectionId >0) {
			for (int i = 0; i < tempSections.size(); i++) {
				if (mSelectedSectionId == tempSections.get(i).getSectionId()) {
					mSectionPosition = i;
					mSectionsWheel.setCurrentItem(mSectionPosition);
					break;
				}
			}
		}

		// Rows are filled only when there is at least one section, and seats only when the chosen
		// section has rows.
		if (mSectionsAdapter.getItemsCount() > 0) {
			ArrayList<RowNew> rowsDataRow = tempSections.get(mSectionPosition).getRows();
			mRowsAdapter.setList(rowsDataRow);
			mRowPosition = 0;

			ArrayList<RowNew> ts = mRowsAdapter.getList();

			if (mSelectedRowId >0) {
				for (int i = 0; i < ts.size(); i++) {
					if (mSelectedRowId == ts.get(i).getRowId()) {
						mRowPosition = i;
						mRowsWheel.setCurrentItem(mRowPosition);
						break;
					}
				}
			}

			if (mRowsAdapter.getItemsCount() > 0) {

				ArrayList<SeatNew> seatsSeat = ts.get(mRowPosition).getSeats();
				mSeatsAdapter.setList(seatsSeat);
				mSeatPosition = 0;

				ArrayList<SeatNew> ts2 = mSeatsAdapter.getList();

				if (mSelectedSeatId >0) {
					for (int i = 0; i < ts2.size(); i++) {
						if (mSelectedSeatId == ts2.get(i).getSeatId()) {
							mSeatPosition = i;
							mSeatsWheel.setCurrentItem(mSeatPosition);
							break;
						}
					}
				}
			}
		}

	}

	private void initActionBar() {
		actionBarSetupHelper.setActionBarTransparent();
		actionBarSetupHelper.showBack();
		setupActionBarButtonColorsIfTheyExist();
	}

	private void initScreen() {

		if (mStadium != null) {
			if (mStadium.getImageUrl() != null) {
				MImageLoader.displayImage(this, mStadium.getImageUrl(), (ImageView)findViewById(R.id.event_image), R.drawable.event_stub);
			} else {
				MImageLoader.displayImage(this, null, (ImageView)findViewById(R.id.event_image), R.drawable.event_stub);
			}

			((TextView)findViewById(R.id.stadium_name)).setText(mStadium.getName());

			// Without an event, both the event name and the date are removed from the layout.
			if (mStadium.getEvent() != null) {
				findViewById(R.id.event_name).setVisibility(View.VISIBLE);
				findViewById(R.id.date).setVisibility(View.VISIBLE);
				((TextView) findViewById(R.id.event_name)).setText(mStadium.getEvent());		
				((TextView) findViewById(R.id.date)).setText(mStadium.getDate());
			} else {
				findViewById(R.id.event_name).setVisibility(View.GONE);
				findViewById(R.id.date).setVisibility(View.GONE);
			}
		}

		findViewById(R.id.btn_confirm_seat).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				SeatInfo data = getSeatInfo();
				if (data == null) {
					return;
				}
				data.setVenueId(mStadium.getId());

				// On the regular path the seat is also persisted with saveSeatInfo, which
				// onActivityResult reads back when the counters screen returns. The checkout path
				// skips that, passes the counter along, forwards the checkout flag and has its
				// result relayed to this screen's caller.
				if (!mCheckout) 
				{
					Intent i = new Intent(SectionSeatRowActivity.this, CountersActivity.class);	
					AppUtil.putIntentExtraData(AppUtil.enDataKey.venue, mStadium);
					AppUtil.saveSeatInfo(SectionSeatRowActivity.this, data);
					AppUtil.putIntentExtraData(AppUtil.enDataKey.seatInfo, data);
					startActivityForResult(i, REGULAR_REQUEST_CODE);
				} 
				else {
					Intent i = new Intent(SectionSeatRowActivity.this, CountersActivity.class);
					AppUtil.putIntentExtraData(AppUtil.enDataKey.counter, mCounter);
					AppUtil.putIntentExtraData(AppUtil.enDataKey.seatInfo, data);
					AppUtil.putIntentExtraData(AppUtil.enDataKey.venue, mStadium);
					i.putExtra("com.valtetro.android.extra.CHECKOUT_IN_PROCESS", mCheckout);
					startActivityForResult(i, CHECKOUT_REQUEST_CODE);
				}
			}
		});

		setupSectionsWheel();
		setupRowsWheel();
		setupSeatsWheel();

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A checkout result is relayed to the caller: OK with data republishes the counter and
		// current seat and passes the data on, anything else cancels, and either way this screen
		// closes.
		if(requestCode==CHECKOUT_REQUEST_CODE)
		{
			if(resultCode==RESULT_OK&&data!=null)
			{
				AppUtil.putIntentExtraData(AppUtil.enDataKey.counter, mCounter);
				AppUtil.putIntentExtraData(AppUtil.enDataKey.seatInfo, getSeatInfo());
				setResult(RESULT_OK, data);
				finish();
			}else
			{
				setResult(RESULT_CANCELED);
				finish();
			}
		}else
		{
			// Every non-checkout request code lands here, whatever the result code, and restores
			// the seat saved by the confirm handler.
			SeatInfo seat = AppUtil.getSavedSeatInfo(this);
			mSelectedSeatId = seat.getSeatId();
			mSelectedRowId = seat.getRow_id();
			mSelectedSectionId = seat.getSection_id();
			
			// Returning from the counters screen with a seat on another level makes it this
			// screen's level (its saved id and name) and reloads the whole tree for it. Otherwise
			// the list already held is reused, and only the wheel
			// positions are re-matched against the saved ids.
			if(seat.getLevel_id()!=mLevel.getId())
			{
				mSelectedLevelId = seat.getLevel_id();
				mLevel = new Level(seat.getLevel_id(), mStadium.getId(), seat.getLevelName(), 0, 0, 0, null, null);
				getSectionSeatRow();
			}else
				updateAdapters(mSectionsAdapter.getList());
		}
	}

	/**
	 * Combines the items at the three current positions with mLevel into a SeatInfo holding the
	 * names, the chosen objects and the level, section and row ids, with null passed for four
	 * fields.
	 */
	private SeatInfo getSeatInfo() {
		// Returns null when the seat wheel is empty, and the confirm handler then does nothing.
		// Positions index into the current adapters and must already be in range.
		if (mSeatsAdapter.getItemsCount() > 0) {
			
			SectionNew section = mSectionsAdapter.getItem(mSectionPosition);
			RowNew row = mRowsAdapter.getItem(mRowPosition);
			SeatNew seat = mSeatsAdapter.getItem(mSeatPosition);
			
			if(Preferences.DEBUG) Log.d("Section/Row/seat==>",  seat.getSeatId() +"/"+mLevel.getName()+"/"+ section.getSectionName() + "/" + row.getRowName() + "/" + seat.getSeatName());
			
			return new SeatInfo( seat.getSeatId(), mLevel.getName(), section.getSectionName(), row.getRowName(), seat.getSeatName(), null, null, null, null, 
					mLevel, section, row, seat, mLevel.getId(), section.getSectionId(), row.getRowId());
		}
		return null;
	}

	/**
	 * Sections wheel
	 */
	private void setupSectionsWheel() {
		// Starts with an adapter over a null list; updateAdapters fills it through setList once
		// the tree arrives.
		mSectionsWheel = (WheelView) findViewById(R.id.sections);
		mSectionsWheel.setVisibleItems(5);
		mSectionsAdapter = new SectionWheelAdapter(this, mSectionsWheel, null);
		mSectionsAdapter.setItemResource(R.layout.wheel_text);
		AppUtil.configHighlitedText(this, mSectionsAdapter);
		mSectionsWheel.setViewAdapter(mSectionsAdapter);
		// When section scrolling stops, the row wheel gets a fresh adapter over the chosen
		// section's rows and keeps the old row index if it is still in range. If it was 7 and the
		// new section has 4 rows, it is clamped to 3 and the wheel turned to 3. The seat wheel is
		// then rebuilt the same way for that row, but only when the section has rows.
		mSectionsWheel.addScrollingListener(new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {

				if (mSectionsAdapter.getItemsCount() > 0) {
					mRowsAdapter = new RowWheelAdapter(
							SectionSeatRowActivity.this, mRowsWheel,
							mSectionsAdapter.getItem(mSectionPosition).getRows());
					mRowsAdapter.setItemResource(R.layout.wheel_text);
					AppUtil.configHighlitedText(SectionSeatRowActivity.this, mRowsAdapter);
					mRowsWheel.setViewAdapter(mRowsAdapter);
					if (mRowPosition < 0) {
						mRowsWheel.setCurrentItem(0);
						mRowPosition = 0;
					}
					if (mRowPosition > mRowsAdapter.getItemsCount() - 1) {
						mRowsWheel.setCurrentItem(mRowsAdapter.getItemsCount() - 1);
						mRowPosition = mRowsAdapter.getItemsCount() - 1;
					}

					if (mRowsAdapter.getItemsCount() > 0) {
						mSeatsAdapter = new SeatWheelAdapter(
								SectionSeatRowActivity.this, mSeatsWheel,
								mSectionsAdapter.getItem(mSectionPosition).getRows().get(mRowPosition)
								.getSeats());
						mSeatsAdapter.setItemResource(R.layout.wheel_text);
						AppUtil.configHighlitedText(SectionSeatRowActivity.this, mSeatsAdapter);
						mSeatsWheel.setViewAdapter(mSeatsAdapter);
						if (mSeatPosition < 0) {
							mSeatsWheel.setCurrentItem(0);
							mSeatPosition = 0;
						}
						if (mSeatPosition > mSeatsAdapter.getItemsCount() - 1) {
							mSeatsWheel.setCurrentItem(mSeatsAdapter.getItemsCount() - 1);
							mSeatPosition = mSeatsAdapter.getItemsCount() - 1;
						}
					}
				}
			}
		});
		// Position is recorded on every change, so mSectionPosition is already current when
		// scrolling finishes and the cascade above reads it.
		mSectionsWheel.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				mSectionPosition = newValue;
			}
		});
	}

	/**
	 * Row wheel
	 */
	private void setupRowsWheel() {
		mRowsWheel = (WheelView) findViewById(R.id.rows);
		mRowsWheel.setVisibleItems(5);
		mRowsAdapter = new RowWheelAdapter(this, mRowsWheel, null);
		mRowsAdapter.setItemResource(R.layout.wheel_text);
		AppUtil.configHighlitedText(this, mRowsAdapter);
		mRowsWheel.setViewAdapter(mRowsAdapter);
		// Same cascade one level down: once row scrolling stops, the seat wheel is rebuilt for the
		// chosen row and its old index is clamped into the new list's range.
		mRowsWheel.addScrollingListener(new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {

				if (mRowsAdapter.getItemsCount() > 0) {
					mSeatsAdapter = new SeatWheelAdapter(
							SectionSeatRowActivity.this, mSeatsWheel,
							mSectionsAdapter.getItem(mSectionPosition).getRows().get(mRowPosition)
							.getSeats());
					mSeatsAdapter.setItemResource(R.layout.wheel_text);
					AppUtil.configHighlitedText(SectionSeatRowActivity.this, mSeatsAdapter);
					mSeatsWheel.setViewAdapter(mSeatsAdapter);
					if (mSeatPosition < 0) {
						mSeatsWheel.setCurrentItem(0);
						mSeatPosition = 0;
					}
					if (mSeatPosition > mSeatsAdapter.getItemsCount() - 1) {
						mSeatsWheel.setCurrentItem(mSeatsAdapter.getItemsCount() - 1);
						mSeatPosition = mSeatsAdapter.getItemsCount() - 1;
					}
				}
			}
		});
		// Keeps mRowPosition current for the scroll handlers and for getSeatInfo.
		mRowsWheel.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				mRowPosition = newValue;
			}
		});
	}


	/**
	 * Seats Wheel
	 */
	private void setupSeatsWheel() {
		mSeatsWheel = (WheelView) findViewById(R.id.seats);
		mSeatsWheel.setVisibleItems(5);
		mSeatsAdapter = new SeatWheelAdapter(this, mSeatsWheel, null);
		mSeatsAdapter.setItemResource(R.layout.wheel_text);
		AppUtil.configHighlitedText(this, mSeatsAdapter);
		mSeatsWheel.setViewAdapter(mSeatsAdapter);
		// The seat wheel has no scroll handler because no wheel depends on it; its position is
		// only recorded for getSeatInfo.
		mSeatsWheel.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				mSeatPosition = newValue;
			}
		});

	}

}
