/*
 * Tests the cart and checkout flow through CartCheckoutController and the payment methods screen
 * against the test backend from OrderingTestSupport. Before each test, loadVenue signs a user up
 * and fetches the venue, one counter, its items and a seat through the REST API. cart fills a
 * controller with those items by name, and run turns a callback-style call into a blocking result
 * string. Checkout tests set the card gateway or the backend and then read the orders the backend
 * recorded. Screen tests first put their data into AppUtil's intent extra store and then build the
 * activity.
 */
package com.valtetro.android;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.braintreepayments.api.CardGateway;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.valtetro.android.controllers.CartCheckoutController;
import com.valtetro.android.data.CampusCardsStorage;
import com.valtetro.android.data.CartInfo;
import com.valtetro.android.data.Counter;
import com.valtetro.android.data.Item;
import com.valtetro.android.data.SeatInfo;
import com.valtetro.android.data.User;
import com.valtetro.android.data.ItemCart;
import com.valtetro.android.data.Venue;
import com.valtetro.android.rest.RestClient;
import com.valtetro.android.security.SecureStorageManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Cart totals, promo code and checkout through CartCheckoutController against the backend. */
@RunWith(RobolectricTestRunner.class)
public class CartCheckoutTest extends OrderingTestSupport {
    private Venue venue;
    private Counter grill;
    private List<Item> items;
    private SeatInfo seat;

    @Before
    public void loadVenue() throws Exception {
        // Each fetch uses execute and body, so it runs synchronously and every field is ready
        // before a test starts.
        initModule();
        signUp("pat@example.com");
        venue = RestClient.getVenueApi(app).getVenue("1", API_KEY).execute().body();
        grill = RestClient.getVenueApi(app).getVendorWithoutSeats("1", "11", API_KEY).execute().body();
        items = RestClient.getVenueApi(app).getAllItemsWithoutSeat("1", "11", API_KEY).execute().body();
        seat = RestClient.getVenueApi(app).getSeatObjectFromSuggestedSeatText("1", "101 A 1", API_KEY).execute().body();
        // The venue is stored in AppUtil's shared extra data for the screens that tests open
        // later.
        AppUtil.putIntentExtraData(AppUtil.enDataKey.venue, venue);
    }

    /**
     * Linear search by exact name; an unknown name throws AssertionError carrying that name, which
     * fails the test.
     */
    private Item item(String name) {
        for (Item i : items) {
            if (i.getName().equals(name)) {
                return i;
            }
        }
        throw new AssertionError(name);
    }

    /**
     * Arguments come in pairs of item name and Integer count, and each unit is added as its own
     * one-unit line. For example, cart("Hot Dog", 2, "Nachos", 1) adds three lines. An odd number
     * of arguments throws ArrayIndexOutOfBoundsException, and a non-Integer count throws
     * ClassCastException.
     */
    private CartCheckoutController cart(Object... nameAndCount) {
        // Each controller gets a new CartInfo with no tip selected and the counter and seat from
        // loadVenue.
        CartCheckoutController c = new CartCheckoutController(app,
                new CartInfo(CartInfo.Tip.NOT_SELECTED, 0, venue, grill, seat));
        for (int i = 0; i < nameAndCount.length; i += 2) {
            for (int n = 0; n < (Integer) nameAndCount[i + 1]; n++) {
                c.addCartItem(new ItemCart(item((String) nameAndCount[i]), 1, null, null, null));
            }
        }
        return c;
    }

    /** Result of a call: null until it ends, then "" on success or the failure message. */
    private String[] run(java.util.function.Consumer<CartInfo.CartResponseHandler> call) throws Exception {
        // A one-element array is the mutable holder, since the anonymous handler can only capture
        // effectively final locals.
        final String[] result = new String[1];
        call.accept(new CartInfo.CartResponseHandler() {
            @Override
            public void onSuccess() {
                result[0] = "";
            }

            @Override
            public void onFailure(Throwable throwable, String message) {
                // String.valueOf turns a null message into "null", so a failure without a message
                // still sets the result and ends the wait.
                result[0] = String.valueOf(message);
            }
        });
        waitFor(() -> result[0] != null);
        return result;
    }

