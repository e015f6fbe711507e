/*
 * Turns one ticket, read from the view's arguments, into an ordered list of titled rows for the
 * ticket details adapter. onTakeView drives the work: it reads the ticket, rebuilds the row list,
 * wraps the list in a new adapter and hands that adapter to the view. onDestroy drops the view, so
 * later row-building and refresh calls do nothing. Each row is a Pair whose title is passed
 * through toTitleCase and whose value is either a String or a list of price breakdown entries. The
 * ticket's fields decide which rows appear, in this order: seat, event, entry, info, barcode,
 * venue, order or account, type, price and terms.
 */
package com.dranotix.presencesdk.event_tickets;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Pair;

import com.dranotix.presencesdk.R;
import com.dranotix.presencesdk.login.UserInfoManager;
import com.dranotix.presencesdk.util.CommonUtils;
import com.dranotix.presencesdk.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

final class TmxTicketDetailsPresenter
{
    /**
     * The attached view, or null between onDestroy and the next onTakeView. It is checked before
     * rows are built or pushed to the view.
     */
    @Nullable
    private TmxTicketDetailsView mView;
    
    private TmxTicketDetailsAdapter mAdapter;
    /**
     * Rows shown by the adapter, rebuilt in place on each onTakeView. The same list instance is
     * handed to each new adapter.
     */
    private List<Pair<String, ?>> mData;
    private TmxEventTicketsResponseBody.EventTicket mTicketDetails;
    
    TmxTicketDetailsPresenter()
    {
        mData = new ArrayList<>();
    }
    
    void onTakeView(TmxTicketDetailsView fragment)
    {
        // The order matters: the ticket must be read before prepareDataForAdapter dereferences it,
        // and the adapter is created only after the rows exist.
        mView = fragment;
        if (mView != null)
        {
            extractDataFromView();
            prepareDataForAdapter();
            mAdapter = new TmxTicketDetailsAdapter(mData);
            refreshView();
        }
    }
    
    void onDestroy()
    {
        mView = null;
    }
    
    private void extractDataFromView()
    {
        Bundle arguments = mView.getArguments();
        mTicketDetails =
                (TmxEventTicketsResponseBody.EventTicket)
                        arguments.getSerializable(TmxTicketDetailsView.TICKET_DETAILS_INFO_KEY);
    }
    
