/*
 * Shows one past order at a time, taken from the order list that AppUtil holds under the orders
 * key, and lets the user step through only the orders whose venue id matches the order picked by
 * the "pos" argument. onCreateView builds that venue-filtered list and turns the position into an
 * index within it. initViews wires the buttons, and initScreen redraws the venue image, times,
 * item rows, totals and status from the shared fields mOrder and mPos. Each step changes mPos and
 * mOrder together before calling initScreen again. Order-again copies the shown order's cart lines
 * into a new CartInfo, stores it through AppUtil and starts MenuShortcutActivity.
 */
package com.valtetro.android.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtetro.android.AppUtil;
import com.valtetro.android.AppetizeSession;
import com.valtetro.android.MenuShortcutActivity;
import com.valtetro.android.R;
import com.valtetro.android.data.CartInfo;
import com.valtetro.android.data.Counter;
import com.valtetro.android.data.ItemCart;
import com.valtetro.android.data.Order;
import com.valtetro.android.data.SeatInfo;
import com.valtetro.android.data.Venue;
import com.valtetro.android.util.Money;
import com.valtetro.android.widget.MImageLoader;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Every view lookup goes through mRoot, so every method other than the constructor and the nested
 * class needs onCreateView to have run first.
 */
public class ShowPastOrderDetailFragment extends Fragment {

    private Context mContext;

    /**
     * Full list read from AppUtil; the "pos" argument indexes into this list, not into the
     * filtered one.
     */
    private ArrayList<Order> mAllPastOrderList;
    /**
     * Orders sharing the selected order's venue id, kept in the full list's order; the arrows and
     * the "x of y" label index into this list.
     */
    private ArrayList<Order> mPastOrdersListForSelectedVenue;
    /**
     * The order on screen; initScreen and every method it calls read it, and it must always equal
     * mPastOrdersListForSelectedVenue.get(mPos) once onCreateView has finished.
     */
    private Order mOrder;

    /**
     * Venue id to image URL, rebuilt by initHashMap and read by initVenue.
     */
    private HashMap<Long, String> mVenueInfoMap;

    private View mRoot;

    /**
     * Starts as an index into the full list and is then remapped to an index into the filtered
     * list; stays 0 when no arguments are set.
     */
    private int mPos = 0;

    /**
     * One display row: a cart line plus the quantity shown, which can be the sum of several lines'
     * counts.
     */
    public static class WrapperCartItem {

        public ItemCart item;
        public int quantity;

        public WrapperCartItem() {
        }

        public WrapperCartItem(ItemCart item, int quantity) {
            this.item = item;
            this.quantity = quantity;
        }
    }


    public ShowPastOrderDetailFragment() {

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mRoot = inflater.inflate(R.layout.past_orders_detail_fragment, container, false);
        mContext = getActivity();
        mPastOrdersListForSelectedVenue = new ArrayList<>();


        Bundle data = getArguments();
        if (data != null) {
            // Bundle.getInt returns 0 when the key is absent, so a missing "pos" selects the first
            // order.
            mPos = data.getInt("pos");
        }

        // Unchecked cast of whatever was stored under the orders key; a null or empty result
        // leaves the screen in its "no orders" state.
        mAllPastOrderList = (ArrayList<Order>) AppUtil.getIntentExtraData(AppUtil.enDataKey.orders);
        // Runs before the empty check, so the configured colors apply even when no order is shown.
        setViewColorsFromColorConfigurator();

        // When there are no orders, no_orders keeps its layout visibility and no button gets a
        // listener, so the arrows and order-again do nothing.
        if (mAllPastOrderList != null && mAllPastOrderList.size() > 0) {

            mVenueInfoMap = new HashMap<Long, String>();
            // get(mPos) throws if "pos" is not below the list size, so callers must pass a valid
            // index into the full list.
            mOrder = mAllPastOrderList.get(mPos);
            mRoot.findViewById(R.id.no_orders).setVisibility(View.GONE);

            for (int i = 0; i < mAllPastOrderList.size(); i++) {

                // The selected order always matches itself, so the filtered list holds at least
                // one order. Example: orders A(venue 1), B(venue 2), C(venue 1) with pos 2 give
                // [A, C].
                if (mOrder.getVenue().getVenue_id() == mAllPastOrderList.get(i).getVenue().getVenue_id()) {
                    mPastOrdersListForSelectedVenue.add(mAllPastOrderList.get(i));
                }

            }

            // Remaps mPos to the selected order's place in the filtered list; in the example above
            // C is found at index 1, so mPos becomes 1.
            for (int i = 0; i < mPastOrdersListForSelectedVenue.size(); i++) {

                // The first order with the same id wins, so a duplicated id always resolves to its
                // earliest copy.
                if (mOrder.getOrder_id() == mPastOrdersListForSelectedVenue.get(i).getOrder_id()) {
                    mPos = i;
                    break;
                }

            }

            TextView orderPosition = (TextView) mRoot.findViewById(R.id.order_number);
            // One-based position and list size; the example gives the arguments 2 and 2.
            orderPosition.setText(String.format(getString(R.string.order_number), mPos + 1, mPastOrdersListForSelectedVenue.size()));

            // initHashMap must run before initScreen because initVenue reads the map, and
            // initScreen needs the final mPos and mOrder set above.
            initHashMap();
            initViews();
            initScreen();
        }

        return mRoot;
    }


