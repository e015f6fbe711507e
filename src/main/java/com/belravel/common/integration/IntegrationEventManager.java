package com.belravel.common.integration;

import java.util.ArrayList;

/**
 * This is a static class that manages actions of external integrations to be consumed by the base code
 *
 * To handle an action event, register an IntegrationEventAction with registerActionEvent; it carries the action type
 * and the parameter type it accepts.
 *
 * To propagate an action event, invoke performActionEvent(action_event, object). Every registered action whose action
 * type matches and whose parameter type accepts the object is invoked with it.
 */

public class IntegrationEventManager {

    /**
     * Marker for parameters that take one of the action-type constants below; it has no retention
     * or target set.
     */
    public @interface IntegrationAction{}

    public static final String GCM_TAG_UNREGISTER = "gcm tag unregister action type";
    public static final String GCM_TAG_REGISTER = "gcm tag register action type";
    public static final String LISNR_REGISTER = "lisnr register action type";

    public static final String GIMBAL_ENABLE = "gimbal enable action type";
    public static final String GIMBAL_DISABLE = "gimbal disable action type";
    public static final String SSO_LOGIN_EVENT = "sso login event action type";
    public static final String FACEBOOK_LOGIN = "FACEBOOKD_LOGIN";
    public static final String THIRD_PARTY_MESSAGE_CENTER_LAUNCH = "third party message center launch event type";

    private static IntegrationEventManager ourInstance = new IntegrationEventManager();



    public static IntegrationEventManager getInstance() {
        return ourInstance;
    }

    private IntegrationEventManager() {}

    /**
     * Static list shared by every caller; registrations are never removed, so registering twice
     * runs the action twice.
     */
    private static ArrayList<IntegrationEventAction> actions = new ArrayList<>();

    public static void registerActionEvent(IntegrationEventAction action){
        actions.add(action);
    }

    /**
     * Every match is invoked, in registration order; the action type is compared by equals, and a
     * null object throws when its class is read.
     */
    public static void performActionEvent(@IntegrationAction String action_name, Object object){
        for (IntegrationEventAction action: actions){
            if (action.getActionType().equals(action_name) && action.getParamType().isAssignableFrom(object.getClass())){
                action.action(action.getParamType().cast(object));
            }
        }
    }
}
