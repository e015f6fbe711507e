/*
 * Shows one of the signed-in user's current orders at a time, with paging between orders,
 * pull-to-refresh and an automatic refresh every 30 seconds. The order list and an optional venue
 * come from AppUtil's intent extra data, and the starting index comes from the "position"
 * argument. getCurrentOrders replaces the list with data from the REST user API, and initScreen
 * then redraws the venue image, order details, merged item rows, totals and status indicator from
 * mOrder. mCurrentOrdersList, mPos, mOrder, mSize and isRefresh are shared by the lifecycle
 * methods, the button listeners and the request callbacks. Changes to the list and to the index
 * are sent to the host activity through UpdateListener.
 */
package com.valtetro.android.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valtetro.android.AppUtil;
import com.valtetro.android.AppetizeSession;
import com.valtetro.android.Preferences;
import com.valtetro.android.R;
import com.valtetro.android.data.ItemCart;
import com.valtetro.android.data.Order;
import com.valtetro.android.data.User;
import com.valtetro.android.data.Venue;
import com.valtetro.android.rest.RestCallback;
import com.valtetro.android.rest.RestClient;
import com.valtetro.android.util.DialogUtil;
import com.valtetro.android.util.Money;
import com.valtetro.android.widget.MImageLoader;
import com.valtetro.android.widget.ProgressDialog;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import retrofit2.Response;

public class CurrentOrdersFragment extends Fragment
{
    private View mRoot;
    /**
     * The order drawn by initScreen and its helpers, which read it directly instead of taking a
     * parameter, so it must be set before any of them runs. It stays null until a non-empty list
     * arrives, and while it is null onResume fetches instead of drawing.
     */
    private Order mOrder;
    /**
     * When set, this venue's id filters the request and its image is shown for every order. When
     * null, each order's own venue image is looked up in mVenueInfoMap.
     */
    private Venue mStadium;
    /**
     * True while a pull-to-refresh or timed refresh is in flight. It suppresses the progress
     * dialog and tells the callbacks to stop the spinner and to keep the old mSize.
     */
    private boolean isRefresh = false;
    /**
     * Order count from the last load that was not a refresh. A refresh compares its new count with
     * this value: an equal count keeps mPos, and a different count sends the view back to the
     * first order.
     */
    private int mSize;
    /**
     * Zero-based index of the shown order. The counter label shows mPos + 1, so index 2 of a
     * five-order list reads as order 3 of 5 in the order_number format.
     */
    private int mPos = 0;
    /**
     * Progress dialog of a first or manual load. Each callback and onPause dismiss it only if it
     * is still showing.
     */
    private Dialog mPg;
    private Context mContext;
    private ArrayList<Order> mCurrentOrdersList;
    private UpdateListener mUpdateListener;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /**
     * Formats times on a 12-hour clock with a marker, such as 02:05 PM, for the placed and target
     * times. As a field it is shared by both detail methods.
     */
    private final SimpleDateFormat DATE_FORMAT2 = new SimpleDateFormat("hh:mm aa");
    /**
     * Maps a venue id to its image URL. initHashMap fills it, and initVenue reads it when no venue
     * was passed in.
     */
    private HashMap<Long, String> mVenueInfoMap;
    /**
     * Time of the last successful non-empty load, in milliseconds. A value of 0 means no known
     * load, so a failed request leaves the last updated label alone. Paging resets it to 0.
     */
    private long mLastUpdatedTime = 0;
    /**
     * Created in onResume on the main thread, so the refresh runnable and the pull listener post
     * to the main looper.
     */
    private Handler currentOrdersUpdateHandler;
    /**
     * 30,000 ms, which is 30 seconds between timed refreshes.
     */
    public static final int AUTO_REFRESH_DELAY_MILLIS = 30000;
    /**
     * Re-posts itself after each run, which gives a repeating 30-second refresh until onPause
     * removes it. It passes false, so a failed timed refresh shows no error dialog.
     */
    private final Runnable refreshRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            // Set before the request so the progress dialog is skipped and the callback treats the
            // result as a refresh.
            isRefresh = true;
            getCurrentOrders(false);
            currentOrdersUpdateHandler.postDelayed(refreshRunnable, AUTO_REFRESH_DELAY_MILLIS);
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mRoot = inflater.inflate(R.layout.current_orders_fragment, container, false);

        // Keeps the activity as the context that callbacks and helpers use later.
        mContext = getActivity();
        Bundle data = getArguments();
        // Without arguments mPos stays 0, the first order.
        if (data != null)
            mPos = data.getInt("position");

        // Both values are read from data shared through AppUtil and may be null. A null or empty
        // list leaves mOrder null, so onResume starts a fetch.
        mCurrentOrdersList = (ArrayList<Order>) AppUtil.getIntentExtraData(AppUtil.enDataKey.orders);
        mStadium = (Venue) AppUtil.getIntentExtraData(AppUtil.enDataKey.venue);
        // The listener stays null when the host activity does not implement UpdateListener.
        if (getActivity() instanceof UpdateListener)
            mUpdateListener = (UpdateListener) getActivity();
        mSwipeRefreshLayout = (SwipeRefreshLayout) mRoot.findViewById(R.id.rootView);

        // Colours are applied before any data binding, so they show even when there are no orders.
        setViewColorsFromColorConfigurator();

