/*
 * Holds one stat row from an XML node: home and away display strings, numeric value and max
 * strings, descriptions, a Reverse flag and a float Max. The accessor methods convert the numeric
 * strings to floats on demand and fall back to 0 when a string is missing or unparsable.
 */
package com.belravel.nba.mobile.gamestats.boxscore.data;

import android.text.TextUtils;
import android.util.Log;

import com.belravel.common.android.xml.Node;

import java.io.Serializable;

public class BoxScoreStat implements Serializable {

    public static final String TAG = BoxScoreStat.class.getSimpleName();

    private static final long serialVersionUID = 3482264756002192364L;

    /**
     * Constants declared in an annotation type are implicitly public static final, so these act as
     * the set of expected Type attribute values. The annotation on type marks that intent, but
     * nothing in the constructor checks the value against them.
     */
    public @interface Type {
        String TEXT_HEADER = "TextHeader";
        String STAT_HEADER = "StatHeader";
        String TEXT_PAIR = "TextPair";
        String FULL_BAR = "FullBar";
        String BAR = "Bar";
        String VS_CIRCLE = "VSCircle";
        String PERCENT_CIRCLE = "PercentCircle";
        String FULL_VS_CIRCLE = "FullVSCircle";
        String TEXT = "Text";
    }

    public @Type String type;
    public String name;
    public String home;
    public String homeValue;
    public String homeMax;

    public String away;
    public String awayValue;
    public String awayMax;

    public String homeDescription;
    public String awayDescription;

    public boolean reverse;

    public float max;

    public BoxScoreStat(Node node){

        this.type = node.getAttributeWithName("Type");
        this.name = node.getAttributeWithName("Name");

        this.home = node.getAttributeWithName("Home");
        this.homeValue = node.getAttributeWithName("HomeValue");
        this.homeMax = node.getAttributeWithName("HomeMax");

        this.away = node.getAttributeWithName("Away");
        this.awayValue = node.getAttributeWithName("AwayValue");
        this.awayMax = node.getAttributeWithName("AwayMax");

        this.homeDescription = node.getAttributeWithName("HomeDescription");
        this.awayDescription = node.getAttributeWithName("AwayDescription");

        this.reverse = node.getBooleanAttributeWithName("Reverse");

        this.max = node.getFloatAttributeWithName("Max");

    }

    public float getHomeValueAsFloat() {
        return getValueAsFloat(homeValue);
    }

    public float getAwayValueAsFloat() {
        return getValueAsFloat(awayValue);
    }

    public float getHomeMaxAsFloat() {
        return getValueAsFloat(homeMax);
    }

    public float getAwayMaxAsFloat() {
        return getValueAsFloat(awayMax);
    }

    /**
     * Null or empty input returns 0 without logging. Unparsable text such as "n/a" logs a warning
     * and also returns 0, while "12.5" returns 12.5f, so callers cannot tell a missing value from
     * a real zero.
     */
    private float getValueAsFloat(String value) {
        if (TextUtils.isEmpty(value)) return 0F;

        try {
            return Float.parseFloat(value);

        } catch (NumberFormatException e) {
            Log.w(TAG, "Error formatting BoxScoreStat", e);
        }

        return 0F;
    }
}
