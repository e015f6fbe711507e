/*
 * Builds a scrolling list of the signed-in host member's events and fills it in as answers arrive.
 * Creating the view starts the events request. Each returned event adds its name, its date, an
 * empty tickets box and a hidden offers line, then starts its own tickets request, whose buttons
 * land in that box whenever the answer comes. Once all events are laid out, one ExperienceService
 * call asks for offers for every event id at once, and its answer is posted to the main thread to
 * fill the offers lines it finds through mOffers. Every callback checks isAdded first, because
 * answers may arrive after the fragment has left its activity.
 */
package com.dranotix.presencesdk.eventlist;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dranotix.presencesdk.R;
import com.dranotix.presencesdk.event_tickets.TmxEventTicketsResponseBody;
import com.dranotix.presencesdk.event_tickets.TmxTicketDetailsView;
import com.dranotix.presencesdk.eventanalytic.PresenceEventAnalytics;
import com.dranotix.presencesdk.login.FederatedLoginAPI;
import com.dranotix.presencesdk.login.TMLoginApi;
import com.dranotix.presencesdk.login.UserInfoManager;
import com.dranotix.presencesdk.network.TmxNetworkRequestListener;
import com.dranotix.presencesdk.sal.ExperienceService;
import com.dranotix.presencesdk.util.DateUtil;
import com.zenritor.android.ExperienceSDK;
import com.zenritor.android.model.TicketSystem;
import com.zenritor.android.model.api.EventInfoResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The signed-in fan's "my tickets" screen: each event (name, date) with its tickets, which open
 * their details, and its Experience offers.
 */
public class TmxEventListView extends Fragment {
    /**
     * The vertical column inside the scroll view. The title, every event's rows and the
     * events-failed message all go into it in the order they arrive.
     */
    private LinearLayout mEvents;
    /**
     * Maps each host event id to its offers line so the later Experience answer can find it. A
     * duplicate id keeps only the last row's line.
     */
    private final Map<String, TextView> mOffers = new HashMap<>();

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ScrollView scroll = new ScrollView(getContext());
        mEvents = new LinearLayout(getContext());
        mEvents.setOrientation(LinearLayout.VERTICAL);
        int padding = getResources().getDimensionPixelSize(R.dimen.presence_sdk_event_list_padding);
        mEvents.setPadding(padding, padding, padding, padding);
        TextView title = new TextView(getContext());
        // The host account may be missing. In that case the title falls back to an empty name, and
        // the offers lookup later gets a null email.
        final FederatedLoginAPI.Account account = TMLoginApi.getInstance(getContext()).federatedLogin.findAccount(TMLoginApi.BackendName.HOST);
        title.setText(getString(R.string.presence_sdk_my_tickets, account == null ? "" : account.username));
        title.setTextSize(20);
        mEvents.addView(title);
        scroll.addView(mEvents);

