/*
 * Lets other components filter items down to those available right now, and refreshes cached
 * day-part rules for a venue in the background. A refresh arrives as an ACTION_REFRESH_CACHE
 * intent and is handled on the IntentService worker thread, which forwards it to the rules cache
 * factory. Filtering goes through the binder that onBind returns. It reads the rules matching the
 * items' day-part ids from the cache, appends them to each item's manual rules, and then keeps
 * only items whose begin/end window contains the current time and whose availability the
 * recurrence check accepts. onCreate must build the factory and cache before either path can run.
 */
package com.valtetro.android.util.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.valtetro.android.AppUtil;
import com.valtetro.android.data.Item;
import com.valtetro.android.data.ItemAvailability;
import com.valtetro.android.util.DateRecurrenceUtil;
import com.valtetro.android.util.ItemAvailabilityRuleProcessor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

public class ItemAvailabilityRuleProcessorService extends IntentService {

	private static final String TAG = "ItemAvailabilitRulePrc";

	public static final String ACTION_REFRESH_CACHE = "com.valtetro.android.util.service.action.REFRESH_CACHE";
	public static final String EXTRA_VENUE_ID = "com.valtetro.android.util.service.extra.VENUE_ID";

	private NamedAvailabilityRulesCacheFactory cacheFactory;
	private NamedAvailabilityRulesCacheFactory.NamedAvailabilityRulesCache cache;

	public ItemAvailabilityRuleProcessorService() {
		super(TAG);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		cacheFactory = new NamedAvailabilityRulesCacheFactory(this);
		cache = cacheFactory.getImplementation();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new ItemAvailabilityRuleProcessorImpl();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		final String action = intent.getAction();
		if (ACTION_REFRESH_CACHE.equals(action)) {
			// A missing extra reads as -1, so that case and any non-positive id make no request.
			final long venueId = intent.getLongExtra(EXTRA_VENUE_ID, -1);
			if (venueId > 0) {
				try {
					// If the request throws, the cached rules stay as they were, because the
					// exception is swallowed.
					cacheFactory.requestRulesUpdate(venueId);
				} catch (IOException e) {
					// Do nothing
				}
			}
		}
	}

	/**
	 * Reading rules can touch SQLite and the network, so callers should call filterAvailableItems
	 * off the main thread.
	 */
	private class ItemAvailabilityRuleProcessorImpl extends Binder implements ItemAvailabilityRuleProcessor {

		@Override
		public ArrayList<Item> filterAvailableItems(long venueId, Collection<Item> items) {
			// Add supplied rules to Item Availability
			Set<Integer> ruleIds = new HashSet<>();
			// The first pass collects the distinct day-part ids across all items and skips items
			// that have no availability.
			for (Item item : items) {
				if (item.getItemAvailability() != null)
					for (ItemAvailability.Availability.DayPart part : item.getItemAvailability().getAvailability().getDayParts())
						ruleIds.add(part.getId());
			}
			if (!ruleIds.isEmpty()) {
				Map<Integer, ItemAvailability.Availability.AvailabilityRule> rules = cache.readRules(venueId, ruleIds);
				// The second pass mutates the caller's items: each day part's looked-up rule is
				// appended to that item's manual rule list.
				if (!rules.isEmpty()) {
					for (Item item : items)
						if (item.getItemAvailability() != null)
							for (ItemAvailability.Availability.DayPart part : item.getItemAvailability().getAvailability().getDayParts())
								item.getItemAvailability().getAvailability().getManual().add(rules.get(part.getId()));
				}
			}

			// Filter items using DateRecurrenceUtil's isItemAvailable() method
			ArrayList<Item> filteredItems = new ArrayList<>();
			// The time is captured once, so every item is judged against the same instant.
			long currentTime = System.currentTimeMillis();
			TimeZone timeZone = AppUtil.getVenueTimezone(ItemAvailabilityRuleProcessorService.this);
			for (Item item : items) {
				// The begin time is inclusive and the end time is exclusive, so an item whose end
				// equals the current time is dropped.
				if (item.getAvailableBegin() != null && item.getAvailableBegin().getTimeInMillis() > currentTime)
					continue;
				if (item.getAvailableEnd() != null && item.getAvailableEnd().getTimeInMillis() <= currentTime)
					continue;
				if (DateRecurrenceUtil.isItemAvailable(timeZone, item.getItemAvailability()))
					filteredItems.add(item);
			}

			return filteredItems;
		}
	}
}
