/*
 * Base class for Robolectric tests of the ordering module. Before each test it clears the module's
 * static session and configuration singletons, starts a local ordering backend on the seed JSON
 * and stores that backend's URL in the default shared preferences under ordering_api_base_url;
 * after each test it stops the backend and restores the VM name. Helpers such as initModule and
 * signUp register callbacks, then drive the main looper through waitFor until the backend's
 * answers, which arrive on other threads, have been delivered. The navigation helpers read started
 * intents from the shadow application and build each screen in turn, so they must be called in the
 * order the screens open. seed and serve let a case edit the catalogue and restart the backend on
 * the edited copy, while serveHome and stopHome bracket a whole class with a home content server
 * that carries the two card links.
 */
package com.valtetro.android;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.belravel.integrations.appetize.AppetizeLauncherActivity;
import com.belravel.nba.mobile.home.HomeCards;
import com.belravel.stubs.contentserver.ContentServer;
import com.belravel.stubs.orderingbackend.OrderingBackend;
import com.braintreepayments.api.CardGateway;
import com.facebook.internal.FacebookInitProvider;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.valtetro.android.configuration.ConfigurationManager;
import com.valtetro.android.data.User;
import com.valtetro.android.util.service.ItemAvailabilityRuleProcessorService;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kankan.wheel.widget.WheelView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/**
 * Starts the ordering backend replacement on localhost with the seed catalogue, points the module's
 * backend URL setting at it and initialises the module (configuration download) the way a host app does.
 */
public abstract class OrderingTestSupport {
    /**
     * The module is initialised with this key, it is the token in both card links, and the
     * subclasses' REST calls send it as well.
     */
    public static final String API_KEY = "test-key";
    /**
     * The order card names venue_id=1, while the orders card below carries only the token.
     */
    protected static final String ORDER_CARD = "yc://feature/APPETIZE?token=" + API_KEY + "&venue_id=1";
    protected static final String ORDERS_CARD = "yc://feature/APPETIZE_ORDERS?token=" + API_KEY;
    /**
     * This is static because serveHome and stopHome run once per class, so it is shared by every
     * test of the class and stopHome must follow serveHome.
     */
    private static ContentServer home;

    /**
     * serve replaces this backend, so tests must read the field again rather than keep an earlier
     * reference.
     */
    protected OrderingBackend backend;
    /**
     * This is Robolectric's application for the current test and is set afresh in startBackend.
     */
    public Application app;

    @Before
    public void startBackend() throws Exception {
        // spinners report a selection as Android does (after layout), not at once
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // Retrofit tells Android by the VM's name; on it, callbacks come on the main thread
        vmName = System.getProperty("java.vm.name");
        // The previous value has already been saved in vmName, and stopBackend writes it back.
        System.setProperty("java.vm.name", "Dalvik");
        app = RuntimeEnvironment.getApplication();
        // Clears the previous test's session and configuration singletons before this test's
        // backend and preference exist.
        resetStatics();
        // Cards are refused by default, so tests that need an approved payment turn approval on
        // themselves.
        CardGateway.setApproving(false);
        // The second argument is 0 here and in serve, and the URL in use is always read back from
        // apiUrl() rather than built by hand.
        backend = new OrderingBackend(new File(getClass().getResource("/ordering/seed.json").toURI()), 0);
        // commit() writes synchronously, so the module's first request already sees this backend's
        // URL.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("ordering_api_base_url", backend.apiUrl()).commit();
    }

    /**
     * Holds the java.vm.name value from before startBackend replaced it.
     */
    private String vmName;

    @After
    public void stopBackend() {
        // The property is restored before the backend stops, so it is already back even if stop()
        // throws.
        System.setProperty("java.vm.name", vmName);
        System.clearProperty("robolectric.useRealSpinnerSelection");
        backend.stop();
        // Turned off again so that an approving gateway cannot carry over into the next test.
        CardGateway.setApproving(false);
    }

