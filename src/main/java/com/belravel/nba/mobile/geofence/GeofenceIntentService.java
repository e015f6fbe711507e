/*
 * Processes one geofencing event intent on the IntentService worker thread. For each triggering
 * fence it updates the enter or exit state in the current GeofenceConfig, posts a state change
 * event on RxBus for each state inside its time window, and reports the transition to analytics.
 * It then collects the fence's actions whose type matches the transition and that pass the
 * time-window, cooldown and max-count checks. The collected actions are sorted and fired in that
 * order: each either resolves its target URL or shows a geofenced push, and is then marked
 * triggered. The config is saved afterwards. An error event or a missing config stops processing
 * before any state changes.
 */
package com.belravel.nba.mobile.geofence;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.belravel.common.android.analytics.AnalyticsManager;
import com.belravel.common.android.location.events.GeofenceStateChangeEvent;
import com.belravel.common.android.location.events.YCGeofenceState;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.RxBus;
import com.belravel.nba.mobile.c2dm.BetterC2DMManager;
import com.belravel.nba.mobile.geofence.model.GeofenceConfig;
import com.belravel.nba.mobile.geofence.model.YCGeofence;
import com.belravel.nba.mobile.geofence.model.YCGeofenceAction;
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Handles geofence transition intents: tracks entered/exited fences and fires the matching actions.
 */
public class GeofenceIntentService extends IntentService {

