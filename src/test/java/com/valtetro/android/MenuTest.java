/*
 * Drives the ordering screens under Robolectric against a seeded backend. The tests cover loading
 * a vendor's menu, adding rows to the cart with age consent and a per-order drink limit, building
 * a mixed drink with a garnish, and checking out as a guest or as a signed-up member. Each test
 * either stores venue, vendor and seat as AppUtil intent extras or opens the menu through
 * openMenuFromLink, then clicks views and idles the main looper so posted work runs before it
 * asserts. Checkout tests set CardGateway to approve, read the placed order from backend.orders(),
 * and pass the payment screen's result to MainActivity with receiveResult so it moves on to
 * ConfirmationActivity.
 */
package com.valtetro.android;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.valtetro.android.data.Counter;
import com.valtetro.android.data.Item;
import com.valtetro.android.data.Venue;
import com.valtetro.android.rest.RestClient;
import com.braintreepayments.api.CardGateway;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The vendor's items, filtered by their availability rules, open the menu; its rows add to the cart. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest extends OrderingTestSupport {

    /**
     * serveHome runs once before the class's first test and stopHome once after its last, so all
     * tests in the class share whatever serveHome starts.
     */
    @BeforeClass
    public static void home() throws Exception {
        serveHome();
    }

    @AfterClass
    public static void away() {
        stopHome();
    }

    @Test
    public void itemsOutsideTheirAvailabilityAreLeftOffTheMenu() throws Exception {
        initModule();
        // The venue, vendor "11" and the seat for "101 B 1" come from the REST API and are stored
        // as intent extras, which the loader activity built below reads.
        Venue arena = RestClient.getVenueApi(app).getVenue("1", API_KEY).execute().body();
        Counter grill = RestClient.getVenueApi(app).getVendorWithoutSeats("1", "11", API_KEY).execute().body();
        AppUtil.putIntentExtraData(AppUtil.enDataKey.venue, arena);
        AppUtil.putIntentExtraData(AppUtil.enDataKey.counter, grill);
        AppUtil.putIntentExtraData(AppUtil.enDataKey.seatInfo, RestClient.getVenueApi(app)
                .getSeatObjectFromSuggestedSeatText("1", "101 B 1", API_KEY).execute().body());
        // Bound before the loader activity is built, so the service is in place when that
        // activity's setup runs.
        bindAvailabilityService();

        DummyGetItemsActivity loader = Robolectric.buildActivity(DummyGetItemsActivity.class,
                new Intent(app, DummyGetItemsActivity.class)).setup().get();
        // The loader starts MainActivity asynchronously, so the test polls until a started
        // activity is queued before taking it.
        waitFor(() -> shadowOf(loader).peekNextStartedActivity() != null);
        Intent menu = shadowOf(loader).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), menu.getComponent().getClassName());
        List<String> names = new ArrayList<>();
        // The loader leaves the filtered items in the items extra: Hot Dog must be kept and
        // Breakfast Burrito left off.
        for (Item item : (ArrayList<Item>) AppUtil.getIntentExtraData(AppUtil.enDataKey.items)) {
            names.add(item.getName());
        }
        assertTrue(names.contains("Hot Dog"));
        assertFalse(names.contains("Breakfast Burrito"));

        // The menu screen is built from the same intent the loader started; the wait passes only
        // once the list has an adapter with at least one row.
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, menu).setup().get();
        waitFor(() -> main.findViewById(R.id.list) != null
                && ((RecyclerView) main.findViewById(R.id.list)).getAdapter() != null
                && ((RecyclerView) main.findViewById(R.id.list)).getAdapter().getItemCount() > 0);
    }

    @Test
    public void theMenuRowsAddAsksAgeConsentAndStopsAtTheDrinkLimit() throws Exception {
        MainActivity main = openMenuFromLink();
        // Selects the alcohol tab before the Lager row is looked up.
        main.findViewById(R.id.alcohol_btn).performClick();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.list);
        addFromMenuRow(main, "Lager");
        // The first alcoholic add raises a consent dialog instead of adding, so the item_count
        // column stays empty until the dialog's positive button is pressed.
        AlertDialog consent = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no age consent asked", consent);
        assertEquals(app.getString(R.string.alcohol_restriction_message), shadowOf(consent).getMessage().toString());
        assertEquals(Collections.emptyList(), rowTexts(list, R.id.item_count)); // nothing added before consent
        consent.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the work the click posted, so the row's count reads "1" only after this
        // call.
        shadowOf(getMainLooper()).idle();
        assertEquals(Arrays.asList("1"), rowTexts(list, R.id.item_count));

        // Main Grill takes at most 2 alcoholic drinks per order
        addFromMenuRow(main, "Lager");
        assertEquals(Arrays.asList("2"), rowTexts(list, R.id.item_count));
        // A third Lager would exceed the limit of 2: a dialog with drink_limit_per_order formatted
        // with 2 is shown, and the count stays at "2".
        addFromMenuRow(main, "Lager");
        AlertDialog limit = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(limit.isShowing());
        assertEquals(app.getString(R.string.drink_limit_per_order, 2), shadowOf(limit).getMessage().toString());
        assertEquals(Arrays.asList("2"), rowTexts(list, R.id.item_count));
    }

    @Test
    public void aDrinkBuiltWithItsGarnishListsTheGarnishesAndShowsTheChosenOne() throws Exception {
        // the grill builds drinks: a vodka with a lime garnish, and tonic to mix it with
        ObjectNode seed = seed();
        ArrayNode grill = (ArrayNode) seed.path("items").path("11");
        // Copies the grill's fourth item (index 3) with deepCopy, so the seeded original is left
        // as it is. The copy becomes Vodka of type MIXER with id 107 and one garnish, Lime at 0.5;
        // putArray replaces any options the copy had.
        ObjectNode vodka = ((ObjectNode) grill.get(3).deepCopy()).put("id", 107).put("name", "Vodka").put("type", "MIXER");
        vodka.putArray("additional_items").addObject().put("id", 1071).put("name", "Lime").put("cost", 0.5).put("status", 1);
        grill.add(vodka);
        // Tonic is a copy of the third item (index 2), id 108, also MIXER; serve publishes the
        // edited seed before the menu is opened.
        grill.add(((ObjectNode) grill.get(2).deepCopy()).put("id", 108).put("name", "Tonic").put("type", "MIXER"));
        serve(seed);
        MainActivity main = openMenuFromLink();
        // Opens the drink builder and steps past its first page; each click is followed by an idle
        // so the next view exists before it is clicked.
        main.findViewById(R.id.btn_drink_layout).performClick();
        shadowOf(getMainLooper()).idle();
        main.findViewById(R.id.btn_next_step).performClick();
        shadowOf(getMainLooper()).idle();

        // the garnish picker lists the vodka's garnish; the one chosen shows on the drink
        main.findViewById(R.id.add_garnish_layout).performClick();
        shadowOf(getMainLooper()).idle();
        RecyclerView garnishes = (RecyclerView) main.findViewById(R.id.garnish_list);
        // Only the vodka's one garnish is listed; clicking row 0 selects it, and label_new_garnish
        // then shows its name.
        assertEquals(Arrays.asList("Lime"), rowTexts(garnishes, R.id.garnish_name));
        row(garnishes, 0).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("Lime", ((android.widget.TextView) main.findViewById(R.id.label_new_garnish)).getText().toString());
    }

    /** A hot dog from its menu row to checkout, past the phone number the cart asks for before any checkout. */
    private static void checkOutAHotDog(MainActivity main) throws Exception {
        addFromMenuRow(main, "Hot Dog");
        main.findViewById(R.id.btn_checkout).performClick();
        shadowOf(getMainLooper()).idle();
        // The latest dialog here is the cart's phone-number prompt; callers then take the next
        // started activity as the payment screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** A card number with an expiry of 12/30 on a payment screen. */
    private static void typeCard(android.app.Activity payment, String number) {
        ((android.widget.EditText) payment.findViewById(R.id.edit_card_number)).setText(number);
        ((android.widget.EditText) payment.findViewById(R.id.edit_exp_month)).setText("12");
        ((android.widget.EditText) payment.findViewById(R.id.edit_exp_year)).setText("30");
    }

    @Test
    public void aGuestChecksOutTheCartOfTheMenu() throws Exception {
        // Makes the card gateway approve the card, so the payment goes through.
        CardGateway.setApproving(true);
        MainActivity main = openMenuFromLink();
        checkOutAHotDog(main);

        GuestPaymentActivity payment = next(GuestPaymentActivity.class);
        ((android.widget.EditText) payment.findViewById(R.id.edit_email)).setText("sam@example.com");
        ((android.widget.EditText) payment.findViewById(R.id.edit_name)).setText("Sam Guest");
        typeCard(payment, "4111111111111111");
        payment.findViewById(R.id.btn_continue).performClick();
        // The payment screen finishes itself on success. RESULT_OK and a subtotal of 5.25 on the
        // first backend order, compared within 0.001, show that the order was placed.
        waitFor(payment::isFinishing);
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(payment).getResultCode());
        ObjectNode order = backend.orders().get(0);
        assertEquals(5.25, order.path("order_subtotal").asDouble(), 0.001);

        // Hands the payment screen's intent, result code and data to MainActivity's shadow, as the
        // system would on return. MainActivity then starts ConfirmationActivity, whose orderId
        // view must show the order's confirmation_code.
        shadowOf(main).receiveResult(payment.getIntent(),
                shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
        ConfirmationActivity confirmation = next(ConfirmationActivity.class);
        assertEquals(order.path("confirmation_code").asText(),
                ((android.widget.TextView) confirmation.findViewById(R.id.orderId)).getText().toString());
    }

    @Test
    public void aMemberChecksOutWithACardOfATypeTheAppDoesNotKnow() throws Exception {
        CardGateway.setApproving(true);
        initModule();
        // Signing up first sends checkout to PaymentProfileActivity rather than the guest payment
        // screen.
        signUp("kim@example.com");
        MainActivity main = openMenuFromLink();
        checkOutAHotDog(main);

        // a UnionPay card: the app knows no type for it, and takes it as a full 16-digit number
        PaymentProfileActivity payment = next(PaymentProfileActivity.class);
        typeCard(payment, "6200000000000005");
        payment.findViewById(R.id.btn_save).performClick();
        shadowOf(main).receiveResult(payment.getIntent(),
                shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());

        ConfirmationActivity confirmation = next(ConfirmationActivity.class);
        ObjectNode order = backend.orders().get(0);
        // card_last_four is the last four digits of the typed number: "6200000000000005" gives
        // "0005".
        assertEquals("0005", order.path("card_last_four").asText());
        assertEquals(order.path("confirmation_code").asText(),
                ((android.widget.TextView) confirmation.findViewById(R.id.orderId)).getText().toString());
    }
}
