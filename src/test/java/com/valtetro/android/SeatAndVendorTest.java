package com.valtetro.android;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;

import com.valtetro.android.data.SeatInfo;
import com.valtetro.android.data.Venue;
import com.valtetro.android.rest.RestClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import kankan.wheel.widget.WheelView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 3: level and seat wheels of LevelActivity, then the vendors that serve the seat. */
@RunWith(RobolectricTestRunner.class)
public class SeatAndVendorTest extends OrderingTestSupport {

    @Test
    public void choosingLevelAndSeatOpensTheVendorsForThatSeat() throws Exception {
        initModule();
        // The venue goes into AppUtil intent data before LevelActivity is built.
        Venue arena = RestClient.getVenueApi(app).getVenue("1", API_KEY).execute().body();
        AppUtil.putIntentExtraData(AppUtil.enDataKey.venue, arena);
        final LevelActivity level = Robolectric.buildActivity(LevelActivity.class,
                new Intent(app, LevelActivity.class)).setup().get();

        waitFor(() -> level.findViewById(R.id.wheel) != null
                && ((WheelView) level.findViewById(R.id.wheel)).getViewAdapter() != null);
        WheelView levels = (WheelView) level.findViewById(R.id.wheel);
        // Venue "1" has two levels, and index 1 is the second of them.
        assertEquals(2, levels.getViewAdapter().getItemsCount());
        levels.setCurrentItem(1); // Upper Deck
        ((Button) level.findViewById(R.id.btn_confirm_level)).performClick();

        // Confirming a level fills the sections wheel, which for this level holds exactly one
        // entry.
        waitFor(() -> level.findViewById(R.id.sections) != null
                && ((WheelView) level.findViewById(R.id.sections)).getViewAdapter() != null
                && ((WheelView) level.findViewById(R.id.sections)).getViewAdapter().getItemsCount() == 1);
        ((Button) level.findViewById(R.id.btn_confirm_seat)).performClick();

        // The seat confirmation starts CountersActivity. The seat itself is passed through AppUtil
        // intent data, not through the intent.
        Intent next = shadowOf(level).getNextStartedActivity();
        assertEquals(CountersActivity.class.getName(), next.getComponent().getClassName());
        SeatInfo seat = (SeatInfo) AppUtil.getIntentExtraData(AppUtil.enDataKey.seatInfo);
        // The single seat of the upper level has id 30111 in section "301".
        assertEquals(30111, seat.getSeatId());
        assertEquals("301", seat.getSectionName());

        final CountersActivity counters = Robolectric.buildActivity(CountersActivity.class, next).setup().get();
        // the venue's vendors, each by its name
        final RecyclerView list = (RecyclerView) ((android.view.ViewGroup) counters.findViewById(R.id.counter_list)).getChildAt(0);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        // Both vendors are listed in this order, including the closed one.
        assertEquals(java.util.Arrays.asList("Main Grill", "Closed Bar"), rowTexts(list, R.id.name));
    }

    @Test
    public void aCampusListsItsRestaurantsAndOpensTheChosenOnesFood() throws Exception {
        initModule();
        AppUtil.putIntentExtraData(AppUtil.enDataKey.venue, RestClient.getVenueApi(app).getVenue("2", API_KEY).execute().body());
        final RestaurantsActivity campus = Robolectric.buildActivity(RestaurantsActivity.class,
                new Intent(app, RestaurantsActivity.class)).setup().get();
        // Besides the count of 2, at least one row must be laid out, because getChildAt(0) is
        // clicked next.
        waitFor(() -> campus.findViewById(R.id.restaurants_list) != null
                && ((RecyclerView) campus.findViewById(R.id.restaurants_list)).getAdapter().getItemCount() == 2
                && ((RecyclerView) campus.findViewById(R.id.restaurants_list)).getChildCount() > 0);
        ((android.view.ViewGroup) campus.findViewById(R.id.restaurants_list)).getChildAt(0).performClick();
        Intent food = shadowOf(campus).getNextStartedActivity();
        assertEquals(RestaurantFoodListActivity.class.getName(), food.getComponent().getClassName());
        String chosen = ((com.valtetro.android.data.Counter) AppUtil.getIntentExtraData(AppUtil.enDataKey.counter)).getName();
        // Which restaurant sits in row 0 is not fixed here, so either one is accepted.
        assertTrue(chosen.equals("Campus Deli") || chosen.equals("Campus Grill"));
    }
}
