/*
 * Walks the seat and vendor screens under Robolectric: LevelActivity's level and section wheels,
 * SectionSeatRowActivity, CountersActivity's vendor list, and RestaurantsActivity for a campus
 * venue. Tests use the default seed, or edit a copy of it with Jackson and serve it before
 * initModule runs. They then pick levels and seats through the wheels and check the next started
 * intent and the extras stored in AppUtil. Other cases cover a vendors answer that arrives after
 * the user has gone back, section order when a non-numbered section is present, a navigation bar
 * logo fetched from a local ContentServer, recycled campus rows, and a seat saved on a level other
 * than the one being browsed.
 */
package com.valtetro.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belravel.stubs.contentserver.ContentServer;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.valtetro.android.data.Level;
import com.valtetro.android.data.SeatInfo;
import com.valtetro.android.data.Venue;
import com.valtetro.android.rest.RestClient;
import com.valtetro.android.widget.SectionWheelAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kankan.wheel.widget.WheelView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Level and seat wheels of LevelActivity, then the vendors that serve the seat. */
@RunWith(RobolectricTestRunner.class)
public class SeatAndVendorTest extends OrderingTestSupport {

    @Test
    public void choosingLevelAndSeatOpensTheVendorsForThatSeat() throws Exception {
        initModule();
        Venue arena = RestClient.getVenueApi(app).getVenue("1", API_KEY).execute().body();
        AppUtil.putIntentExtraData(AppUtil.enDataKey.venue, arena);
        final LevelActivity level = Robolectric.buildActivity(LevelActivity.class,
                new Intent(app, LevelActivity.class)).setup().get();

        // The level wheel fills asynchronously; it must hold 2 levels, and index 1 is chosen
        // before confirming.
        waitFor(() -> level.findViewById(R.id.wheel) != null
                && ((WheelView) level.findViewById(R.id.wheel)).getViewAdapter() != null);
        WheelView levels = (WheelView) level.findViewById(R.id.wheel);
        assertEquals(2, levels.getViewAdapter().getItemsCount());
        levels.setCurrentItem(1); // Upper Deck
        ((Button) level.findViewById(R.id.btn_confirm_level)).performClick();

        // Confirming a level fills the sections wheel; the wait ends once it holds exactly one
        // section, which btn_confirm_seat then takes.
        waitFor(() -> level.findViewById(R.id.sections) != null
                && ((WheelView) level.findViewById(R.id.sections)).getViewAdapter() != null
                && ((WheelView) level.findViewById(R.id.sections)).getViewAdapter().getItemsCount() == 1);
        ((Button) level.findViewById(R.id.btn_confirm_seat)).performClick();

        // Confirming the seat starts CountersActivity and stores the chosen seat (id 30111,
        // section "301") as the seatInfo extra.
        Intent next = shadowOf(level).getNextStartedActivity();
        assertEquals(CountersActivity.class.getName(), next.getComponent().getClassName());
        SeatInfo seat = (SeatInfo) AppUtil.getIntentExtraData(AppUtil.enDataKey.seatInfo);
        assertEquals(30111, seat.getSeatId());
        assertEquals("301", seat.getSectionName());

        final CountersActivity counters = Robolectric.buildActivity(CountersActivity.class, next).setup().get();
        // the venue's vendors, each by its name
        final RecyclerView list = (RecyclerView) ((android.view.ViewGroup) counters.findViewById(R.id.counter_list)).getChildAt(0);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        assertEquals(java.util.Arrays.asList("Main Grill", "Closed Bar"), rowTexts(list, R.id.name));
    }

    @Test
    public void theVendorsAnswerComingAfterTheUserWentBackOpensNoMenu() throws Exception {
        ObjectNode seed = seed();
        ((ArrayNode) seed.path("vendors").path("1")).remove(1); // the Main Grill alone serves the arena
        serve(seed);
        // One section is expected, as the default seed's Upper Deck has in the first test.
        LevelActivity level = chooseUpperDeck(1);
        level.findViewById(R.id.btn_confirm_seat).performClick();
        Intent vendors = shadowOf(level).getNextStartedActivity();
        CountersActivity counters;
        synchronized (backend) { // the backend answers once the user has gone back
            counters = Robolectric.buildActivity(CountersActivity.class, vendors).setup().get();
            counters.onBackPressed();
        }
        final long end = System.currentTimeMillis() + 1000; // the answer comes in
        waitFor(() -> System.currentTimeMillis() > end);
        // The back press finishes the screen, and even with a single vendor the late answer must
        // not start any activity.
        assertTrue(counters.isFinishing());
        assertNull(shadowOf(counters).getNextStartedActivity());
    }

