package com.belravel.nba.mobile.gamestats.drive.data;

import com.belravel.common.android.xml.Node;

import java.io.Serializable;

/**
 * The instruction overlay shown over a highlights list until the user taps it: whether to show it
 * (Display attribute) and its three paragraphs (Paragraph children, in order).
 */
public class Instruction_Overlay implements Serializable {

    private static final long serialVersionUID = 1L;

    public boolean display_overlay;
    public String overlay_paragraph_0, overlay_paragraph_1, overlay_paragraph_2;

    public Instruction_Overlay(Node root) {
        // Accepts either the Overlay node itself or a node that contains it.
        Node overlay = root.hasChildWithName("Overlay") ? root.getChildWithName("Overlay") : root;
        display_overlay = overlay.getBooleanAttributeWithName("Display");
        String[] paragraphs = new String[3];
        int i = 0;
        // Only the first three Paragraph children are kept and any further ones are ignored. A
        // paragraph the feed lacks stays null.
        for (Node paragraph : overlay.getChildrenWithName("Paragraph")) {
            if (i == paragraphs.length)
                break;
            paragraphs[i++] = paragraph.text;
        }
        overlay_paragraph_0 = paragraphs[0];
        overlay_paragraph_1 = paragraphs[1];
        overlay_paragraph_2 = paragraphs[2];
    }
}
