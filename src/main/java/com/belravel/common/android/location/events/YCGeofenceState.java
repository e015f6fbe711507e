/*
 * Builds one geofence state from an XML node: ID, geofence ID, order, an optional start/end time
 * window and a key/value map of entries. hasBegun and hasExpired test that window against the
 * current clock. A missing start counts as already begun, and a missing end as never expiring.
 * Sorting uses order, while equality and hashing use the id alone.
 */
package com.belravel.common.android.location.events;

import android.support.annotation.NonNull;

import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.DateFormatter;
import com.belravel.common.android.xml.Node;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;

public class YCGeofenceState implements Serializable, Comparable{

    public String id;
    public String geofenceId;
    public int order;
    public Date start;
    public Date end;

    public HashMap<String, String> entries;

    public YCGeofenceState(Node stateNode) {
        this.id = stateNode.getTextForChild("ID");
        this.geofenceId = stateNode.getTextForChild("GeofenceID");
        this.order = stateNode.getIntChildWithName("Order", 0);
        // A start or end that fails to parse is logged and left null, which the checks below read
        // as an open-ended window.
        try{
            this.start = DateFormatter.parseIso8601(stateNode.getTextForChild("StartTime"));
        }catch (Exception e) {
            DLog.e("Error parsing geofence start from " + stateNode.getTextForChild("StartTime"), e);
        }
        try{
            this.end = DateFormatter.parseIso8601(stateNode.getTextForChild("EndTime"));
        }catch (Exception e){
            DLog.e("Error parsing geofence end from " + stateNode.getTextForChild("EndTime"), e);
        }

        Node entriesParentNode = stateNode.getChildWithName("Entries");
        this.entries = new HashMap<>();
        // A repeated Key keeps the Value of its last Entry.
        for(Node entryNode : entriesParentNode.getChildrenWithName("Entry")){
            this.entries.put(entryNode.getTextForChild("Key"),entryNode.getTextForChild("Value"));
        }

    }

    public boolean hasBegun() {
        if (this.start == null) {
            return  true;
        } else if (new Date().after(this.start)) {
            return true;
        } else {
            return false;
        }
    }

    public boolean hasExpired() {
        if (this.end == null) {
            return false;
        } else if (new Date().after(this.end)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int compareTo(@NonNull Object o) {
        if(o instanceof YCGeofenceState){
            // Equal orders also give 1, so this never reports two states as equal.
            return this.order < ((YCGeofenceState)o).order ? -1 : 1;
        }
        else{
            return 1;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        YCGeofenceState that = (YCGeofenceState) o;

        // Two states with the same id match even if their order or times differ.
        return id.equals(that.id);

    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return "YCGeofenceState{" +
                "id='" + id + '\'' +
                ", geofenceId='" + geofenceId + '\'' +
                '}';
    }
}
