/*
 * Walks the ordering path on real screens: from the home's card through venues, vendors, the menu,
 * an item with an option, the cart, payment and confirmation, ending at the order history. Native
 * graphics mode lets `draw` save each screen as an image. `next` builds each screen from the
 * intent the previous one started. `see` waits for the expected texts and draws the screen.
 * `click`, `clickOn` and `find` act only on views that are shown with a nonzero size. The per-test
 * seed changes the served data before anything starts.
 */
package com.valtetro.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.belravel.integrations.appetize.AppetizeLauncherActivity;
import com.belravel.nba.mobile.home.HomeCards;
import com.braintreepayments.api.CardGateway;
import com.valtetro.android.rest.RestClient;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Item 1 of the ordering screens: from the app's APPETIZE card, each screen of the user's path draws its texts
 * (saved as target/ordering-*.png); the item's Add to cart adds it with its option; the campus screens open.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OrderingScreensTest extends OrderingTestSupport {

    /** The seed with the arena chosen without a seat and a hot dog that has an option and a description. */
    @Before
    public void screensSeed() throws Exception {
        // The seed is edited before `serve`, so every screen sees these changes.
        ObjectNode seed = seed();
        ((ObjectNode) seed.path("venues").get(0)).put("seat_required", 0);
        // colours that tell the buttons and tabs from their text
        ((ObjectNode) seed.path("config").path("styles").path("general")).put("basicButtonTextColor", "#FFFFFF");
        ((ObjectNode) seed.path("config").path("styles").path("segmentedControl")).put("menuSectionNormalColor", "#FFFFFF")
                .put("menuSectionSelectedColor", "#FFC107").put("foodTypeTabSelectedTextColor", "#212121");
        // Every vendor of venue 1 is marked ACTIVE.
        for (com.fasterxml.jackson.databind.JsonNode vendor : seed.path("vendors").path("1")) {
            ((ObjectNode) vendor).put("status_description", "ACTIVE");
        }
        // The first item of vendor 11 is the hot dog. It gets a description to show and one
        // option, Cheese, costing 0.75.
        ObjectNode hotDog = (ObjectNode) seed.path("items").path("11").get(0);
        hotDog.put("show_desc", 1).put("description", "Grilled beef frank");
        hotDog.putArray("additional_items").addObject().put("id", 1011).put("name", "Cheese").put("cost", 0.75).put("status", 1);
        // The data is served before the availability service is bound, so the service works on the
        // edited seed.
        serve(seed);
        bindAvailabilityService();
    }

    @BeforeClass
    public static void home() throws Exception {
        serveHome();
    }

    @AfterClass
    public static void away() {
        stopHome();
    }

    /** The Main Grill's menu, reached from the card's venues and vendors by a member who signs up on the way. */
    private MainActivity openMainGrillMenu() throws Exception {
        // the card's venues, once the launcher's own configuration download is in (the user chooses on the list)
        final VenuesActivity venues = openVenuesFromCard();
        // Sign-up happens after the venues screen is open and before a venue is chosen.
        signUp("pat@example.com");
        see(venues, "venues", "Harbor Arena");
        click(venues, "Harbor Arena");

        final Activity counters = next(venues);
        see(counters, "vendors", "Main Grill", "Closed Bar");
        click(counters, "Main Grill");

        // Screens between the counters and the menu are opened in turn until a MainActivity comes
        // up.
        Activity main = next(counters);
        while (!(main instanceof MainActivity)) {
            main = next(main);
        }
        return (MainActivity) main;
    }

    @Test
    public void fromTheAppetizeCardEachScreenOfThePathShowsItsTexts() throws Exception {
        final MainActivity menu = openMainGrillMenu();
        see(menu, "menu", "Hot Dog", "$5.25");
        click(menu, "Hot Dog");

        final Activity item = next(menu);
        see(item, "item", "Hot Dog", "Grilled beef frank", "Cheese", "Add to cart");
        // Taps the first option row, Cheese.
        clickOn(((ViewGroup) item.findViewById(R.id.list)).getChildAt(0));
        assertTrue(((CheckBox) item.findViewById(R.id.list_check)).isChecked());
        // With the option, the price is 5.25 + 0.75 = 6.00.
        assertTrue(shows(item, "$6.00"));
        clickOn(item.findViewById(R.id.bt_add_to_cart));
        assertTrue(item.isFinishing());
        // The item screen's result is handed to the menu, and the looper is idled so the menu adds
        // it to the cart.
        shadowOf(menu).receiveResult(item.getIntent(), shadowOf(item).getResultCode(), shadowOf(item).getResultIntent());
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // the cart, from the action bar's cart button
        clickOn(menu.findViewById(R.id.btn_actionbar_cart));
        // The cart shows 6.00 subtotal, 1.50 fee, 0.48 tax (8% of 6.00) and 7.98 total.
        see(menu, "cart", "Hot Dog", "Cheese", "$6.00", "Subtotal", "$1.50", "$0.48", "Total", "$7.98");

        // checkout, skipping the phone number: the member enters a card the gateway approves
        clickOn(menu.findViewById(R.id.btn_checkout));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        final Activity payment = next(menu);
        see(payment, "payment", "Payment details", "Place order");
        ((EditText) payment.findViewById(R.id.edit_card_number)).setText("4111111111111111");
        ((EditText) payment.findViewById(R.id.edit_exp_month)).setText("12");
        ((EditText) payment.findViewById(R.id.edit_exp_year)).setText("30");
        // Approval is switched on just before the save that charges the card.
        CardGateway.setApproving(true);
        clickOn(payment.findViewById(R.id.btn_save));
        waitFor(payment::isFinishing);
        shadowOf(menu).receiveResult(payment.getIntent(), shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
        final Activity confirmation = next(menu);
        // The confirmation code comes from the order the backend stored, so the screen is checked
        // against the server's value.
        String code = backend.orders().get(0).path("confirmation_code").asText();
        see(confirmation, "confirmation", code, "1111", "Hot Dog", "$6.00", "Total", "$7.98", "Done");

        // the orders, from the home's order history card
        final Activity orders = next(Robolectric.buildActivity(AppetizeLauncherActivity.class, tap(ORDERS_CARD)).setup().get());
        see(orders, "orders", code, "Hot Dog", "Cheese", "$7.98");
        // the placed line keeps its option, priced with it
        assertTrue(find((View) find(orders.getWindow().getDecorView(), "Cheese").getParent().getParent(), "$6.00") != null);
    }

    @Test
    public void theItemWithItsOptionAddsBesideTheSameItemWithout() throws Exception {
        final MainActivity menu = openMainGrillMenu();
        see(menu, "menu", "Hot Dog");
        // a hot dog from the menu row, then one with cheese from its screen
        addFromMenuRow(menu, "Hot Dog");
        click(menu, "Hot Dog");
        final Activity item = next(menu);
        see(item, "item", "Cheese", "Add to cart");
        clickOn(((ViewGroup) item.findViewById(R.id.list)).getChildAt(0));
        clickOn(item.findViewById(R.id.bt_add_to_cart));
        shadowOf(menu).receiveResult(item.getIntent(), shadowOf(item).getResultCode(), shadowOf(item).getResultIntent());
        shadowOf(android.os.Looper.getMainLooper()).idle();

        clickOn(menu.findViewById(R.id.btn_actionbar_cart));
        // The plain hot dog and the one with cheese stay two lines, 5.25 and 6.00, which add up to
        // 11.25.
        see(menu, "cart-two-hot-dogs", "Cheese", "$5.25", "$6.00", "$11.25");
    }

    @Test
    public void theCampusFoodListAndCampusCardScreensOpen() throws Exception {
        // the campus's restaurants, as the module opens them for a campus venue
        initModule();
        signUp("kim@example.com");
        // Venue 2 is stored as the venue extra before the restaurants screen is built, because
        // that screen reads it from there.
        AppUtil.putIntentExtraData(AppUtil.enDataKey.venue, RestClient.getVenueApi(app).getVenue("2", API_KEY).execute().body());
        final Activity campus = Robolectric.buildActivity(RestaurantsActivity.class,
                new Intent(app, RestaurantsActivity.class)).setup().visible().get();
        see(campus, "campus", "North Campus", "Campus Deli");
        click(campus, "Campus Deli");
        final Activity food = next(campus);
        see(food, "campus-food", "Campus Deli", "Sandwich", "$8.00", "Iced Tea");

        // the campus card, added from the account's payment methods
        AppetizeSession.getInstance(app).openAccountInfoModule(app);
        final Activity account = next(food);
        see(account, "account", "Pat Doe", "kim@example.com", "Add new");
        click(account, "Add new");
        android.widget.ListView options = ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The option at position 1 in the dialog list is picked.
        options.performItemClick(options.getChildAt(1), 1, 1); // campus card
        final Activity card = next(account);
        see(card, "campus-card", "Save");
        // The school field is shown on the campus card screen.
        assertTrue(card.findViewById(R.id.campus_card_school).isShown());
    }

    /** The next screen the activity started, created and shown. */
    private static Activity next(Activity from) throws Exception {
        // Repeats until an intent names a component. Intents with no component, such as a
        // permission request, are skipped.
        Intent intent;
        do { // past the system's screens (a permission request)
            waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
            intent = shadowOf(from).getNextStartedActivity();
        } while (intent.getComponent() == null);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup().visible() gives the new screen laid-out views with nonzero sizes, so `find` can
        // see them.
        return Robolectric.buildActivity(type, intent).setup().visible().get();
    }

    /** Waits until the screen shows each text, and draws it (also when it does not). */
    private static void see(Activity screen, String name, String... texts) throws Exception {
        // The draw in finally runs even when the wait throws, so a screen that never shows its
        // texts is still saved for inspection.
        try {
            waitFor(() -> {
                for (String text : texts) {
                    if (!shows(screen, text)) {
                        return false;
                    }
                }
                return true;
            });
        } finally {
            draw(screen, name);
        }
    }

    /** Taps the visible view that shows the text (or the row holding it). */
    private static void click(Activity screen, String text) {
        View view = find(screen.getWindow().getDecorView(), text);
        // Climbs from the text view to its nearest clickable ancestor, since the row rather than
        // the text often takes the tap.
        while (!view.isClickable() || view.getParent() == null) {
            view = (View) view.getParent();
        }
        clickOn(view);
    }

    private static void clickOn(View view) {
        // A view that is hidden or has zero size fails the test instead of being clicked.
        assertTrue(view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
        view.performClick();
        // Idling the main looper runs whatever the click posted before the test reads the screen.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Whether a text view on screen, with room of its own, shows the text. */
    private static boolean shows(Activity screen, String text) {
        return find(screen.getWindow().getDecorView(), text) != null;
    }

    private static View find(View view, String text) {
        // A hidden or zero-size view is skipped together with all its children.
        if (!view.isShown() || view.getWidth() == 0 || view.getHeight() == 0) {
            return null;
        }
        // The match is a substring match: "$6.00" would also match "$16.00". getGlobalVisibleRect
        // also requires some part of the view to lie on screen.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)
                && view.getGlobalVisibleRect(new Rect())) {
            return view;
        }
        // The tree is searched depth-first, and the first match in child order wins.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Saves the screen as target/ordering-NAME.png and prints its texts. */
    private static void draw(Activity screen, String name) throws Exception {
        View decor = screen.getWindow().getDecorView();
        // The file name is the screen name with the "ordering-" prefix.
        HomeCards.draw(decor, "ordering-" + name);
        List<String> texts = new ArrayList<>();
        collect(decor, texts);
        System.out.println(name + ": " + texts);
    }

    private static void collect(View view, List<String> out) {
        // Skips any view that is not VISIBLE, together with its whole subtree, INVISIBLE as well
        // as GONE.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Texts of zero height are still listed but marked "(0px)", so the log shows text that
            // is present but takes no room.
            out.add(((TextView) view).getText() + (view.getHeight() == 0 ? "(0px)" : ""));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