        if (mCurrentOrdersList != null && mCurrentOrdersList.size() > 0)
        {
            mVenueInfoMap = new HashMap<>();
            // mPos must be a valid index into the list here, otherwise get throws
            // IndexOutOfBoundsException.
            mOrder = mCurrentOrdersList.get(mPos);
            // Records the starting count so the first refresh can tell whether the number of
            // orders changed.
            mSize = mCurrentOrdersList.size();
            // Add the data into views
            mRoot.findViewById(R.id.no_orders).setVisibility(View.GONE);
            mRoot.findViewById(R.id.layout).setVisibility(View.VISIBLE);
            ((TextView) mRoot.findViewById(R.id.order_number_current)).setText(
                    String.format(getString(R.string.order_number), mPos + 1, mCurrentOrdersList.size()));

            // Builds the venue image map that initVenue uses when no venue was passed in.
            initHashMap();
        }
        // A pull starts a refresh with the error dialog enabled. It also restarts the 30-second
        // timer so a timed refresh does not follow right after. This relies on
        // currentOrdersUpdateHandler, which onResume creates before the user can pull.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                isRefresh = true;
                getCurrentOrders(true);
                currentOrdersUpdateHandler.removeCallbacks(refreshRunnable);
                currentOrdersUpdateHandler.postDelayed(refreshRunnable, AUTO_REFRESH_DELAY_MILLIS);
            }
        });

        return mRoot;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // When orders are already known, listeners are bound and the order is drawn without a
        // request. Otherwise getCurrentOrders(true) loads them with the progress dialog and shows
        // an error dialog on failure.
        if (mOrder != null)
        {
            initViews();
            initScreen();
        }
        else
            getCurrentOrders(true);

        if(currentOrdersUpdateHandler == null)
            currentOrdersUpdateHandler = new Handler();
        // Removing first keeps a single pending runnable when onResume runs again, so the refresh
        // loop is never doubled.
        currentOrdersUpdateHandler.removeCallbacks(refreshRunnable);
        currentOrdersUpdateHandler.postDelayed(refreshRunnable, AUTO_REFRESH_DELAY_MILLIS);
    }

    /**
     * Reads every colour from the session's colour configurator. The starting state marks the
     * first step and first line active and the third step and second line inactive, matching the
     * states set later by setOrderProgressBarLevel.
     */
    private void setViewColorsFromColorConfigurator()
    {
        mRoot.findViewById(R.id.rootCurrent).setBackgroundColor(AppetizeSession.getInstance(mContext).getColorConfigurator().getGeneral().getBackgroundColor());
        ((TextView) mRoot.findViewById(R.id.first_status)).setTextColor(AppetizeSession.getInstance(mContext).getColorConfigurator().getOrderDetail().getPastOrderDetailsProgressBarColorActive());
        ((TextView) mRoot.findViewById(R.id.third_status)).setTextColor(AppetizeSession.getInstance(mContext).getColorConfigurator().getOrderDetail().getPastOrderDetailsProgressBarColorInActive());
        mRoot.findViewById(R.id.line01).setBackgroundColor(AppetizeSession.getInstance(mContext).getColorConfigurator().getOrderDetail().getPastOrderDetailsProgressBarColorActive());
        mRoot.findViewById(R.id.line02).setBackgroundColor(AppetizeSession.getInstance(mContext).getColorConfigurator().getOrderDetail().getPastOrderDetailsProgressBarColorInActive());
        ((TextView) mRoot.findViewById(R.id.order_number_current)).setTextColor(AppetizeSession.getInstance(mContext).getColorConfigurator().getOrderDetail().getPastOrderDetailsOrderSelectorTitleTextColor());
        mRoot.findViewById(R.id.table_layout).setBackgroundColor(AppetizeSession.getInstance(mContext).getColorConfigurator().getOrderDetail().getPastOrderDetailsTableBackgroundColor());
        mRoot.findViewById(R.id.current_orders_status).setBackgroundColor(AppetizeSession.getInstance(mContext).getColorConfigurator().getOrderDetail().getPastOrderDetailsTableBackgroundColor());
        mSwipeRefreshLayout.setColorSchemeColors(AppetizeSession.getInstance(getActivity()).getColorConfigurator().getGeneral().getActionBarColor());
    }


    /**
     * Maps each venue id in the current list to its image URL. For a repeated venue id the first
     * order's URL is kept. getVenue() is called on every order, so each order must carry a venue.
     */
    private void initHashMap()
    {
        mVenueInfoMap = new HashMap<>();
        for (int i = 0; i < mCurrentOrdersList.size(); i++)
        {
            if (!mVenueInfoMap.containsKey(mCurrentOrdersList.get(i).getVenue().getVenue_id()))
                mVenueInfoMap.put(mCurrentOrdersList.get(i).getVenue().getVenue_id(), mCurrentOrdersList.get(i).getVenue().getImageUrl());
        }
    }

    /**
     * Picks the venue image: the passed venue's URL if there is one, otherwise the URL stored for
     * the shown order's venue id, with event_stub as the placeholder. A missing URL is passed as
     * null. If neither source applies, the image view is left as it was.
     */
    private void initVenue()
    {
        // Initialize Stadium
        if (mStadium != null)
        {
            if (mStadium.getImageUrl() != null)
                MImageLoader.displayImage(mContext, mStadium.getImageUrl(),
                        (ImageView) mRoot.findViewById(R.id.venue_image), R.drawable.event_stub);
            else
                MImageLoader.displayImage(mContext, null,
                        (ImageView) mRoot.findViewById(R.id.venue_image), R.drawable.event_stub);
        }
        else if (mVenueInfoMap != null && mVenueInfoMap.containsKey(mCurrentOrdersList.get(mPos).getVenue().getVenue_id()))
        {
            // Looks up by the shown order's venue id. The map may hold a null or empty URL for it,
            // which is checked next.
            String imageUrl = mVenueInfoMap.get(mCurrentOrdersList.get(mPos).getVenue().getVenue_id());
            if (imageUrl != null && imageUrl.length() > 0)
                MImageLoader.displayImage(mContext, imageUrl, (ImageView) mRoot.findViewById(R.id.venue_image), R.drawable.event_stub);
            else
                MImageLoader.displayImage(mContext, null, (ImageView) mRoot.findViewById(R.id.venue_image), R.drawable.event_stub);
        }
    }

    // Fetches the current orders of the logged-in user
    private void getCurrentOrders(final boolean isManualRefresh)
    {
        // Orders are requested from 120 days back
        User user = new User(mContext);
        // Used only to compute the start of the lookback window.
        final Calendar calendar = Calendar.getInstance();

        // Moves the calendar back 120 days. Calendar handles the month and year borders.
        calendar.add(Calendar.DAY_OF_MONTH, -120);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        if (Preferences.DEBUG)
            Log.d("DATE", "Date before 120 Days: " + simpleDateFormat.format(new Date(calendar.getTimeInMillis())));
        // The start date in yyyy-MM-dd form, in the device's default time zone, sent as the lower
        // bound of the request.
        String dateFrom = simpleDateFormat.format(new Date(calendar.getTimeInMillis()));

        // Orders can only be fetched for a logged-in user
        if (user.isLoggedIn())
        {
            // Call to fetch all the orders
            if (!isRefresh)
                mPg = ProgressDialog.show(mContext, getString(R.string.loading));

            // A null venue id requests the orders of all venues.
            String venueId = mStadium != null ? String.valueOf(mStadium.getId()) : null;
            // Asks for the user's orders with status "current" since dateFrom, authorised by the
            // session's API token. The anonymous callback holds the fragment, so it checks
            // isVisible before touching views.
            RestClient.getUserApi(mContext).getCurrentOrders(String.valueOf(user.getId()), venueId, "current", dateFrom, AppetizeSession.getInstance(getActivity()).getAppetizeSettings().getAPIToken()).enqueue(
                    new RestCallback<ArrayList<Order>>()
                    {
                        @Override
                        public void failure(String message, boolean isNetworkError)
                        {
                            // When the fragment is not visible the callback returns at once and
                            // changes nothing, isRefresh included.
                            if (!isVisible())
                                return;

                            if (mPg != null && mPg.isShowing())
                                mPg.dismiss();
                            // Clears the refresh state so the next request is treated as a normal
                            // load, and stops the spinner.
                            if (isRefresh)
                            {
                                isRefresh = false;
                                mSwipeRefreshLayout.setRefreshing(false);
                            }

                            // The label is rewritten only after at least one successful load.
                            if (mLastUpdatedTime > 0)
                            {
                                // The difference is cast to int before the integer division. So
                                // 150,000 ms gives 150000 / 60000 = 2 and the label reads 2
                                // minutes, while anything under 60,000 ms gives 0 and the "a
                                // moment ago" text.
                                int minutes = (int) ((new Date()).getTime() - mLastUpdatedTime) / (1000 * 60);
                                if (minutes == 1)
                                    ((TextView) mRoot.findViewById(R.id.order_last_updated)).setText("Last updated 1 minute ago - Pull down to refresh");
                                else if (minutes >= 1)
                                    ((TextView) mRoot.findViewById(R.id.order_last_updated)).setText(String.format("Last updated %s minutes ago - Pull down to refresh", minutes));
                                else
                                    ((TextView) mRoot.findViewById(R.id.order_last_updated)).setText("Last updated a moment ago - Pull down to refresh");
                            }
                            // Show the error dialog
                            if (isManualRefresh)
                            {
                                // Manual loads show a message that depends on whether the failure
                                // was a network error. OK retries with the same flag, and cancel
                                // does nothing.
                                AppUtil.showErrorDialog(getResources().getString(isNetworkError ? R.string.orders_not_loaded_network : R.string.orders_not_loaded), mContext, new AppUtil.DialogListener()
                                {
                                    @Override
                                    public void onOkClick()
                                    {
                                        // The retry reads isRefresh as it now stands, which was
                                        // cleared above, so the retry shows the progress dialog.
                                        getCurrentOrders(isManualRefresh);
                                    }

                                    @Override
                                    public void onCancelClick()
                                    {

                                    }
                                });
                            }
                        }

                        @Override
                        public void success(ArrayList<Order> list, Response<ArrayList<Order>> response)
                        {
                            // Unlike failure, success updates state even when the fragment is
                            // hidden. Only the view part below checks isVisible.
                            if (mPg != null && mPg.isShowing())
                                mPg.dismiss();
                            // Keeps the refresh state for the label below, because isRefresh is
                            // cleared next.
                            boolean wasRefreshing = false;
                            // On a normal load mSize takes the new count, so the position check
                            // below keeps mPos. On a refresh the old count stays for the
                            // comparison.
                            if (isRefresh)
                            {
                                isRefresh = false;
                                wasRefreshing = true;
                            }
                            else
                                mSize = list.size();

                            if (list != null && list.size() > 0)
                            {
                                // Pass the refreshed order list to the listener
                                mCurrentOrdersList = list;
                                // Stamps the load time for the last updated label.
                                mLastUpdatedTime = new Date().getTime();
                                // The host receives the new list on every non-empty load, so
                                // mUpdateListener must be set by then.
                                mUpdateListener.onUpdateCurrentOrderList(mCurrentOrdersList);

                                // An equal count keeps the shown index. For example, with 3 orders
                                // and index 2 on view, a refresh that returns 2 orders sends the
                                // view to index 0 and tells the host.
                                if (mSize == list.size())
                                    mOrder = list.get(mPos);
                                else
                                {
                                    mPos = 0;
                                    mOrder = list.get(0);
                                    mUpdateListener.onUpdatePos(mPos);
                                }
                            }

                            // Views are touched only when the fragment is visible. The state above
                            // is already updated either way.
                            if (isVisible())
                            {
                                // If orders present
                                if (list != null && list.size() > 0)
                                {
                                    // Stops the spinner. The failure path stops it only for
                                    // refreshes.
                                    mSwipeRefreshLayout.setRefreshing(false);

                                    mRoot.findViewById(R.id.no_orders).setVisibility(View.GONE);
                                    mRoot.findViewById(R.id.layout).setVisibility(View.VISIBLE);

                                    ((RelativeLayout) mRoot.findViewById(R.id.scroll_relative)).getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

                                    // Shows the "a moment ago" label only after a refresh that
                                    // kept the same order count.
                                    if (mSize == list.size() && wasRefreshing)
                                    {
                                        mRoot.findViewById(R.id.order_last_updated).setVisibility(View.VISIBLE);
                                        ((TextView) mRoot.findViewById(R.id.order_last_updated)).setText("Last updated a moment ago - Pull down to refresh");
                                    }
                                    ((TextView) mRoot.findViewById(R.id.order_number_current)).setText(String.format(mContext.getResources().getString(R.string.order_number), mPos + 1, list.size()));

                                    // Rebuilds the venue map and rebinds listeners before drawing,
                                    // because initScreen reads mOrder and the map.
                                    initHashMap();
                                    initViews();
                                    initScreen();
                                }
                                else
                                {
                                    // Setting no orders and changing the layout
                                    Display display = getActivity().getWindowManager().getDefaultDisplay();
                                    DisplayMetrics metrics = new DisplayMetrics();
                                    display.getMetrics(metrics);
                                    // Gives the scroll area the screen height less 100 pixels, so
                                    // the empty state fills most of the screen. A 1920 px tall
                                    // display gets 1820 px.
                                    int height = metrics.heightPixels - 100;

                                    mSwipeRefreshLayout.setRefreshing(false);
                                    ((RelativeLayout) mRoot.findViewById(R.id.scroll_relative)).getLayoutParams().height = height;
                                    mRoot.findViewById(R.id.no_orders).setVisibility(View.VISIBLE);
                                    mRoot.findViewById(R.id.layout).setVisibility(View.GONE);
                                }
                            }
                        }
                    });
        }
        else
        {
            // Without a signed-in user no request is made. OK on the dialog finishes the host
            // activity.
            DialogUtil.showErrorDialog(getActivity(), "No user logged in. Please log in.", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    getActivity().finish();
                }
            });
        }
    }

    /**
     * Binds the click listeners for paging and for the detail toggle. It is called again after
     * each draw from a new list, which replaces the earlier listeners.
     */
    private void initViews()
    {
        // Go to the previous order
        mRoot.findViewById(R.id.btn_left).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Stops at the first order. A click there changes nothing and notifies nobody.
                if (mPos > 0)
                    mPos--;
                else
                    return;

                // Tells the host the new index, then clears mLastUpdatedTime and hides the label
                // so no stale text shows for the new order.
                mUpdateListener.onUpdatePos(mPos);
                mLastUpdatedTime = 0;
                mRoot.findViewById(R.id.order_last_updated).setVisibility(View.GONE);
                ((TextView) mRoot.findViewById(R.id.order_number_current)).setText(String.format(getString(R.string.order_number), mPos + 1, mCurrentOrdersList.size()));

                mOrder = mCurrentOrdersList.get(mPos);
                initScreen();
            }
        });

        // Go to the next order
        mRoot.findViewById(R.id.btn_right).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Stops at the last order, index size - 1. With 4 orders the index goes no higher
                // than 3.
                if (mPos < (mCurrentOrdersList.size() - 1))
                    mPos++;
                else
                    return;

                mUpdateListener.onUpdatePos(mPos);
                mLastUpdatedTime = 0;
                mRoot.findViewById(R.id.order_last_updated).setVisibility(View.GONE);
                ((TextView) mRoot.findViewById(R.id.order_number_current)).setText(String.format(getString(R.string.order_number), mPos + 1, mCurrentOrdersList.size()));

                mOrder = mCurrentOrdersList.get(mPos);
                initScreen();
            }
        });

        // Both detail buttons toggle the same pair of panels, so either one flips between order
        // details and delivery status.
        mRoot.findViewById(R.id.btn_left_detail).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showOrderDeliveryStatus();
            }
        });
        mRoot.findViewById(R.id.btn_right_detail).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showOrderDeliveryStatus();
            }
        });
    }

    /**
     * Draws the whole order from mOrder. initializeItems clears the old rows first, so repeated
     * calls after paging or refresh do not stack rows.
     */
    private void initScreen()
    {
        // Initialize Views
        initVenue();
        showOrderDetail();
        initializeItems();
        initTotals();
        updateOrderStatusProgressBar();
    }

    /**
     * Pushes the order switcher down so it sits near the bottom when the content is shorter than
     * the screen. It needs laid-out views, since getHeight returns 0 before layout.
     */
    private void alignViewToBottomIfNeeded()
    {
        ScrollView scrollView = (ScrollView) mRoot.findViewById(R.id.scroll);
        // Height of the scroll view's single child, which is the full content height.
        int scrollViewContentHeight = scrollView.getChildAt(0).getHeight();

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        int displayHeight;

        // Display.getSize exists from API 13 onward. Older devices use the one-value getHeight
        // call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
        {
            Point displaySize = new Point();
            display.getSize(displaySize);
            displayHeight = displaySize.y;
        }
        else
        {
            displayHeight = display.getHeight();
        }

        RelativeLayout.LayoutParams bttomMarginParams = (RelativeLayout.LayoutParams) mRoot.findViewById(R.id.layout_current_order_switcher).getLayoutParams();
        float xdpi = getActivity().getResources().getDisplayMetrics().xdpi;
        // Pixel factor from the horizontal dpi divided by 160. For an xdpi of 320 it is 2.0, and
        // the 12 dp margin becomes 24 px.
        float densityDpi = xdpi / 160f;
        int marginDp = 12;
        int marginPixels = Math.round(marginDp * densityDpi);
        // Adds the unfilled screen height to the top margin. Content of 1500 px on a 1920 px
        // display gives 24 + 420 = 444 px.
        if (scrollViewContentHeight < displayHeight)
        {
            bttomMarginParams.setMargins(0, marginPixels + (displayHeight - scrollViewContentHeight), 0, 0);
        }
        else
        {
            bttomMarginParams.setMargins(0, marginPixels, 0, 0);
        }
        mRoot.findViewById(R.id.layout_current_order_switcher).setLayoutParams(bttomMarginParams);
    }

    /**
     * Method to progress bar of orders regarding to delivery time.
     */
    private void updateOrderStatusProgressBar()
    {
        Date orderDate = null;

        // Get Current time to set the progress bar depending on delivery
        final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Formats the current time in the order's time zone and parses it back with the same
        // formatter and zone. This gives the current instant truncated to whole seconds.
        DATE_FORMAT.setTimeZone(TimeZone.getTimeZone(mOrder.getOrder_date_tz()));
        String currentDateStr = DATE_FORMAT.format(new Date());
        Date currentDate = null;
        try
        {
            currentDate = DATE_FORMAT.parse(currentDateStr);
        }
        catch (Exception ex)
        {
            Log.w("ERR", "Exception occured: " + ex.getClass().getSimpleName(), ex);
        }

        // Without an order date the indicator is left as it was.
        if (mOrder.getDate() != null)
        {
            // The expected ready time is the order date plus the wait time in minutes. A 15-minute
            // wait adds 900,000 ms.
            orderDate = new Date(mOrder.getDate().getTime() + (mOrder.getWait_time() * 60 * 1000));
            Log.d("", "******" + orderDate + "  " + currentDate);
            Log.d("", "******" + orderDate.getTime() + "  " + currentDate.getTime());
            // Before the ready time the order shows as in progress. At or after it, the second
            // step is also marked done. For example, placed at 12:00 with a 15-minute wait and
            // checked at 12:10, the ready time 12:15 is later, so setOrderProgressBarLevel gets
            // true.
            if (orderDate.getTime() > currentDate.getTime())
            {
                setOrderProgressBarLevel(true);
            }
            else
            {
                setOrderProgressBarLevel(false);
            }
        }

    }

    @Override
    public void onPause()
    {
        // Stops the timer loop and closes the dialog, so no timed refresh runs while the fragment
        // is not in the foreground. onResume restarts the loop.
        super.onPause();
        if (currentOrdersUpdateHandler != null)
            currentOrdersUpdateHandler.removeCallbacks(refreshRunnable);
        if (mPg != null && mPg.isShowing())
            mPg.dismiss();
    }

    private Drawable createShapeDrawableWithColorForTick(int color)
    {
        // An oval of 30 by 30 units, converted to pixels by AppUtil.getPxValue and filled with the
        // given colour, drawn behind each tick.
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.OVAL);
        shape.setSize(AppUtil.getPxValue(30, getActivity()), AppUtil.getPxValue(30, getActivity()));
        shape.setColor(color);
        return shape;
    }

    /**
     * With true, only the first step and first line are active, the second label turns black, and
     * the rest is inactive. With false, the first two steps and both lines are active and only the
     * third step is inactive.
     */
    private void setOrderProgressBarLevel(boolean isProgress)
    {
        Drawable tick;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1)
        {
            // The two-argument overload takes a theme, here null. Older versions use the
            // one-argument form.
            tick = getResources().getDrawable(R.drawable.tick, null);
        }
        else
        {
            tick = getResources().getDrawable(R.drawable.tick);
        }
        // The same tick drawable, carrying the configured tick colour filter, is set on all three
        // images.
        tick.setColorFilter(AppUtil.getColorFilterWithColor(AppetizeSession.getInstance(mContext).getColorConfigurator().getOrderDetail().getPastOrderDetailsProgressBarTickColor()));
        ((ImageView) mRoot.findViewById(R.id.first_image)).setImageDrawable(tick);
        ((ImageView) mRoot.findViewById(R.id.second_image)).setImageDrawable(tick);
        ((ImageView) mRoot.findViewById(R.id.third_image)).setImageDrawable(tick);
        if (!isProgress)
        {
            ((TextView) mRoot.findViewById(R.id.first_status)).setTextColor(AppetizeSession.getInstance(mContext).getColorConfigurator().getOrderDetail().getPastOrderDetailsProgressBarColorActive());
            ((TextView) mRoot.findViewById(R.id.second_status)).setTextColor(AppetizeSession.getInstance(mContext).getColorConfigurator().getOrderDetail().getPastOrderDetailsProgressBarColorActive());
            ((TextView) mRoot.findViewById(R.id.third_status)).setTextColor(AppetizeSession.getInstance(mContext).getColorConfigurator().getOrderDetail().getPastOrderDetailsProgressBarColorInActive());
            mRoot.findViewById(R.id.line01).setBackgroundColor(AppetizeSession.getInstance(mContext).getColorConfigurator().getOrderDetail().getPastOrderDetailsProgressBarColorActive());
            mRoot.findViewById(R.id.line02).setBackgroundColor(AppetizeSession.getInstance(mContext).getColorConfigurator().getOrderDetail().getPastOrderDetailsProgressBarColorActive());
            mRoot.findViewById(R.id.first_image).setBackgroundDrawable(createShapeDrawableWithColorForTick(AppetizeSession.getInstance(mContext).getColorConfigurator().getOrderDetail().getPastOrderDetailsProgressBarColorActive()));
            mRoot.findViewById(R.id.second_image).setBackgroundDrawable(createShapeDrawableWithColorForTick(AppetizeSession.getInstance(mContext).getColorConfigurator().getOrderDetail().getPastOrderDetailsProgressBarColorActive()));
            mRoot.findViewById(R.id.third_image).setBackgroundDrawable(createShapeDrawableWithColorForTick(AppetizeSession.getInstance(mContext).getColorConfigurator().getOrderDetail().getPastOrderDetailsProgressBarColorInActive()));
        }
        else
        {
            ((TextView) mRoot.findViewById(R.id.first_status)).setTextColor(AppetizeSession.getInstance(mContext).getColorConfigurator().getOrderDetail().getPastOrderDetailsProgressBarColorActive());
            ((TextView) mRoot.findViewById(R.id.second_status)).setTextColor(getResources().getColor(R.color.black_status));
            ((TextView) mRoot.findViewById(R.id.third_status)).setTextColor(AppetizeSession.getInstance(mContext).getColorConfigurator().getOrderDetail().getPastOrderDetailsProgressBarColorInActive());
            mRoot.findViewById(R.id.line01).setBackgroundColor(AppetizeSession.getInstance(mContext).getColorConfigurator().getOrderDetail().getPastOrderDetailsProgressBarColorActive());
            mRoot.findViewById(R.id.line02).setBackgroundColor(AppetizeSession.getInstance(mContext).getColorConfigurator().getOrderDetail().getPastOrderDetailsProgressBarColorInActive());
            mRoot.findViewById(R.id.first_image).setBackgroundDrawable(createShapeDrawableWithColorForTick(AppetizeSession.getInstance(mContext).getColorConfigurator().getOrderDetail().getPastOrderDetailsProgressBarColorActive()));
            mRoot.findViewById(R.id.second_image).setBackgroundDrawable(createShapeDrawableWithColorForTick(AppetizeSession.getInstance(mContext).getColorConfigurator().getOrderDetail().getPastOrderDetailsProgressBarColorInActive()));
            mRoot.findViewById(R.id.third_image).setBackgroundDrawable(createShapeDrawableWithColorForTick(AppetizeSession.getInstance(mContext).getColorConfigurator().getOrderDetail().getPastOrderDetailsProgressBarColorInActive()));
        }
    }

    /**
     * Writes each amount as a dollar sign followed by two decimals, so 3.5 shows as $3.50. Tax,
     * fee and tip rows are shown only when above zero, so zero or a negative amount hides the row.
     * Subtotal and grand total always show.
     */
    private void initTotals()
    {
        // Set the subtotal
        ((TextView) mRoot.findViewById(R.id.subtotal)).setText("$" + String.format("%.2f", mOrder.getOrder_subtotal()));

        // Set the tax if tax is > 0
        if (mOrder.getOrder_tax() > 0)
        {
            mRoot.findViewById(R.id.tax_layout).setVisibility(View.VISIBLE);
            ((TextView) mRoot.findViewById(R.id.tax)).setText("$" + String.format("%.2f", mOrder.getOrder_tax()));
            ((TextView) mRoot.findViewById(R.id.label_tax)).setTextColor(AppetizeSession.getInstance(mContext).getColorConfigurator().getOrderDetail().getPastOrderDetailsPriceAndQuantityTextColor());
            ((TextView) mRoot.findViewById(R.id.tax)).setTextColor(AppetizeSession.getInstance(mContext).getColorConfigurator().getOrderDetail().getPastOrderDetailsPriceAndQuantityTextColor());
        }
        else
        {
            mRoot.findViewById(R.id.tax_layout).setVisibility(View.GONE);
        }

        // Set the fee if fee is >0
        if (mOrder.getOrder_fee() > 0)
        {
            mRoot.findViewById(R.id.fee_layout).setVisibility(View.VISIBLE);
            ((TextView) mRoot.findViewById(R.id.fee)).setText("$" + String.format("%.2f", mOrder.getOrder_fee()));
            ((TextView) mRoot.findViewById(R.id.label_fee)).setTextColor(AppetizeSession.getInstance(mContext).getColorConfigurator().getOrderDetail().getPastOrderDetailsPriceAndQuantityTextColor());
            ((TextView) mRoot.findViewById(R.id.fee)).setTextColor(AppetizeSession.getInstance(mContext).getColorConfigurator().getOrderDetail().getPastOrderDetailsPriceAndQuantityTextColor());
        }
        else
        {
            mRoot.findViewById(R.id.fee_layout).setVisibility(View.GONE);
        }

        // Set the tip if tip is > 0
        if (mOrder.getOrder_tip() > 0)
        {
            mRoot.findViewById(R.id.tip_layout).setVisibility(View.VISIBLE);
            ((TextView) mRoot.findViewById(R.id.tip)).setText("$" + String.format("%.2f", mOrder.getOrder_tip()));
            ((TextView) mRoot.findViewById(R.id.label_tip)).setTextColor(AppetizeSession.getInstance(mContext).getColorConfigurator().getOrderDetail().getPastOrderDetailsPriceAndQuantityTextColor());
            ((TextView) mRoot.findViewById(R.id.tip)).setTextColor(AppetizeSession.getInstance(mContext).getColorConfigurator().getOrderDetail().getPastOrderDetailsPriceAndQuantityTextColor());
        }
        else
        {
            mRoot.findViewById(R.id.tip_layout).setVisibility(View.GONE);
        }

        ((TextView) mRoot.findViewById(R.id.label_subtotal)).setTextColor(AppetizeSession.getInstance(mContext).getColorConfigurator().getOrderDetail().getPastOrderDetailsPriceAndQuantityTextColor());
        ((TextView) mRoot.findViewById(R.id.subtotal)).setTextColor(AppetizeSession.getInstance(mContext).getColorConfigurator().getOrderDetail().getPastOrderDetailsPriceAndQuantityTextColor());

        ((TextView) mRoot.findViewById(R.id.label_grand_total)).setTextColor(AppetizeSession.getInstance(mContext).getColorConfigurator().getOrderDetail().getPastOrderDetailsPriceAndQuantityTextColor());
        ((TextView) mRoot.findViewById(R.id.grand_total)).setTextColor(AppetizeSession.getInstance(mContext).getColorConfigurator().getOrderDetail().getPastOrderDetailsPriceAndQuantityTextColor());
        // Set the grand total
        ((TextView) mRoot.findViewById(R.id.grand_total)).setText("$" + String.format("%.2f", mOrder.getOrder_total()));
    }

    // Method to show the order delivery status
    private void showOrderDeliveryStatus()
    {
        // The order-details panel's current visibility decides the direction, so each click swaps
        // the two panels and the heading text.
        if (((LinearLayout) mRoot.findViewById(R.id.layout_multiple_order_detail)).getVisibility() == View.VISIBLE)
        {
            mRoot.findViewById(R.id.layout_multiple_order_detail).setVisibility(View.GONE);
            mRoot.findViewById(R.id.layout_multiple_delivery_detail).setVisibility(View.VISIBLE);

            ((TextView) mRoot.findViewById(R.id.label_order_info)).setText(getString(R.string.delivery_status));
        }
        else
        {
            mRoot.findViewById(R.id.layout_multiple_order_detail).setVisibility(View.VISIBLE);
            mRoot.findViewById(R.id.layout_multiple_delivery_detail).setVisibility(View.GONE);

            ((TextView) mRoot.findViewById(R.id.label_order_info)).setText(getString(R.string.order_details));
        }
    }

    // Method to show order detail state
    private void showOrderDetail()
    {
        // Always uses the multi-detail layout and hides the single one.
        mRoot.findViewById(R.id.layout_single_detail).setVisibility(View.GONE);
        mRoot.findViewById(R.id.layout_multiple_detail).setVisibility(View.VISIBLE);

        showCurrentOrderDetailsWithStatusInProcess();
    }

    // Methods to show the details of current orders
    private void showCurrentOrderDetailsWithStatusInProcess()
    {
        ((TextView) mRoot.findViewById(R.id.multiple_confirmation_code)).setText(mOrder.getConfirmation_code());
        ((TextView) mRoot.findViewById(R.id.multiple_order_number)).setText(mOrder.getOrder_id() + "");
        final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try
        {
            // Parses the order date in the device's default time zone. A date of 13:45:00 with a
            // 20-minute wait shows 01:45 PM as placed and 02:05 PM as target. A parse failure is
            // logged and leaves both times as they were, and the seat part still runs.
            Date d1 = DATE_FORMAT.parse(mOrder.getOrder_date());

            String date = DATE_FORMAT2.format(d1);
            ((TextView) mRoot.findViewById(R.id.multiple_order_placed)).setText(date);
            Date d2 = addMinutesToDate(d1, mOrder.getWait_time());
            date = DATE_FORMAT2.format(d2);
            ((TextView) mRoot.findViewById(R.id.multiple_target_delivery_time)).setText(date);
        }
        catch (Exception ex)
        {
            Log.w("ERR", "Exception occured: " + ex.getClass().getSimpleName(), ex);
        }

        // The seat shows only with a non-empty level name. Level and section are joined directly,
        // and row and seat follow after slashes, so L1, S2, R3 and 4 give L1S2/R3/4. Otherwise
        // both seat views are hidden.
        if (mOrder.getSeat_info() != null && mOrder.getSeat_info().getLevelName() != null && mOrder.getSeat_info().getLevelName().length() > 0)
        {
            String seat = mOrder.getSeat_info().getLevelName() + mOrder.getSeat_info().getSectionName() + "/" + mOrder.getSeat_info().getRowName()
                    + "/" + mOrder.getSeat_info().getSeatName();

            ((TextView) mRoot.findViewById(R.id.multiple_seat)).setText(seat);
            mRoot.findViewById(R.id.multiple_seat).setVisibility(View.VISIBLE);
            mRoot.findViewById(R.id.label_multiple_seat).setVisibility(View.VISIBLE);
        }
        else
        {
            mRoot.findViewById(R.id.multiple_seat).setVisibility(View.GONE);
            mRoot.findViewById(R.id.label_multiple_seat).setVisibility(View.GONE);
        }
    }

    /**
     * Fills the single-detail layout with the confirmation code, placed and target times, and the
     * wait text from the wait_time string resource. A parse failure is logged and leaves the time
     * and wait texts unchanged.
     */
    private void showCurrentOrderDetailsWithStatusPending()
    {
        ((TextView) mRoot.findViewById(R.id.single_confirmation_code)).setText(mOrder.getConfirmation_code());

        /**********Calculation TIME*********/
        final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try
        {
            Date d1 = DATE_FORMAT.parse(mOrder.getOrder_date());

            String date = DATE_FORMAT2.format(d1);
            ((TextView) mRoot.findViewById(R.id.single_order_placed)).setText(date);
            Date d2 = addMinutesToDate(d1, mOrder.getWait_time());
            date = DATE_FORMAT2.format(d2);
            ((TextView) mRoot.findViewById(R.id.single_target_delivery_time)).setText(date);
            ((TextView) mRoot.findViewById(R.id.label_single_wait_time)).setText(String.format(getString(R.string.wait_time), mOrder.getWait_time()));
        }
        catch (Exception ex)
        {
            Log.w("ERR", "Exception occured: " + ex.getClass().getSimpleName(), ex);
        }
    }

    /**
     * Adds minutes through Calendar in the default time zone, so hours and days roll over: 23:50
     * plus 20 gives 00:10 the next day. Negative minutes go back in time.
     */
    private Date addMinutesToDate(Date beforeTime, final int minutes)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(beforeTime);
        calendar.add(Calendar.MINUTE, minutes);

        return calendar.getTime();
    }

    // Method to initialize the items and mixer items
    private void initializeItems()
    {
        final LinearLayout itemsLayout = (LinearLayout) mRoot.findViewById(R.id.layout_item_list);
        // Clears the previous order's rows so a redraw does not add to them.
        itemsLayout.removeAllViews();
        final LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Rows come from the merged entries, not from the raw cart lines.
        final ArrayList<WrapperCartItem> mWrapperItemsList = manageItemsAndMixerItems();

        // Iterate the loop to set all the items in items layout
        for (int i = 0; i < mWrapperItemsList.size(); i++)
        {
            View view = layoutInflater.inflate(R.layout.row_past_order_list_item, itemsLayout, false);

            TextView txtAdditional = (TextView) view.findViewById(R.id.additional_items);
            ((TextView) view.findViewById(R.id.item_count)).setTextColor(AppetizeSession.getInstance(mContext).getColorConfigurator().getOrderDetail().getPastOrderDetailsPriceAndQuantityTextColor());
            txtAdditional.setTextColor(AppetizeSession.getInstance(mContext).getColorConfigurator().getOrderDetail().getPastOrderDetailsPriceAndQuantityTextColor());
            ((TextView) view.findViewById(R.id.item_cost)).setTextColor(AppetizeSession.getInstance(mContext).getColorConfigurator().getOrderDetail().getPastOrderDetailsPriceAndQuantityTextColor());
            ((TextView) view.findViewById(R.id.item_name)).setTextColor(AppetizeSession.getInstance(mContext).getColorConfigurator().getOrderDetail().getPastOrderDetailsRowItemTextColor());
            // Set the item images
            if (mWrapperItemsList.get(i).item.item.image_url != null && mWrapperItemsList.get(i).item.item.image_url.length() > 0)
                MImageLoader.displayImage(mContext, mWrapperItemsList.get(i).item.item.image_url, (ImageView) view.findViewById(R.id.item_image), R.drawable.icon_blank);
            else
                view.findViewById(R.id.item_image).setBackgroundResource(R.drawable.icon_blank);

            ((TextView) view.findViewById(R.id.item_count)).setText("" + mWrapperItemsList.get(i).item.getInCart());
            ((TextView) view.findViewById(R.id.item_name)).setText(mWrapperItemsList.get(i).item.item.getName());

            // Null when there are no add-ons, which hides the extra line.
            String additional = getAdditionalString(mWrapperItemsList.get(i).item);
            if (additional != null)
            {
                txtAdditional.setVisibility(View.VISIBLE);
                txtAdditional.setText(additional);
            }
            else
                txtAdditional.setVisibility(View.GONE);

            // Unit price with add-ons times the cart count. At 6.50 each and a count of 2 the row
            // shows $13.00.
            double itemCostWithAdditionals = getCost(mWrapperItemsList.get(i).item, mWrapperItemsList.get(i).item.item.getCost());
            double total = itemCostWithAdditionals * mWrapperItemsList.get(i).item.getInCart();
            ((TextView) view.findViewById(R.id.item_cost)).setText("$" + String.format("%.2f", total));
            itemsLayout.addView(view);
        }
    }

    /**
     * Starts from the given base cost and adds each selected add-on's cost. With
     * add_price_override equal to 1 and at least one add-on, the base is dropped first. Base 5.00
     * with add-ons 1.00 and 0.50 gives 6.50, or 1.50 with the override. Without add-ons the base
     * comes back unchanged.
     */
    private double getCost(ItemCart itemCart, double cost)
    {
        if (itemCart.item.getAdd_price_override() == 1 && itemCart.selectedAdditionalItem != null && itemCart.selectedAdditionalItem.size() > 0)
        {
            cost = 0.0;
        }

        if (itemCart.selectedAdditionalItem != null && itemCart.selectedAdditionalItem.size() > 0)
        {
            for (int i = 0; i < itemCart.selectedAdditionalItem.size(); i++)
            {
                cost = cost + itemCart.selectedAdditionalItem.get(i).getCost();
            }
        }

        return cost;
    }

    /**
     * Joins add-on names with commas after "with ", as in "with Cheese, Onion". Returns null for a
     * null or empty list so the caller can hide the line.
     */
    private String getAdditionalString(ItemCart itemCart)
    {
        String additional = null;
        if (itemCart.selectedAdditionalItem != null && itemCart.selectedAdditionalItem.size() > 0)
        {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < itemCart.selectedAdditionalItem.size(); i++)
            {
                builder.append(itemCart.selectedAdditionalItem.get(i).getName());
                if (i < itemCart.selectedAdditionalItem.size() - 1)
                    builder.append(", ");
            }
            additional = builder.toString();
        }

        if (additional != null)
            return "with " + additional;
        else
            return null;
    }

    // Merges items of the same group and counts identical items
    private ArrayList<WrapperCartItem> manageItemsAndMixerItems()
    {
        // Merges cart lines into display entries in cart order. A line whose group id is neither
        // null nor -1 joins the first entry of the same group, so Burger at 5.00 and Fries at 2.00
        // in one group become "Burger and Fries" at 7.00. Any other line merges only with an entry
        // of the same item id whose add-on list has the same ids in the same order. Otherwise it
        // gets its own entry.
        boolean found;
        ArrayList<WrapperCartItem> list = new ArrayList<>();
        List<ItemCart> items = mOrder.getCart();

        for (int i = 0; i < items.size(); i++)
        {
            if (items.get(i).item.getGroup_id() != null && items.get(i).item.getGroup_id() != -1)
            {
                found = false;
                for (int j = 0; j < list.size(); j++)
                {
                    // Null group ids never match, and the break makes the first matching entry
                    // win.
                    if (list.get(j).item.item.getGroup_id() != null && items.get(i).item.getGroup_id() != null && list.get(j).item.item.getGroup_id().equals(items.get(i).item.getGroup_id()))
                    {
                        found = true;

                        // The sum is taken as BigDecimal through Money and then stored back on the
                        // entry's item as a double.
                        BigDecimal costA = Money.asBigDecimal(list.get(j).item.item.getCost());
                        BigDecimal costB = Money.asBigDecimal(items.get(i).item.getCost());
                        BigDecimal cost = Money.getSum(costA, costB);
                        // This changes the name and cost on the first group entry's own copy of
                        // the item.
                        list.get(j).item.item.setName(list.get(j).item.item.getName() + " and " + items.get(i).item.getName());
                        list.get(j).item.item.setCost(cost.doubleValue());
                        // When both lists exist, the later line's add-ons are appended in order.
                        // When either is null, the entry's list is replaced by the later line's
                        // list, which may itself be null.
                        if (items.get(i).selectedAdditionalItem != null && list.get(j).item.selectedAdditionalItem != null)
                        {
                            for (int k = 0; k < items.get(i).selectedAdditionalItem.size(); k++)
                            {
                                list.get(j).item.selectedAdditionalItem.add(items.get(i).selectedAdditionalItem.get(k));
                            }
                        }
                        else
                        {
                            list.get(j).item.selectedAdditionalItem = items.get(i).selectedAdditionalItem;
                        }
                        break;
                    }
                }
                if (!found)
                {
                    WrapperCartItem wrapperCartItem = new WrapperCartItem();
                    ItemCart itemCart = items.get(i);
                    // The entry gets its own copy of the item and of the add-on list, as the
                    // group's later items are joined into them; the order's own stay as they are
                    // for the next redraw.
                    // New entries start with quantity 1. The cart count from the order is carried
                    // separately in the ItemCart.
                    wrapperCartItem.item = new ItemCart(itemCart.item.copy(), itemCart.getInCart(), itemCart.selectedAdditionalItem == null ? null : new ArrayList<>(itemCart.selectedAdditionalItem), null, null);
                    wrapperCartItem.quantity = 1;

                    list.add(wrapperCartItem);
                }
            }
            else
            {
                found = false;
                for (int k = 0; k < list.size(); k++)
                {
                    if (list.get(k).item.item.getId() == items.get(i).item.getId())
                    {
                        // Lines with a null add-on list on either side never merge, so two plain
                        // lines of the same item stay as two entries.
                        if (items.get(i).selectedAdditionalItem != null && list.get(k).item.selectedAdditionalItem != null)
                        {
                            boolean add = false;
                            // A different number of add-ons, or any differing id at the same
                            // position, marks the line as distinct. The same add-ons in a
                            // different order also count as different.
                            if (list.get(k).item.selectedAdditionalItem.size() != items.get(i).selectedAdditionalItem.size())
                            {
                                add = true;
                            }
                            else
                            {
                                for (int m = 0; m < list.get(k).item.selectedAdditionalItem.size(); m++)
                                {
                                    if (list.get(k).item.selectedAdditionalItem.get(m).getId() != items.get(i).selectedAdditionalItem.get(m).getId())
                                    {
                                        add = true;
                                    }
                                }
                            }

                            if (!add)
                            {
                                found = true;
                                // A merge counts one more line in quantity and sums the cart
                                // counts. Two lines with add-ons [3, 5] and counts 1 and 2 become
                                // one entry with quantity 2 and count 3.
                                list.get(k).quantity++;
                                // A new ItemCart is built with the summed count, reusing the
                                // existing entry's item and add-on list.
                                list.get(k).item = new ItemCart(list.get(k).item.item, list.get(k).item.getInCart() + items.get(i).getInCart(), list.get(k).item.selectedAdditionalItem, null, null);

                                break;
                            }
                        }
                    }
                }
                if (!found)
                {
                    WrapperCartItem wrapperCartItem = new WrapperCartItem();
                    ItemCart itemCart = items.get(i);
                    // Ungrouped entries pass the order line's item and add-on list to ItemCart as
                    // they are, whereas grouped entries above pass the result of copy() and a new
                    // list.
                    wrapperCartItem.item = new ItemCart(itemCart.item, itemCart.getInCart(), itemCart.selectedAdditionalItem, null, null);
                    wrapperCartItem.quantity = 1;

                    list.add(wrapperCartItem);
                }
            }
        }

        return list;
    }

    /**
     * One merged display row. item is the merged cart line and quantity is how many cart lines
     * went into it. The rows show item.getInCart, not quantity.
     */
    public static class WrapperCartItem
    {
        public ItemCart item;
        public int quantity;

        public WrapperCartItem()
        {

        }

        public WrapperCartItem(ItemCart item, int qty)
        {
            this.item = item;
            this.quantity = qty;
        }
    }

    /**
     * Implemented by the host activity. The fragment calls onUpdateCurrentOrderList after each
     * non-empty load, and onUpdatePos when paging or when a refresh resets the index.
     */
    public interface UpdateListener
    {
        public void onUpdatePastOrderList(ArrayList<Order> list);

        public void onUpdateCurrentOrderList(ArrayList<Order> list);

        public void onUpdatePos(int pos);
    }

    /**
     * A request callback that reaches the fragment through a WeakReference, so a pending request
     * does not keep the fragment alive. Once the fragment is collected or not visible, both
     * methods return without changes.
     */
    private static class OrdersListCallback extends RestCallback<ArrayList<Order>> {
        private final WeakReference<CurrentOrdersFragment> reference;
        /**
         * When true, a failure shows an error dialog whose OK button retries.
         */
        private final boolean showErrorDialog;

        private OrdersListCallback(CurrentOrdersFragment fragment, boolean showErrorDialog) {
            reference = new WeakReference<>(fragment);
            this.showErrorDialog = showErrorDialog;
        }

        @Override
        public void failure(String errorMessage, boolean isNetworkError) {
            final CurrentOrdersFragment fragment = reference.get();
            if (fragment == null || !fragment.isVisible()) {
                return;
            }

            if (fragment.mPg != null && fragment.mPg.isShowing())
                fragment.mPg.dismiss();
            if (fragment.isRefresh) {
                fragment.isRefresh = false;
                fragment.mSwipeRefreshLayout.setRefreshing(false);
            }

            if (fragment.mLastUpdatedTime > 0) {
                // Same minute arithmetic as the inline callback: 90,000 ms gives 1 and the
                // singular text.
                int minutes = (int) ((new Date()).getTime() - fragment.mLastUpdatedTime) / (1000 * 60);
                if (minutes == 1)
                    ((TextView) fragment.mRoot.findViewById(R.id.order_last_updated)).setText("Last updated 1 minute ago - Pull down to refresh");
                else if (minutes >= 1)
                    ((TextView) fragment.mRoot.findViewById(R.id.order_last_updated)).setText(String.format("Last updated %s minutes ago - Pull down to refresh", minutes));
                else
                    ((TextView) fragment.mRoot.findViewById(R.id.order_last_updated)).setText("Last updated a moment ago - Pull down to refresh");
            }
            if (showErrorDialog) {
                // The dialog text is the literal "Error". OK retries getCurrentOrders with the
                // same flag.
                AppUtil.showErrorDialog("Error", fragment.mContext, new AppUtil.DialogListener()
                {
                    @Override
                    public void onOkClick() {
                        fragment.getCurrentOrders(showErrorDialog);
                    }

                    @Override
                    public void onCancelClick() {

                    }
                });
            }
        }

        @Override
        public void success(ArrayList<Order> list, Response<ArrayList<Order>> response) {
            final CurrentOrdersFragment fragment = reference.get();
            if (fragment == null || !fragment.isVisible()) {
                return;
            }

            if (fragment.mPg != null && fragment.mPg.isShowing())
                fragment.mPg.dismiss();
            // True for any refresh, timed or pulled, since both set isRefresh.
            boolean isManualRefresh = false;
            if (fragment.isRefresh) {
                fragment.isRefresh = false;
                // Stops the spinner here, before the list is inspected.
                fragment.mSwipeRefreshLayout.setRefreshing(false);
                isManualRefresh = true;
            }
            else
                fragment.mSize = list.size();

            if (list != null && list.size() > 0) {
                // Pass the refreshed order list to the listener
                fragment.mCurrentOrdersList = list;
                fragment.mLastUpdatedTime = new Date().getTime();
                fragment.mUpdateListener.onUpdateCurrentOrderList(fragment.mCurrentOrdersList);

                fragment.mRoot.findViewById(R.id.no_orders).setVisibility(View.GONE);
                fragment.mRoot.findViewById(R.id.layout).setVisibility(View.VISIBLE);

                ((RelativeLayout) fragment.mRoot.findViewById(R.id.scroll_relative)).getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

                Order tempOrder;
                // An equal count keeps the order at mPos. Otherwise the first order of the new
                // list is drawn.
                if (fragment.mSize == list.size()) {
                    tempOrder = list.get(fragment.mPos);
                    if (isManualRefresh) {
                        fragment.mRoot.findViewById(R.id.order_last_updated).setVisibility(View.VISIBLE);
                        ((TextView) fragment.mRoot.findViewById(R.id.order_last_updated)).setText("Last updated a moment ago - Pull down to refresh");
                    }
                }
                else {
                    tempOrder = list.get(0);
                }

                // The map is rebuilt on every non-empty result, even when nothing is redrawn, so
                // initVenue later sees the new venues.
                fragment.initHashMap();
                // Redraw only when the shown order changed
                if (fragment.mOrder == null || !fragment.mOrder.equals(tempOrder)) {
                    fragment.mOrder = tempOrder;
                    // Update the layout
                    ((TextView) fragment.mRoot.findViewById(R.id.order_number_current)).setText(String.format(fragment.mContext.getResources().getString(R.string.order_number), fragment.mPos + 1, list.size()));
                    // Listeners are rebound and the screen redrawn only when the equals check
                    // finds a different order. An equal order keeps the current screen.
                    fragment.initViews();
                    fragment.initScreen();
                }
            } else {
                // Setting no orders and changing the layout
                DisplayMetrics metrics = new DisplayMetrics();
                fragment.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
                // Same empty-state sizing as the inline callback: the screen height less 100
                // pixels.
                int height = metrics.heightPixels - 100;

                ((RelativeLayout) fragment.mRoot.findViewById(R.id.scroll_relative)).getLayoutParams().height = height;
                fragment.mRoot.findViewById(R.id.no_orders).setVisibility(View.VISIBLE);
                fragment.mRoot.findViewById(R.id.layout).setVisibility(View.GONE);
            }
        }
    }
}
