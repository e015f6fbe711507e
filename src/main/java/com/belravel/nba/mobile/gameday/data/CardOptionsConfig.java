/*
 * Parses a CardOptions node into its Item children, keeping each one's title, image URL and path
 * in feed order. getItems returns the held list itself, not a copy, so a caller's changes show
 * here. Items compare and hash by path alone.
 */
package com.belravel.nba.mobile.gameday.data;

import com.belravel.common.android.xml.Node;

import java.util.ArrayList;

/**
 * The gameday experiences a fan can choose from, e.g.
 * {@code <CardOptions><Item Title="Family" ImageUrl="..." Path="cards/family.xml"/>...</CardOptions>};
 * each item's path is the card list it opens.
 */
public class CardOptionsConfig {
    private final ArrayList<GamedayConfigItem> items = new ArrayList<>();

    public CardOptionsConfig(Node node) {
        for (Node itemNode : node.getChildrenWithName("Item")) {
            items.add(new GamedayConfigItem(itemNode.getAttributeWithName("Title"),
                    itemNode.getAttributeWithName("ImageUrl"), itemNode.getAttributeWithName("Path")));
        }
    }

    public ArrayList<GamedayConfigItem> getItems() {
        return items;
    }

    public static class GamedayConfigItem {
        private final String title, imageUrl, path;

        public GamedayConfigItem(String title, String imageUrl, String path) {
            this.title = title;
            this.imageUrl = imageUrl;
            this.path = path;
        }

        public String getTitle() {
            return title;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getPath() {
            return path;
        }

        @Override
        public boolean equals(Object o) {
            // Equality is by path only: two items with the same path but different titles are
            // equal, and an item whose path is null equals no item, itself included.
            return o instanceof GamedayConfigItem && path != null && path.equals(((GamedayConfigItem) o).path);
        }

        @Override
        public int hashCode() {
            // Matches equals: equal paths give equal hashes, and a null path hashes to 0.
            return path == null ? 0 : path.hashCode();
        }
    }
}
