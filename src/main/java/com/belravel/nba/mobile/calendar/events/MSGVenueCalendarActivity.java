/*
 * Shows a month calendar of venue events, filterable by event type, with a detail panel for the
 * selected day and an action that subscribes the device calendar to the schedule. The overrides
 * populateViews, populateTitlebar, loadWithNode and populate are hooks of the loading base class.
 * populate reads the MSGVenueCalendarData that loadWithNode stores, so it relies on running after
 * it. The calendar view, which has this activity registered for its callbacks, calls getDay to
 * draw each cell, selectDay to build the detail cards and onMonthChanged to retitle the bar. The
 * static type filter is shared between onCreate, onItemClick and getDay.
 */
package com.belravel.nba.mobile.calendar.events;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.picasso.Picasso;
import com.belravel.common.android.loading.LoadingActivity;
import com.belravel.common.android.ui.calendar.CalendarAdapter;
import com.belravel.common.android.ui.calendar.CalendarView;
import com.belravel.common.android.ui.calendar.OnCalendarChangeListener;
import com.belravel.common.android.ui.calendar.OnCalendarClickListener;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.Popup;
import com.belravel.common.android.util.ResourceCache;
import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.calendar.events.db.EventDataHelper;
import com.belravel.nba.mobile.calendar.sync.CalendarSyncListener;
import com.belravel.nba.mobile.calendar.sync.CalendarUpdateSyncAdapter;
import com.belravel.nba.mobile.calendar.sync.CalendarUpdateSyncReceiver;
import com.belravel.nba.mobile.gamestats.GameStatsTabActivity;
import com.belravel.nba.mobile.gamestats.boxscore.BoxScoreActivity;
import com.belravel.nba.mobile.locator.map.PageControl;
import com.belravel.nba.mobile.ui.SimpleViewPagerAdapter;
import com.belravel.nba.mobile.util.config.Config;
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver;
import com.belravel.nba.mobile.web.WebActivity;
import com.belravel.nba.mobile.widget.DateWidget;
import com.belravel.nba.mobileapp.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * One instance serves as calendar adapter, change listener, click listener and filter-list
 * listener, so every calendar callback and filter tap lands here.
 */
public class MSGVenueCalendarActivity extends LoadingActivity implements CalendarAdapter, OnCalendarChangeListener, OnCalendarClickListener, MSGEventTypeAdapter.OnItemClickListener {

    @BindView(R.id.calendar_calendar) CalendarView calendar;

    @BindView(R.id.venue_calendar_detail_flinger) ViewPager detailPager;
    @BindView(R.id.event_detail_dots) PageControl page_control;

    @BindView(R.id.filter_view) RelativeLayout filterLayout;
    @BindView(R.id.recycler_view_event_type) RecyclerView recyclerView;

    @BindView(R.id.single_event_frame) ViewGroup singleEventFrame;

    /**
     * Side of a square day cell in pixels: a seventh of the display width, so seven cells fill a
     * week row; for a 1080-pixel display, 1080 / 7 = 154.28, which truncates to 154.
     */
    private int CAL_CELL_WIDTH = 0;
    private SimpleDateFormat monthNameFormat;
    private boolean firstLoad = true;

    /**
     * Static, so every instance shares it; onCreate resets it from the intent each time, and
     * getDay keeps only events of this type unless it is ALL.
     */
    public static VenueEvent.EventType type;

    public static int offsetNumber;

    /**
     * Request codes passed to requestPermissions, with distinct values so the three requests can
     * be told apart in a result.
     */
    private static final int REQUEST_GET_ACCOUNTS = 1;
    private static final int REQUEST_WRITE_CALENDAR = 2;
    private static final int REQUEST_READ_CALENDAR = 3;

    /**
     * Null until loadWithNode runs; getDay and selectDay return early while it is null.
     */
    private MSGVenueCalendarData data;

    private MSGEventTypeAdapter mAdapter;

    /**
     * Bound to the custom title-bar view in populateTitlebar rather than to the content layout.
     */
    private TitleBarButtons mTitleBarButtonsHolder = new TitleBarButtons();
    /**
     * Starts null, since the holder is not yet bound when fields are initialised; populate copies
     * the bound view in.
     */
    View calDownloadButton = mTitleBarButtonsHolder.calDownloadButton;