        // The request starts as soon as the view is built, and no event rows appear until it
        // answers.
        TmxEventListModel.getEvents(getContext(), new TmxNetworkRequestListener() {
            @Override
            public void onResponse(String response) {
                // getString and view changes need an attached fragment, so an answer that arrives
                // after the fragment is gone is dropped.
                if (isAdded()) {
                    showEvents(TmxEventListModel.eventsFromJson(response), account == null ? null : account.username);
                }
            }

            @Override
            public void onError(int statusCode, String error) {
                if (isAdded()) {
                    addText(getString(R.string.presence_sdk_tickets_failed), mEvents);
                }
            }
        });
        return scroll;
    }

    private TextView addText(CharSequence text, ViewGroup parent) {
        TextView view = new TextView(getContext());
        view.setText(text);
        parent.addView(view);
        return view;
    }

    /**
     * Lays out each event in list order: bold name, formatted date, tickets box, then the hidden
     * offers line, so offers sit below tickets that are filled in later. One tickets request is
     * sent per event, so three events mean three tickets requests plus one Experience call.
     */
    private void showEvents(List<TmxEventListModel.EventInfo> events, String email) {
        List<String> ids = new ArrayList<>();
        for (TmxEventListModel.EventInfo event : events) {
            ids.add(event.mHostEventId);
            TextView name = addText(event.mEventName, mEvents);
            name.setTypeface(Typeface.DEFAULT_BOLD);
            name.setTextSize(18);
            name.setPadding(0, getResources().getDimensionPixelSize(R.dimen.presence_sdk_event_list_padding), 0, 0);
            addText(DateUtil.getFormattedDate(event.mEventDate), mEvents);
            LinearLayout tickets = new LinearLayout(getContext());
            tickets.setOrientation(LinearLayout.VERTICAL);
            mEvents.addView(tickets);
            TextView offers = addText(null, mEvents);
            offers.setVisibility(View.GONE);
            mOffers.put(event.mHostEventId, offers);
            showTickets(event.mHostEventId, tickets);
        }
        // With no events there is nothing to look up, so the Experience call is skipped.
        if (ids.isEmpty()) {
            return;
        }
        // the Experience answers on its own thread
        ExperienceService experience = new ExperienceService(ExperienceSDK.sharedExperienceSDK(), email,
                UserInfoManager.getInstance(getContext()).getMemberId());
        experience.setListener(new ExperienceService.ExperienceServiceListener() {
            @Override
            public void onEventInfosResult(final List<EventInfoResponse> eventInfoResponses) {
                // Views may only be changed on the main thread, so the result is handed over
                // through a Handler on the main looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        showOffers(eventInfoResponses);
                    }
                });
            }

            // A failed lookup leaves every offers line hidden.
            @Override
            public void onExperienceError(String message) {
            }
        });
        experience.getEventInfos(ids, TicketSystem.HOST);
    }

    /**
     * Fills only the lines whose event id came back with at least one offer. For offers A and B,
     * the text "A, B" goes into the offers string. Unknown ids and empty offer lists leave the
     * line hidden.
     */
    private void showOffers(List<EventInfoResponse> eventInfos) {
        for (EventInfoResponse info : eventInfos) {
            TextView offers = mOffers.get(info.getEventId());
            if (isAdded() && offers != null && !info.getOffers().isEmpty()) {
                offers.setText(getString(R.string.presence_sdk_experience_offers, TextUtils.join(", ", info.getOffers())));
                offers.setVisibility(View.VISIBLE);
            }
        }
    }

    private void showTickets(String eventId, final LinearLayout tickets) {
        TmxEventListModel.getTickets(getContext(), eventId, new TmxNetworkRequestListener() {
            @Override
            public void onResponse(String response) {
                TmxEventTicketsResponseBody body = TmxEventTicketsResponseBody.fromJson(response);
                // The body is parsed first. A detached fragment, an unparsable body or a body
                // without a tickets list adds nothing.
                if (!isAdded() || body == null || body.getTickets() == null) {
                    return;
                }
                for (final TmxEventTicketsResponseBody.EventTicket ticket : body.getTickets()) {
                    Button button = new Button(getContext());
                    // The cast spreads the location array into the format's separate arguments
                    // rather than passing it as one argument.
                    button.setText(getString(R.string.presence_sdk_ticket_location, (Object[]) ticket.getLocation()));
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Each button keeps its own ticket, so a tap opens that ticket's
                            // details as a dialog tagged ticket_details.
                            TmxTicketDetailsView.newInstance(1, ticket).show(getFragmentManager(), "ticket_details");
                        }
                    });
                    tickets.addView(button);
                }
            }

            @Override
            public void onError(int statusCode, String error) {
                if (isAdded()) {
                    // The failure message goes into this event's own tickets box, so the other
                    // events' rows are unaffected.
                    addText(getString(R.string.presence_sdk_tickets_failed), tickets);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sent on every resume, not only on first display, so each return to this screen is
        // counted again.
        PresenceEventAnalytics.sendAnalyticEvent(getContext(),
                "com.dranotix.presencesdk.eventanalytic.action.MYTICKETSCREENSHOWED");
    }
}