    public GeofenceIntentService() {
        super("GeofenceIntentService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);

        DLog.v("GEOFENCEMANAGER", "Geofence intent service woke up");

        if (geofencingEvent.hasError()) {
            DLog.v("GEOFENCEMANAGER", "Geofence event failed with error code: " + geofencingEvent.getErrorCode());
        } else {
            // The same config object is read and changed throughout this pass and saved once at
            // the end.
            GeofenceConfig currentConfig = GeofenceManager.getCurrentConfig(this);

            if (currentConfig == null) {
                DLog.v("GEOFENCEMANAGER", "Unable to execute geofence actions because current geofence configuration is null");
                return;
            }

            //Check geofences for transitions.
            List<Geofence> fences = geofencingEvent.getTriggeringGeofences();
            if (fences != null) {
                List<YCGeofenceAction> triggeredActions = new ArrayList<>();
                for (Geofence f : fences) {
                    DLog.v("GEOFENCEMANAGER", "Triggered geofence " + f.getRequestId());

                    //get the YC specific version
                    YCGeofence ycf = currentConfig.getGeofenceForRegionId(f.getRequestId());

                    if (ycf != null) {
                        //mark either an enter or exit state
                        if (geofencingEvent.getGeofenceTransition() == Geofence.GEOFENCE_TRANSITION_ENTER) {
                            // If markEnterGeofence returns false, no state events are posted, but
                            // the enter is still reported to analytics below.
                            if (currentConfig.markEnterGeofence(ycf)) {
                                GeofenceManager.addEvent(this, "Entered fence " + ycf.name);

                                //we are adding a fence to active set, now is the time to fire an enter event
                                List<YCGeofenceState> fenceStates = currentConfig.getStatesForGeofenceId(ycf.id);
                                if (fenceStates != null) {
                                    for (YCGeofenceState s : fenceStates) {
                                        // Only states that have begun and not yet expired are
                                        // announced; true marks an enter, and the exit branch
                                        // posts false.
                                        if (s.hasBegun() && !s.hasExpired()) {
                                            RxBus.getInstance().post(new GeofenceStateChangeEvent(true, s));
                                        }
                                    }
                                }
                            } else {
                                GeofenceManager.addEvent(this, "Entered fence " + ycf.name + " but failed to add to active set");
                            }

                            //report the enter to analytics
                            AnalyticsManager.registerGeofencePlaceEnterEvent(this, ycf.id, ycf.name);
                        } else if (geofencingEvent.getGeofenceTransition() == Geofence.GEOFENCE_TRANSITION_EXIT) {
                            if (currentConfig.markExitGeofence(ycf)) {
                                GeofenceManager.addEvent(this, "Exit fence " + ycf.name);

                                //we are removing a fence from active set, now is the time to fire an exit event
                                List<YCGeofenceState> fenceStates = currentConfig.getStatesForGeofenceId(ycf.id);
                                if (fenceStates != null) {
                                    for (YCGeofenceState s : fenceStates) {
                                        if (s.hasBegun() && !s.hasExpired()) {
                                            RxBus.getInstance().post(new GeofenceStateChangeEvent(false, s));
                                        }
                                    }
                                }
                            } else {
                                GeofenceManager.addEvent(this, "Exited fence " + ycf.name + " but failed to remove from active set");
                            }

                            //report the exit to analytics
                            AnalyticsManager.registerGeofencePlaceExitEvent(this, ycf.id, ycf.name);
                        }
                    } else {
                        DLog.v("GEOFENCEMANAGER", "couldn't find YC geofence for region id " + f.getRequestId());
                    }

                    // Actions are looked up by the raw region id, so they are still checked even
                    // when no YCGeofence matched that id above.
                    List<YCGeofenceAction> actions = currentConfig.getActionsForRegionId(f.getRequestId());

                    for (YCGeofenceAction a: actions) {
                        DLog.v("GEOFENCEMANAGER", "checking action with id: " + a.id);
                        // Only enter and exit transitions are matched against action types. Any
                        // other transition value skips every action of the fence.
                        if ((geofencingEvent.getGeofenceTransition() == Geofence.GEOFENCE_TRANSITION_ENTER && a.type == YCGeofenceAction.Type.ENTER) ||
                                (geofencingEvent.getGeofenceTransition() == Geofence.GEOFENCE_TRANSITION_EXIT && a.type == YCGeofenceAction.Type.EXIT)) {

                            Date now = new Date();

                            if (!a.hasBegun()) {
                                DLog.v("GEOFENCEMANAGER", "Skipping action because we are before action start time range");
                                continue;
                            }

                            if (a.hasExpired()) {
                                DLog.v("GEOFENCEMANAGER", "Skipping action because we are after action end time range");
                                continue;
                            }

                            //check if an action has waited long enough to fire
                            DLog.v("GEOFENCEMANAGER", "Comparing trigger cooldown: " + a.triggerCooldown + " to time elapsed " + (a.lastTriggerTime == null ? "last trigger time is null" : (now.getTime() - a.lastTriggerTime.getTime())));
                            // The elapsed time is in milliseconds from Date.getTime. Example: with
                            // triggerCooldown 60000 and a last trigger 30000 ms ago, 30000 <=
                            // 60000, so the action is skipped; exactly 60000 ms is also skipped. A
                            // null lastTriggerTime or a cooldown of zero or less turns this check
                            // off.
                            if (a.lastTriggerTime != null && a.triggerCooldown > 0 && (now.getTime() - a.lastTriggerTime.getTime() <= a.triggerCooldown)) {
                                DLog.v("GEOFENCEMANAGER", "Skipping action because action trigger cooldown time has not elapsed");
                                continue;
                            }

                            //check if the action should fire based on max trigger count
                            if (!(a.maxTriggerCount <= 0 || a.timesTriggered < a.maxTriggerCount)) {
                                DLog.v("GEOFENCEMANAGER", "Skipping action because we have exceeded max trigger count " + a.timesTriggered + " >= " + a.maxTriggerCount);
                                continue;
                            }

                            DLog.v("GEOFENCEMANAGER", "scheduling action " + a);
                            triggeredActions.add(a);
                        } else {
                            DLog.v("GEOFENCEMANAGER", "Skipping action because unable to match action type " + a.type + " to fence transition " + geofencingEvent.getGeofenceTransition());
                        }
                    }
                }

                //sort triggered actions before firing them
                Collections.sort(triggeredActions);

                //fire actions in sorted order
                for (YCGeofenceAction action : triggeredActions) {
                    // An action with no trigger is neither fired nor marked triggered.
                    if (action.trigger == null) {
                        DLog.v("GEOFENCEMANAGER", "skipping action because trigger is null for action: " + action);
                        continue;
                    }

                    //trigger an action
                    DLog.v("GEOFENCEMANAGER", "firing action " + action);
                    GeofenceManager.addEvent(this, "firing action " + action);

                    switch (action.trigger.type) {
                        case YC_URL:
                            break;
                    }

                    //without a message the target URL is resolved, otherwise a push notification is shown
                    if (TextUtils.isEmpty(action.trigger.message)) {
                        YCUrlResolver.get().resolveUrl(action.trigger.target, this);
                    } else {
                        // When geofenced push is disabled, no message is shown, yet the action
                        // still reaches markActionTriggered below.
                        if (BetterC2DMManager.geofencedPushEnabled()) {
                            BetterC2DMManager.displayMessage(this, true, action.trigger.message, "", "", "", action.trigger.target, action.geofenceId);
                        }
                    }
                    // Records the firing in the config; the save below persists it.
                    currentConfig.markActionTriggered(action);
                }

                //persist the updated config
                GeofenceManager.saveConfig(this);
            }
        }
    }
}
