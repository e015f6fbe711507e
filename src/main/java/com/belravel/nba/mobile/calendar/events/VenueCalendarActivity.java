/*
 * Shows a month calendar of a venue's games and events and, below it, the details of the selected
 * day. The overridden hooks bind the layout and register this activity as the calendar's adapter
 * and listeners, parse the loaded node into VenueCalendarData, and redraw the days, jumping to the
 * next future event on the first load. populate needs loadWithNode to have set data first. The
 * calendar then calls getDay for each cell and selectDay when a day is chosen, and both look up
 * that day's VenueEvent list in data by EventDate. Detail rows are built per event type, and
 * tapping one opens a screen chosen by type and Config flags.
 */
package com.belravel.nba.mobile.calendar.events;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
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
import com.belravel.common.android.analytics.MSGAdobeManager;
import com.belravel.common.android.loading.LoadingActivity;
import com.belravel.common.android.ui.calendar.CalendarAdapter;
import com.belravel.common.android.ui.calendar.CalendarView;
import com.belravel.common.android.ui.calendar.OnCalendarChangeListener;
import com.belravel.common.android.ui.calendar.OnCalendarClickListener;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.ResourceCache;
import com.belravel.common.android.util.YCUrl;
import com.belravel.common.android.xml.Node;
import com.belravel.common.integration.util.URLResolver;
import com.belravel.nba.mobile.calendar.events.db.EventDataHelper;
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
import java.util.GregorianCalendar;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Acts as its own calendar adapter, so day cells come from getDay, and as the listener the
 * calendar reports month changes and selections to.
 */
public class VenueCalendarActivity extends LoadingActivity implements CalendarAdapter, OnCalendarChangeListener, OnCalendarClickListener
{
    /**
     * Pages through detail views when the selected day has more than one event; hidden otherwise.
     */
    @BindView(R.id.venue_calendar_detail_flinger)
    ViewPager detailPager;

    /**
     * Dot indicator for detailPager, with one dot per event of the selected day.
     */
    @BindView(R.id.event_detail_dots)
    PageControl page_control;

    /**
     * Holds the detail view directly when the selected day has one event or fewer.
     */
    @BindView(R.id.single_event_frame)
    ViewGroup singleEventFrame;

    @BindView(R.id.calendar_calendar)
    CalendarView calendar;

    /**
     * Bound to the title bar arrows in populateTitlebar; its click methods read this activity's
     * data and calendar fields.
     */
    private TitleBarButtons mTitleBarButtonsHolder = new TitleBarButtons();

    /**
     * Parsed feed keyed by EventDate; null until loadWithNode runs, and getDay and selectDay
     * return early while it is null.
     */
    private VenueCalendarData data;

    /**
     * True until populate has run once, so the automatic jump to the next future event happens
     * only on the first load and not on later reloads.
     */
    private boolean firstLoad;
    private int CAL_CELL_WIDTH = 0;
    private SimpleDateFormat monthNameFormat;

    public VenueCalendarActivity()
    {
        super();
        firstLoad = true;
    }

