/*
 * Holds one action tied to a geofence, parsed from an XML Action node. It records whether the
 * action fires on enter or exit, its active window, how often it may fire, and an alert Trigger
 * with title, message and target. Parsing logs bad values and falls back instead of failing.
 * GeofenceConfig sorts actions by order and updates timesTriggered and lastTriggerTime as they
 * fire.
 */
package com.belravel.nba.mobile.geofence.model;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.DateFormatter;
import com.belravel.common.android.xml.Node;

import java.io.Serializable;
import java.util.Date;

public class YCGeofenceAction implements Serializable, Comparable {
    public enum Type {ENTER, EXIT}
    public enum TriggerType {YC_URL}

    public String id;
    public String geofenceId;
    public Type type;
    public Date start;
    public Date end;
    public TriggerType triggerType;
    public Trigger trigger;
    public int order;
    public int maxTriggerCount;
    public int triggerCooldown;
    public int timesTriggered;
    public Date lastTriggerTime;

    public YCGeofenceAction(Node actionNode) {
        id = actionNode.getTextForChild("ID");
        geofenceId = actionNode.getTextForChild("GeofenceID");
        try {
            // valueOf throws on a missing or unknown name, so Type falls back to ENTER;
            // TriggerType below likewise falls back to YC_URL.
            type = Type.valueOf(actionNode.getTextForChild("Type"));
        } catch (Exception e) {
            DLog.e("Error reading geofence action type from " + actionNode.getTextForChild("Type"), e);
            type = Type.ENTER;
        }

        try {
            triggerType = TriggerType.valueOf(actionNode.getTextForChild("TriggerType"));
        } catch (Exception e) {
            DLog.e("Error reading trigger type from " + actionNode.getTextForChild("TriggerType"), e);
            triggerType = TriggerType.YC_URL;
        }

        // Defaults passed for absent values: order 0, maxTriggerCount 1 (a single firing) and
        // triggerCooldown 10,000.
        order = actionNode.getIntChildWithName("Order", 0);
        maxTriggerCount = actionNode.getIntChildWithName("MaxTriggerCount", 1);
        triggerCooldown = actionNode.getIntChildWithName("TriggerCooldown", 10 * 1000);
        timesTriggered = 0;

        // A missing or unparseable time is logged and leaves the field null, which hasBegun and
        // hasExpired treat as unbounded.
        try {
            start = DateFormatter.parseIso8601(actionNode.getTextForChild("StartTime"));
        } catch (Exception e) {
            DLog.e("Error parsing geofence start from " + actionNode.getTextForChild("StartTime"), e);

        }

        try {
            end = DateFormatter.parseIso8601(actionNode.getTextForChild("EndTime"));
        } catch (Exception e) {
            DLog.e("Error parsing geofence end from " + actionNode.getTextForChild("EndTime"), e);
        }

        // Requires a Trigger child that contains an Alert child, because Trigger reads both
        // without checks.
        trigger = new Trigger(triggerType, actionNode.getChildWithName("Trigger"));
    }

    /**
     * A null start counts as already begun; otherwise the action has begun once now is strictly
     * after start.
     */
    public boolean hasBegun() {
        return start == null || new Date().after(start);
    }

    /**
     * A null end never expires; otherwise the action has expired once now is strictly after end.
     */
    public boolean hasExpired() {
        return end != null && new Date().after(end);
    }

    @Override
    public int compareTo(@NonNull Object o) {
        // Ascending by order, as used by the sorts in GeofenceConfig; for example, order 1 against
        // 3 gives -1.
        return o instanceof YCGeofenceAction ? (order < ((YCGeofenceAction) o).order ? -1 : 1 ) : 1;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        YCGeofenceAction that = (YCGeofenceAction) o;

        // Identity is the id alone, so contains and indexOf in GeofenceConfig match copies with
        // the same id.
        return id.equals(that.id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    /**
     * A non-static inner class, so each instance also holds a reference to its enclosing action.
     */
    public class Trigger implements Serializable {
        public TriggerType type;
        public String title;
        public String message;
        public String target;

        public Trigger(TriggerType type, String title, String message, String target) {
            this.type = type;
            this.title = title;
            this.message = message;
            this.target = target;
        }

        public Trigger(TriggerType type, Node triggerNode) {
            this.type = type;
            Node alertNode = triggerNode.getChildWithName("Alert");
            title = alertNode.getTextForChild("Title");
            message = alertNode.getTextForChild("Message");
            // With a non-empty title, message becomes the title, then the two characters backslash
            // and n, then the original message.
            if (!TextUtils.isEmpty(title)) {
                message = title + "\\n" + message;
            }
            target = triggerNode.getTextForChild("Target");
        }
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("YCGeofenceAction{");
        sb.append("id='").append(id).append('\'');
        sb.append(", geofenceId='").append(geofenceId).append('\'');

        if (trigger == null) {
            sb.append(", trigger is null");
        } else {
            sb.append(", trigger target").append('=').append(trigger.target);
        }

        sb.append('}');
        return sb.toString();
    }
}
