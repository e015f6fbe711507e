/*
 * Shows the user's past orders in a RecyclerView, grouped under venue headers and date subheaders.
 * Orders come either from intent extra data or from a REST call for "past" orders since a cutoff
 * 120 days back, and a swipe-to-refresh repeats that call. initScreen sorts the list newest first
 * and flattens it into one mixed list of HeaderData, plain date Strings and OrderData. The adapter
 * picks a view type, which is a layout id, from each element's class. HeaderIterator leaves a gap
 * above every venue header and paints a gray band in it for each header after the first. Tapping
 * an order hands the whole sorted list and that order's index to the host activity.
 */
package com.valtetro.android.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtetro.android.AppUtil;
import com.valtetro.android.AppetizeSession;
import com.valtetro.android.R;
import com.valtetro.android.data.Order;
import com.valtetro.android.data.User;
import com.valtetro.android.data.Venue;
import com.valtetro.android.rest.RestCallback;
import com.valtetro.android.rest.RestClient;
import com.valtetro.android.widget.MImageLoader;
import com.valtetro.android.widget.ProgressDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Response;

public class PastOrdersFragment extends Fragment {

    private View mRoot;
    private Context mContext;
    private RecyclerView mList;
    private Dialog mPg;
    /**
     * True only while a swipe refresh is running: it suppresses the progress dialog and tells the
     * callbacks to stop the swipe spinner.
     */
    private boolean isRefresh = false;
    /**
     * Sorted in place by initScreen; the index kept in each OrderData points into this list, which
     * is also what the detail listener receives.
     */
    private ArrayList<Order> mPastOrderList;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private Venue mStadium;

    /**
     * Set only when the host activity implements the interface.
     */
    private CurrentOrdersFragment.UpdateListener mUpdateListener;

    private ShowPastOrderDetailListener mShowPastOrderListener;

    /**
     * Builds the view, wires the adapter and decoration, then either shows orders already passed
     * in or fetches them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.past_orders_fragment, container, false);

        mContext = getActivity();

        mList = (RecyclerView) mRoot.findViewById(R.id.past_order_layout);
        // The adapter starts with no data, so getItemCount returns 0 until initScreen supplies
        // rows.
        mList.setAdapter(new OrdersDataAdapter(inflater));
        mList.setBackgroundColor(AppetizeSession.getInstance(getActivity()).getColorConfigurator().getPastOrder().getPastOrderListBackgroundColor());
        mList.addItemDecoration(new HeaderIterator(getResources()));

        // May be null; getPastOrders then sends a null venue id.
        mStadium = (Venue) AppUtil.getIntentExtraData(AppUtil.enDataKey.venue);

        mPastOrderList = (ArrayList<Order>)AppUtil.getIntentExtraData(AppUtil.enDataKey.orders);
        if (getActivity() instanceof CurrentOrdersFragment.UpdateListener) {
            mUpdateListener = (CurrentOrdersFragment.UpdateListener) getActivity();
        }

        if (getActivity() instanceof ShowPastOrderDetailListener) {
            mShowPastOrderListener = (ShowPastOrderDetailListener) getActivity();
        }


        mSwipeRefreshLayout = (SwipeRefreshLayout) mRoot.findViewById(R.id.rootView);
        mSwipeRefreshLayout.setColorSchemeColors(AppetizeSession.getInstance(getActivity()).getColorConfigurator().getGeneral().getActionBarColor());
        // When orders arrived as extra data no request is made at first display.
        if (mPastOrderList != null) {
            initScreen();
        } else {
            getPastOrders();
        }

        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        isRefresh = true;
                        getPastOrders();
                    }
                }
        );

        return mRoot;
    }


    /**
     * Computes the cutoff as the device's current date minus 120 days, formatted as yyyy-MM-dd,
     * and requests orders for this user from that date on.
     */
    private void getPastOrders() {
        User u = new User(mContext);
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -120);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String date = sdf.format(new Date(cal.getTimeInMillis()));

        // A swipe refresh already shows the layout's own spinner, so the modal progress dialog is
        // only for other loads.
        if (!isRefresh) {
            mPg = ProgressDialog.show(mContext, getString(R.string.loading));
        }
        String mVenue_id = null;
        if (mStadium != null) {
            mVenue_id = String.valueOf(mStadium.getId());
        }

