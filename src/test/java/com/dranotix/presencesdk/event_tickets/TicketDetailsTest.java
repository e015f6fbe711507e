/*
 * Robolectric tests of the ticket details dialog and of the rotating-barcode walkthrough activity.
 * showDetails builds a bare AppCompatActivity and listens for the details-screen analytics
 * broadcast. It then loads one ticket from the tickets.json test resource, shows a
 * TmxTicketDetailsView for it and reads every adapter row back as a title-to-value map, which the
 * first two tests assert on. The third test drives FtueRotatingBarcodeView directly through its
 * next button, its more-info link and its all-set button.
 */
package com.dranotix.presencesdk.event_tickets;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dranotix.presencesdk.R;
import com.dranotix.presencesdk.util.SimpleWebView;
import com.dranotix.testing.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TicketDetailsTest {

    /**
     * ticket is an index into the tickets list of tickets.json, so 0 and 1 pick the first two
     * tickets. broadcasts receives the action of each matching local broadcast in arrival order,
     * and the caller keeps the list to check it afterwards.
     */
    private Map<String, String> showDetails(int ticket, List<String> broadcasts) throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The receiver is registered before show() is called, so a broadcast sent while the dialog
        // comes up is already caught.
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) { broadcasts.add(intent.getAction()); }
        }, new IntentFilter("com.dranotix.presencesdk.eventanalytic.action.TICKETDETAILSSCREENSHOWED"));
        TmxEventTicketsResponseBody.EventTicket eventTicket =
                TmxEventTicketsResponseBody.fromJson(Wait.resource("tickets.json")).getTickets().get(ticket);
        TmxTicketDetailsView details = TmxTicketDetailsView.newInstance(1, eventTicket);
        details.show(activity.getSupportFragmentManager(), "details");
        // show() commits a fragment transaction that runs on the main looper, so getView() stays
        // null until Wait.until idles the looper.
        Wait.until(() -> details.getView() != null);

        RecyclerView list = details.getView().findViewById(R.id.presence_sdk_ticket_details_list);
        TmxTicketDetailsAdapter adapter = (TmxTicketDetailsAdapter) list.getAdapter();
        // LinkedHashMap keeps the rows in adapter order. Rows that share a title overwrite each
        // other, so a repeated title keeps only its last value.
        Map<String, String> rows = new LinkedHashMap<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Each position gets a fresh holder that is bound directly, without a layout pass, so
            // rows the RecyclerView never laid out are read too. View type 0 is passed for every
            // position, which works only while onCreateViewHolder returns a Holder for all rows.
            TmxTicketDetailsAdapter.Holder holder = adapter.onCreateViewHolder(list, 0);
            adapter.onBindViewHolder(holder, i);
            rows.put(holder.title.getText().toString(), holder.value.getText().toString());
        }
        return rows;
    }

    @Test
    public void aHostTicketShowsItsDetailsRows() throws Exception {
        List<String> broadcasts = new ArrayList<>();
        Map<String, String> rows = showDetails(0, broadcasts);
        assertEquals("5/101/C", rows.get("Seat / Section / Row"));
        assertEquals("Lower Level\r\nAisle seat", rows.get("Ticket Info"));
        assertEquals("1234567890", rows.get("Barcode Number"));
        // For this ticket the venue name is the row title and the address is its value, whereas
        // ticket 1 shows a row titled Venue.
        assertEquals("4 Penn Plaza", rows.get("Garden Arena"));
        assertEquals("123", rows.get("Order Number"));
        assertEquals("Face value: $45.00\nFees: $5.25\nTotal: $50.25", rows.get("Ticket Price"));
        assertEquals("No re-entry", rows.get("Terms And Conditions"));
        // Exactly one broadcast with this action is expected per showing; a second one would print
        // as two entries.
        assertEquals("[com.dranotix.presencesdk.eventanalytic.action.TICKETDETAILSSCREENSHOWED]", broadcasts.toString());
    }

    @Test
    public void undeliveredTicketsHideTheBarcode() throws Exception {
        // Ticket 1 has no barcode row and no price row, but it has an Event row. Its account
        // number is an empty string rather than a missing row.
        Map<String, String> rows = showDetails(1, new ArrayList<String>());
        assertFalse(rows.containsKey("Barcode Number"));
        assertTrue(rows.containsKey("Event"));
        assertEquals("Season opener", rows.get("Ticket Info"));
        assertEquals("Garden Arena", rows.get("Venue"));
        assertEquals("", rows.get("Account Number"));
        assertFalse(rows.containsKey("Ticket Price"));
    }

    @Test
    public void theBarcodeWalkthroughPagesToItsEnd() throws Exception {
        FtueRotatingBarcodeView walkthrough = Robolectric.buildActivity(FtueRotatingBarcodeView.class).setup().get();
        View allSet = walkthrough.findViewById(R.id.presence_sdk_ftue_button_all_set);
        // The all-set button starts hidden and becomes visible once the pager reaches index 1.
        assertEquals(View.GONE, allSet.getVisibility());
        walkthrough.findViewById(R.id.presence_sdk_ftue_button_next).performClick();
        // The condition is already true, so this only idles the main looper once, letting the page
        // change and the visibility update run before the asserts.
        Wait.until(() -> true);
        ViewPager pager = walkthrough.findViewById(R.id.presence_sdk_ftue_pager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, allSet.getVisibility());
        // get(1) relies on the fragment manager listing the page fragments in page order, with
        // nothing ahead of them.
        TextView title = walkthrough.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.presence_sdk_ftue_title);
        assertEquals(walkthrough.getString(R.string.presence_sdk_ftue_page_2_title), title.getText().toString());

        walkthrough.findViewById(R.id.presence_sdk_ftue_button_more_info).performClick();
        // Robolectric records the intent passed to startActivity instead of launching it, and this
        // call takes that intent off the queue.
        Intent howTo = shadowOf(walkthrough).getNextStartedActivity();
        assertEquals(SimpleWebView.class.getName(), howTo.getComponent().getClassName());
        assertEquals(walkthrough.getString(R.string.presence_sdk_ftue_barcode_how_to_use), howTo.getStringExtra("simple_webView_TITLE"));
        allSet.performClick();
        // isFinishing turns true once finish() has been called, so the all-set button closes the
        // walkthrough.
        assertTrue(walkthrough.isFinishing());
    }
}