    @Test
    public void checkoutWithAnApprovedCardPlacesTheOrderWithTheCartsTotals() throws Exception {
        CardGateway.setApproving(true);
        CartCheckoutController c = cart("Hot Dog", 2, "Nachos", 1);
        // compareTo ignores scale where BigDecimal.equals does not, so 18.00 matches at any scale.
        // Nachos are 7.50 a unit (see the promo test), so two hot dogs make 18.00 - 7.50 = 10.50,
        // or 5.25 each.
        assertEquals(0, new BigDecimal("18.00").compareTo(c.getSubtotal()));
        assertEquals(0, new BigDecimal("1.50").compareTo(c.getFees()));
        assertEquals(0, new BigDecimal("1.44").compareTo(c.getTax()));
        // The total adds subtotal, fees and tax: 18.00 + 1.50 + 1.44 = 20.94, where 1.44 is 8% of
        // 18.00.
        assertEquals(0, new BigDecimal("20.94").compareTo(c.getTotal()));

        // The card number ends in 1111, which the backend records as card_last_four; an empty
        // result means onSuccess ran.
        assertEquals("", run(h -> c.checkout(app, "4111111111111111", "1230", null, h))[0]);
        List<ObjectNode> orders = backend.orders();
        assertEquals(1, orders.size());
        assertEquals(20.94, orders.get(0).path("order_total").asDouble(), 0.001);
        assertEquals("1111", orders.get(0).path("card_last_four").asText());
        assertNotNull(c.getOrderSummary());
        assertEquals(orders.get(0).path("confirmation_code").asText(), c.getOrderSummary().getSavedConfirmationCode());
        // A zero subtotal after success shows that the cart is emptied once the order is placed.
        assertTrue(c.getSubtotal().signum() == 0);

        // the confirmation screen, handed the summary the way the cart hands it over
        AppUtil.putIntentExtraData(AppUtil.enDataKey.counter, grill);
        AppUtil.putIntentExtraData(AppUtil.enDataKey.seatInfo, seat);
        AppUtil.putIntentExtraData(AppUtil.enDataKey.orderCheckoutSummary, c.getOrderSummary());
        AppUtil.putIntentExtraData(AppUtil.enDataKey.user, new com.valtetro.android.data.User(app));
        ConfirmationActivity confirmation = org.robolectric.Robolectric.buildActivity(ConfirmationActivity.class,
                new android.content.Intent(app, ConfirmationActivity.class)).setup().get();
        assertEquals(orders.get(0).path("confirmation_code").asText(),
                ((android.widget.TextView) confirmation.findViewById(R.id.orderId)).getText().toString());
    }

    @Test
    public void aLineOfTwoUnitsCountsBothInTheSubtotal() throws Exception {
        CartCheckoutController c = cart();
        // One line of quantity 2 must count as two units: 2 × 7.50 = 15.00, the same as two
        // one-unit lines.
        c.addCartItem(new ItemCart(item("Nachos"), 2, null, null, null));
        assertEquals(0, new BigDecimal("15.00").compareTo(c.getSubtotal()));
    }

    @Test
    public void aDeclinedCardPlacesNoOrder() throws Exception {
        CartCheckoutController c = cart("Soda", 1);
        // The gateway is not set to approve here, and its decline message comes back through
        // onFailure.
        assertEquals("Your card was declined", run(h -> c.checkout(app, "4111111111111111", "1230", null, h))[0]);
        assertTrue(backend.orders().isEmpty());
    }