        // Arguments are the user id, the optional venue id, the literal status filter "past", the
        // cutoff date and the API token from the session settings.
        RestClient.getUserApi(mContext).getCurrentOrders(String.valueOf(u.getId()), mVenue_id, "past", date, AppetizeSession.getInstance(getActivity()).getAppetizeSettings().getAPIToken()).enqueue(new RestCallback<ArrayList<Order>>() {
            @Override
            public void failure(String errorMessage, boolean retry) {
                if (mPg != null && mPg.isShowing()) {
                    mPg.dismiss();
                }
                // Both callbacks reset the flag and stop the spinner so the next pull can start
                // cleanly.
                if (isRefresh) {
                    isRefresh = false;
                    mSwipeRefreshLayout.setRefreshing(false);
                }

                // OK retries the whole load; since isRefresh was just cleared, the retry shows the
                // progress dialog.
                AppUtil.showErrorDialog(errorMessage, mContext, new AppUtil.DialogListener() {
                    @Override
                    public void onOkClick() {
                        getPastOrders();
                    }

                    @Override
                    public void onCancelClick() {
                    }
                });
            }

            @Override
            public void success(ArrayList<Order> orders, Response<ArrayList<Order>> response) {
                if (mPg != null && mPg.isShowing()) {
                    mPg.dismiss();
                }
                if (isRefresh) {
                    isRefresh = false;
                    mSwipeRefreshLayout.setRefreshing(false);
                }

                // A null or empty result hides the list container and shows the no-orders view,
                // leaving mPastOrderList as it was.
                if (orders != null && orders.size() > 0) {
                    mRoot.findViewById(R.id.no_orders).setVisibility(View.GONE);
                    mRoot.findViewById(R.id.rootView).setVisibility(View.VISIBLE);
                    // The new list replaces the old one and is passed to the host before the rows
                    // are rebuilt.
                    mPastOrderList = orders;
                    mUpdateListener.onUpdatePastOrderList(mPastOrderList);
                    initScreen();
                } else {
                    mRoot.findViewById(R.id.rootView).setVisibility(View.GONE);
                    mRoot.findViewById(R.id.no_orders).setVisibility(View.VISIBLE);
                }
            }
        });
    }


    /**
     * Sorting ascending by getDate and then reversing gives newest first; orders with equal dates
     * end up in reverse of their sorted order.
     */
    private void initScreen(){

        Collections.sort(mPastOrderList, new Comparator<Order>() {
            @Override
            public int compare(Order lhs, Order rhs) {
                return lhs.getDate().compareTo(rhs.getDate());
            }
        });

        Collections.reverse(mPastOrderList);

        // Raw list holding three element kinds; the adapter's getItemViewType depends on the
        // element's class to choose the row layout.
        List data = new ArrayList();
        // Keeps the first Venue object seen for each venue id so later headers for the same venue
        // reuse it.
        Map<Object, Venue> venueMap = new HashMap<>();

        Order previousOrder = null;
        for (int i = 0 ; i < mPastOrderList.size(); i++) {
            Order order = mPastOrderList.get(i);
            // The first order always gets a header; previousOrder then equals this order, so the
            // checks below add no extra row for it.
            if (previousOrder == null) {
                HeaderData row = new HeaderData();
                row.venue = order.getVenue();
                venueMap.put(row.venue.getVenue_id(), row.venue);
                row.date = order.getOrderPlacedAt();
                data.add(row);
                previousOrder = order;
            }

            // A venue change adds a new header, otherwise a change of placed-at text adds a String
            // subheader. Example: A(venue 1, day X), B(venue 1, day X), C(venue 1, day Y), D(venue
            // 2, day Y) gives Header(1,X), A, B, "Y", C, Header(2,Y), D.
            if (order.getVenue().getVenue_id() != previousOrder.getVenue().getVenue_id()) {
                HeaderData row = new HeaderData();
                row.venue = venueMap.get(order.getVenue().getVenue_id());
                if (row.venue == null) {
                    row.venue = order.getVenue();
                    venueMap.put(row.venue.getVenue_id(), row.venue);
                }
                row.date = order.getOrderPlacedAt();
                data.add(row);
            } else if (!order.getOrderPlacedAt().equals(previousOrder.getOrderPlacedAt())) {
                data.add(order.getOrderPlacedAt());
            }

            OrderData orderData = new OrderData();
            // The index is the position in the sorted mPastOrderList, not in data, so the detail
            // screen can locate the order.
            orderData.index = i;
            orderData.order = order;
            data.add(orderData);
            previousOrder = order;
        }

        ((OrdersDataAdapter) mList.getAdapter()).setOrderData(data);
        // Rebinds every row; the whole list is rebuilt on each call.
        mList.getAdapter().notifyDataSetChanged();
    }


    /**
     * Joins the cart items' names with ", ", so a cart of Beer and Fries gives "Beer, Fries", and
     * an empty cart gives "".
     */
    private String buildName(Order order) {
        StringBuilder sb = new StringBuilder();
        for (int i=0;i<order.getCart().size();i++) {
            sb.append(order.getCart().get(i).item.getName());
            if (i < order.getCart().size() - 1) {
                sb.append(", ");
            }
        }
        return sb.toString();
    }


    /**
     * Implemented by the host activity to open one order's details from the full list and its
     * index.
     */
    public interface ShowPastOrderDetailListener {
        void onShowPastOrderDetail(ArrayList<Order> orders, int index);
    }


    /**
     * Gives every venue header row a top gap of headerTopOffset pixels and fills that gap with a
     * gray band.
     */
    private static class HeaderIterator extends RecyclerView.ItemDecoration {
        private final int headerTopOffset;
        private final Paint separatorColor;
        private final Rect tempRect;

        public HeaderIterator(Resources resources) {
            // Reuses the tab indicator height dimension as the gap height.
            headerTopOffset = resources.getDimensionPixelOffset(R.dimen.ab_default_tab_indicator_height);
            separatorColor = new Paint();
            separatorColor.setColor(resources.getColor(R.color.light_gray));
            tempRect = new Rect();
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int childPosition = parent.getChildAdapterPosition(view);
            int nLayoutType = parent.getAdapter().getItemViewType(childPosition);
            if (R.layout.row_past_order_item == nLayoutType) {
                outRect.top = headerTopOffset;
            } else {
                super.getItemOffsets(outRect, view, parent, state);
            }
        }

        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
            super.onDrawOver(c, parent, state);

            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();

            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);
                // Children being removed report RecyclerView.NO_POSITION (-1), which the > 0 test
                // below also excludes, as it does the header at position 0.
                int adapterPosition = parent.getChildAdapterPosition(child);

                if (adapterPosition > 0 && R.layout.row_past_order_item == parent.getAdapter().getItemViewType(adapterPosition)) {
                    RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

                    // The band ends at the child's top adjusted by its top margin and is exactly
                    // headerTopOffset tall.
                    int top = child.getTop() - headerTopOffset + params.topMargin;
                    int bottom = top + headerTopOffset;

                    // Horizontally the band spans the parent's padded width, inset further by the
                    // child's own padding.
                    tempRect.set(left + child.getPaddingLeft(), top, right - child.getPaddingRight(), bottom);
                    c.drawRect(tempRect, separatorColor);
                }
            }
        }
    }

    /**
     * Uses layout resource ids as view types, so onCreateViewHolder can match the type against the
     * layout it inflates.
     */
    private class OrdersDataAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final LayoutInflater inflater;
        private List orderData;

        public List getOrderData() {
            return orderData;
        }

        public void setOrderData(List orderData) {
            this.orderData = orderData;
        }

        public OrdersDataAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int layout) {
            View view;
            if (layout == R.layout.row_past_orders) {
                view = inflater.inflate(R.layout.row_past_orders, parent, false);
                return new OrderViewHolder(view);

            } else if (layout == R.layout.row_text) {
                view = inflater.inflate(R.layout.row_text, parent, false);
                return new SubheaderViewHolder(view);

            } else if (layout == R.layout.row_past_order_item) {
                view = inflater.inflate(R.layout.row_past_order_item, parent, false);
                return new HeaderViewHolder(view);

            }

            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int itemViewType = getItemViewType(position);

            if (itemViewType == R.layout.row_past_orders) {
                onBindOrderViewHolder((OrderViewHolder) holder, (OrderData)orderData.get(position));

            } else if (itemViewType == R.layout.row_text) {
                onBindSubheaderViewHolder((SubheaderViewHolder) holder, (String)orderData.get(position));

            } else if (itemViewType == R.layout.row_past_order_item) {
                onBindHeaderViewHolder((HeaderViewHolder) holder, (HeaderData)orderData.get(position));
            }
        }

        private void onBindHeaderViewHolder(HeaderViewHolder holder, HeaderData headerData) {
            // A null or empty image URL falls back to the stub drawable.
            holder.date.setText(headerData.date);
            holder.name.setText(headerData.venue.getName());
            String imageUrl = headerData.venue.getImageUrl();
            Log.d("PastOrders", "onBindHeaderViewHolder["+headerData.venue.getVenue_id()+"]: "+headerData.venue.getName()+" - "+imageUrl);
            if (imageUrl != null && imageUrl.length() > 0) {
                MImageLoader.displayImage(mContext, imageUrl, holder.image, R.drawable.event_stub);
            } else {
                MImageLoader.displayImage(mContext, null, holder.image, R.drawable.event_stub);
            }
        }

        private void onBindSubheaderViewHolder(SubheaderViewHolder holder, final String date) {
            holder.date.setText(date);
        }

        private void onBindOrderViewHolder(OrderViewHolder holder, final OrderData data) {
            Order order = data.order;
            Log.d("PastOrders", "onBindOrderViewHolder["+order.getVenue().getVenue_id()+"]: "+order.getVenue().getName()+" - "+order.getVenue().getImageUrl());
            holder.time.setText(order.getTime());

            // Formats the total to two decimals in the default locale, so 12.5 shows as $12.50.
            String cost = "$"+String.format("%.2f", Double.valueOf(order.getOrder_total()));
            holder.cost.setText(cost);
            // Refunded orders show the refund label in place of the item names.
            if (order.getOrder_status().equals("REFUNDED")) {
                holder.refunded.setVisibility(View.VISIBLE);
                holder.name.setVisibility(View.GONE);
            } else {
                holder.refunded.setVisibility(View.GONE);
                holder.name.setVisibility(View.VISIBLE);
            }
            holder.name.setText(""+buildName(order));

            // The click passes the whole sorted list plus this order's index.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mShowPastOrderListener.onShowPastOrderDetail(mPastOrderList, data.index);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Returns 0 before initScreen has set the rows.
            return orderData != null ? orderData.size() : 0;
        }

        @Override
        public int getItemViewType(int position) {
            Object obj = orderData.get(position);
            if (obj instanceof OrderData) {
                return R.layout.row_past_orders;
            } else if (obj instanceof String) {
                return R.layout.row_text;
            } else if (obj instanceof HeaderData) {
                return R.layout.row_past_order_item;
            }

            return super.getItemViewType(position);
        }

        /**
         * Row colors come from the session's color configuration and are set once when the holder
         * is created.
         */
        public class OrderViewHolder extends RecyclerView.ViewHolder {
            private final TextView time;
            private final TextView refunded;
            private final TextView name;
            private final TextView cost;

            public OrderViewHolder(View view) {
                super(view);
                time = (TextView) view.findViewById(R.id.time);
                refunded = (TextView) view.findViewById(R.id.refunded);
                name = (TextView) view.findViewById(R.id.item_name);
                cost = (TextView) view.findViewById(R.id.cost);

                time.setTextColor(AppetizeSession.getInstance(mContext).getColorConfigurator().getPastOrder().getPastOrderListRowDateColor());
                refunded.setTextColor(AppetizeSession.getInstance(mContext).getColorConfigurator().getPastOrder().getPastOrderListRowRefundTitleColor());
                name.setTextColor(AppetizeSession.getInstance(mContext).getColorConfigurator().getPastOrder().getPastOrderListRowItemColor());
                cost.setTextColor(AppetizeSession.getInstance(mContext).getColorConfigurator().getPastOrder().getPastOrderListRowPriceColor());

            }

        }

        public class SubheaderViewHolder extends RecyclerView.ViewHolder {
            private final TextView date;

            public SubheaderViewHolder(View view) {
                super(view);
                date = (TextView) view.findViewById(R.id.date);
                date.setTextColor(AppetizeSession.getInstance(mContext).getColorConfigurator().getPastOrder().getPastOrderListRowDateColor());
            }

        }
        public class HeaderViewHolder extends RecyclerView.ViewHolder {
            private final ImageView image;
            private final TextView name;
            private final TextView date;

            public HeaderViewHolder(View view) {
                super(view);
                image = (ImageView) view.findViewById(R.id.venue_image);
                name = (TextView) view.findViewById(R.id.venue_name);
                date = (TextView) view.findViewById(R.id.top_order_date);

                name.setTextColor(AppetizeSession.getInstance(mContext).getColorConfigurator().getPastOrder().getPastOrderListVenueAndDateTitleColor());
                date.setTextColor(AppetizeSession.getInstance(mContext).getColorConfigurator().getPastOrder().getPastOrderListRowDateColor());
            }

        }
    }

    /**
     * One venue header row: the venue and the placed-at text of the order that started the group.
     */
    private static class HeaderData {
        private Venue venue;
        private String date;
    }

    /**
     * One order row with its position in the sorted order list.
     */
    private static class OrderData {
        private int index;
        private Order order;
    }
}