    /** The module keeps its session in statics; each test starts from a fresh one. */
    private static void resetStatics() throws Exception {
        // Each pair names a class and a private static field. They are found by name through
        // reflection, so renaming either one makes Class.forName or getDeclaredField throw, which
        // fails every test at setup.
        for (String[] f : new String[][]{{"com.valtetro.android.AppetizeSession", "mSession"},
                {"com.valtetro.android.configuration.ConfigurationManager", "mManager"}}) {
            java.lang.reflect.Field field = Class.forName(f[0]).getDeclaredField(f[1]);
            field.setAccessible(true);
            // The receiver is null because the fields are static.
            field.set(null, null);
        }
        // Also drops the data that screens and tests hand each other through AppUtil's intent
        // data.
        AppUtil.clearIntentExtraData();
        // bound to this test's application at once, before a late callback of an earlier test can
        AppetizeSession.getInstance(RuntimeEnvironment.getApplication());
        ConfigurationManager.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Runs the main looper until the condition holds (the backend answers on OkHttp's threads). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // The 20-second deadline is measured in wall-clock time, not on the looper clock that
        // idleFor advances.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            // The deadline is checked only after a false result, so a condition that is already
            // true returns at once.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // let the clock run, so that layout passes and delayed posts happen too
            shadowOf(getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            // The sleep gives the backend's threads time to post their answers, which the next
            // pass then drains.
            Thread.sleep(10);
        }
        // One last drain, so that work posted by the callback that made the condition true also
        // runs.
        shadowOf(getMainLooper()).idle();
    }

    /** Initialises the module with the test API key and waits for the configuration. */
    public void initModule() throws Exception {
        // done[0] records that a callback came and done[1] that it was success; arrays are used
        // because the lambdas need effectively final locals.
        final boolean[] done = new boolean[2];
        AppetizeSession.initAppetize(app, API_KEY, false, new AppetizeSession.InitializationCallback() {
            @Override
            public void onSuccess(android.content.Context context) {
                done[0] = true;
                done[1] = true;
            }

            @Override
            public void onFailure(android.content.Context context, int reason) {
                done[0] = true;
            }
        });
        // Waits for either outcome, so a failure is reported by the assertion below instead of by
        // the timeout.
        waitFor(() -> done[0]);
        assertTrue("configuration download failed", done[1]);
    }

    /** Signs a new user up through the module and returns it, as stored on the device. */
    protected User signUp(String email) throws Exception {
        final boolean[] done = new boolean[2];
        // Only the email varies between tests, so each test signs up a new account on a fresh
        // backend.
        AppetizeSession.registerUserWithParameters(email, "secret123", null, "Pat Doe", app, "1",
                new User.UserLoginResponseHandler() {
                    @Override
                    public void onSuccess(User user) {
                        done[0] = true;
                        done[1] = true;
                    }

                    @Override
                    public void onFailure(Throwable error, String message) {
                        done[0] = true;
                    }
                });
        waitFor(() -> done[0]);
        assertTrue("sign up failed", done[1]);
        // A new User read from the app reflects what the module stored on success.
        return new User(app);
    }

    /**
     * The text that each row of a list shows in its TextView {@code id} (none if the row hides it), scrolling
     * the list to every row in turn. Rows are read by what they bind and show, not by their pixel size.
     */
    protected static List<String> rowTexts(final RecyclerView list, int id) throws Exception {
        List<String> texts = new ArrayList<>();
        // Each row is scrolled into view before it is read, because a RecyclerView only has views
        // for rows near the visible area.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Every row must contain the id, since the result of findViewById is used without a
            // check.
            View view = row(list, i).findViewById(id);
            // Rows whose view is INVISIBLE or GONE are skipped, so an index in the result equals
            // an adapter position only if no earlier row hides the view.
            if (view.getVisibility() == View.VISIBLE) {
                texts.add(((TextView) view).getText().toString());
            }
        }
        return texts;
    }