    /**
     * Builds a new filled oval, with both sides sized by AppUtil.getPxValue(30, ...), that serves
     * as the circle behind each tick.
     */
    private Drawable createShapeDrawableWithColorForTick(int finalColor) {

        final GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.OVAL);

        shape.setSize(AppUtil.getPxValue(30, getActivity()), AppUtil.getPxValue(30, getActivity()));
        shape.setColor(finalColor);

        return shape;

    }

    /**
     * Sets the starting colors: first status and line01 active, third status inactive.
     * initOrderStatus overwrites these with the active color for COMPLETED orders.
     */
    private void setViewColorsFromColorConfigurator() {

        ((TextView) mRoot.findViewById(R.id.first_status)).setTextColor(AppetizeSession.getInstance(mContext).getColorConfigurator().getOrderDetail().getPastOrderDetailsProgressBarColorActive());
        ((TextView) mRoot.findViewById(R.id.third_status)).setTextColor(AppetizeSession.getInstance(mContext).getColorConfigurator().getOrderDetail().getPastOrderDetailsProgressBarColorInActive());

        mRoot.findViewById(R.id.line01).setBackgroundColor(AppetizeSession.getInstance(mContext).getColorConfigurator().getOrderDetail().getPastOrderDetailsProgressBarColorActive());

        ((TextView) mRoot.findViewById(R.id.order_number)).setTextColor(AppetizeSession.getInstance(mContext).getColorConfigurator().getOrderDetail().getPastOrderDetailsOrderSelectorTitleTextColor());

        mRoot.findViewById(R.id.table_layout).setBackgroundColor(AppetizeSession.getInstance(mContext).getColorConfigurator().getOrderDetail().getPastOrderDetailsTableBackgroundColor());
        mRoot.findViewById(R.id.current_orders_status).setBackgroundColor(AppetizeSession.getInstance(mContext).getColorConfigurator().getOrderDetail().getPastOrderDetailsTableBackgroundColor());
    }


    /**
     * Maps each venue id to the image URL of its first order in the filtered list; since that list
     * holds one venue id, the map ends with one entry.
     */
    private void initHashMap() {

        // Replaces the empty map made in onCreateView.
        mVenueInfoMap = new HashMap<Long, String>();
        for (int i = 0; i < mPastOrdersListForSelectedVenue.size(); i++) {

            if (!mVenueInfoMap.containsKey(mPastOrdersListForSelectedVenue.get(i).getVenue().getVenue_id())) {
                mVenueInfoMap.put(mPastOrdersListForSelectedVenue.get(i).getVenue().getVenue_id(), mPastOrdersListForSelectedVenue.get(i).getVenue().getImageUrl());
            }
        }
    }

    /**
     * Looks up the current order's venue image; a null or empty URL is passed to MImageLoader as
     * null with event_stub as the placeholder.
     */
    private void initVenue() {

        String image_url = null;
        // With no map entry for the venue, the image view is left unchanged.
        if (mVenueInfoMap != null && mVenueInfoMap.containsKey(mPastOrdersListForSelectedVenue.get(mPos).getVenue().getVenue_id())) {
            image_url = mVenueInfoMap.get(mPastOrdersListForSelectedVenue.get(mPos).getVenue().getVenue_id());

            if (image_url != null && image_url.length() > 0) {
                MImageLoader.displayImage(mContext, image_url, (ImageView) mRoot.findViewById(R.id.venue_image), R.drawable.event_stub);
            } else {
                MImageLoader.displayImage(mContext, null, (ImageView) mRoot.findViewById(R.id.venue_image), R.drawable.event_stub);
            }
        }
    }


    private void initViews() {
        // The left arrow does nothing at index 0 and the right arrow does nothing at the last
        // index, so mPos stays within the filtered list.
        mRoot.findViewById(R.id.btn_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mPos > 0) {
                    mPos = mPos - 1;
                    TextView orderPosition = (TextView) mRoot.findViewById(R.id.order_number);
                    // The label is refreshed before initScreen so that it always matches the new
                    // mPos.
                    orderPosition.setText(String.format(getString(R.string.order_number), mPos + 1, mPastOrdersListForSelectedVenue.size()));
                    mOrder = mPastOrdersListForSelectedVenue.get(mPos);
                    initScreen();
                }
            }
        });

        mRoot.findViewById(R.id.btn_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mPos < mPastOrdersListForSelectedVenue.size() - 1) {
                    mPos = mPos + 1;
                    TextView orderPosition = (TextView) mRoot.findViewById(R.id.order_number);
                    orderPosition.setText(String.format(getString(R.string.order_number), mPos + 1, mPastOrdersListForSelectedVenue.size()));
                    mOrder = mPastOrdersListForSelectedVenue.get(mPos);
                    initScreen();
                }
            }
        });

        // Both detail arrows call the same toggle, so either one flips between the order and
        // delivery panels.
        mRoot.findViewById(R.id.btn_left_detail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showOrderDeliveryStatus();
            }
        });

        mRoot.findViewById(R.id.btn_right_detail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showOrderDeliveryStatus();
            }
        });

        mRoot.findViewById(R.id.btn_order_again).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                orderAgainCurrentOrder();
            }
        });
    }


    /**
     * Redraws every section from mOrder; initializeItems clears the old rows first, so stepping
     * between orders does not stack them.
     */
    private void initScreen() {

        initVenue();
        showOrderDetail();
        initializeItems();
        initTotals();
        initOrderStatus();
    }


    private void initOrderStatus() {

        Drawable img = null;

        // Uses the two-argument getDrawable from LOLLIPOP_MR1 onward and the one-argument form on
        // older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            img = getResources().getDrawable(R.drawable.tick, null);
        } else {
            img = getResources().getDrawable(R.drawable.tick);
        }


        // A single drawable instance is shared by all three tick views, so this one color filter
        // colors all of them.
        img.setColorFilter(AppUtil.getColorFilterWithColor(AppetizeSession.getInstance(mContext).getColorConfigurator().getOrderDetail().getPastOrderDetailsProgressBarTickColor()));

        ((ImageView) mRoot.findViewById(R.id.first_image)).setImageDrawable(img);
        ((ImageView) mRoot.findViewById(R.id.second_image)).setImageDrawable(img);
        ((ImageView) mRoot.findViewById(R.id.third_image)).setImageDrawable(img);


        // Each tick view gets its own new oval background, all in the active color.
        mRoot.findViewById(R.id.first_image).setBackgroundDrawable(createShapeDrawableWithColorForTick(AppetizeSession.getInstance(mContext).getColorConfigurator().getOrderDetail().getPastOrderDetailsProgressBarColorActive()));
        mRoot.findViewById(R.id.second_image).setBackgroundDrawable(createShapeDrawableWithColorForTick(AppetizeSession.getInstance(mContext).getColorConfigurator().getOrderDetail().getPastOrderDetailsProgressBarColorActive()));
        mRoot.findViewById(R.id.third_image).setBackgroundDrawable(createShapeDrawableWithColorForTick(AppetizeSession.getInstance(mContext).getColorConfigurator().getOrderDetail().getPastOrderDetailsProgressBarColorActive()));

        //make all views active color when order status is completed
        if (mOrder.getOrder_status().equals("COMPLETED")) {
            ((TextView) mRoot.findViewById(R.id.first_status)).setTextColor(AppetizeSession.getInstance(mContext).getColorConfigurator().getOrderDetail().getPastOrderDetailsProgressBarColorActive());
            ((TextView) mRoot.findViewById(R.id.second_status)).setTextColor(AppetizeSession.getInstance(mContext).getColorConfigurator().getOrderDetail().getPastOrderDetailsProgressBarColorActive());
            ((TextView) mRoot.findViewById(R.id.third_status)).setTextColor(AppetizeSession.getInstance(mContext).getColorConfigurator().getOrderDetail().getPastOrderDetailsProgressBarColorActive());
            mRoot.findViewById(R.id.line01).setBackgroundColor(AppetizeSession.getInstance(mContext).getColorConfigurator().getOrderDetail().getPastOrderDetailsProgressBarColorActive());
            mRoot.findViewById(R.id.line02).setBackgroundColor(AppetizeSession.getInstance(mContext).getColorConfigurator().getOrderDetail().getPastOrderDetailsProgressBarColorActive());
        }


        // A REFUNDED order hides the progress panel and shows the refund text; every other status
        // shows the panel.
        if (mOrder.getOrder_status().equals("REFUNDED")) {

            //refund view is shown
            mRoot.findViewById(R.id.current_orders_status).setVisibility(View.GONE);
            mRoot.findViewById(R.id.refunded_text).setVisibility(View.VISIBLE);
        } else {

            //status view is shown
            mRoot.findViewById(R.id.current_orders_status).setVisibility(View.VISIBLE);
            mRoot.findViewById(R.id.refunded_text).setVisibility(View.GONE);
        }

    }

    /**
     * Amounts are formatted with "%.2f" in the default locale after a "$" prefix, so 12.5 becomes
     * "$12.50". Tax, fee and tip rows are hidden unless their value is above zero, which also
     * hides negative values.
     */
    private void initTotals() {

        ((TextView) mRoot.findViewById(R.id.subtotal)).setText("$" + String.format("%.2f", mOrder.getOrder_subtotal()));

        if (mOrder.getOrder_tax() > 0) {
            mRoot.findViewById(R.id.tax_layout).setVisibility(View.VISIBLE);
            ((TextView) mRoot.findViewById(R.id.tax)).setText("$" + String.format("%.2f", mOrder.getOrder_tax()));

            ((TextView) mRoot.findViewById(R.id.label_tax)).setTextColor(AppetizeSession.getInstance(mContext).getColorConfigurator().getOrderDetail().getPastOrderDetailsPriceAndQuantityTextColor());
            ((TextView) mRoot.findViewById(R.id.tax)).setTextColor(AppetizeSession.getInstance(mContext).getColorConfigurator().getOrderDetail().getPastOrderDetailsPriceAndQuantityTextColor());
        } else {
            mRoot.findViewById(R.id.tax_layout).setVisibility(View.GONE);
        }

        // The fee row follows the same rule as the tax row: shown and colored only when above
        // zero.
        if (mOrder.getOrder_fee() > 0) {
            mRoot.findViewById(R.id.fee_layout).setVisibility(View.VISIBLE);
            ((TextView) mRoot.findViewById(R.id.fee)).setText("$" + String.format("%.2f", mOrder.getOrder_fee()));

            ((TextView) mRoot.findViewById(R.id.label_fee)).setTextColor(AppetizeSession.getInstance(mContext).getColorConfigurator().getOrderDetail().getPastOrderDetailsPriceAndQuantityTextColor());
            ((TextView) mRoot.findViewById(R.id.fee)).setTextColor(AppetizeSession.getInstance(mContext).getColorConfigurator().getOrderDetail().getPastOrderDetailsPriceAndQuantityTextColor());
        } else {
            mRoot.findViewById(R.id.fee_layout).setVisibility(View.GONE);
        }

        // The tip row is likewise shown only when the tip is above zero.
        if (mOrder.getOrder_tip() > 0) {

            mRoot.findViewById(R.id.tip_layout).setVisibility(View.VISIBLE);
            ((TextView) mRoot.findViewById(R.id.tip)).setText("$" + String.format("%.2f", mOrder.getOrder_tip()));

            ((TextView) mRoot.findViewById(R.id.label_fee)).setTextColor(AppetizeSession.getInstance(mContext).getColorConfigurator().getOrderDetail().getPastOrderDetailsPriceAndQuantityTextColor());
            ((TextView) mRoot.findViewById(R.id.fee)).setTextColor(AppetizeSession.getInstance(mContext).getColorConfigurator().getOrderDetail().getPastOrderDetailsPriceAndQuantityTextColor());
        } else {
            mRoot.findViewById(R.id.tip_layout).setVisibility(View.GONE);
        }


        ((TextView) mRoot.findViewById(R.id.label_subtotal)).setTextColor(AppetizeSession.getInstance(mContext).getColorConfigurator().getOrderDetail().getPastOrderDetailsPriceAndQuantityTextColor());
        ((TextView) mRoot.findViewById(R.id.subtotal)).setTextColor(AppetizeSession.getInstance(mContext).getColorConfigurator().getOrderDetail().getPastOrderDetailsPriceAndQuantityTextColor());

        ((TextView) mRoot.findViewById(R.id.label_grand_total)).setTextColor(AppetizeSession.getInstance(mContext).getColorConfigurator().getOrderDetail().getPastOrderDetailsPriceAndQuantityTextColor());
        ((TextView) mRoot.findViewById(R.id.grand_total)).setTextColor(AppetizeSession.getInstance(mContext).getColorConfigurator().getOrderDetail().getPastOrderDetailsPriceAndQuantityTextColor());
        ((TextView) mRoot.findViewById(R.id.grand_total)).setText("$" + String.format("%.2f", mOrder.getOrder_total()));
    }

    /**
     * Toggles by the current visibility of the order panel: when it is visible, the delivery panel
     * replaces it and the heading changes to the delivery string, otherwise the reverse.
     */
    private void showOrderDeliveryStatus() {

        if (((LinearLayout) mRoot.findViewById(R.id.layout_multiple_order_detail)).getVisibility() == View.VISIBLE) {
            mRoot.findViewById(R.id.layout_multiple_order_detail).setVisibility(View.GONE);
            mRoot.findViewById(R.id.layout_multiple_delivery_detail).setVisibility(View.VISIBLE);
            ((TextView) mRoot.findViewById(R.id.label_order_info)).setText(getString(R.string.delivery_status));
        } else {
            mRoot.findViewById(R.id.layout_multiple_order_detail).setVisibility(View.VISIBLE);
            mRoot.findViewById(R.id.layout_multiple_delivery_detail).setVisibility(View.GONE);
            ((TextView) mRoot.findViewById(R.id.label_order_info)).setText(getString(R.string.order_details));
        }
    }

    /**
     * Always shows the single-order layout and hides the multiple-order layout before filling it.
     */
    private void showOrderDetail() {

        mRoot.findViewById(R.id.layout_single_detail).setVisibility(View.VISIBLE);
        mRoot.findViewById(R.id.layout_multiple_detail).setVisibility(View.GONE);

        showCurrentOrderDetailsWithStatusPending();
    }


    /**
     * DATE_FORMAT parses the order date; TIME_FORMAT prints 12-hour clock time with an AM/PM
     * marker, in the default locale and time zone. Example: "14:05:00" in the stored date prints
     * as "02:05 PM".
     */
    private final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("hh:mm aa");

    private void showCurrentOrderDetailsWithStatusInProcess() {

        ((TextView) mRoot.findViewById(R.id.multiple_confirmation_code)).setText(mOrder.getConfirmation_code());
        ((TextView) mRoot.findViewById(R.id.multiple_order_number)).setText(mOrder.getOrder_id() + "");


        Date date = null;
        String time = null;
        SimpleDateFormat formatter = new SimpleDateFormat(DATE_FORMAT);

        try {
            date = formatter.parse(mOrder.getOrder_date());
            time = TIME_FORMAT.format(date);
            ((TextView) mRoot.findViewById(R.id.multiple_order_placed)).setText(time);

            date = addMinutesToDate(date, mOrder.getWait_time());
            time = TIME_FORMAT.format(date);
            ((TextView) mRoot.findViewById(R.id.multiple_target_delivery_time)).setText(time);
        } catch (Exception e) {
            Log.w("ERR", "Exception occured: " + e.getClass().getSimpleName(), e);
        }


        if (mOrder.getSeat_info() != null && mOrder.getSeat_info().getLevelName() != null && mOrder.getSeat_info().getLevelName().length() > 0) {


            String seat = mOrder.getSeat_info().getLevelName() + mOrder.getSeat_info().getSectionName() + "/"
                    + mOrder.getSeat_info().getRowName()
                    + "/" + mOrder.getSeat_info().getSeatName();
            ((TextView) mRoot.findViewById(R.id.multiple_seat)).setText(seat);

            mRoot.findViewById(R.id.multiple_seat).setVisibility(View.VISIBLE);
            mRoot.findViewById(R.id.label_multiple_seat).setVisibility(View.VISIBLE);
        } else {

            mRoot.findViewById(R.id.multiple_seat).setVisibility(View.GONE);
            mRoot.findViewById(R.id.label_multiple_seat).setVisibility(View.GONE);
        }
    }


    /**
     * Fills the confirmation code, the placed time, the target time (order date plus wait_time
     * minutes) and the wait-time label. A parse failure is caught and logged, and the views after
     * the failing step keep whatever text they showed before.
     */
    private void showCurrentOrderDetailsWithStatusPending() {

        ((TextView) mRoot.findViewById(R.id.single_confirmation_code)).setText(mOrder.getConfirmation_code());

        Date date = null;
        String time = null;
        SimpleDateFormat formatter = new SimpleDateFormat(DATE_FORMAT);

        try {

            // SimpleDateFormat.parse(String) reads from the start of the text and may ignore
            // trailing characters after the pattern.
            date = formatter.parse(mOrder.getOrder_date());
            time = TIME_FORMAT.format(date);
            ((TextView) mRoot.findViewById(R.id.single_order_placed)).setText(time);

            // Example: placed at 13:50 with a wait of 25 minutes gives a target of "02:15 PM".
            date = addMinutesToDate(date, mOrder.getWait_time());
            time = TIME_FORMAT.format(date);
            ((TextView) mRoot.findViewById(R.id.single_target_delivery_time)).setText(time);

            ((TextView) mRoot.findViewById(R.id.label_single_wait_time)).setText(String.format(getString(R.string.wait_time_for_past_order), mOrder.getWait_time()));

        } catch (Exception e) {
            Log.w("ERR", "Exception occured: " + e.getClass().getSimpleName(), e);
        }

    }

    /**
     * Calendar carries the minutes over into hours and days, so 23:50 plus 20 minutes lands at
     * 00:10 on the next day; a negative count subtracts.
     */
    private Date addMinutesToDate(Date date, int minuteToAdd) {

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.MINUTE, minuteToAdd);
        return calendar.getTime();
    }

    /**
     * Inflates one row per grouped line from manageItemsAndMixerItems. Each row's cost is getCost
     * times the row quantity, formatted like the totals.
     */
    private void initializeItems() {

        LinearLayout parentView = (LinearLayout) mRoot.findViewById(R.id.layout_item_list);
        parentView.removeAllViews();
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ArrayList<WrapperCartItem> rawList = manageItemsAndMixerItems();
        for (int i = 0; i < rawList.size(); i++) {

            View itemView = inflater.inflate(R.layout.row_past_order_list_item, parentView, false);
            TextView additional = ((TextView) itemView.findViewById(R.id.additional_items));
            ((TextView) itemView.findViewById(R.id.item_count)).setTextColor(AppetizeSession.getInstance(mContext).getColorConfigurator().getOrderDetail().getPastOrderDetailsPriceAndQuantityTextColor());
            additional.setTextColor(AppetizeSession.getInstance(mContext).getColorConfigurator().getOrderDetail().getPastOrderDetailsPriceAndQuantityTextColor());
            ((TextView) itemView.findViewById(R.id.item_cost)).setTextColor(AppetizeSession.getInstance(mContext).getColorConfigurator().getOrderDetail().getPastOrderDetailsPriceAndQuantityTextColor());
            ((TextView) itemView.findViewById(R.id.item_name)).setTextColor(AppetizeSession.getInstance(mContext).getColorConfigurator().getOrderDetail().getPastOrderDetailsRowItemTextColor());

            // A non-empty URL is loaded with icon_blank as the placeholder; otherwise icon_blank
            // is set as the background of the new row's image view.
            if (rawList.get(i).item.item.image_url != null && rawList.get(i).item.item.image_url.length() > 0) {
                MImageLoader.displayImage(mContext, rawList.get(i).item.item.image_url, (ImageView) itemView.findViewById(R.id.item_image), R.drawable.icon_blank);
            } else {
                itemView.findViewById(R.id.item_image).setBackgroundResource(R.drawable.icon_blank);
            }
            ((TextView) itemView.findViewById(R.id.item_count)).setText(rawList.get(i).quantity + "");
            ((TextView) itemView.findViewById(R.id.item_name)).setText(rawList.get(i).item.item.getName());

            // A null result means the line has no additions, so the extra text is hidden.
            String addtionalItemName = getAdditionalString(rawList.get(i).item);

            if (addtionalItemName != null) {
                additional.setVisibility(View.VISIBLE);
                additional.setText(addtionalItemName);
            } else {
                additional.setVisibility(View.GONE);
            }
            ((TextView) itemView.findViewById(R.id.item_cost)).setText("$" + String.format("%.2f", getCost(rawList.get(i).item, rawList.get(i).item.item.getCost()) * rawList.get(i).quantity));
            parentView.addView(itemView);
        }

    }

    /**
     * Adds the addition costs to the base cost; when add_price_override is 1 and there are
     * additions, the base is dropped. Example: base 8.00 with additions 1.50 and 2.00 gives 11.50,
     * or 3.50 with the override; at quantity 2 the row shows $23.00. Sums are in double.
     */
    private double getCost(ItemCart item, double itemCost) {

        double total = 0;

        if (item.item.getAdd_price_override() == 1 && item.selectedAdditionalItem != null && item.selectedAdditionalItem.size() > 0) {
            total = 0;
        } else {
            total = itemCost;
        }

        if (item.selectedAdditionalItem != null && item.selectedAdditionalItem.size() > 0) {
            for (int i = 0; i < item.selectedAdditionalItem.size(); i++) {

                total = total + item.selectedAdditionalItem.get(i).getCost();
            }
        }

        return total;
    }


    /**
     * Joins addition names with ", " behind "with ", as in "with Cheese, Bacon"; returns null for
     * a null or empty list.
     */
    private String getAdditionalString(ItemCart item) {

        StringBuilder str = new StringBuilder();
        String rs = null;
        if (item.selectedAdditionalItem != null && item.selectedAdditionalItem.size() > 0) {
            for (int i = 0; i < item.selectedAdditionalItem.size(); i++) {
                str.append(item.selectedAdditionalItem.get(i).getName());

                if (i < item.selectedAdditionalItem.size() - 1) {
                    str.append(", ");
                }
            }
            rs = str.toString();
        }

        if (rs != null) {
            return "with " + rs;
        } else {
            return null;
        }
    }


    /**
     * Builds a fresh cart with no tip selected and a 0 amount for the shown order's venue and
     * seat, then opens the menu screen with vendor and venue ids as string extras.
     */
    private void orderAgainCurrentOrder() {


        Order passedOrder = mOrder;

        SeatInfo seat_info = passedOrder.getSeat_info();
        Venue venue = passedOrder.getVenue();

        Counter counter = new Counter();
        // The counter id comes from the first cart line's vendor id, so the order must have at
        // least one cart line or get(0) throws.
        long counterId = passedOrder.getCart().get(0).item.getVendor_id();
        CartInfo cartInfo = new CartInfo(CartInfo.Tip.NOT_SELECTED, 0, venue, counter, seat_info);
        cartInfo.getCounter().setId(counterId);


        ArrayList<ItemCart> cartItems = cartInfo.getCartItems();
        // The order's own ItemCart objects are added to the new cart, not copies of them.
        for (ItemCart itemCart : passedOrder.cart) {
            cartItems.add(itemCart);
        }


        Intent intent = new Intent(getActivity(), MenuShortcutActivity.class);
        intent.putExtra("com.valtetro.android.menushortcut.extra.VENDOR_ID", String.valueOf(counterId));
        intent.putExtra("com.valtetro.android.menushortcut.extra.VENUE_ID", String.valueOf(venue.getVenue_id()));

        // Seat info is stored under its own key only when its level, section, row and seat ids are
        // all nonzero; the CartInfo holds seat_info either way.
        if (seat_info != null && seat_info.getLevel_id() != 0 && seat_info.getSection_id() != 0 && seat_info.getRow_id() != 0 && seat_info.getSeatId() != 0) {
            AppUtil.putIntentExtraData(AppUtil.enDataKey.seatInfo, seat_info);
        }
        // Stored before startActivity so that the started activity can read the cart through
        // AppUtil.
        AppUtil.putIntentExtraData(AppUtil.enDataKey.cart, cartInfo);

        getActivity().startActivity(intent);
    }


    // Joins grouped (mixer) items into one row and counts repeated items with identical additions
    private ArrayList<WrapperCartItem> manageItemsAndMixerItems() {


        // Rows in the order of each group's or item's first cart line.
        ArrayList<WrapperCartItem> mixedList = new ArrayList<WrapperCartItem>();
        // Groups cart lines for display. A line with a group id other than null or -1 is folded
        // into the first earlier row with the same group id: names are joined with " and ", costs
        // are summed as BigDecimal and additions are appended. Any other line adds its count to the
        // quantity of an earlier row that has the same item id and the same addition ids in the
        // same order. Otherwise the line starts a new row with its own count as quantity.
        List<ItemCart> list = mOrder.getCart();

        // A single pass; each line either merges into an earlier row or starts a new one.
        for (int i = 0; i < list.size(); i++) {
            // A group id of null or -1 sends the line to the same-item merge path below.
            if (list.get(i).item.getGroup_id() != null && list.get(i).item.getGroup_id() != -1) {
                boolean merged = false;
                // The !merged test ends the search at the first row with a matching group id.
                for (int j = 0; j < mixedList.size() && !merged; j++) {
                    if (mixedList.get(j).item.item.getGroup_id() != null && list.get(i).item.getGroup_id() != null && mixedList.get(j).item.item.getGroup_id().equals(list.get(i).item.getGroup_id())) {
                        merged = true;
                        // The merge writes a new name and cost into the first row's own copy of
                        // the item, so a second pass over the same order starts again from the
                        // order's own names and costs.
                        BigDecimal newCost = Money.getSum(Money.asBigDecimal(mixedList.get(j).item.item.getCost()), Money.asBigDecimal(list.get(i).item.getCost()));
                        // Example: rows "Rum" at 5.00 and "Cola" at 1.25 become "Rum and Cola" at
                        // 6.25.
                        mixedList.get(j).item.item.setName(mixedList.get(j).item.item.getName() + " and " + list.get(i).item.getName());
                        mixedList.get(j).item.item.setCost(newCost.doubleValue());

                        // When both lists exist, the incoming additions are appended in order;
                        // otherwise the row takes the incoming line's list reference, which may be
                        // null.
                        if (list.get(i).selectedAdditionalItem != null && mixedList.get(j).item.selectedAdditionalItem != null) {
                            for (int k = 0; k < list.get(i).selectedAdditionalItem.size(); k++) {
                                // Appends into the first row's own copy of its addition list.
                                mixedList.get(j).item.selectedAdditionalItem.add(list.get(i).selectedAdditionalItem.get(k));
                            }
                        } else {
                            mixedList.get(j).item.selectedAdditionalItem = list.get(i).selectedAdditionalItem;
                        }

                    }
                }
                // The first line of a group starts the row; later lines in that group add name,
                // cost and additions but not quantity.
                if (!merged) {
                    WrapperCartItem wci = new WrapperCartItem();
                    ItemCart cartItem = list.get(i);
                    // Makes a new ItemCart with its own copy of the item and of the addition
                    // list, so the merges above change no object that the order still holds.
                    wci.item = new ItemCart(cartItem.item.copy(), cartItem.getInCart(), cartItem.selectedAdditionalItem == null ? null : new ArrayList<>(cartItem.selectedAdditionalItem), null, null);
                    // A grouped row's quantity is its first line's count only. Example: Rum x2
                    // then Cola x2 shows quantity 2 at 6.25 each, $12.50.
                    wci.quantity = cartItem.getInCart();
                    mixedList.add(wci);
                }
            } else {
                boolean merged = false;
                for (int j = 0; j < mixedList.size() && !merged; j++) {
                    // Lines with a null addition list never merge here, so each gets its own row.
                    if (mixedList.get(j).item.item.getId() == list.get(i).item.getId() && list.get(i).selectedAdditionalItem != null && mixedList.get(j).item.selectedAdditionalItem != null) {

                        boolean differentAditionalFound = false;

                        // Different list sizes rule out a merge without comparing ids.
                        if (mixedList.get(j).item.selectedAdditionalItem.size() != list.get(i).selectedAdditionalItem.size()) {
                            differentAditionalFound = true;
                        } else {
                            // Ids are compared position by position, so [A, B] and [B, A] count as
                            // different.
                            for (int k = 0; k < mixedList.get(j).item.selectedAdditionalItem.size(); k++) {
                                if (mixedList.get(j).item.selectedAdditionalItem.get(k).getId() != list.get(i).selectedAdditionalItem.get(k).getId()) {
                                    differentAditionalFound = true;
                                }
                            }
                        }
                        if (!differentAditionalFound) {
                            merged = true;
                            // Example: the same item with the same additions in lines of 1 and 2
                            // gives quantity 3; the row's ItemCart keeps the first line's count.
                            mixedList.get(j).quantity += list.get(i).getInCart();
                        }
                    }
                }

                if (!merged) {
                    WrapperCartItem wci = new WrapperCartItem();
                    ItemCart cartItem = list.get(i);
                    // This row reuses the order's item and addition list. Grouped lines never
                    // merge into it, because its group id is null or -1 while theirs is neither,
                    // and a same-item merge changes only the wrapper's quantity.
                    wci.item = new ItemCart(cartItem.item, cartItem.getInCart(), cartItem.selectedAdditionalItem, null, null);
                    wci.quantity = cartItem.getInCart();
                    mixedList.add(wci);
                }
            }
        }
        // Each cart line lands in exactly one row, so the row quantities are what initializeItems
        // prints.
        return mixedList;
    }
}