    @Test
    public void promoCodesChangeTheSubtotalAndUnknownOnesAreRefused() throws Exception {
        CartCheckoutController c = cart("Nachos", 2);
        // SAVE10 on two nachos: 15.00 less 1.50 gives 13.50, a tenth off the subtotal.
        assertEquals("", run(h -> c.applyPromoCode("SAVE10", h))[0]);
        assertEquals(0, new BigDecimal("13.50").compareTo(c.getSubtotal()));
        // The discount is rounded to two places before the comparison, so extra digits in its
        // scale do not matter.
        assertEquals(0, new BigDecimal("1.50").compareTo(c.getDiscount().setScale(2, BigDecimal.ROUND_HALF_UP)));

        // A separate cart tests the unknown code, so the earlier discount cannot affect it; its
        // subtotal stays at one nachos, 7.50.
        CartCheckoutController other = cart("Nachos", 1);
        assertEquals("This promo code is not valid", run(h -> other.applyPromoCode("NOPE", h))[0]);
        assertEquals(0, new BigDecimal("7.50").compareTo(other.getSubtotal()));
    }

    @Test
    public void theDrinkLimitPerOrderHoldsInTheAppAndOnTheServer() throws Exception {
        // The check reads the cart that the controller fills: one Lager stays under the limit and
        // two reach it.
        CartInfo one = new CartInfo(CartInfo.Tip.NOT_SELECTED, 0, venue, grill, seat);
        new CartCheckoutController(app, one).addCartItem(new ItemCart(item("Lager"), 1, null, null, null));
        assertFalse(AppUtil.isDrinkLimitReached(app, grill, one));
        CartInfo two = new CartInfo(CartInfo.Tip.NOT_SELECTED, 0, venue, grill, seat);
        CartCheckoutController c = new CartCheckoutController(app, two);
        c.addCartItem(new ItemCart(item("Lager"), 1, null, null, null));
        c.addCartItem(new ItemCart(item("Lager"), 1, null, null, null));
        assertTrue(AppUtil.isDrinkLimitReached(app, grill, two));

        CardGateway.setApproving(true);
        // cart adds three Lagers straight through the controller; checkout is then refused with
        // the server's message, and no order is stored.
        CartCheckoutController three = cart("Lager", 3);
        assertEquals("At most 2 alcoholic drinks per order", run(h -> three.checkout(app, "4111111111111111", "1230", null, h))[0]);
        assertTrue(backend.orders().isEmpty());
    }

    /** The payment methods screen for a cart of the grill, as the cart opens it. */
    private SelectMultipleCardsActivity paymentMethods(Intent intent) {
        // A one-soda cart for the grill is stored under the cart key, where the screen picks it
        // up.
        CartInfo cart = new CartInfo(CartInfo.Tip.NOT_SELECTED, 0, venue, grill, seat);
        new CartCheckoutController(app, cart).addCartItem(new ItemCart(item("Soda"), 1, null, null, null));
        AppUtil.putIntentExtraData(AppUtil.enDataKey.cart, cart);
        return Robolectric.buildActivity(SelectMultipleCardsActivity.class, intent).setup().get();
    }