    private void prepareDataForAdapter()
    {
        // Clearing first means a second onTakeView, such as after the view is recreated, replaces
        // the rows instead of appending duplicates.
        if (!mData.isEmpty())
        {
            mData.clear();
        }
        
        if (mView == null)
        {
            return;
        }
        
        Context context = mView.getContext();
        
        if (context == null)
        {
            return;
        }
        
        // Joins seat, section and row in that order; for example, seat "12", section "104" and row
        // "F" give "12/104/F".
        String seatLabelFmt = String.format("%s/%s/%s",
                mTicketDetails.mSeatLabel, mTicketDetails.mSectionLabel, mTicketDetails.mRowLabel);
        addBlock(R.string.presence_sdk_ticket_details_page_seat_location, seatLabelFmt);
        
        String eventName = mTicketDetails.mEventName;
        String eventDate = DateUtil.getFormattedDate(mTicketDetails.mEventDate);
        // An empty or null event name falls back to a default title string. The formatted date
        // becomes the row's value.
        String eventTitle = TextUtils.isEmpty(eventName)
                ? context.getString(R.string.title_event_default)
                : eventName;
        addBlock(eventTitle, eventDate);
        
        String entryGate = mTicketDetails.mEntryGate;
        if (!TextUtils.isEmpty(entryGate))
        {
            addBlock(R.string.presence_sdk_entry_info, entryGate);
        }
        
        String ticketInfo = "";
        // Ticket info takes the first non-empty of: the VIP text; for host tickets, the ticket
        // lines joined with CRLF; the ticket description; the event description. If all are empty,
        // the row is skipped.
        if (!TextUtils.isEmpty(mTicketDetails.vipText))
        {
            ticketInfo = mTicketDetails.vipText;
        }
        else
        {
            if (mTicketDetails.mIsHostTicket && null != mTicketDetails.mTicketLines)
            {
                StringBuilder twoRowInfo = new StringBuilder();
                for (String s :
                        mTicketDetails.mTicketLines)
                {
                    // A separator goes before every line after the first, so ["Row A", "Gate 3"]
                    // becomes "Row A\r\nGate 3".
                    if (twoRowInfo.length() > 0)
                    {
                        twoRowInfo.append("\r\n");
                    }
                    twoRowInfo.append(s);
                }
                ticketInfo = twoRowInfo.toString();
            }
            
            if (TextUtils.isEmpty(ticketInfo))
            {
                ticketInfo = mTicketDetails.mTicketDescription;
            }
            
            if (TextUtils.isEmpty(ticketInfo))
            {
                ticketInfo = mTicketDetails.mEventDescription;
            }
        }
        if (!TextUtils.isEmpty(ticketInfo))
        {
            addBlock(R.string.presence_sdk_ticket_info, ticketInfo);
        }
        
        String barcode = "";
        // The barcode is hidden while delivery is pending, meaning a delivery date is set and
        // getDurationToDeliveryDate is positive. It is also hidden when the delivery service type
        // is CREDITCARD in any letter case.
        boolean isDeliveryPending =
                mTicketDetails.mDelivery != null
                        && !TextUtils.isEmpty(mTicketDetails.mDelivery.mDeliveryDate)
                        && mTicketDetails.getDurationToDeliveryDate() > 0;
        boolean isCreditCard =
                "CREDITCARD".equalsIgnoreCase(mTicketDetails.mDeliveryServiceType);
        if (isDeliveryPending || isCreditCard)
        {
            barcode = "";
        }
        else
        {
            barcode = mTicketDetails.getBarcode();
        }
        
        if (!TextUtils.isEmpty(barcode))
        {
            addBlock(R.string.presence_sdk_ticket_details_page_barcode_number, barcode);
        }
        
        String venueName = mTicketDetails.mVenue;
        String venueAddr = mTicketDetails.mVenueDetails;
        boolean hasVenueName = !TextUtils.isEmpty(venueName);
        boolean hasVenueAddr = !TextUtils.isEmpty(venueAddr);
        // With both venue fields, the name is the row title and the address is its value. With
        // only a name, a generic venue title is used. An address alone adds no row.
        if (hasVenueName && hasVenueAddr)
        {
            addBlock(venueName, venueAddr);
        }
        else if (hasVenueName)
        {
            addBlock(R.string.presence_sdk_ticket_details_page_venue_name, venueName);
        }
        
        if (mTicketDetails.mIsHostTicket)
        {
            String ticketUniqueId;
            if (TextUtils.isEmpty(mTicketDetails.mOrderId))
            {
                ticketUniqueId = mTicketDetails.mEventId;
            }
            else
            {
                // replace strips every occurrence of the marker, so "cop-order-123" shows as
                // "123". Without an order id, the event id is used instead.
                ticketUniqueId = mTicketDetails.mOrderId.replace("cop-order-", "");
            }
            if (!TextUtils.isEmpty(ticketUniqueId))
            {
                addBlock(R.string.presence_sdk_ticket_details_page_order_number, ticketUniqueId);
            }
        }
        else
        {
            // Non-host tickets always get an account number row, derived from the signed-in member
            // id, with no emptiness check.
            String memberId =
                    UserInfoManager.getInstance(context).getMemberId();
            String accountId = UserInfoManager.getArchticsAccountId(memberId);
            addBlock(R.string.presence_sdk_ticket_details_page_account_number, accountId);
        }
        
        if (!TextUtils.isEmpty(mTicketDetails.mTicketType))
        {
            addBlock(R.string.presence_sdk_ticket_details_page_ticket_type, mTicketDetails.mTicketType);
        }
        
        boolean hasBreakDownFromTicket = mTicketDetails.mTicketPriceBreakdown != null
                && !mTicketDetails.mTicketPriceBreakdown.isEmpty();
        if (hasBreakDownFromTicket)
        {
            // The breakdown row gets the entries plus a total entry; for example, amounts 50.0 and
            // 7.5 add a third entry of 57.5 with the total label.
            double total = 0.00;
            for (TmxEventTicketsResponseBody.BreakdownPrice price :
                    mTicketDetails.mTicketPriceBreakdown)
            {
                total += price.amount;
            }
            
            List<TmxEventTicketsResponseBody.BreakdownPrice> dataToAdd =
                    new ArrayList<>(mTicketDetails.mTicketPriceBreakdown);
            TmxEventTicketsResponseBody.BreakdownPrice totalBreakdownPrice =
                    new TmxEventTicketsResponseBody.BreakdownPrice(total,
                            context.getString(R.string.presence_sdk_ticket_details_page_ticket_price_total));
            dataToAdd.add(totalBreakdownPrice);
            
            // The first entry is relabelled as face value. The list copy is shallow, so this also
            // changes the description on the ticket's own first breakdown entry.
            TmxEventTicketsResponseBody.BreakdownPrice faceValue = dataToAdd.get(0);
            
            faceValue.description =
                    context.getString(R.string.presence_sdk_ticket_details_price_face_value);
            addBlock(R.string.presence_sdk_ticket_details_page_ticket_price, dataToAdd);
        }
        else if (mTicketDetails.mIsHostTicket || mTicketDetails.mTicketPrice != 0)
        {
            String priceString = String.format("%s%s", "$", String.valueOf(mTicketDetails.mTicketPrice));
            addBlock(R.string.presence_sdk_ticket_details_page_ticket_price, priceString);
        }
        
        if (!TextUtils.isEmpty(mTicketDetails.mTerms))
        {
            addBlock(R.string.presence_sdk_ticket_details_page_terms_and_conditions, mTicketDetails.mTerms);
        }
    }
    
    /**
     * The resource-id overloads resolve the title through the view's context. They add nothing,
     * without any error, when the view or its context is gone.
     */
    private void addBlock(int resourceId, String data)
    {
        if (mView == null)
        {
            return;
        }
        
        Context context = mView.getContext();
        if (context == null)
        {
            return;
        }
        
        addBlock(context.getString(resourceId), data);
    }
    
    private void addBlock(String title, String data)
    {
        mData.add(new Pair<String, Object>(CommonUtils.toTitleCase(title), data));
    }
    
    private void addBlock(int resourceId,
                          List<TmxEventTicketsResponseBody.BreakdownPrice> breakDownPrices)
    {
        if (mView == null)
        {
            return;
        }
        
        Context context = mView.getContext();
        if (context == null)
        {
            return;
        }
        
        addBlock(context.getString(resourceId), breakDownPrices);
    }
    
    private void addBlock(String s,
                          List<TmxEventTicketsResponseBody.BreakdownPrice> breakDownPrices)
    {
        mData.add(new Pair<String, Object>(CommonUtils.toTitleCase(s),
                breakDownPrices));
    }
    
    /**
     * Hands the adapter to the view, which sets it on its list.
     */
    private void refreshView()
    {
        if (mView != null)
        {
            mView.populateEventList(mAdapter);
        }
    }
}