    @Test
    public void aDeckWithAClubAmongItsNumberedSectionsShowsThemAllOnTheSectionsWheel() throws Exception {
        // the Upper Deck's sections as the venue lists them, round the bowl from 321, the club between 335 and 336
        List<String> numbered = new ArrayList<>();
        // Builds the names "301" to "340", 40 in all. Rotating by -20 puts 321 first, so served
        // runs 321..340 and then 301..320. "Club Level" is inserted at the index of "336", which
        // is 15, giving 41 sections.
        for (int n = 301; n <= 340; n++) {
            numbered.add(String.valueOf(n));
        }
        List<String> served = new ArrayList<>(numbered);
        Collections.rotate(served, -20);
        served.add(served.indexOf("336"), "Club Level");
        ObjectNode seed = seed();
        // Replaces level 32's sections under venue 1 with one section per served name, each with
        // one row "A" and one seat "1". The ids for position i are 400+i, 4000+i and 40000+i.
        ArrayNode sections = ((ObjectNode) seed.path("seats").path("1").path("32")).putArray("sections");
        for (int i = 0; i < served.size(); i++) {
            sections.addObject().put("section_id", 400 + i).put("section_name", served.get(i))
                    .putArray("rows").addObject().put("row_id", 4000 + i).put("row_name", "A")
                    .putArray("seats").addObject().put("seat_id", 40000 + i).put("seat_name", "1");
        }
        serve(seed);
        // Returns only once all 41 sections are on the wheel; their texts are then read from the
        // wheel's child views.
        LevelActivity level = chooseUpperDeck(served.size());
        WheelView wheel = (WheelView) level.findViewById(R.id.sections);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < wheel.getChildCount(); i++) {
            shown.add(((TextView) wheel.getChildAt(i)).getText().toString());
        }
        // every section, the numbered ones in their numbers' order
        assertTrue(shown.remove("Club Level"));
        assertEquals(numbered, shown);
    }

    @Test
    public void theVendorsShowTheConfiguredNavigationBarLogo() throws Exception {
        // the configuration names a logo image, served from a local server
        File dir = Files.createTempDirectory("ordering-logo").toFile();
        // Copies the test resource image into a fresh temporary directory as logo.png and serves
        // that directory; its baseUrl plus "/logo.png" becomes navigationBarLogoImage in the
        // general styles.
        Files.copy(Paths.get(getClass().getResource("/media/feeds/img/ph1.png").toURI()), new File(dir, "logo.png").toPath());
        ContentServer images = new ContentServer(dir, 0);
        try {
            ObjectNode seed = seed();
            ((ObjectNode) seed.path("config").path("styles").path("general")).put("navigationBarLogoImage", images.baseUrl() + "/logo.png");
            serve(seed);
            LevelActivity level = chooseUpperDeck(1);
            level.findViewById(R.id.btn_confirm_seat).performClick();

            // the vendors screen shows the logo in its action bar once the vendors are in and the image is served
            final CountersActivity counters = Robolectric.buildActivity(CountersActivity.class, shadowOf(level).getNextStartedActivity()).setup().get();
            final RecyclerView list = (RecyclerView) ((android.view.ViewGroup) counters.findViewById(R.id.counter_list)).getChildAt(0);
            waitFor(() -> list.getAdapter().getItemCount() > 0);
            final View logo = counters.findViewById(R.id.blacklogo);
            assertEquals(View.VISIBLE, logo.getVisibility());
            // The logo view is visible once the vendors are in, but the image arrives later, so
            // the test waits until the background is a BitmapDrawable.
            waitFor(() -> logo.getBackground() instanceof BitmapDrawable);
        } finally {
            // Stopped in finally, so the server is shut down even when an assertion fails.
            images.stop();
        }
    }

    @Test
    public void aCampusListsItsRestaurantsAndOpensTheChosenOnesFood() throws Exception {
        RestaurantsActivity campus = openCampus();
        ((android.view.ViewGroup) campus.findViewById(R.id.restaurants_list)).getChildAt(0).performClick();
        // Clicking the first restaurant starts RestaurantFoodListActivity and stores the chosen
        // vendor as the counter extra; either campus vendor may come first, so both names are
        // accepted.
        Intent food = shadowOf(campus).getNextStartedActivity();
        assertEquals(RestaurantFoodListActivity.class.getName(), food.getComponent().getClassName());
        String chosen = ((com.valtetro.android.data.Counter) AppUtil.getIntentExtraData(AppUtil.enDataKey.counter)).getName();
        assertTrue(chosen.equals("Campus Deli") || chosen.equals("Campus Grill"));
    }

    @Test
    public void aCampusRowRecycledFromARatedRestaurantShowsTheRatingOfOneWithoutCampusInfo() throws Exception {
        ObjectNode seed = seed();
        ((ObjectNode) seed.path("vendors").path("2").get(1)).remove("campus_info"); // Campus Grill, without campus info
        serve(seed);
        RestaurantsActivity campus = openCampus();
        RecyclerView list = (RecyclerView) campus.findViewById(R.id.restaurants_list);
        List<String> names = rowTexts(list, R.id.restaurant_name);
        // Finds the Deli's holder through its name's position in the list; the Deli's row has its
        // rating INVISIBLE.
        RecyclerView.ViewHolder deli = list.getChildViewHolder(row(list, names.indexOf("Campus Deli")));
        assertEquals(View.INVISIBLE, deli.itemView.findViewById(R.id.restaurant_rating).getVisibility());

        // the Deli's row, recycled for the Grill as scrolling would
        list.getAdapter().bindViewHolder(deli, names.indexOf("Campus Grill"));
        // After the rebind the same views show the Grill, whose rating and votes must be VISIBLE,
        // so no visibility may carry over from the Deli's bind.
        assertEquals("Campus Grill", ((TextView) deli.itemView.findViewById(R.id.restaurant_name)).getText().toString());
        assertEquals(View.VISIBLE, deli.itemView.findViewById(R.id.restaurant_rating).getVisibility());
        assertEquals(View.VISIBLE, deli.itemView.findViewById(R.id.restaurant_votes).getVisibility());
    }

    @Test
    public void aSeatSavedOnAnotherLevelIsConfirmedOnThatLevel() throws Exception {
        initModule();
        AppUtil.putIntentExtraData(AppUtil.enDataKey.venue, RestClient.getVenueApi(app).getVenue("1", API_KEY).execute().body());
        // Level 31, the Lower Bowl, stored as the level extra, opens the seat screen on that
        // level, whose sections wheel holds one section.
        AppUtil.putIntentExtraData(AppUtil.enDataKey.level, new Level(31, 1, "Lower Bowl", 0, 0, 1, null, null));
        final SectionSeatRowActivity seats = Robolectric.buildActivity(SectionSeatRowActivity.class,
                new Intent(app, SectionSeatRowActivity.class)).setup().get();
        final WheelView sections = (WheelView) seats.findViewById(R.id.sections);
        waitFor(() -> sections.getViewAdapter().getItemsCount() == 1);
        seats.findViewById(R.id.btn_confirm_seat).performClick();
        Intent vendors = shadowOf(seats).getNextStartedActivity();

        // a seat on the Upper Deck is saved meanwhile, as a typed seat is
        SeatInfo upper = RestClient.getVenueApi(app).getSeatObjectFromSuggestedSeatText("1", "301 C 5", API_KEY).execute().body();
        upper.setVenueId(1);
        AppUtil.saveSeatInfo(app, upper);
        // Returning RESULT_CANCELED for the vendors intent stands for the user going back; the
        // seat screen then takes up the saved seat's level, so the wheel's first section becomes
        // 301.
        shadowOf(seats).receiveResult(vendors, Activity.RESULT_CANCELED, null);
        waitFor(() -> ((SectionWheelAdapter) sections.getViewAdapter()).getItem(0).getSectionId() == 301);
        seats.findViewById(R.id.btn_confirm_seat).performClick();
        // Confirming now stores a seat on level 32, the Upper Deck, not on the Lower Bowl the
        // screen opened on.
        SeatInfo seat = (SeatInfo) AppUtil.getIntentExtraData(AppUtil.enDataKey.seatInfo);
        assertEquals(32, seat.getLevel_id());
        assertEquals("Upper Deck", seat.getLevelName());
    }

    /** Opens the arena's level screen and confirms the Upper Deck; returns once its sections are on the wheel. */
    private LevelActivity chooseUpperDeck(int sections) throws Exception {
        initModule();
        AppUtil.putIntentExtraData(AppUtil.enDataKey.venue, RestClient.getVenueApi(app).getVenue("1", API_KEY).execute().body());
        LevelActivity level = Robolectric.buildActivity(LevelActivity.class, new Intent(app, LevelActivity.class)).setup().get();
        // sections is the count the wheel must reach before this returns: 1 for the default seed,
        // 41 for the edited club seed.
        confirmUpperDeck(level, sections);
        return level;
    }

    /** Opens the campus's restaurants; returns once both are listed. */
    private RestaurantsActivity openCampus() throws Exception {
        initModule();
        AppUtil.putIntentExtraData(AppUtil.enDataKey.venue, RestClient.getVenueApi(app).getVenue("2", API_KEY).execute().body());
        final RestaurantsActivity campus = Robolectric.buildActivity(RestaurantsActivity.class,
                new Intent(app, RestaurantsActivity.class)).setup().get();
        // Waits for exactly the 2 campus restaurants in the adapter and at least one laid-out
        // child, so callers can click or look up rows at once.
        waitFor(() -> campus.findViewById(R.id.restaurants_list) != null
                && ((RecyclerView) campus.findViewById(R.id.restaurants_list)).getAdapter().getItemCount() == 2
                && ((RecyclerView) campus.findViewById(R.id.restaurants_list)).getChildCount() > 0);
        return campus;
    }
}
