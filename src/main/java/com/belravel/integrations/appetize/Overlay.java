/*
 * Builds a model from an Overlay element: each OverlayItem child becomes an OverlayItem that wraps
 * its first Item, and each Item reads its Url child's text and its FormFactors attribute. Because
 * Node lookups fall back to empty values, missing elements give empty strings rather than null.
 */
package com.belravel.integrations.appetize;

import com.belravel.common.android.xml.Node;

import java.util.ArrayList;
import java.util.List;

public class Overlay {
    private List<OverlayItem> overlayItems = new ArrayList<>();
    private String id;

    public Overlay(Node node){
        List<Node> nodes = node.getChildrenWithName("OverlayItem");
        for (Node currentNode: nodes){
            overlayItems.add(new OverlayItem(currentNode));
        }
        id = node.getAttributeWithName("Id");
    }

    public String getId() {
        return id;
    }

    public List<OverlayItem> getOverlayItems() {
        return overlayItems;
    }

    /**
     * OverlayItem and Item are inner, non-static classes, so each instance needs an enclosing
     * Overlay.
     */
    class OverlayItem{

        private Item item;
        public OverlayItem(Node node) {
            item = new Item(node.getChildWithName("Item"));
        }

        public Item getItem() {
            return item;
        }
    }

    class Item{
        private String url;
        private String formfactor;

        public Item(Node node) {
            url = node.getTextForChild("Url");
            formfactor = node.getAttributeWithName("FormFactors");
        }

        public String getUrl() {
            return url;
        }

        public String getFormfactor() {
            return formfactor;
        }
    }
}