    @Override
    @SuppressLint("SimpleDateFormat")
    protected void onCreate(Bundle savedInstanceState)
    {
        monthNameFormat = new SimpleDateFormat("MMMM yyyy");
        // Square cell side in pixels, one seventh of the display width for seven weekday columns;
        // for example a width of 1080 gives 1080 / 7 = 154.29, truncated to 154.
        CAL_CELL_WIDTH = (int) (Config.DISPLAY_WIDTH / 7f);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void populateViews()
    {
        // ButterKnife.bind must follow setContentView, because it looks up the @BindView fields in
        // the inflated layout; calendar is null before it.
        this.setContentView(R.layout.calendar_of_events_activity);
        ButterKnife.bind(this);

        // After these calls the calendar asks this activity for day cells through getDay and
        // reports month changes and day selections back to it.
        calendar.setOnCalendarChangeListener(this);
        calendar.setOnCalendarClickListener(this);
        calendar.setCalendarAdapter(this);
    }

    @Override
    protected void populateTitlebar()
    {
        super.populateTitlebar();
        // The arrows are inflated with attachToRoot false and then set as the titlebar's right
        // view; binding the holder to rightContent afterwards resolves its @BindView fields and
        // @OnClick methods against those arrows.
        View rightContent = inflate.inflate(R.layout.titlebar_split_arrows, titlebar, false);
        titlebar.setRightView(rightContent);
        ButterKnife.bind(mTitleBarButtonsHolder, rightContent);

    }

    @Override
    protected void loadWithNode(Node node)
    {
        // Replaces the whole data set on each load; populate then redraws from it.
        data = new VenueCalendarData(node);
    }

    @Override
    protected void populate()
    {
       // Redraws every day cell so getDay runs again against the new data.
       calendar.invalidateDays();
       // Enables the arrows now that data exists for their click handlers to query.
       mTitleBarButtonsHolder.enableButtons();
       // Only on the first populate is the next future event's day selected; later reloads keep
       // the user's selection. With no future event nothing is selected, but the flag is still
       // cleared.
       if (firstLoad) {
           if (data.getNextFutureEvent() != null) {
               calendar.selectDay(data.getNextFutureEvent().date_cal);
           }
           firstLoad = false;
       }
    }

    @Override
    public View getDay(GregorianCalendar day, boolean in_month, boolean is_selected, boolean is_today)
    {
        // Without data every cell is null; populate invalidates the days once data arrives.
        if (data == null) return null;

        // Inflated without a parent, so the layout params are set by hand to a square
        // CAL_CELL_WIDTH cell.
        View day_view = inflate.inflate(R.layout.calendar_venue_day, null);

        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(CAL_CELL_WIDTH, CAL_CELL_WIDTH);
        day_view.setLayoutParams(rl);

        // data is keyed by EventDate, so the GregorianCalendar is wrapped before the lookup.
        com.belravel.nba.mobile.calendar.data.Event.EventDate evDate = new com.belravel.nba.mobile.calendar.data.Event.EventDate(day);

        boolean has_day = data.containsKey(evDate);
        ArrayList<VenueEvent> events = data.get(evDate);
        // Starts a background update of the stored data for this cell's events on every getDay
        // call.
        getReactiveEventData(events);
        // First the cell is reset to its plain state: in-month and out-of-month days use different
        // backgrounds and date text views, and the home, away and event date views are hidden.
        if (in_month)
        {
            day_view.setBackgroundResource(R.drawable.cal_cell_in_mob);

            format.formatTextView(day_view, R.id.calendar_day_date_in, day.get(GregorianCalendar.DATE) + "");
            format.setViewVisibility(day_view, R.id.calendar_day_date_in, View.VISIBLE);
            format.setViewVisibility(day_view, R.id.calendar_day_date_out, View.GONE);
            format.setViewVisibility(day_view, R.id.calendar_day_date_event, View.GONE);
            format.setViewVisibility(day_view, R.id.calendar_day_date_home, View.GONE);
            format.setViewVisibility(day_view, R.id.calendar_day_date_away, View.GONE);
        }
        else
        {
            day_view.setBackgroundResource(R.drawable.cal_cell_out_mob);

            format.formatTextView(day_view, R.id.calendar_day_date_out, day.get(GregorianCalendar.DATE) + "");
            format.setViewVisibility(day_view, R.id.calendar_day_date_in, View.GONE);
            format.setViewVisibility(day_view, R.id.calendar_day_date_out, View.VISIBLE);
            format.setViewVisibility(day_view, R.id.calendar_day_date_event, View.GONE);
            format.setViewVisibility(day_view, R.id.calendar_day_date_home, View.GONE);
            format.setViewVisibility(day_view, R.id.calendar_day_date_away, View.GONE);
        }

        // The selection marker gets the first event's day followed by its title with spaces turned
        // into underscores; for example a day value of 12 and the title "Home Opener" give
        // "12Home_Opener".
        View selectedView = day_view.findViewById(R.id.calendar_day_selected);

        if (events == null || events.get(0) == null) {
            if (data.get(day) != null && data.get(day).get(0) != null) {
                selectedView.setContentDescription(data.get(day).get(0).day + data.get(day).get(0).title.replace(' ', '_'));
            }
        } else {
            selectedView.setContentDescription(data.get(day).get(0).day + events.get(0).title.replace(' ', '_'));
        }
        // INVISIBLE rather than GONE keeps these views' space in the layout while hiding them.
        format.setViewVisibility(day_view, R.id.calendar_day_selected, is_selected ? View.VISIBLE : View.INVISIBLE);
        format.setViewVisibility(day_view, R.id.calendar_day_today, is_today ? View.VISIBLE : View.INVISIBLE);

        // All game and event overlays start hidden; the branch below shows only those for the
        // first event.
        format.setViewVisibility(day_view, R.id.venue_calendar_day_event_icon, View.INVISIBLE);
        format.setViewVisibility(day_view, R.id.calendar_day_result_home, View.INVISIBLE);
        format.setViewVisibility(day_view, R.id.calendar_day_opponent_home, View.INVISIBLE);
        format.setViewVisibility(day_view, R.id.calendar_day_result_away, View.INVISIBLE);
        format.setViewVisibility(day_view, R.id.calendar_day_opponent_away, View.INVISIBLE);
        format.setViewVisibility(day_view, R.id.calendar_day_date_away, View.INVISIBLE);
        format.setViewVisibility(day_view, R.id.calendar_day_date_home, View.INVISIBLE);

        // Only the first event of an in-month day decorates the cell; out-of-month days stay
        // plain, though selectDay lists every event of a day.
        if (has_day && in_month && events != null && events.size() > 0)
        {
            VenueEvent event = events.get(0);

            // The plain date labels give way to the type-specific ones set below.
            format.setViewVisibility(day_view, R.id.calendar_day_date_in, View.GONE);
            format.setViewVisibility(day_view, R.id.calendar_day_date_out, View.GONE);

            switch (event.type)
            {
                // Scheduled game: home or away background, the date in the matching slot and the
                // opponent tricode, prefixed with "@ " when away, so an away game against tricode
                // "XYZ" shows "@ XYZ".
                case SCHEDULED_GAME:
                    day_view.setBackgroundResource(event.is_home ? R.drawable.cal_cell_home_mob : R.drawable.cal_cell_away_mob);

                    format.formatTextView(day_view, (event.is_home ? R.id.calendar_day_date_home : R.id.calendar_day_date_away), day.get(GregorianCalendar.DATE) + "");
                    format.formatTextView(day_view, (event.is_home ? R.id.calendar_day_opponent_home : R.id.calendar_day_opponent_away), (event.is_home ? "" : "@ ") + event.opponent.tricode);

                    format.setViewVisibility(day_view, R.id.calendar_day_date_home, event.is_home ? View.VISIBLE : View.INVISIBLE);
                    format.setViewVisibility(day_view, R.id.calendar_day_date_away, event.is_home ? View.INVISIBLE : View.VISIBLE);
                    format.setViewVisibility(day_view, R.id.calendar_day_opponent_home, event.is_home ? View.VISIBLE : View.INVISIBLE);
                    format.setViewVisibility(day_view, R.id.calendar_day_opponent_away, event.is_home ? View.INVISIBLE : View.VISIBLE);
                    break;

                // Final game: the same layout as a scheduled game plus the short result in the
                // home or away result slot.
                case FINAL_GAME:
                    day_view.setBackgroundResource(event.is_home ? R.drawable.cal_cell_home_mob : R.drawable.cal_cell_away_mob);

                    format.formatTextView(day_view, (event.is_home ? R.id.calendar_day_date_home : R.id.calendar_day_date_away), day.get(GregorianCalendar.DATE) + "");
                    format.formatTextView(day_view, (event.is_home ? R.id.calendar_day_result_home : R.id.calendar_day_result_away), event.short_result);
                    format.formatTextView(day_view, (event.is_home ? R.id.calendar_day_opponent_home : R.id.calendar_day_opponent_away), (event.is_home ? "" : "@ ") + event.opponent.tricode);

                    format.setViewVisibility(day_view, R.id.calendar_day_date_home, event.is_home ? View.VISIBLE : View.INVISIBLE);
                    format.setViewVisibility(day_view, R.id.calendar_day_date_away, event.is_home ? View.INVISIBLE : View.VISIBLE);
                    format.setViewVisibility(day_view, R.id.calendar_day_result_home, event.is_home ? View.VISIBLE : View.INVISIBLE);
                    format.setViewVisibility(day_view, R.id.calendar_day_opponent_home, event.is_home ? View.VISIBLE : View.INVISIBLE);
                    format.setViewVisibility(day_view, R.id.calendar_day_result_away, event.is_home ? View.INVISIBLE : View.VISIBLE);
                    format.setViewVisibility(day_view, R.id.calendar_day_opponent_away, event.is_home ? View.INVISIBLE : View.VISIBLE);
                    break;

                // Other events use the home cell background, looked up by name; a zero id means no
                // such drawable was found, and the background set in the reset above stays.
                case EVENT:
                    int home_resid = ResourceCache.retrieveDrawableResourceId(this, "cal_cell_home_mob");
                    if (home_resid != 0)
                    {
                        day_view.setBackgroundResource(home_resid);
                    }

                    ImageView iconIV = ButterKnife.findById(day_view, R.id.venue_calendar_day_event_icon);
                    // The icon loads asynchronously only when there is a URL; without one the icon
                    // view stays empty but is still made visible below.
                    if (!TextUtils.isEmpty(event.icon_url)) {
                        Picasso.with(this).load(event.icon_url).into(iconIV);
                    }

                    format.formatTextView(day_view, R.id.calendar_day_date_event, day.get(GregorianCalendar.DATE) + "");
                    format.setViewVisibility(day_view, R.id.calendar_day_date_event, View.VISIBLE);
                    // Unlike the selection marker, this description joins day and title with an
                    // underscore, so 12 and "Home Opener" give "12_Home_Opener".
                    day_view.findViewById(R.id.calendar_day_date_event).setContentDescription((event.day + "_" + event.title.replace(' ', '_')));
                    format.setViewVisibility(day_view, R.id.venue_calendar_day_event_icon, View.VISIBLE);
                    break;
            }
        }
        return day_view;
    }

    // updates the stored data for these events in the background
    private void getReactiveEventData(ArrayList<VenueEvent> events) {
        // Work is subscribed on the io scheduler and observed on the main thread; success and
        // failure are both only logged, and no view is refreshed from the result.
        EventDataHelper.getUpdateEventListObservable(this, events)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean succeed) {
                        DLog.v("EventData", "even data updated");
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        DLog.v("EventData", "event data update failed: " + throwable);
                    }
                });
    }

    @Override
    public void selectDay(GregorianCalendar day)
    {
        // Selections made before data has loaded are ignored.
        if (data == null) return;

        DLog.v("In selectDay for " + day.toString());

        //remove previous detail views
        detailPager.removeAllViews();
        singleEventFrame.removeAllViews();

        //look up the events for this day
        com.belravel.nba.mobile.calendar.data.Event.EventDate evDate = new com.belravel.nba.mobile.calendar.data.Event.EventDate(day);
        // A day absent from the map hides all three detail containers and returns before any view
        // is built.
        boolean hasDate = data.containsKey(evDate);
        ArrayList<VenueEvent> eventDetails = data.get(evDate);

        //hide the detail views if we don't have events
        if (!hasDate)
        {
            DLog.v("Setting visibility of detail_frame to gone");
            detailPager.setVisibility(View.GONE);
            page_control.setVisibility(View.GONE);
            singleEventFrame.setVisibility(View.GONE);
            return;
        }

        ViewGroupWrapper viewGroupWrapper;
        ViewGroup viewGroup;

        //initialize container or page frame depending on how many events we have
        if (eventDetails.size() <= 1)
        {
            detailPager.setVisibility(View.GONE);
            page_control.setVisibility(View.GONE);
            singleEventFrame.setVisibility(View.VISIBLE);
            // The wrapper lets the loop below add views the same way whether they go straight into
            // the frame or into the pager adapter; viewGroup is still passed as the inflation
            // parent for layout params.
            viewGroupWrapper = new ViewGroupWrapper(singleEventFrame);
            viewGroup = singleEventFrame;
        }
        else
        {
            detailPager.setVisibility(View.VISIBLE);
            page_control.setVisibility(View.VISIBLE);
            // One dot per event, so three events on the day give three dots and three pages.
            page_control.setNumberOfDots(eventDetails.size());
            singleEventFrame.setVisibility(View.GONE);

            // A new adapter on each selection, so pages from the previously selected day are
            // dropped.
            SimpleViewPagerAdapter viewPagerAdapter = new SimpleViewPagerAdapter();
            viewGroupWrapper = new ViewGroupWrapper(viewPagerAdapter);
            viewGroup = detailPager;
            detailPager.setAdapter(viewPagerAdapter);

            // Old listeners are cleared first; otherwise each selection would add another listener
            // that moves the dots.
            detailPager.clearOnPageChangeListeners();
            detailPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    page_control.setSelected(position);
                }
            });

        }

        //loop through event details and put them in the page frame or container
        for (VenueEvent eventDetail : eventDetails)
        {
            // Each event gets the detail view matching its type; a type outside these three adds
            // nothing.
            switch (eventDetail.type)
            {
                case EVENT:
                    viewGroupWrapper.add(createEventDetailView(viewGroup, eventDetail));
                    break;

                case FINAL_GAME:
                    viewGroupWrapper.add(createFinalGameDetailView(viewGroup, eventDetail));
                    break;

                case SCHEDULED_GAME:
                    viewGroupWrapper.add(createScheduledGameDetailView(viewGroup, eventDetail));
                    break;

            }
            // Analytics record one day change per event on the selected day, not one per
            // selection.
            if(MSGAdobeManager.ADOBE_ENABLED){
                MSGAdobeManager.trackCalendarDayChanged(eventDetail.title, eventDetail.date);
            }
        }

        // Marks the first dot, matching the newly set adapter, which starts on page zero.
        page_control.setSelected(0);
    }

    /**
     * Builds one detail row for a non-game event, fills it through an EventDetailHolder, and makes
     * the whole row open the event.
     */
    public View createEventDetailView(ViewGroup parent, final VenueEvent event)
    {
        View view = inflate.inflate(R.layout.event_calendar_detail_view, parent, false);
        EventDetailHolder eventDetailHolder = new EventDetailHolder();
        ButterKnife.bind(eventDetailHolder, view);
        eventDetailHolder.mEventDescription.setText(event.title);
        eventDetailHolder.mEventDateTime.setText(event.time_formatted);
        eventDetailHolder.mDateWidget.setDate(event.date);
        if (eventDetailHolder.mEventVenue != null) {
            eventDetailHolder.mEventVenue.setText(event.subVenue);
        }
        // The ticket and detail buttons stay visible only when the label is exactly "Buy Tickets";
        // any other label, including one differing in case, hides both.
        if (!event.tickets_label.equals("Buy Tickets")){
            eventDetailHolder.buyTicketsbutton.setVisibility(View.GONE);
            eventDetailHolder.eventDetailbutton.setVisibility(View.GONE);
        }
        ImageView detailImage = ButterKnife.findById(view, R.id.detail_image);
        // The detail image loads asynchronously and only when a URL is present.
        if (!TextUtils.isEmpty(event.image_url)) {
            Picasso.with(this).load(event.image_url).into(detailImage);
        }

        view.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(MSGAdobeManager.ADOBE_ENABLED){
                    MSGAdobeManager.trackCalendarEventClick(event.title, event.date);
                }
                Intent intent;
                // NATIVE events open EventDetailActivity by id with heading, timestamp and title
                // as extras; other events open their URL, through the app's URL resolver for an
                // in-app link and otherwise in WebActivity with the heading as its title.
                if (event.detail_type == VenueEvent.DetailType.NATIVE) {
                    intent = EventDetailActivity.createIntent(VenueCalendarActivity.this, event.id);
                    intent.putExtra("blog article extra article heading", event.heading);
                    intent.putExtra("event timestamp", event.date);
                    intent.putExtra("event title", event.title);
                } else {
                    YCUrl url = new YCUrl(event.url);
                    if (url.isYCLink()) {
                        // The resolver is asked with DO_NOT_LAUNCH and returns an intent, which is
                        // started below like the other branches.
                        intent = YCUrlResolver.get().resolveUrl(url, VenueCalendarActivity.this, URLResolver.LaunchType.DO_NOT_LAUNCH);
                    } else {
                        intent = new Intent(VenueCalendarActivity.this, WebActivity.class);
                        intent.putExtra("Web activity extra url", event.url);
                        intent.putExtra("Web activity extra title", event.heading);
                    }
                }

                VenueCalendarActivity.this.startActivity(intent);
            }

        });

        return view;
    }

    /**
     * Row for an upcoming game: "vs." at home or "@" away, the opponent name and the time, with
     * the result view hidden.
     */
    public View createScheduledGameDetailView(ViewGroup parent, final VenueEvent event)
    {
        View view = inflate.inflate(R.layout.calendar_of_events_detail_view, parent, false);

        format.formatTextView(view, R.id.calendar_detail_vs, event.is_home ? "vs." : "@");
        format.formatTextView(view, R.id.calendar_detail_line1, event.opponent.name);
        format.formatTextView(view, R.id.calendar_detail_time, event.time_formatted);

        format.setViewVisibility(view, R.id.calendar_detail_vs, View.VISIBLE);
        format.setViewVisibility(view, R.id.calendar_detail_extra, View.VISIBLE);
        format.setViewVisibility(view, R.id.calendar_detail_result, View.GONE);
        format.setViewVisibility(view, R.id.calendar_detail_time, View.VISIBLE);

        view.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent;
                // Under any of these Config flags the game opens in GameStatsTabActivity on tab
                // type 0; otherwise it opens in BoxScoreActivity, with the game id under a
                // different extra key.
                if(Config.isNBAFeature() || Config.isWNBAApp() || Config.isNHLApp()){
                    intent = new Intent(VenueCalendarActivity.this, GameStatsTabActivity.class);
                    intent.putExtra("Game stats tab activity extra selected type", 0);
                    intent.putExtra("Game stats tab activity extra game id", event.id);
                } else {
                    intent =new Intent(VenueCalendarActivity.this, BoxScoreActivity.class);
                    intent.putExtra("Gametracker activity extra game id", event.id);
                }
                VenueCalendarActivity.this.startActivity(intent);
            }

        });

        return view;
    }

    /**
     * Row for a finished game: the full result replaces the time and the extra line.
     */
    public View createFinalGameDetailView(ViewGroup parent, final VenueEvent event)
    {
        View view = inflate.inflate(R.layout.calendar_of_events_detail_view, parent, false);

        format.formatTextView(view, R.id.calendar_detail_vs, event.is_home ? "vs." : "@");
        format.formatTextView(view, R.id.calendar_detail_line1, event.opponent.name);
        format.formatTextView(view, R.id.calendar_detail_result, event.result);

        format.setViewVisibility(view, R.id.calendar_detail_vs, View.VISIBLE);
        format.setViewVisibility(view, R.id.calendar_detail_extra, View.GONE);
        format.setViewVisibility(view, R.id.calendar_detail_result, View.VISIBLE);
        format.setViewVisibility(view, R.id.calendar_detail_time, View.GONE);

        view.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent;
                // Both Config branches build the same GameStatsTabActivity intent with tab type 0
                // and the game id; only the remaining case uses BoxScoreActivity.
                if (Config.isNHLApp()) {
                    intent = new Intent(VenueCalendarActivity.this, GameStatsTabActivity.class);
                    intent.putExtra("Game stats tab activity extra selected type", 0);
                    intent.putExtra("Game stats tab activity extra game id", event.id);

                } else if (Config.isNBAFeature() || Config.isWNBAApp()) {
                    intent = new Intent(VenueCalendarActivity.this, GameStatsTabActivity.class);
                    intent.putExtra("Game stats tab activity extra game id", event.id);
                    intent.putExtra("Game stats tab activity extra selected type", 0);

                } else {
                    intent = new Intent(VenueCalendarActivity.this, BoxScoreActivity.class);
                    intent.putExtra("Gametracker activity extra game id", event.id);
                }

                VenueCalendarActivity.this.startActivity(intent);
            }

        });

        return view;
    }

    @Override
    public void onMonthChanged(CalendarView calView, GregorianCalendar monthDay)
    {
        // The title bar shows the newly shown month as its full month name followed by the
        // four-digit year.
        String dateString = monthNameFormat.format(monthDay.getTime());
        titlebar.setCenterTitle(dateString);
    }

    @Override
    public void onClick(View view)
    {
        super.onClick(view);
    }

    /**
     * Sets the dot count and then marks defIndex, so a count of 4 with defIndex 0 gives four dots
     * with the first one marked.
     */
    public void onChildCountChanged(int count, int defIndex)
    {
        page_control.setNumberOfDots(count);
        onSelectedChildChanged(defIndex);
    }

    public void onSelectedChildChanged(int selectedIndex)
    {
        page_control.setSelected(selectedIndex);
    }

    /**
     * When the current month has no event, jumps the calendar to the month of the next future
     * event; the return value tells whether it moved.
     */
    private boolean selectNextMonthWithGame()
    {
        if(!data.hasEventInCurrentMonth() && data.getNextFutureEvent() != null) {
            calendar.setMonth(data.getNextFutureEvent().date_cal);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Gives one add method over two kinds of target; exactly one of the two fields is non-null,
     * chosen by the constructor used.
     */
    private static final class ViewGroupWrapper
    {
        private final ViewGroup mViewGroup;
        private final SimpleViewPagerAdapter mSimpleViewPagerAdapter;

        public ViewGroupWrapper(ViewGroup viewGroup)
        {
            this.mViewGroup = viewGroup;
            this.mSimpleViewPagerAdapter = null;
        }

        public ViewGroupWrapper(SimpleViewPagerAdapter simpleViewPagerAdapter)
        {
            this.mSimpleViewPagerAdapter = simpleViewPagerAdapter;
            this.mViewGroup = null;
        }


        public void add(View view)
        {
            // A null mViewGroup means the adapter constructor was used; notifyDataSetChanged after
            // each add makes the pager pick up the new page, while a plain ViewGroup just gets the
            // child appended.
            if(mViewGroup == null)
            {
                mSimpleViewPagerAdapter.addView(view);
                mSimpleViewPagerAdapter.notifyDataSetChanged();
            }
            else
            {
                mViewGroup.addView(view);
            }
        }
    }

    @Override
    public void onCalendarClick(CalendarView calendarView, GregorianCalendar calendar) {

    }

    static class EventDetailHolder {

        @BindView(R.id.event_title)
        TextView mEventDescription;

        @BindView(R.id.event_date_time)
        TextView mEventDateTime;

        @Nullable
        @BindView(R.id.event_item_venue)
        TextView mEventVenue;

        @BindView(R.id.date_widget)
        DateWidget mDateWidget;

        @BindView(R.id.event_buy_tickets_button)
        ImageView buyTicketsbutton;

        @BindView(R.id.event_detail_button)
        ImageView eventDetailbutton;
    }

    /**
     * Holds the title bar arrows; being an inner class lets its click handlers reach this
     * activity's data and calendar.
     */
    class TitleBarButtons {

        @BindView(R.id.titlebar_arrows_left)
        View buttonDecrementMonth;

        @BindView(R.id.titlebar_arrows_right)
        View buttonIncrementMonth;

        public void enableButtons() {
            buttonIncrementMonth.setEnabled(true);
            buttonDecrementMonth.setEnabled(true);
        }

        @OnClick(R.id.titlebar_arrows_right)
        void onClickIncrementMonth() {
            // Moves forward only when data reports an event after the shown month; the analytics
            // call fires only when the month actually changes.
            if(data.hasEventAfterMonth(calendar.getCurrentMonth())) {
                calendar.incrementMonth();
                if(MSGAdobeManager.ADOBE_ENABLED)
                    MSGAdobeManager.trackCalendarMonthChange();
            }
        }

        @OnClick(R.id.titlebar_arrows_left)
        void onClickDecrementMonth() {
            // Moves back only when data reports an event before the shown month, tracking the
            // change the same way.
            if(data.hasEventBeforeMonth(calendar.getCurrentMonth())) {
                calendar.decrementMonth();
                if(MSGAdobeManager.ADOBE_ENABLED)
                    MSGAdobeManager.trackCalendarMonthChange();
            }
        }
    }

    @Override
    protected int getLoadingPath()
    {
        return R.string.LOADING_PATH_VENUE_CALENDAR;
    }

    @Override
    protected int getAnalyticsMajorResource() {
        return R.string.analytics_res_major_event_calendar;
    }
}
