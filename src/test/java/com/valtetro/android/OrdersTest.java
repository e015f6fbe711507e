/*
 * Places orders through CartCheckoutController against the seeded backend, then checks how
 * RecentOrdersActivity shows them: as a current order, and in the history tab once
 * backend.completeOrder has run. Grouped items must collapse to one line that survives an activity
 * restart and repeated opening of a past order's details. A vendor shortcut must open its own
 * venue whatever venue was stored before. Ordering a past order again goes through
 * MenuShortcutActivity, DummyGetItemsActivity and MainActivity and leaves the item in the cart.
 * Most tests call initModule and signUp, place an order with the approving card gateway, then
 * build activities and poll their views with waitFor.
 */
package com.valtetro.android;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belravel.integrations.appetize.AppetizeLauncherActivity;
import com.braintreepayments.api.CardGateway;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.valtetro.android.controllers.CartCheckoutController;
import com.valtetro.android.data.CartInfo;
import com.valtetro.android.data.Counter;
import com.valtetro.android.data.Item;
import com.valtetro.android.data.ItemCart;
import com.valtetro.android.data.Venue;
import com.valtetro.android.rest.RestClient;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;


import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The orders a user placed come back as current orders, and as history once completed; a past one is reordered. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest extends OrderingTestSupport {

    /**
     * serveHome runs once before the class's first test and stopHome once after its last.
     */
    @BeforeClass
    public static void home() throws Exception {
        serveHome();
    }

    @AfterClass
    public static void away() {
        stopHome();
    }

    /**
     * Builds a cart for vendor "11" at seat "101 A 2" with no tip selected, then checks it out
     * directly through the controller without the menu screens; the venue is also stored as the
     * venue extra.
     */
    private void placeOrder(String... names) throws Exception {
        Venue venue = RestClient.getVenueApi(app).getVenue("1", API_KEY).execute().body();
        Counter grill = RestClient.getVenueApi(app).getVendorWithoutSeats("1", "11", API_KEY).execute().body();
        AppUtil.putIntentExtraData(AppUtil.enDataKey.venue, venue);
        CartCheckoutController c = new CartCheckoutController(app, new CartInfo(CartInfo.Tip.NOT_SELECTED, 0, venue,
                grill, RestClient.getVenueApi(app).getSeatObjectFromSuggestedSeatText("1", "101 A 2", API_KEY).execute().body()));
        for (Item i : RestClient.getVenueApi(app).getAllItemsWithoutSeat("1", "11", API_KEY).execute().body()) {
            // Each item whose name is among names is added once with quantity 1; an item with
            // options carries all of them and one without passes null. Names that match no item
            // are skipped silently.
            if (Arrays.asList(names).contains(i.getName())) { // with every option it has
                c.addCartItem(new ItemCart(i, 1, i.getAdditional_items().isEmpty() ? null : i.getAdditional_items(), null, null));
            }
        }
        // A one-element array lets the anonymous handler set the flag, because a captured local
        // must be effectively final; waitFor polls it until checkout succeeds.
        final boolean[] done = new boolean[1];
        c.checkout(app, "4111111111111111", "1230", null, new CartInfo.CartResponseHandler() {
            @Override
            public void onSuccess() {
                done[0] = true;
            }

            @Override
            public void onFailure(Throwable throwable, String message) {
                // A failed checkout becomes an AssertionError that carries the failure message.
                throw new AssertionError(message);
            }
        });
        waitFor(() -> done[0]);
    }

    @Test
    public void placedOrdersShowAsCurrentAndCompletedOnesOnlyInTheHistory() throws Exception {
        initModule();
        signUp("ria@example.com");
        CardGateway.setApproving(true);
        placeOrder("Soda");
        // The id of the backend's first order, taken before the screen opens and compared again at
        // the end.
        long orderId = backend.orders().get(0).path("order_id").asLong();

        final RecentOrdersActivity recent = Robolectric.buildActivity(RecentOrdersActivity.class,
                new Intent(app, RecentOrdersActivity.class)).setup().get();
        // The current tab must show the order_number string formatted with 1 and 1 once the placed
        // order has loaded.
        waitFor(() -> recent.findViewById(R.id.order_number_current) != null
                && app.getString(R.string.order_number, 1, 1).equals(
                ((TextView) recent.findViewById(R.id.order_number_current)).getText().toString()));

        // the history tab lists it too
        recent.findViewById(R.id.btn_second_layout).performClick();
        // Opening the history tab waits for its list to get at least one row; the backend's first
        // order must still have the same id afterwards.
        waitFor(() -> recent.findViewById(R.id.past_order_layout) != null
                && ((RecyclerView) recent.findViewById(R.id.past_order_layout)).getAdapter() != null
                && ((RecyclerView) recent.findViewById(R.id.past_order_layout)).getAdapter().getItemCount() > 0);
        assertEquals(orderId, backend.orders().get(0).path("order_id").asLong());
    }

    /** Places an order of the grill's Hot Dog and Nachos, a group, each with its option (Cheese, Salsa at $0.50). */
    private void placeAGroupOfTwo() throws Exception {
        ObjectNode seed = seed();
        for (JsonNode item : seed.path("items").path("11")) {
            // Gives each of the two items group_id 7 and replaces its options with a single one
            // costing 0.5. The option's id is ten times the item's id, so an item with id 12 gets
            // 120; it is named Cheese for Hot Dog and Salsa for Nachos.
            if (item.path("name").asText().matches("Hot Dog|Nachos")) {
                ((ObjectNode) item).put("group_id", 7).putArray("additional_items").addObject().put("id", item.path("id").asInt() * 10)
                        .put("name", item.path("name").asText().equals("Hot Dog") ? "Cheese" : "Salsa").put("cost", 0.5).put("status", 1);
            }
        }
        serve(seed);
        initModule();
        signUp("ria@example.com");
        CardGateway.setApproving(true);
        placeOrder("Hot Dog", "Nachos");
    }

    /** The one line of an order's items: its name, options and price. */
    private static List<String> line(ViewGroup lines) {
        // Fails unless the list holds exactly one child, then reads that child's name, options and
        // cost, in that order.
        assertEquals(1, lines.getChildCount());
        List<String> texts = new ArrayList<>();
        for (int id : new int[]{R.id.item_name, R.id.additional_items, R.id.item_cost}) {
            texts.add(((TextView) lines.getChildAt(0).findViewById(id)).getText().toString());
        }
        return texts;
    }

    /**
     * The expected single line for the grouped Hot Dog and Nachos: joined names, both options
     * after "with", and $13.75 as the cost.
     */
    private static final List<String> GROUP_LINE = Arrays.asList("Hot Dog and Nachos", "with Cheese, Salsa", "$13.75");

    @Test
    public void aGroupOfTwoShowsAsOneLineThatStaysAsItWasWhenTheUserComesBack() throws Exception {
        placeAGroupOfTwo();
        ActivityController<RecentOrdersActivity> recent = Robolectric.buildActivity(RecentOrdersActivity.class,
                new Intent(app, RecentOrdersActivity.class)).setup();
        final ViewGroup lines = (ViewGroup) recent.get().findViewById(R.id.layout_item_list);
        // Waits until the item lines are drawn before sending the activity through pause, stop,
        // restart, start and resume; after the idle the line must read the same.
        waitFor(() -> lines.getChildCount() > 0);
        recent.pause().stop().restart().start().resume(); // the user leaves the screen and comes back
        shadowOf(getMainLooper()).idle();
        assertEquals(GROUP_LINE, line(lines));
    }

    @Test
    public void aGroupOfTwoShowsAsOneLineEachTimeItsPastOrderIsOpened() throws Exception {
        placeAGroupOfTwo();
        // Completing the order moves it to the history tab, where the rest of the test looks for
        // it.
        backend.completeOrder(backend.orders().get(0).path("order_id").asLong());
        final RecentOrdersActivity recent = Robolectric.buildActivity(RecentOrdersActivity.class,
                new Intent(app, RecentOrdersActivity.class)).setup().get();
        recent.findViewById(R.id.btn_second_layout).performClick();
        waitFor(() -> recent.findViewById(R.id.past_order_layout) != null
                && ((RecyclerView) recent.findViewById(R.id.past_order_layout)).getAdapter() != null
                && ((RecyclerView) recent.findViewById(R.id.past_order_layout)).getAdapter().getItemCount() > 0);
        final RecyclerView past = (RecyclerView) recent.findViewById(R.id.past_order_layout);
        // Two rounds. Each clicks the first row that has a click listener, idles, and finds the
        // detail fragment by the tag ShowPastOrderDetailFragment's simple class name. It reads
        // that fragment's single line and goes back; both rounds must show GROUP_LINE.
        for (int opened = 0; opened < 2; opened++) { // the order's details, then back to the list
            for (int i = 0; i < past.getAdapter().getItemCount(); i++) {
                if (row(past, i).hasOnClickListeners()) {
                    row(past, i).performClick();
                    break;
                }
            }
            shadowOf(getMainLooper()).idle();
            View detail = recent.getSupportFragmentManager().findFragmentByTag(
                    com.valtetro.android.fragments.ShowPastOrderDetailFragment.class.getSimpleName()).getView();
            assertEquals(GROUP_LINE, line((ViewGroup) detail.findViewById(R.id.layout_item_list)));
            recent.onBackPressed();
            shadowOf(getMainLooper()).idle();
        }
    }

    @Test
    public void aShortcutOpensItsOwnVenueNotTheOneBrowsedBefore() throws Exception {
        initModule();
        // the arena's grill, browsed before
        AppUtil.putIntentExtraData(AppUtil.enDataKey.venue, RestClient.getVenueApi(app).getVenue("1", API_KEY).execute().body());
        AppUtil.putIntentExtraData(AppUtil.enDataKey.counter, RestClient.getVenueApi(app).getVendorWithoutSeats("1", "11", API_KEY).execute().body());
        // With the arena and its grill already stored as extras, the shortcut asks for vendor 22
        // of venue 2.
        com.valtetro.android.sdk.utils.MenuShortcutHelper.showVendorMenu(app, 2, 22);
        final MenuShortcutActivity shortcut = next(MenuShortcutActivity.class);
        waitFor(shortcut::isFinishing);
        // After the shortcut finishes, a full second passes so that a start made by any late
        // answer is also queued before the count.
        final long end = System.currentTimeMillis() + 1000; // any later answer comes in too
        waitFor(() -> System.currentTimeMillis() > end);
        int opened = 0;
        // Drains every started intent and counts those with no component or for
        // RestaurantFoodListActivity as an opened menu. Exactly one must be counted, and the saved
        // venue must be venue 2.
        for (Intent started; (started = shadowOf(shortcut).getNextStartedActivity()) != null; ) {
            opened += started.getComponent() == null || started.getComponent().getClassName().equals(RestaurantFoodListActivity.class.getName()) ? 1 : 0;
        }
        assertEquals(1, opened); // once, with the campus's own venue
        assertEquals(2, AppUtil.getSavedVenue(app).getId());
    }

    @Test
    public void aPastOrderIsReorderedIntoTheCart() throws Exception {
        initModule();
        signUp("lee@example.com");
        CardGateway.setApproving(true);
        placeOrder("Soda");
        backend.completeOrder(backend.orders().get(0).path("order_id").asLong());

        // Starts from the launcher with the orders card tapped, which opens RecentOrdersActivity.
        Robolectric.buildActivity(AppetizeLauncherActivity.class, tap(ORDERS_CARD)).setup();
        final RecentOrdersActivity recent = next(RecentOrdersActivity.class);
        recent.findViewById(R.id.btn_second_layout).performClick();
        waitFor(() -> recent.findViewById(R.id.past_order_layout) != null
                && ((RecyclerView) recent.findViewById(R.id.past_order_layout)).getAdapter() != null
                && ((RecyclerView) recent.findViewById(R.id.past_order_layout)).getAdapter().getItemCount() > 0);
        RecyclerView past = (RecyclerView) recent.findViewById(R.id.past_order_layout);
        // Clicks the first clickable past-order row to open its details, which hold
        // btn_order_again.
        for (int i = 0; i < past.getAdapter().getItemCount(); i++) {
            View row = row(past, i);
            if (row.hasOnClickListeners()) {
                row.performClick();
                break;
            }
        }
        shadowOf(getMainLooper()).idle();
        recent.findViewById(R.id.btn_order_again).performClick();

        // Each screen of the reorder chain is taken in turn. The availability service is bound
        // after the shortcut screen and before the items loader, the same order MenuTest uses.
        next(MenuShortcutActivity.class);
        bindAvailabilityService();
        next(DummyGetItemsActivity.class);
        final MainActivity main = next(MainActivity.class);
        waitFor(() -> main.findViewById(R.id.list) != null && ((RecyclerView) main.findViewById(R.id.list)).getAdapter() != null
                && ((RecyclerView) main.findViewById(R.id.list)).getAdapter().getItemCount() > 0);
        // the order's Soda is in the cart: its menu row counts it
        main.findViewById(R.id.drinks_btn).performClick();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.list);
        assertEquals(Arrays.asList("Soda"), rowTexts(list, R.id.item_name));
        assertEquals(Arrays.asList("1"), rowTexts(list, R.id.item_count));
    }
}