    @Override
    public void onItemClick(VenueEvent.EventType eventType) {
        // A filter is applied by restarting the activity: the type goes both into the static and
        // into the intent extra that onCreate reads back, and the zero transition turns off the
        // switch animation.
        type = eventType;
        Intent i = new Intent(this, MSGVenueCalendarActivity.class);
        i.putExtra("eventType", eventType);
        finish();
        startActivity(i);
        overridePendingTransition(0, 0);
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

    	Intent i = getIntent();
        if (i != null) {
            // A missing extra yields null, which falls through to ALL below, so a plain launch
            // shows every event type.
            type = (VenueEvent.EventType) i.getSerializableExtra("eventType");
        }
        if (type == null) {
            type = VenueEvent.EventType.ALL;
        }

        // Full month name followed by four-digit year, used for the title-bar text in
        // onMonthChanged.
        monthNameFormat = new SimpleDateFormat("MMMM yyyy");

        CAL_CELL_WIDTH = (int)(Config.DISPLAY_WIDTH / 7f);

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void populateViews() {
    	setContentView(R.layout.gillete_claendar_of_events_activity);
        // The @BindView fields are only valid after this call, so the calendar listeners are
        // registered after it.
        ButterKnife.bind(this);
        calendar.setOnCalendarChangeListener(this);
        calendar.setOnCalendarClickListener(this);
        calendar.setCalendarAdapter(this);
    }

    /**
     * Inner, non-static class so its click handlers can reach the activity's data, calendar and
     * filterLayout; it is bound separately because its views live in the title bar.
     */
    class TitleBarButtons {
        @BindView(R.id.titlebar_arrows_right) View buttonIncrementMonth;
        @BindView(R.id.titlebar_arrows_left) View buttonDecrementMonth;
        @BindView(R.id.titlebar_download_button) View calDownloadButton;
        @BindView(R.id.filter_button) View buttonFilter;

        @OnClick(R.id.titlebar_arrows_left) void onClickDecrementMonth() {
            // Paging only moves while data reports an event before the shown month (or after it,
            // for the right arrow), so the arrows stop at the first and last months with events.
            if (data.hasEventBeforeMonth(calendar.getCurrentMonth())) {
                calendar.decrementMonth();
            }
        }

        @OnClick(R.id.titlebar_arrows_right) void onClickIncrementMonth() {
            if (data.hasEventAfterMonth(calendar.getCurrentMonth())) {
                calendar.incrementMonth();
            }
        }

        @OnClick(R.id.titlebar_download_button) void onClickDownloadButton() {
            // This reads the holder's own calDownloadButton, which is set once the holder is
            // bound. A configured schedule download URL is opened through the resolver; with no
            // URL or no data, the tap falls back to subscribing the device calendar.
            if (calDownloadButton != null) {
                if (data != null && !TextUtils.isEmpty(data.scheduleDownloadUrl)) {
                    YCUrlResolver.get().resolveUrl(data.scheduleDownloadUrl, getBaseContext());
                } else {
                    addToCalendar();
                }
            }
        }

        @OnClick(R.id.filter_button) void onClickFilter() {
            // Toggles the filter panel; any visibility other than GONE, including INVISIBLE, hides
            // it.
            if (filterLayout.getVisibility() == View.GONE) {
                filterLayout.setVisibility(View.VISIBLE);
            } else {
                filterLayout.setVisibility(View.GONE);
            }
        }

        /**
         * Called from populate once data has loaded; the download button is handled separately
         * there.
         */
        public void enableButtons() {
            buttonIncrementMonth.setEnabled(true);
            buttonDecrementMonth.setEnabled(true);
            buttonFilter.setEnabled(true);
        }
    }

    @Override
    protected void populateTitlebar() {
        super.populateTitlebar();
        // Inflated against the title bar for layout params but not attached, handed to the title
        // bar as its right view, then bound so the holder's fields and click handlers refer to it.
        final View customView = inflate.inflate(R.layout.gillete_titlebar_split_arrows, titlebar, false);
        titlebar.setRightView(customView);
        ButterKnife.bind(mTitleBarButtonsHolder, customView);
    }

    @Override
    protected int getAnalyticsMajorResource() {
        return R.string.analytics_res_major_event_calendar;
    }

    @Override
    protected int getLoadingPath() {
        return R.string.LOADING_PATH_VENUE_CALENDAR;
    }

    @Override
    protected void loadWithNode(Node data) {
        // Only parses and stores the node; all view work happens later in populate.
        this.data = new MSGVenueCalendarData(data);
    }

    @Override
    protected void populate() {
        // Has the calendar redraw its days so getDay runs against the newly loaded data.
        calendar.invalidateDays();
        mTitleBarButtonsHolder.enableButtons();
        // Refreshes the activity's copy now that the holder is bound; the subscribe flow in
        // addToCalendar enables and disables this view.
        calDownloadButton = mTitleBarButtonsHolder.calDownloadButton;

        if (firstLoad) {
            // Runs on the first populate only, so later reloads keep the day the user picked. When
            // there is no future event, no day is selected.
            if (data.getNextFutureEvent() != null) {
                calendar.selectDay(data.getNextFutureEvent().date_cal);
            }
            firstLoad = false;
        }

        DLog.v("calendar subscribe", (calDownloadButton != null) + "   " + getAppCustomizations().includeScheduleDownloadOnCalendarActivity());

        // The download button is shown only when the app customization asks for it; this method
        // never hides it.
        if (calDownloadButton != null && getAppCustomizations().includeScheduleDownloadOnCalendarActivity()) {
            calDownloadButton.setVisibility(View.VISIBLE);
        }

        // One filter row per event type present in the data, in the order of the map's key set.
        ArrayList<VenueEvent.EventType> eventTypes = new ArrayList<VenueEvent.EventType>(data.eventTypeMap.keySet());

        // A new adapter is created on every populate and replaces the previous one.
        mAdapter = new MSGEventTypeAdapter(eventTypes);
        mAdapter.setOnItemClickListener(this);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(mAdapter);
    }
    /*
     * Subscribe to calendar
     */
    private void addToCalendar() {

        try {
            // getSyncAccount may itself start a GET_ACCOUNTS permission request and return null,
            // which ends in the error popup below.
            final Account account = getSyncAccount();

            if (account == null || data == null) {
                DLog.v("ERROR ADDING GAMES TO CALENDAR.  ACCOUNT IS NULL? "
                        + (account == null) + ", DATA IS NULL " + (data == null));
                Popup.popup(this, "Error", "There was an error adding games to your calendar");
                return;
            }


            // Captured before the dialog so that the later View Events action opens the device
            // calendar at the time of this tap.
            final long nextEventTime = System.currentTimeMillis();

            // Each missing permission starts a request and ends this call, with READ asked before
            // WRITE; nothing in this method resumes after the grant, so the user taps again after
            // each one.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_CALENDAR}, REQUEST_READ_CALENDAR);
                return;
            }

            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_CALENDAR}, REQUEST_WRITE_CALENDAR);
                return;
            }

            // Only the Subscribe action starts the sync; Cancel runs an empty action.
            Popup.actionPopup(this, "", "Subscribe to the calendar \"Harbor Arena Event Calendar\"?", new Runnable() {
                        public void run() {

                            // The spinner and the disabled button cover the sync, and both are
                            // restored at the start of the completion callback whatever the
                            // outcome.
                            postShowSpinner();
                            calDownloadButton.setEnabled(false);
                            // Add calendar
                            CalendarUpdateSyncAdapter.updateCalendar(
                                    MSGVenueCalendarActivity.this,
                                    new CalendarSyncListener() {

                                        @Override
                                        public void onCalendarSyncComplete(boolean success) {

                                            postHideSpinner();
                                            // The completion callback may arrive off the main
                                            // thread, so the button is re-enabled through
                                            // runOnUiThread.
                                            MSGVenueCalendarActivity.this.runOnUiThread(new Runnable() {
                                                public void run() {
                                                    calDownloadButton.setEnabled(true);
                                                }
                                            });

                                            if (success) {
                                                // SUCCESS
                                                Popup.actionPopup(MSGVenueCalendarActivity.this,
                                                        "", "The calendar Harbor Arena Event Calendar has been added", new Runnable() {

                                                            @Override
                                                            public void run() {
                                                                Uri.Builder builder = CalendarContract.CONTENT_URI.buildUpon();
                                                                builder.appendPath("time");
                                                                ContentUris.appendId(builder, nextEventTime);
                                                                Intent intent = new Intent(Intent.ACTION_VIEW)
                                                                        .setData(builder.build());
                                                                startActivity(intent);

                                                            }
                                                        }, "View Events", new Runnable() {

                                                            @Override
                                                            public void run() {
                                                            }
                                                        },
                                                        "OK");

                                                // On success, enables the update receiver, turns on
                                                // automatic sync for the account on this package's
                                                // ".provider" authority and schedules calendar
                                                // updates.
                                                ComponentName receiver = new ComponentName(MSGVenueCalendarActivity.this, CalendarUpdateSyncReceiver.class);
                                                PackageManager pm = MSGVenueCalendarActivity.this.getPackageManager();
                                                pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

                                                ContentResolver
                                                        .setSyncAutomatically(account, MSGVenueCalendarActivity.this.getPackageName() + ".provider",
                                                                true);

                                                CalendarUpdateSyncReceiver.scheduleCalendarUpdates(MSGVenueCalendarActivity.this);

                                            } else {
                                                Popup.popup(MSGVenueCalendarActivity.this, "Error",
                                                        "There was an error adding games to your calendar");
                                            }
                                        }

                                    });

                        }

                    }
                    , "Subscribe", new Runnable() {
                @Override
                public void run() {
                }
            }, "Cancel");
        } catch (Exception ex) {

            // Any exception while setting up the subscription ends in the same generic error popup
            // as a missing account.
            DLog.e("Error adding games to calendar", ex);
            Popup.popup(this, "Error", "There was an error adding games to your calendar");
        }
    }

    /*
     * Get the account associated with this app
     */
    public Account getSyncAccount() {

        Account newAccount = new Account(getString(R.string.CALENDAR_SYNC_ACCOUNT), getString(R.string.CALENDAR_SYNC_ACCOUNT_TYPE));
        Account activeAccount = null;

        AccountManager accountManager = (AccountManager) getSystemService(ACCOUNT_SERVICE);

        // addAccountExplicitly returns true only when it adds the account; false also covers an
        // account that already exists, so the existing account of that type is looked up instead.
        if (accountManager.addAccountExplicitly(newAccount, null, null))
            activeAccount = newAccount;
        else {
            // Without GET_ACCOUNTS the request is started and this call returns null.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.GET_ACCOUNTS},
                        REQUEST_GET_ACCOUNTS);
            } else {
                Account[] accounts = accountManager.getAccountsByType(getString(R.string.CALENDAR_SYNC_ACCOUNT_TYPE));
                // With several accounts of the type, the first is used; with none, null is
                // returned.
                if (accounts.length > 0)
                    activeAccount = accounts[0];
            }
        }


        return activeAccount;
    }
    @Override
    public View getDay(GregorianCalendar calendarDate, boolean inMonth,
                       boolean isSelected, boolean isToday) {
        // No cell is built before loadWithNode has stored data.
        if (data == null)
            return null;

        View dayView = inflate.inflate(R.layout.calendar_venue_day, null);
        // Square cell, CAL_CELL_WIDTH on both sides.
        dayView.setLayoutParams(new RelativeLayout.LayoutParams(CAL_CELL_WIDTH, CAL_CELL_WIDTH));

        com.belravel.nba.mobile.calendar.data.Event.EventDate date = new com.belravel.nba.mobile.calendar.data.Event.EventDate(calendarDate);
        // hasEvent counts any event on the day, while events below keeps only those matching the
        // type filter, so a day whose events are all filtered out draws as a plain day.
        boolean hasEvent = data.containsKey(date);

        ArrayList<VenueEvent> events = new ArrayList<VenueEvent>();
        if (data.get(date) != null) {
            for (VenueEvent event : data.get(date)) {
                if (event.event_type == type || type == VenueEvent.EventType.ALL) {
                    events.add(event);
                }
            }
        }

        // Hands the day's filtered events to EventDataHelper on an io thread and only logs the
        // result on the main thread; the cell is returned without waiting.
        EventDataHelper.getUpdateEventListObservable(this, events).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                DLog.v("EventData", "even data updated");
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                DLog.v("EventData", "event data update failed: " + throwable);
            }
        });

        // Go ahead and set dates in general
        if (inMonth) {
            // Base state: only the in-month or out-of-month day number is shown, and the event,
            // home and away labels start hidden until the switch below.
            dayView.setBackgroundResource(R.drawable.cal_cell_in_mob);
            format.formatTextView(dayView, R.id.calendar_day_date_in, "" + calendarDate.get(Calendar.DAY_OF_MONTH));
            format.setViewVisibility(dayView, R.id.calendar_day_date_in, View.VISIBLE);
            format.setViewVisibility(dayView, R.id.calendar_day_date_out, View.GONE);
            format.setViewVisibility(dayView, R.id.calendar_day_date_event, View.GONE);
            format.setViewVisibility(dayView, R.id.calendar_day_date_home, View.GONE);
            format.setViewVisibility(dayView, R.id.calendar_day_date_away, View.GONE);
        } else {
            dayView.setBackgroundResource(R.drawable.cal_cell_out_mob);
            format.formatTextView(dayView, R.id.calendar_day_date_out, "" + calendarDate.get(Calendar.DAY_OF_MONTH));
            format.setViewVisibility(dayView, R.id.calendar_day_date_in, View.GONE);
            format.setViewVisibility(dayView, R.id.calendar_day_date_out, View.VISIBLE);
            format.setViewVisibility(dayView, R.id.calendar_day_date_event, View.GONE);
            format.setViewVisibility(dayView, R.id.calendar_day_date_home, View.GONE);
            format.setViewVisibility(dayView, R.id.calendar_day_date_away, View.GONE);
        }

        // Selection and today markers, then every event overlay reset to INVISIBLE; home and away
        // date labels move from GONE to INVISIBLE here.
        format.setViewVisibility(dayView, R.id.calendar_day_selected,
                isSelected ? View.VISIBLE : View.INVISIBLE);
        format.setViewVisibility(dayView, R.id.calendar_day_today,
                isToday ? View.VISIBLE : View.INVISIBLE);
        format.setViewVisibility(dayView, R.id.venue_calendar_day_event_icon,
                View.INVISIBLE);
        format.setViewVisibility(dayView, R.id.calendar_day_result_home,
                View.INVISIBLE);
        format.setViewVisibility(dayView, R.id.calendar_day_opponent_home,
                View.INVISIBLE);
        format.setViewVisibility(dayView, R.id.calendar_day_result_away,
                View.INVISIBLE);
        format.setViewVisibility(dayView, R.id.calendar_day_opponent_away,
                View.INVISIBLE);
        format.setViewVisibility(dayView, R.id.calendar_day_date_away,
                View.INVISIBLE);
        format.setViewVisibility(dayView, R.id.calendar_day_date_home,
                View.INVISIBLE);

        // Only the first matching event styles the cell, and only for days in the shown month;
        // with two events on a day the cell shows the one listed first.
        if (hasEvent && inMonth && events.size() > 0) {
            VenueEvent event = events.get(0);

            format.setViewVisibility(dayView, R.id.calendar_day_date_in, View.GONE);
            format.setViewVisibility(dayView, R.id.calendar_day_date_out, View.GONE);

            switch (event.type) {
                case SCHEDULED_GAME:
                    // Home and away differ in background and in which label set is used; away
                    // opponents get an "@ " prefix, so an away game against tricode ABC reads "@
                    // ABC", while a home game reads "ABC".
                    dayView.setBackgroundResource(event.is_home ? R.drawable.cal_cell_home_mob : R.drawable.cal_cell_away_mob);
                    format.formatTextView(dayView, event.is_home ? R.id.calendar_day_date_home : R.id.calendar_day_date_away,
                            "" + calendarDate.get(Calendar.DAY_OF_MONTH));
                    format.formatTextView(dayView, event.is_home ? R.id.calendar_day_opponent_home : R.id.calendar_day_opponent_away,
                            (event.is_home ? "" : "@ ") + event.opponent.tricode);
                    format.setViewVisibility(dayView, R.id.calendar_day_date_home, event.is_home ? View.VISIBLE : View.INVISIBLE);
                    format.setViewVisibility(dayView, R.id.calendar_day_date_away, event.is_home ? View.INVISIBLE : View.VISIBLE);
                    format.setViewVisibility(dayView, R.id.calendar_day_opponent_home, event.is_home ? View.VISIBLE : View.INVISIBLE);
                    format.setViewVisibility(dayView, R.id.calendar_day_opponent_away, event.is_home ? View.INVISIBLE : View.VISIBLE);
                    break;
                case FINAL_GAME:
                    dayView.setBackgroundResource(event.is_home ? R.drawable.cal_cell_home_mob : R.drawable.cal_cell_away_mob);
                    format.formatTextView(dayView, event.is_home ? R.id.calendar_day_date_home : R.id.calendar_day_date_away,
                            "" + calendarDate.get(Calendar.DAY_OF_MONTH));
                    // Final games add the short result in the same home or away slot as the
                    // opponent.
                    format.formatTextView(dayView, event.is_home ? R.id.calendar_day_result_home : R.id.calendar_day_result_away,
                            event.short_result);
                    format.formatTextView(dayView, event.is_home ? R.id.calendar_day_opponent_home : R.id.calendar_day_opponent_away,
                            (event.is_home ? "" : "@ ") + event.opponent.tricode);
                    format.setViewVisibility(dayView, R.id.calendar_day_date_home, event.is_home ? View.VISIBLE : View.INVISIBLE);
                    format.setViewVisibility(dayView, R.id.calendar_day_date_away, event.is_home ? View.INVISIBLE : View.VISIBLE);
                    format.setViewVisibility(dayView, R.id.calendar_day_result_home, event.is_home ? View.VISIBLE : View.INVISIBLE);
                    format.setViewVisibility(dayView, R.id.calendar_day_opponent_home, event.is_home ? View.VISIBLE : View.INVISIBLE);
                    format.setViewVisibility(dayView, R.id.calendar_day_result_away, event.is_home ? View.INVISIBLE : View.VISIBLE);
                    format.setViewVisibility(dayView, R.id.calendar_day_opponent_away, event.is_home ? View.INVISIBLE : View.VISIBLE);
                    break;
                case EVENT:

                    // Looks up the home-cell drawable by name; an id of 0 means no such resource,
                    // and the background set above stays.
                    int bg = ResourceCache.retrieveDrawableResourceId(this, "cal_cell_home_mob");

                    if (bg != 0) {
                        dayView.setBackgroundResource(bg);
                    }
                    ImageView eventIcon = (ImageView) ButterKnife.findById(dayView, R.id.venue_calendar_day_event_icon);
                    // The icon is loaded asynchronously only when a URL is present, but it is made
                    // visible either way.
                    if (!TextUtils.isEmpty(event.icon_url)) {
                        Picasso.with(this).load(event.icon_url).into(eventIcon);
                    }

                    format.formatTextView(dayView, R.id.calendar_day_date_event, "" + calendarDate.get(Calendar.DAY_OF_MONTH));
                    format.setViewVisibility(dayView, R.id.calendar_day_date_event, View.VISIBLE);
                    format.setViewVisibility(dayView, R.id.venue_calendar_day_event_icon, View.VISIBLE);

                    break;
            }

        }

        return dayView;
    }

    @Override
    public void onCalendarClick(CalendarView calendarView, GregorianCalendar calendarDate) {
    }

    @Override
    public void selectDay(GregorianCalendar calendarDate) {
        // Both containers are cleared before rebuilding, so cards from the previous day never
        // remain.
        if (data == null)
            return;
        DLog.v("In selectDay for " + calendarDate.toString());

        detailPager.removeAllViews();
        singleEventFrame.removeAllViews();
        ViewGroupWrapper pagerAdapter;
        ViewGroup flinger;
        com.belravel.nba.mobile.calendar.data.Event.EventDate date = new com.belravel.nba.mobile.calendar.data.Event.EventDate(calendarDate);
        boolean hasEvent = data.containsKey(date);
        // This list is not passed through the type filter, so the detail cards show every event on
        // the day.
        ArrayList<VenueEvent> events = data.get(date);

        // A day without events hides the pager, the dots and the single frame.
        if (!hasEvent) {
            DLog.v("Setting visibility of detail_frame to gone");
            detailPager.setVisibility(View.GONE);
            page_control.setVisibility(View.GONE);
            singleEventFrame.setVisibility(View.GONE);
            return;
        } else if (events.size() > 1 ) {
            detailPager.setVisibility(View.VISIBLE);
            page_control.setVisibility(View.VISIBLE);
            page_control.setNumberOfDots(events.size());
            singleEventFrame.setVisibility(View.GONE);
            SimpleViewPagerAdapter simpleViewPagerAdapter = new SimpleViewPagerAdapter();
            pagerAdapter = new ViewGroupWrapper(simpleViewPagerAdapter);
            detailPager.setAdapter(simpleViewPagerAdapter);
            flinger = detailPager;
            // Old page listeners are removed first, so repeated selections do not stack listeners
            // on the dots.
            detailPager.clearOnPageChangeListeners();
            detailPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                     page_control.setSelected(position);
                }
            });
        } else {
            // Display as a single view into the "single_event_frame" container
            detailPager.setVisibility(View.GONE);
            page_control.setVisibility(View.GONE);
            singleEventFrame.setVisibility(View.VISIBLE);
            flinger = singleEventFrame;
            pagerAdapter = new ViewGroupWrapper(singleEventFrame);
        }

        // Each event becomes one card, and ViewGroupWrapper decides whether it goes to the pager
        // adapter or straight into the frame; a type not matched here adds no card.
        for (VenueEvent event : events) {
            switch (event.type) {
                case SCHEDULED_GAME:
                    pagerAdapter.add(createScheduledGameDetailView(flinger, event));
                    break;
                case FINAL_GAME:
                    pagerAdapter.add(createFinalGameDetailView(flinger, event));
                    break;
                case EVENT:
                    pagerAdapter.add(createEventDetailView(flinger, event));
                    break;
            }
        }

        // Resets the dots to the first card, also when they are hidden.
        page_control.setSelected(0);
    }

    /**
     * Exactly one of the two targets is non-null, set by whichever constructor ran, and add uses
     * the null field to choose.
     */
    private static final class ViewGroupWrapper {
        private final ViewGroup mViewGroup;
        private final SimpleViewPagerAdapter mSimpleViewPagerAdapter;

        public ViewGroupWrapper(ViewGroup viewGroup) {
            mViewGroup = viewGroup;
            mSimpleViewPagerAdapter = null;
        }
        public ViewGroupWrapper(SimpleViewPagerAdapter simpleViewPagerAdapter) {
            mSimpleViewPagerAdapter = simpleViewPagerAdapter;
            mViewGroup = null;
        }

        public void add(View view) {
            if (mViewGroup == null) {
               // The adapter is notified after each page, so the pager learns of the new count one
               // page at a time.
               mSimpleViewPagerAdapter.addView(view);
                mSimpleViewPagerAdapter.notifyDataSetChanged();
            } else {
                mViewGroup.addView(view);
            }
        }
    }

    public View createEventDetailView(ViewGroup parent, final VenueEvent event) {
        // Inflated with the parent for layout params but not attached; the caller adds it through
        // ViewGroupWrapper.
        View eventDetail = inflate.inflate(R.layout.event_calendar_detail_view, parent, false);

        EventDetailHolder holder = new EventDetailHolder();
        // A fresh holder per card, bound to this card's views only.
        ButterKnife.bind(holder, eventDetail);

        // Title
        holder.mEventDescription.setText(event.title);

        // Subtitle:
        holder.mEventDateTime.setText(event.time_formatted);

        // Date Widget
        holder.mDateWidget.setDate(event.date);

        // Sub Venue
        if (holder.mEventVenue != null) {
            // mEventVenue is an optional binding, so it is set only when the layout has the venue
            // label.
            holder.mEventVenue.setText(event.subVenue);
        }

        ImageView detailImage = (ImageView) ButterKnife.findById(eventDetail, R.id.detail_image);
        if (!TextUtils.isEmpty(event.image_url)) {
            Picasso.with(MSGVenueCalendarActivity.this).load(event.image_url).into(detailImage);
        }
        eventDetail.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent;
                // Native events open the detail screen by id; any other detail type opens the
                // event URL in the web view under the event title.
                if (event.detail_type == VenueEvent.DetailType.NATIVE) {
                    intent = EventDetailActivity.createIntent(MSGVenueCalendarActivity.this, event.id);
                } else {
                    intent = new Intent(MSGVenueCalendarActivity.this, WebActivity.class);
                    intent.putExtra("Web activity extra url", event.url);
                    intent.putExtra("Web activity extra title", event.title);
                }
                MSGVenueCalendarActivity.this.startActivity(intent);
            }

        });
        return eventDetail;
    }

    public View createScheduledGameDetailView(ViewGroup parent, final VenueEvent event) {
        View eventDetail = inflate.inflate(R.layout.calendar_of_events_detail_view, parent, false);

        format.formatTextView(eventDetail, R.id.calendar_detail_vs, event.is_home ? "vs." : "@");
        format.formatTextView(eventDetail, R.id.calendar_detail_line1, event.opponent.name);
        format.formatTextView(eventDetail, R.id.calendar_detail_time, event.time_formatted);
        format.setViewVisibility(eventDetail, R.id.calendar_detail_vs, View.VISIBLE);
        format.setViewVisibility(eventDetail, R.id.calendar_detail_extra, View.VISIBLE);
        format.setViewVisibility(eventDetail, R.id.calendar_detail_result, View.GONE);
        format.setViewVisibility(eventDetail, R.id.calendar_detail_time, View.VISIBLE);
        eventDetail.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent;
                // The Config app checks choose between the game-stats tabs (tab index 0) and the
                // box score screen, each keyed by the event id.
                if (Config.isNBAFeature() || Config.isWNBAApp() || Config.isNHLApp()) {
                    intent = new Intent(MSGVenueCalendarActivity.this, GameStatsTabActivity.class);
                    intent.putExtra("Game stats tab activity extra game id", event.id);
                    intent.putExtra("Game stats tab activity extra selected type", 0);
                } else {
                    intent = new Intent(MSGVenueCalendarActivity.this, BoxScoreActivity.class);
                    intent.putExtra("Gametracker activity extra game id", event.id);
                }
                MSGVenueCalendarActivity.this.startActivity(intent);
            }

        });
        return eventDetail;
    }

    public View createFinalGameDetailView(ViewGroup parent, final VenueEvent event) {
        View eventDetail = inflate.inflate(R.layout.calendar_of_events_detail_view, parent, false);

        format.formatTextView(eventDetail, R.id.calendar_detail_vs, event.is_home ? "vs." : "@");
        format.formatTextView(eventDetail, R.id.calendar_detail_line1, event.opponent.name);
        format.formatTextView(eventDetail, R.id.calendar_detail_result, event.result);
        format.setViewVisibility(eventDetail, R.id.calendar_detail_vs, View.VISIBLE);
        // The mirror of the scheduled card: the full result is shown, and the time and extra line
        // are hidden.
        format.setViewVisibility(eventDetail, R.id.calendar_detail_extra, View.GONE);
        format.setViewVisibility(eventDetail, R.id.calendar_detail_result, View.VISIBLE);
        format.setViewVisibility(eventDetail, R.id.calendar_detail_time, View.GONE);
        eventDetail.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent;
                // The first two branches build the same intent; only the order in which the extras
                // are put differs.
                if (Config.isNHLApp()) {
                    intent = new Intent(MSGVenueCalendarActivity.this, GameStatsTabActivity.class);
                    intent.putExtra("Game stats tab activity extra selected type", 0);
                    intent.putExtra("Game stats tab activity extra game id", event.id);
                } else if (Config.isNBAFeature() || Config.isWNBAApp()) {
                    intent = new Intent(MSGVenueCalendarActivity.this, GameStatsTabActivity.class);
                    intent.putExtra("Game stats tab activity extra game id", event.id);
                    intent.putExtra("Game stats tab activity extra selected type", 0);
                } else {
                    intent = new Intent(MSGVenueCalendarActivity.this, BoxScoreActivity.class);
                    intent.putExtra("Gametracker activity extra game id", event.id);
                }
                MSGVenueCalendarActivity.this.startActivity(intent);
            }

        });
        return eventDetail;
    }

    @Override
    public void onMonthChanged(CalendarView cview, GregorianCalendar calendarDate) {

        // Formats the shown month with monthNameFormat, giving the full month name and the year.
        String monthTitle = monthNameFormat.format(calendarDate.getTime());
        titlebar.setCenterTitle(monthTitle);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    public void onChildCountChanged(int count, int currentIndex) {
    	page_control.setNumberOfDots(count);
    	onSelectedChildChanged(currentIndex);
    }

    public void onSelectedChildChanged(int childIndex) {
    	page_control.setSelected(childIndex);
    }

    private boolean selectNextMonthWithGame() {
        if(!data.hasEventInCurrentMonth() && data.getNextFutureEvent() != null) {
            calendar.setMonth(data.getNextFutureEvent().date_cal);
            return true;
        }
        return false;
    }

    /**
     * Carries no eventType extra, so onCreate falls back to ALL.
     */
    public static Intent buildIntent(Context context) {
        return new Intent(context, MSGVenueCalendarActivity.class);
    }

    /**
     * Views of one event card, filled by the generated binding; static, so it needs no activity
     * instance.
     */
    static class EventDetailHolder {

        @BindView(R.id.event_date_time)
        TextView mEventDateTime;
        @BindView(R.id.event_title)
        TextView mEventDescription;
        @BindView(R.id.date_widget)
        DateWidget mDateWidget;
        @Nullable
        @BindView(R.id.event_item_venue)
        TextView mEventVenue;
    }
}
