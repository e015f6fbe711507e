/*
 * Builds the geofence configuration from a parsed XML content node: fences, plus their actions and
 * states grouped by geofence id, and indexes from region id and action id back to the owning
 * fence. Region ids are used as the request ids of the Android geofences, so a region id from a
 * transition resolves through getGeofenceForRegionId to its fence and then to its actions or
 * states. Action lists stay sorted by order. markActionTriggered updates trigger counts in place,
 * and markEnterGeofence and markExitGeofence keep the set of fences the device is currently
 * inside.
 */
package com.belravel.nba.mobile.geofence.model;

import com.google.android.gms.location.Geofence;
import com.belravel.common.android.location.events.YCGeofenceState;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.xml.Node;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GeofenceConfig implements Serializable {
    /**
     * Two minutes in milliseconds (2 * 60 * 1000 = 120000), passed to each Android geofence as its
     * notification responsiveness.
     */
    public static final int GEOFENCE_NOTIFICATION_RESPONSE_TIME = 2 * 60 * 1000;
    private static final int MAX_TRACKED_EVENTS = 20;
    /**
     * Keyed by geofence id; a later Geofence node with the same ID replaces an earlier one.
     */
    private HashMap<String, YCGeofence> geofences = new HashMap<>();
    private HashMap<String, List<YCGeofenceAction>> actions = new HashMap<>();
    private HashMap<String, List<YCGeofenceState>>  states  = new HashMap<>();
    /**
     * Membership uses YCGeofence.equals, which compares ids only, so a separately parsed copy of
     * an entered fence counts as already present.
     */
    private Set<YCGeofence> enteredFences = new HashSet<>();

    /**
     * Insertion-ordered; after each put the eldest entry is dropped once size exceeds 20, so at
     * most 20 events remain.
     */
    public LinkedHashMap<Long, String> geofenceEvents = new LinkedHashMap<Long, String>(MAX_TRACKED_EVENTS) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<Long, String> e) {
            return size() > MAX_TRACKED_EVENTS;
        }
    };

    // Secondary index we need to help look up region id based
    private HashMap<String,String> regionToGeofenceMap = new HashMap<>();

    // Secondary index -- maps an action id to the id of its geofence
    private HashMap<String,String> actionToGeofenceMap = new HashMap<>();

    /**
     * Each section is optional; a missing Geofences, Actions or States child leaves that map
     * empty.
     */
    public GeofenceConfig(Node contentNode) {
        if (contentNode.hasChildWithName("Geofences")) {

            Node geofencesNode = contentNode.getChildWithName("Geofences");
            List<Node> geofenceNodeList = geofencesNode.getChildrenWithName("Geofence");
            for (Node node : geofenceNodeList) {
                YCGeofence geofence = new YCGeofence(node);
                geofences.put(geofence.id, geofence);
            }

            // Built in a second pass after all fences are parsed, so only fences left in the map
            // are indexed; if two fences share a region id, whichever HashMap iterates last wins.
            for (YCGeofence geofence : geofences.values()) {
                for (CircularRegion region : geofence.regions) {
                    regionToGeofenceMap.put(region.id, geofence.id);
                }
            }
        }

        if (contentNode.hasChildWithName("Actions")) {
            Node actionsNode = contentNode.getChildWithName("Actions");
            List<Node> actionNodeList = actionsNode.getChildrenWithName("Action");
            for (Node node : actionNodeList) {
                YCGeofenceAction action = new YCGeofenceAction(node);
                // Indexed even when the action's geofenceId matches no parsed fence.
                actionToGeofenceMap.put(action.id, action.geofenceId);

                if (actions.containsKey(action.geofenceId)) {
                    List<YCGeofenceAction> actionList = actions.get(action.geofenceId);
                    actionList.add(action);
                    // Re-sorted on each insertion after the first, so the list stays ascending by
                    // order.
                    Collections.sort(actionList);
                    actions.put(action.geofenceId, actionList);
                } else {
                    List<YCGeofenceAction> actionList = new ArrayList<>();
                    actionList.add(action);
                    actions.put(action.geofenceId, actionList);
                }
            }
        }

        if (contentNode.hasChildWithName("States")) {
            Node statesNode = contentNode.getChildWithName("States");
            List<Node> stateNodes = statesNode.getChildrenWithName("State");
            for (Node node : stateNodes) {
                // States are grouped and sorted the same way as actions, but no state-to-fence
                // index is kept.
                YCGeofenceState state = new YCGeofenceState(node);

                if (states.containsKey(state.geofenceId)) {
                    List<YCGeofenceState> stateList = states.get(state.geofenceId);
                    stateList.add(state);
                    Collections.sort(stateList);
                    states.put(state.geofenceId, stateList);
                } else {
                    List<YCGeofenceState> stateList = new ArrayList<>();
                    stateList.add(state);
                    states.put(state.geofenceId, stateList);
                }
            }
        }
    }

    public boolean hasGeofenceWithId(String geofenceId) {
        return geofences != null && geofences.containsKey(geofenceId);
    }

    public YCGeofence getGeofenceForId(String geofenceId) {
        return geofences != null ? geofences.get(geofenceId) : null;
    }

    public boolean putGeofenceForId(String geofenceId, YCGeofence geofence) {
        if (geofences == null) {
            return false;
        }

        geofences.put(geofenceId, geofence);
        return true;
    }

    public List<String> getAllGeofenceIds() {
        // Returns a copy of the keys, so callers can change it without touching the map.
        return geofences != null ? new ArrayList<> (geofences.keySet()) : new ArrayList<String>();
    }

    public Collection<YCGeofence> getAllGeofences() {
        // Returns the live values view of the map, unlike getAllGeofenceIds.
        return geofences != null ? geofences.values() : new ArrayList<YCGeofence>();
    }

    /**
     *
     * @return All geofences converted to Android geofences,
     * with expirations inferred based on duration of the action.
     */
    public List<Geofence> toAndroidGeofences() {
        // Each region of each fence becomes one Android geofence, and all regions of a fence share
        // an expiration taken from that fence's longest action window.
        List<Geofence> response = new ArrayList<>();
        for (YCGeofence geofence : getAllGeofences()) {
            response.addAll(geofence.toAndroidGeofences(getLongestDurationForGeofenceId(geofence.id)));
        }
        return response;
    }

    public boolean hasActionsWithGeofenceId(String geofenceId) {
        return actions != null && actions.containsKey(geofenceId);
    }

    public List<YCGeofenceAction> getActionsForGeofenceId(String geofenceId) {
        return actions != null && actions.containsKey(geofenceId) ? actions.get(geofenceId) : new ArrayList<YCGeofenceAction>();
    }

    /**
     * Replaces the whole list as given; it is not re-sorted and actionToGeofenceMap is not
     * updated.
     */
    public boolean putActionsForGeofenceId(String geofenceId, List<YCGeofenceAction> actions) {
        if (this.actions == null) {
            return false;
        }

        this.actions.put(geofenceId, actions);
        return true;
    }

    public Collection<List<YCGeofenceAction>> getAllActions() {
        return actions != null ? actions.values() : new ArrayList<List<YCGeofenceAction>>();
    }

    /**
     *
     * @param geofenceId
     * @return How long a fence should run for based on the actions on it.  Used to set the expiration time.
     * If no end time provided, or if calculation wrong, returns 0.
     */
    public long getLongestDurationForGeofenceId(String geofenceId) {
        // Example: actions spanning one hour and two hours give 7,200,000 ms. An action missing
        // start or end throws inside the try, is logged and skipped, and a negative span never
        // beats the initial 0.
        long longest = 0;
        if (actions == null || !actions.containsKey(geofenceId)) {
            return longest;
        }

        for (YCGeofenceAction action : actions.get(geofenceId)) {
            try {
                long difference = action.end.getTime() - action.start.getTime();
                longest = difference > longest ? difference : longest;
            } catch (Exception e) {
                DLog.e("Error calculating time offset for geofence duration", e);
            }
        }

        return longest;
    }

    public YCGeofence getGeofenceForRegionId(String regionId) {
        // Both lookups must succeed; a region whose fence id is absent from geofences yields null.
        if (regionToGeofenceMap.containsKey(regionId) && geofences.containsKey(regionToGeofenceMap.get(regionId))) {
            return geofences.get(regionToGeofenceMap.get(regionId));
        }

        return null;
    }

    public List<YCGeofenceAction> getActionsForRegionId(String regionId) {
        YCGeofence fence = getGeofenceForRegionId(regionId);
        if (fence != null && actions.containsKey(fence.id)) {
            return actions.get(fence.id);
        }

        return new ArrayList<>();
    }

    public List<YCGeofenceState> getStatesForRegionId(String regionId) {
        YCGeofence fence = getGeofenceForRegionId(regionId);
        if (fence != null && states.containsKey(fence.id)) {
            return states.get(fence.id);
        }

        return new ArrayList<>();
    }

    /**
     * Returns null for an unknown id, unlike getStatesForRegionId, which returns an empty list.
     */
    public List<YCGeofenceState> getStatesForGeofenceId(String geofenceId) {
        return states.get(geofenceId);
    }

    public boolean hasStatesForGeofenceId(String geofenceId) {
        // An id mapped to an empty list counts as having no states.
        return states.containsKey(geofenceId) && !states.get(geofenceId).isEmpty();
    }

    public List<YCGeofenceState> getAllStates() {
        // Flattens the per-fence lists into one new list; fences appear in HashMap iteration
        // order.
        List<YCGeofenceState> all = new ArrayList<>();
        for (List<YCGeofenceState> fenceStates : states.values()) {
            all.addAll(fenceStates);
        }
        return all;
    }

    public boolean hasGeofences() {
        return geofences != null && geofences.size() > 0;
    }

    public boolean hasUnexpiredActionTriggersForFence(String geofenceId) {
        List<YCGeofenceAction> actions = getActionsForGeofenceId(geofenceId);
        for (YCGeofenceAction action : actions) {
            // A negative maxTriggerCount means no limit; otherwise a trigger remains while
            // timesTriggered is below it. For example, max 1 with 0 triggers qualifies and max 1
            // with 1 trigger does not. Start time is not checked.
            if (action.maxTriggerCount < 0 || action.timesTriggered < action.maxTriggerCount) {
                if (!action.hasExpired()) {
                    return true;
                }
            }
        }

        return false;
    }

    public int getInitialTriggerForFenceId(String geofenceId) {
        List<YCGeofenceAction> actionList = getActionsForGeofenceId(geofenceId);
        int initialTrigger = 0;

        for (YCGeofenceAction action : actionList) {
            DLog.v("GEOFENCEMANAGER",  "Checking action " + action + " type: " + action.type + ", times triggered: " + action.timesTriggered);
            // The result is either 0 or GEOFENCE_TRANSITION_ENTER, set once the first untriggered
            // ENTER action is found; EXIT actions never contribute.
            if (action.type == YCGeofenceAction.Type.ENTER && action.timesTriggered == 0) {
                initialTrigger = initialTrigger | Geofence.GEOFENCE_TRANSITION_ENTER;
                break;  // We just need one.
            }
        }

        return initialTrigger;
    }

    /**
     *
     * @param action The action that was triggered
     * @return True if action marked triggered; false if unable to find it
     */
    public boolean markActionTriggered(YCGeofenceAction action) {
        // Finds the owning list through the action index, then matches by id through equals, so
        // the argument need not be the same object as the stored entry.
        if (actionToGeofenceMap.containsKey(action.id)) {
            String geofenceId = actionToGeofenceMap.get(action.id);
            if (actions.containsKey(geofenceId) && actions.get(geofenceId).contains(action)) {
                action.timesTriggered++;
                action.lastTriggerTime = new Date();

                // Writes the count and time onto the stored entry found by indexOf, which matters
                // when the argument is a separate copy.
                actions.get(geofenceId).get(actions.get(geofenceId).indexOf(action)).timesTriggered = action.timesTriggered++;
                actions.get(geofenceId).get(actions.get(geofenceId).indexOf(action)).lastTriggerTime = action.lastTriggerTime;
                return true;
            }
        }

        return false;
    }

    public boolean markEnterGeofence(YCGeofence geofence) {
        DLog.v("GEOFENCEMANAGER", "About to try to add fence "  + geofence +  ".  Currently inside these fences: " + enteredFences);
        // Returns false if a fence with the same id is already in the set, so a repeated enter
        // reports false.
        return enteredFences.add(geofence);
    }

    public boolean markExitGeofence(YCGeofence geofence) {
        DLog.v("GEOFENCEMANAGER", "About to try to remove fence "  + geofence +  ".  Currently inside these fences: " + enteredFences);
        // Returns false when the fence was not marked as entered.
        return enteredFences.remove(geofence);
    }

    public Set<YCGeofence> getEnteredGeofences() {
        // Returns the live set, not a copy; changes the caller makes affect this config.
        return enteredFences;
    }

    public void setEnteredGeofences(Set<YCGeofence> enteredGeofences) {
        // Adopts the given set itself, so later marks change the caller's set.
        this.enteredFences = enteredGeofences;
    }

    public List<YCGeofenceAction> getActionsForGeofenceByType(String geofenceId, YCGeofenceAction.Type type) {
        List<YCGeofenceAction> filteredActions = new ArrayList<>();

        // Matches go into a new list in the stored order, so filtering never changes the stored
        // list.
        if (this.actions != null && this.actions.containsKey(geofenceId)) {
            for (YCGeofenceAction action : this.actions.get(geofenceId)) {
                if (action.type == type) {
                    filteredActions.add(action);
                }
            }
        }
        return filteredActions;
    }

    // dev functions -- for tracking/debugging the geofence events we get.

    public void addEvent(String message) {
    }

    public List<String> getGeofenceEventsList() {
        // Returns one fixed message; the size of geofenceEvents only sets the initial capacity and
        // its contents are not included.
        ArrayList<String> events = new ArrayList<>(geofenceEvents.size());
        events.add("Geo events are only tracked in debug builds");
        return events;
    }
}
