package com.valtetro.android;

import android.content.ComponentName;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.valtetro.android.data.Counter;
import com.valtetro.android.data.Item;
import com.valtetro.android.data.Venue;
import com.valtetro.android.rest.RestClient;
import com.valtetro.android.util.service.ItemAvailabilityRuleProcessorService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 4: the vendor's items, filtered by their availability rules, open the menu. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest extends OrderingTestSupport {

    @Test
    public void itemsOutsideTheirAvailabilityAreLeftOffTheMenu() throws Exception {
        initModule();
        Venue arena = RestClient.getVenueApi(app).getVenue("1", API_KEY).execute().body();
        Counter grill = RestClient.getVenueApi(app).getVendorWithoutSeats("1", "11", API_KEY).execute().body();
        AppUtil.putIntentExtraData(AppUtil.enDataKey.venue, arena);
        AppUtil.putIntentExtraData(AppUtil.enDataKey.counter, grill);
        AppUtil.putIntentExtraData(AppUtil.enDataKey.seatInfo, RestClient.getVenueApi(app)
                .getSeatObjectFromSuggestedSeatText("1", "101 B 1", API_KEY).execute().body());
        // the availability service as Android binds it
        Intent service = new Intent(app, ItemAvailabilityRuleProcessorService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(service,
                new ComponentName(app, ItemAvailabilityRuleProcessorService.class),
                Robolectric.buildService(ItemAvailabilityRuleProcessorService.class, service).create().get().onBind(service));

        DummyGetItemsActivity loader = Robolectric.buildActivity(DummyGetItemsActivity.class,
                new Intent(app, DummyGetItemsActivity.class)).setup().get();
        waitFor(() -> shadowOf(loader).peekNextStartedActivity() != null);
        Intent menu = shadowOf(loader).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), menu.getComponent().getClassName());
        List<String> names = new ArrayList<>();
        for (Item item : (ArrayList<Item>) AppUtil.getIntentExtraData(AppUtil.enDataKey.items)) {
            names.add(item.getName());
        }
        assertTrue(names.contains("Hot Dog"));
        assertFalse(names.contains("Breakfast Burrito"));

        final MainActivity main = Robolectric.buildActivity(MainActivity.class, menu).setup().get();
        waitFor(() -> main.findViewById(R.id.list) != null
                && ((RecyclerView) main.findViewById(R.id.list)).getAdapter() != null
                && ((RecyclerView) main.findViewById(R.id.list)).getAdapter().getItemCount() > 0);
    }
}