    @Test
    public void aCampusCardShowsItsStoredIconOnceTheUserHasLoggedIn() throws Exception {
        // a signed-out user comes to the payment methods and logs in from there
        new User(app).clear(app);
        SelectMultipleCardsActivity methods = paymentMethods(new Intent(app, SelectMultipleCardsActivity.class));
        // With no user signed in, the screen starts the login screen; its intent is kept so a
        // result can be returned for it.
        Intent login = shadowOf(methods).getNextStartedActivity();
        // A new user signs up, and a campus card with an icon is stored for them before the login
        // result arrives, so the screen finds it when it reloads.
        User kim = signUp("kim@example.com");
        CampusCardsStorage.storeCampusCardData(app, kim.getId(), "XXXX4321", grill.getVenue_id(), new byte[]{1},
                Files.readAllBytes(Paths.get(getClass().getResource("/media/feeds/img/ph1.png").toURI())));
        final RecyclerView list = (RecyclerView) methods.findViewById(R.id.cardsListView);
        // Observer callbacks may come from any thread, so the list is synchronized; each callback
        // records the thread it ran on.
        final List<Thread> notifiedOn = Collections.synchronizedList(new ArrayList<Thread>());
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifiedOn.add(Thread.currentThread());
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifiedOn.add(Thread.currentThread());
            }
        });
        // Delivering RESULT_OK for the login intent makes the screen react as if the user had just
        // returned from logging in.
        shadowOf(methods).receiveResult(login, android.app.Activity.RESULT_OK, new Intent());

        // the card's row shows the campus's icon (4 by 4) for the placeholder, changed on the main thread
        waitFor(() -> ((ImageView) row(list, 1).findViewById(R.id.card_logo)).getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) ((ImageView) row(list, 1).findViewById(R.id.card_logo)).getDrawable()).getBitmap().getWidth() == 4);
        // Comparing as a set requires at least one notification, and every one of them must have
        // come on the main looper's thread.
        assertEquals(Collections.singleton(Looper.getMainLooper().getThread()), new HashSet<>(notifiedOn));
    }

    @Test
    public void theDeviceCredentialIsAskedForAgainOnceTheKeysFiveMinutesHavePassed() throws Exception {
        KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
        // With the keyguard reported secure, the storage manager has a device credential it can
        // ask for.
        shadowOf(keyguard).setIsKeyguardSecure(true);
        shadowOf(keyguard).setIsDeviceSecure(true);
        SelectMultipleCardsActivity methods = paymentMethods(new Intent(app, SelectMultipleCardsActivity.class));
        SecureStorageManager storage = new SecureStorageManager(methods);
        // The first call returns true and starts the credential screen for a result; its request
        // code is read back so the result can be routed to the manager.
        assertTrue(storage.authenticateManager("Access", "Campus card"));
        int asked = shadowOf(methods).getNextStartedActivityForResult().requestCode;
        assertTrue(storage.onActivityResult(asked, Activity.RESULT_OK, null));
        // Right after a successful check, no new prompt is needed, so the call returns false.
        assertFalse(storage.authenticateManager("Access", "Campus card"));
        // Idling 5 min 1 s of virtual time on the main looper passes the five-minute window, so
        // the next call prompts again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5).plusSeconds(1));
        assertTrue(storage.authenticateManager("Access", "Campus card"));
    }

    @Test
    public void aRecycledAmountRowLeavesTheAmountOfItsFormerCard() throws Exception {
        // pat splits the total between the saved credit card and a campus card
        User pat = new User(app);
        pat.setCreditCard("XXXX1111");
        pat.setCard_type("Visa");
        pat.save(app);
        CampusCardsStorage.storeCampusCardData(app, pat.getId(), "XXXX4321", grill.getVenue_id(), new byte[]{1},
                Files.readAllBytes(Paths.get(getClass().getResource("/media/feeds/img/ph1.png").toURI())));
        SelectMultipleCardsActivity methods = paymentMethods(new Intent(app, SelectMultipleCardsActivity.class));
        ((TabLayout) methods.findViewById(R.id.tabBar)).getTabAt(1).select();
        final RecyclerView list = (RecyclerView) methods.findViewById(R.id.cardsListView);
        row(list, 1).performClick(); // the campus card
        row(list, 3).performClick(); // the credit card
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) row(list, 1).findViewById(R.id.card_charge)).setText("1.00");
        ((EditText) row(list, 3).findViewById(R.id.card_charge)).setText("2.00");
        TextView remaining = (TextView) methods.findViewById(R.id.amount_remaining);
        // The remaining-amount text with both charges entered is the reference value that the
        // rebind must leave unchanged.
        String shown = remaining.getText().toString();

        // the campus card's row, recycled for the credit card as scrolling would
        list.getAdapter().bindViewHolder(list.getChildViewHolder(row(list, 1)), 3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(shown, remaining.getText().toString());
    }

    @Test
    public void aBackendErrorFailsTheCheckout() throws Exception {
        CardGateway.setApproving(true);
        CartCheckoutController c = cart("Soda", 1);
        // With the gateway approving and the backend failing, the failure must come from the order
        // call, and no order is recorded.
        backend.setFailing(true);
        assertEquals("Server error", run(h -> c.checkout(app, "4111111111111111", "1230", null, h))[0]);
        assertTrue(backend.orders().isEmpty());
    }
}