    /** A list's row, scrolled to. */
    protected static View row(final RecyclerView list, final int position) throws Exception {
        // scrollToPosition only requests a layout, and waitFor runs the looper until that layout
        // has made the holder.
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        // The holder is looked up again because the lambda returns only a boolean.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The next screen of the given kind that the app started, created and shown (screens started before it are passed by). */
    protected <T extends Activity> T next(final Class<T> type) throws Exception {
        final Intent[] found = new Intent[1];
        waitFor(() -> {
            // Each call removes the intent from the shadow's queue, so intents for other classes
            // are consumed here and are gone for later next calls.
            Intent started = shadowOf(app).getNextStartedActivity();
            // Intents without a component are passed by as well.
            if (started != null && started.getComponent() != null && started.getComponent().getClassName().equals(type.getName())) {
                found[0] = started;
            }
            return found[0] != null;
        });
        // setup() takes the screen through create, start, postCreate, resume and visible, as a
        // real launch would.
        return Robolectric.buildActivity(type, found[0]).setup().get();
    }

    /** Binds the module's item availability service as Android does; the menu loader asks it. */
    protected void bindAvailabilityService() {
        // The binder of a service created here is handed back to any bind the app makes for this
        // intent and component.
        Intent service = new Intent(app, ItemAvailabilityRuleProcessorService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(service,
                new ComponentName(app, ItemAvailabilityRuleProcessorService.class),
                Robolectric.buildService(ItemAvailabilityRuleProcessorService.class, service).create().get().onBind(service));
    }

    /** The launcher's home, a stand-in at the app's base URL, with a card for each ordering link (@BeforeClass). */
    protected static void serveHome() throws Exception {
        // Each class gets a new temporary directory for the home content.
        File dir = Files.createTempDirectory("ordering-home").toFile();
        home = new ContentServer(dir, 0);
        HomeCards.serve(dir, home.baseUrl(), ORDER_CARD, ORDERS_CARD);
    }

    /** @AfterClass */
    protected static void stopHome() {
        HomeCards.restore();
        home.stop();
    }

    /** Taps the home card that carries the link (the app's Facebook SDK started, as Android starts it); what it opened. */
    protected static Intent tap(String card) throws Exception {
        // Robolectric starts a declared content provider only when asked: the Facebook SDK's initialiser
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.belravel.nba.mobileapp.FacebookInitProvider");
        // The returned intent is only checked here; callers build the launcher activity from it.
        Intent launch = HomeCards.tap(card);
        assertEquals(AppetizeLauncherActivity.class.getName(), launch.getComponent().getClassName());
        return launch;
    }

    /**
     * Taps the home's APPETIZE card and opens its launcher, which opens the venues; the user turns the location
     * request down (the venues come without distances) and looks at the list.
     */
    protected VenuesActivity openVenuesFromCard() throws Exception {
        Intent launch = tap(ORDER_CARD);
        // the link has started the configuration download; the launcher opens the module once it is in
        waitFor(() -> "sdk_client_android".equals(AppetizeSession.getInstance(app).getAppetizeSettings().getSourceJSONParameter()));
        // the launcher downloads the configuration again, which replaces the link's venue_id when it comes in
        // (README): the venues screen is opened once it has, so the user chooses the venue on the list
        final int[] downloads = {0};
        // Registered before the launcher is built, so the broadcast from the launcher's own
        // download cannot be missed.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                downloads[0]++;
            }
        }, new IntentFilter(ConfigurationManager.ACTION_FINISH_DOWNLOAD));
        Robolectric.buildActivity(AppetizeLauncherActivity.class, launch).setup();
        // Any finished download counts, so the first broadcast after registration is enough.
        waitFor(() -> downloads[0] > 0);
        VenuesActivity venues = next(VenuesActivity.class);
        // The venues screen asks for location permission at once, and its last request supplies
        // the code and permission names passed back. The two denials assume two permissions were
        // asked for.
        ShadowActivity.PermissionsRequest request = shadowOf(venues).getLastRequestedPermission();
        venues.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // Switches to the list layout, and the idle that follows runs the click's posted work.
        venues.findViewById(R.id.btn_venues_layout).performClick();
        shadowOf(getMainLooper()).idle();
        return venues;
    }

    /**
     * From the home's APPETIZE card to the venues: the arena, its Upper Deck seat, then Main Grill from the
     * vendors, to its menu.
     */
    protected MainActivity openMenuFromLink() throws Exception {
        VenuesActivity venues = openVenuesFromCard();
        final RecyclerView venueList = (RecyclerView) venues.findViewById(R.id.venue_list);
        // The seed's only venue must be the whole list.
        waitFor(() -> rowTexts(venueList, R.id.venue_name).equals(Collections.singletonList("Harbor Arena")));
        row(venueList, 0).performClick();
        final LevelActivity level = next(LevelActivity.class);
        // In the plain seed the Upper Deck has a single section.
        confirmUpperDeck(level, 1);
        level.findViewById(R.id.btn_confirm_seat).performClick();
        CountersActivity counters = next(CountersActivity.class);
        // The vendors RecyclerView is the first child of counter_list, not counter_list itself.
        final RecyclerView vendors = (RecyclerView) ((ViewGroup) counters.findViewById(R.id.counter_list)).getChildAt(0);
        waitFor(() -> rowTexts(vendors, R.id.name).contains("Main Grill"));
        row(vendors, rowTexts(vendors, R.id.name).indexOf("Main Grill")).performClick();
        // Bound before the menu loader starts, because the loader asks this service.
        bindAvailabilityService();
        // The menu is reached through DummyGetItemsActivity, which is built and shown here so that
        // it starts MainActivity.
        next(DummyGetItemsActivity.class);
        final MainActivity main = next(MainActivity.class);
        // Waits until the menu has items, not merely an adapter.
        waitFor(() -> main.findViewById(R.id.list) != null && ((RecyclerView) main.findViewById(R.id.list)).getAdapter() != null
                && ((RecyclerView) main.findViewById(R.id.list)).getAdapter().getItemCount() > 0);
        return main;
    }

    /** Confirms the Upper Deck on the level screen; returns once the sections wheel holds that many sections. */
    protected static void confirmUpperDeck(final LevelActivity level, final int sections) throws Exception {
        // The level wheel has an adapter only once the levels have loaded.
        waitFor(() -> level.findViewById(R.id.wheel) != null
                && ((WheelView) level.findViewById(R.id.wheel)).getViewAdapter() != null);
        ((WheelView) level.findViewById(R.id.wheel)).setCurrentItem(1); // Upper Deck
        level.findViewById(R.id.btn_confirm_level).performClick();
        // Polls for the exact count, so a wrong number of sections times out instead of failing at
        // once.
        waitFor(() -> level.findViewById(R.id.sections) != null
                && ((WheelView) level.findViewById(R.id.sections)).getViewAdapter() != null
                && ((WheelView) level.findViewById(R.id.sections)).getViewAdapter().getItemsCount() == sections);
    }

    /** The seed, for a case to change and serve. */
    protected ObjectNode seed() throws Exception {
        // The seed is read fresh on every call, so edits never reach the resource or another
        // case's copy.
        return (ObjectNode) new ObjectMapper().readTree(getClass().getResource("/ordering/seed.json"));
    }

    /** Serves the changed seed in place of the plain one. */
    protected void serve(ObjectNode seed) throws Exception {
        // The file goes under target/ and is named after the test class, so classes do not
        // overwrite each other's copy; the path is relative to the working directory.
        File file = new File("target/" + getClass().getSimpleName() + "-seed.json");
        new ObjectMapper().writeValue(file, seed);
        // The old backend is stopped first. The new one's URL is written to the preference just as
        // startBackend does, and cases call serve before initModule so that the configuration
        // comes from the edited seed.
        backend.stop();
        backend = new OrderingBackend(file, 0);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("ordering_api_base_url", backend.apiUrl()).commit();
    }

    /** Taps the add button of the menu row that shows the item's name. */
    protected static void addFromMenuRow(MainActivity main, String name) throws Exception {
        RecyclerView list = (RecyclerView) main.findViewById(R.id.list);
        // rowTexts skips rows that hide the name, so this index is a position only if no earlier
        // row hides it.
        int row = rowTexts(list, R.id.item_name).indexOf(name);
        assertTrue(name + " is not on the menu", row >= 0);
        row(list, row).findViewById(R.id.list_btn_add).performClick();
        // Runs the click's posted work before the caller looks at the cart.
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Gives the configuration singleton for the app.
     */
    protected static ConfigurationManager config(Application app) {
        return ConfigurationManager.getInstance(app);
    }
}
