/*
 * Wires the ticket details screen's four action views to one click handler and drives the
 * accept-transfer flow. The ticket comes from the fragment's arguments. On construction it looks
 * up a pending transfer for that ticket's order, and the TmxTicketTransfer callbacks then store
 * the transfer id, show the accept button and report the result in the status text. Callbacks
 * touch views only while the fragment is added.
 */
package com.dranotix.presencesdk.event_tickets;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dranotix.presencesdk.R;
import com.dranotix.presencesdk.eventanalytic.PresenceEventAnalytics;
import com.dranotix.presencesdk.eventlist.TmxEventListModel;
import com.dranotix.presencesdk.resale.TmxResaleDialogView;
import com.dranotix.presencesdk.transfer.TmxTicketTransfer;
import com.dranotix.presencesdk.util.ShareTicketStubImageUtil;

import java.util.Collections;

/**
 * What the ticket details screen offers under the ticket: its rotating barcode's walkthrough, its
 * pending transfer to accept, its resale posting and its stub to share.
 */
final class TmxTicketDetailsActions implements View.OnClickListener, TmxTicketTransfer.Listener {
    private final TmxTicketDetailsView mView;
    private final View mRoot;
    private final TmxEventTicketsResponseBody.EventTicket mTicket;
    private final TmxTicketTransfer mTransfer;
    private String mTransferId;

    TmxTicketDetailsActions(TmxTicketDetailsView view, View root) {
        mView = view;
        mRoot = root;
        // The arguments must hold the ticket under TICKET_DETAILS_INFO_KEY; the lines below read
        // its fields directly.
        mTicket = (TmxEventTicketsResponseBody.EventTicket) view.getArguments().getSerializable(TmxTicketDetailsView.TICKET_DETAILS_INFO_KEY);
        for (int id : new int[]{R.id.presence_sdk_fl_ticket_state, R.id.presence_sdk_btn_accept_transfer,
                R.id.presence_sdk_btn_resale_posting, R.id.presence_sdk_btn_share_stub}) {
            root.findViewById(id).setOnClickListener(this);
        }
        // The resale button shows only for a ticket with a posting id.
        root.findViewById(R.id.presence_sdk_btn_resale_posting).setVisibility(
                TextUtils.isEmpty(mTicket.mPostingId) ? View.GONE : View.VISIBLE);
        mTransfer = new TmxTicketTransfer(view.getContext(), this);
        // Looks up a pending transfer for this single order; a hit arrives through
        // onPendingTransfer.
        mTransfer.findTransfer(mTicket.mEventId, mTicket.mIsHostTicket, Collections.singletonList(mTicket.mOrderId));
    }

    @Override
    public void onClick(View v) {
        Context context = mView.getContext();
        if (v.getId() == R.id.presence_sdk_fl_ticket_state) {
            sendAnalyticEvent("com.dranotix.presencesdk.eventanalytic.action.MYTICKETBARCODESCREENSHOWED");
            mView.startActivity(new Intent(context, FtueRotatingBarcodeView.class));
        } else if (v.getId() == R.id.presence_sdk_btn_accept_transfer) {
            // mTransferId comes from onPendingTransfer and is null until that callback runs.
            mTransfer.acceptTransfer(mTransferId);
        } else if (v.getId() == R.id.presence_sdk_btn_resale_posting) {
            TmxResaleDialogView.newInstance(mTicket.mPostingId, mTicket.mEventId, mTicket.mIsHostTicket)
                    .show(mView.getChildFragmentManager(), "resale");
        } else if (v.getId() == R.id.presence_sdk_btn_share_stub) {
            // The stub view is rendered to a bitmap before the analytic is sent and the share
            // intent is started. The event info sent carries only the event id and name.
            ShareTicketStubImageUtil.generateBitmap(context, mRoot.findViewById(R.id.presence_sdk_ll_ticket_stub));
            TmxEventListModel.EventInfo event = new TmxEventListModel.EventInfo();
            event.mHostEventId = mTicket.mEventId;
            event.mEventName = mTicket.mEventName;
            PresenceEventAnalytics.sendAnalyticEvent(context, ShareTicketStubImageUtil.getShareAnalyticEventIntent(event));
            mView.startActivity(ShareTicketStubImageUtil.generateTicketStubShareImageIntent(context));
        }
    }

    private void sendAnalyticEvent(String action) {
        // Analytics sent through here carry the ticket's event id as the "event_id" extra.
        PresenceEventAnalytics.sendAnalyticEvent(mView.getContext(), new Intent(action).putExtra("event_id", mTicket.mEventId));
    }

    @Override
    public void onPendingTransfer(String transferId) {
        mTransferId = transferId;
        // The id is kept even while the fragment is detached, so a later accept can still use it;
        // only the view change is skipped.
        if (mView.isAdded()) {
            mRoot.findViewById(R.id.presence_sdk_btn_accept_transfer).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onTransferAccepted(String transferId) {
        sendAnalyticEvent("com.dranotix.presencesdk.eventanalytic.action.TRANSFERACCEPTED");
        if (mView.isAdded()) {
            // On success the accept button hides and the status line reports the acceptance.
            mRoot.findViewById(R.id.presence_sdk_btn_accept_transfer).setVisibility(View.GONE);
            ((TextView) mRoot.findViewById(R.id.presence_sdk_tv_ticket_action_status)).setText(R.string.presence_sdk_transfer_accepted);
        }
    }

    @Override
    public void onTransferRefused(int statusCode, String error) {
        // The status code is put into the refused message as text; for example, 409 fills the
        // string's placeholder as "409".
        if (mView.isAdded()) {
            ((TextView) mRoot.findViewById(R.id.presence_sdk_tv_ticket_action_status))
                    .setText(mView.getString(R.string.presence_sdk_transfer_refused, String.valueOf(statusCode)));
        }
    }
}
