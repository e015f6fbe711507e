/*
 * Holds one event read from a node: date, text and image URL come from child elements, and the day
 * of year from an attribute.
 */
package com.belravel.nba.mobile.custom.msg.garden366;

import com.belravel.common.android.util.DLog;
import com.belravel.common.android.xml.Node;

public class Garden366Day {

    private static final String NODE_DATE = "Date";
    private static final String NODE_TEXT = "Text";
    private static final String NODE_IMAGE_URL = "ImageUrl";
    private static final String ATTR_DAY_OF_YEAR = "DayOfYear";
    public String date;
    public String text;
    public String imageUrl;
    /**
     * Defaults to 1 when the attribute is missing or is not an integer; the failure is logged and
     * the text fields keep what was read. The adapter uses this value as the row's view tag.
     */
    public Integer dayOfYear = 1;

    private static final long serialVersionUID = -3962017135366217501L;

    public Garden366Day(Node n) {
        date = n.getTextForChild(NODE_DATE);
        text = n.getTextForChild(NODE_TEXT);
        imageUrl = n.getTextForChild(NODE_IMAGE_URL);

        try {
            dayOfYear = Integer.parseInt(n.getAttributeWithName(ATTR_DAY_OF_YEAR));
        } catch (Exception e) {
            DLog.e("Error parsing day of year", e);
        }
    }
}
