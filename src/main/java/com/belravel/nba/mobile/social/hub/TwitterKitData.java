/*
 * Reads a configuration Node into compose text and a list of timeline items sorted by their order
 * attribute, and chooses a default item. Each Item parses its Type attribute case-insensitively,
 * along with its id, title and flags. It also reads an optional list slug and owner and its Term
 * children. getQuery turns a SEARCH item's terms into an OR query and a COLLECTION item into its
 * id. Both classes implement Serializable.
 */
package com.belravel.nba.mobile.social.hub;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.belravel.common.android.xml.Node;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TwitterKitData implements Serializable {

    public enum TwitterKitType {
        COLLECTION,
        SEARCH,
        LIST
    }

    public String queryString;
    public TwitterKitType type;

    public String composeText;

    public List<Item> twitterKitItems = new ArrayList<>();

    public TwitterKitData(Node node) {
        this.composeText = node.getTextForChild("ComposeText");

        // Parse TwitterKitItems
        Node twitterKitItemsNode = node.getChildWithName("TwitterKitItems");
        for (Node itemNode : twitterKitItemsNode.getChildrenWithName("Item")) {
            twitterKitItems.add(new Item(itemNode));
        }
        // Sorted ascending by order; Collections.sort is stable, so items with equal order keep
        // their document order.
        Collections.sort(twitterKitItems);
    }

    /**
     * Returns the first item flagged Default in sorted order, otherwise the lowest-order item, or
     * null for an empty list. With orders 3 (Default) and 1 the order-3 item is returned; with no
     * Default flag the order-1 item is returned.
     */
    public Item getDefault() {
        Item item = null;

        // Get the item marked as default (if there is one)
        for (Item i : twitterKitItems) {
            if(i.isDefault) {
                item = i;
                break;
            }
        }

        // If we didn't have a managed default, let's just return item 1 if we've got it.
        if(item == null && twitterKitItems.size() > 0) {
            item = twitterKitItems.get(0);
        }

        return item;
    }

    public static class Item implements Comparable<Item>, Serializable {
        public String id;
        public TwitterKitType type;
        private int order;
        public String title;
        public boolean isDefault;
        public boolean includeRetweets;
        public boolean useSlugAndOwner;
        public String listSlug;
        public String owner;

        private List<String> terms = new ArrayList<>();

        public Item(Node node) {

            String typeStr = node.getAttributeWithName("Type");
            // A missing or unrecognised Type leaves type null, and getQuery then returns "".
            if("collection".equalsIgnoreCase(typeStr)) {
                type = TwitterKitType.COLLECTION;
            } else if("search".equalsIgnoreCase(typeStr)) {
                type = TwitterKitType.SEARCH;
            } else if("list".equalsIgnoreCase(typeStr)) {
                type = TwitterKitType.LIST;
            }

            id = node.getAttributeWithName("Id");
            title = node.getAttributeWithName("Title");
            isDefault = node.getBooleanAttributeWithName("Default");
            // The attribute key is read exactly as spelled here, so the XML must use the same
            // spelling.
            includeRetweets = node.getBooleanAttributeWithName("InludeRetweets");

            useSlugAndOwner = node.getBooleanAttributeWithName("UseSlugAndOwner");

            // Slug and owner are read only when UseSlugAndOwner is true; otherwise they stay null.
            if (useSlugAndOwner) {
                listSlug = node.getAttributeWithName("ListSlug");
                owner = node.getAttributeWithName("ListOwner");
            }

            // The lowercase "order" attribute defaults to 0 when absent, so unordered items sort
            // first.
            order = node.getIntAttributeWithName("order", 0);

            Node termsNode = node.getChildWithName("Terms");
            for (Node termNode : termsNode.getChildrenWithName("Term")) {
                terms.add(termNode.text);
            }
        }

        public String getQuery() {

            if (type == TwitterKitType.SEARCH) {
                // For example, the terms "a" and "b" give "a OR b"; with no terms the result is
                // "".
                return TextUtils.join(" OR ", terms);
            } else if (type == TwitterKitType.COLLECTION) {
                return id;
            } else  {
                return "";
            }
        }

        @Override
        public int compareTo(@NonNull Item item) {
            // Ascending by order: comparing 2 against 5 gives -3, so the order-2 item comes first.
            return order - item.order;
        }
    }
}
