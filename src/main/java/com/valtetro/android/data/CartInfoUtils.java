/*
 * Builds a fresh cart that keeps only the entries whose item id appears in a given collection of
 * available items. Each kept entry is rebuilt around the available Item instance, with its add-ons
 * and mixers filtered the same way. The source cart is only read.
 */
package com.valtetro.android.data;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public final class CartInfoUtils {

	private CartInfoUtils() {
	}

	/**
	 * Creates a cart info containing only the available items
	 * and with tip set to {@link CartInfo.Tip#NOT_SELECTED}.
	 * @param availableItems Collection of available items
	 * @param cartInfo CartInfo containing unavailable items
	 * @return new cart info with only the available items
	 */
	public static CartInfo createCopyWithAvailableItems(
			Collection<Item> availableItems, CartInfo cartInfo) {
		// The copy shares the venue, counter and seat references with the source. The tip is
		// reset, and the promo code, promo response, pickup time and campus fields are not carried
		// over.
		final CartInfo availableCartInfo = new CartInfo(CartInfo.Tip.NOT_SELECTED, 0.0,
				cartInfo.getStadium(), cartInfo.getCounter(), cartInfo.getSeatInfo());
		// Indexing by id lets each cart entry and each mixer be matched with one lookup. If two
		// available items share an id, the later one wins.
		final Map<Long, Item> itemMap = new HashMap<>(availableItems.size());
		for (Item item : availableItems) {
			itemMap.put(item.getId(), item);
		}
		for (ItemCart itemCart : cartInfo.getCartItems()) {
			// Entries whose item id is missing from the available set are dropped. Kept entries
			// use the Item from availableItems, not the instance stored in the cart.
			final Item item = itemMap.get(itemCart.item.getId());
			if (item != null) {
				final ArrayList<AdditionalItem> additionalItems;
				final ArrayList<Item> mixers;
				if (itemCart.selectedAdditionalItem != null) {
					additionalItems = new ArrayList<>(itemCart.selectedAdditionalItem.size());
					// Each selected add-on is replaced by the AdditionalItem with the same id on
					// the fresh item, and one that the fresh item no longer lists is left out.
					for (AdditionalItem selectedAdditionalItem : itemCart.selectedAdditionalItem) {
						for (AdditionalItem additionalItem : item.getAdditional_items()) {
							if (selectedAdditionalItem.getId() == additionalItem.getId()) {
								additionalItems.add(additionalItem);
								break;
							}
						}
					}
				} else {
					additionalItems = null;
				}
				if (itemCart.selectedMixerItems != null) {
					mixers = new ArrayList<>();
					for (Item mixer : itemCart.selectedMixerItems) {
						// A mixer is kept only if it is itself among the available items, again
						// using the fresh instance.
						final Item sameItem = itemMap.get(mixer.getId());
						if (sameItem != null) {
							mixers.add(sameItem);
						}
					}
				} else {
					mixers = null;
				}
				// The quantity from getInCart is kept, while the fourth argument is passed as
				// null.
				final ItemCart availableItemCart = new ItemCart(
						item, itemCart.getInCart(), additionalItems, null, mixers);
				availableCartInfo.getCartItems().add(availableItemCart);
			}
		}
		return availableCartInfo;
	}
}
