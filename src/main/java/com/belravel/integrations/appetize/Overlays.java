/*
 * Collects every Overlay child of the given element into a list, in the order they were added to
 * the node; none gives an empty list.
 */
package com.belravel.integrations.appetize;

import com.belravel.common.android.xml.Node;

import java.util.ArrayList;
import java.util.List;

public class Overlays {
    private List<Overlay> items = new ArrayList<>();

    public Overlays(Node node){
        List<Node> nodes = node.getChildrenWithName("Overlay");
        for (Node currentNode : nodes){
            items.add(new Overlay(currentNode));
        }
    }

    public List<Overlay> getItems(){
        return items;
    }


}
