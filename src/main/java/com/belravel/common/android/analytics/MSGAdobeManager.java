package com.belravel.common.android.analytics;

import android.content.Context;
import android.text.TextUtils;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Config;
import com.belravel.common.android.mode.Mode;
import com.belravel.common.android.mode.ModeManager;
import com.belravel.common.android.ui.menu.NavigationMenuEntry;
import com.belravel.common.android.util.DLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

/**
 * Venue specific Adobe Analytics manager.
 *
 */
public class MSGAdobeManager {

    public static final String TAG = "MSGAdobeAnalytics";
    static public boolean ADOBE_ENABLED = false;

    private static Context context = null;
    private static boolean isInitialized = false;
    private static String appID = "msg-app";
    private static String venue = "madison-square-garden";
    private static String appVenue = "madison-square-garden";
    private static String site_name = "";
    public static int RESOURCE_ID_ADOBE_SECTIONS_CONFIG = 0;
    public static HashMap<String, ContextVariables> context_variables = null;
    private static String purchaseCfc = null;
    private static String purchaseBrandName = null;

    /**
     *
     * @param cxt Application Context
     * @param appId the application ID
     * @param venueID the venue ID
     */
    public static void init (Context cxt, String appId, String venueID){
        // Every track method returns without doing anything until this has run once, so any call
        // made before init is dropped without notice.
        context = cxt;
        // The application context is what gets handed to the Adobe SDK, so a short-lived Activity
        // passed in is not held by the SDK. The cxt argument must not be null.
        Config.setContext(context.getApplicationContext());
        context_variables = new HashMap<String, ContextVariables>();
        isInitialized = true;

        // Until init runs, page names and maps use the default appID and venue set on the fields.
        appID = appId;
        venue = venueID;

    }

    /**
     * Call this method when a bottom tab menu item click, to send Adobe Analytics
     * @param menu_entry NavigationMenuEntry that is selected.
     */
    public static void trackBottomTabMenuItemClick(NavigationMenuEntry menu_entry) {
        if (!isInitialized) {
            return;
        }
        ContextVariables contextVariables = new ContextVariables();

        // Build page name to be in the form of appid:menu_entry_name-in-lower-case:page-type
        String menu_entry_name = contextVariables.processName(menu_entry.name);
        // For example, appID "msg-app" and the entry "Events" give "msg-app:events:landing".
        String page_name = appID + ":" + menu_entry_name + ":" + contextVariables.pageTypeLanding;

        // Configure adobe context variables
        contextVariables.setExtraVar(contextVariables.pageNameKey, page_name);
        contextVariables.setExtraVar(contextVariables.pageTypeKey, contextVariables.pageTypeLanding);
        contextVariables.setExtraVar(contextVariables.pageSectionKey, menu_entry_name);
        contextVariables.setExtraVar(contextVariables.pageTrackTypeKey, contextVariables.pageTrackTypePageView);

        // Log the page name and context variables.
        HashMap<String, Object> context_variables = contextVariables.toMap();
        DLog.v(TAG, "--------------------------------------------------------");
        DLog.v(TAG, "Sending action: [" + page_name + "] with key/value pairs: ");
        Set<String> keys = context_variables.keySet();
        for (String key : keys) {
            DLog.v(TAG, "[key:value]: " + key + ":" + context_variables.get(key));
        }
        DLog.v(TAG, "--------------------------------------------------------");

        // Set the context variables
        Analytics.trackAction(page_name, contextVariables.toMap());
    }

    /**
     * This method tracks more menu() call, where the more menu has been clicked and it expands up to display the rest.
     */
    public static void trackMoreMenuItemClick(){
        if (!isInitialized) {
            return;
        }
        ContextVariables contextVariables = new ContextVariables();

        // Build page name to be in the form of appid:secondary-nav:extended-menu
        String more_entry_name = "secondary-nav";
        // This always gives "msg-app:secondary-nav:extended-menu" when the default appID is in
        // use.
        String page_name = appID + ":" + more_entry_name + ":extended-menu";

        // Configure adobe context variables
        contextVariables.setExtraVar(contextVariables.pageNameKey, page_name);
        contextVariables.setExtraVar(contextVariables.pageTypeKey, contextVariables.pageTypeLanding);
        contextVariables.setExtraVar(contextVariables.pageSectionKey, more_entry_name);
        contextVariables.setExtraVar(contextVariables.pageTrackTypeKey, contextVariables.pageTrackTypePageView);

        // Log the page name and context variables.
        HashMap<String, Object> context_variables = contextVariables.toMap();
        DLog.v(TAG, "--------------------------------------------------------");
        DLog.v(TAG, "Sending action: [" + page_name + "] with key/value pairs: ");
        Set<String> keys = context_variables.keySet();
        for (String key : keys) {
            DLog.v(TAG, "[key:value]: " + key + ":" + context_variables.get(key));
        }
        DLog.v(TAG, "--------------------------------------------------------");

        // Set the context variables
        Analytics.trackAction(page_name, contextVariables.toMap());
    }

    /**
     * This is to be called when extended menu item for more menu is been clicked.
     * @param extended_menu_item extended menu item that is clicked.
     */
    public static void trackExtendedMenuItemClick(NavigationMenuEntry extended_menu_item){
        if (!isInitialized) {
            return;
        }
        ContextVariables contextVariables = new ContextVariables();

        // Build page name to be in the form of appid:secondary-nav:extended_menu_item_name_lowercase:page-type
        String more_entry_name = "secondary-nav";
        // For example, "Gift Cards" gives "gift-cards:landing", so the page name becomes
        // "msg-app:secondary-nav:gift-cards:landing".
        String extended_menu_item_name = contextVariables.processName(extended_menu_item.name) + ":" + contextVariables.pageTypeLanding;
        String page_name = appID + ":" + more_entry_name + ":" + extended_menu_item_name;

        // Configure adobe context variables
        contextVariables.setExtraVar(contextVariables.pageNameKey, page_name);
        contextVariables.setExtraVar(contextVariables.pageTypeKey, contextVariables.pageTypeLanding);
        contextVariables.setExtraVar(contextVariables.pageSectionKey, more_entry_name);
        contextVariables.setExtraVar(contextVariables.pageTrackTypeKey, contextVariables.pageTrackTypePageView);

        // Log the page name and context variables.
        HashMap<String, Object> context_variables = contextVariables.toMap();
        DLog.v(TAG, "--------------------------------------------------------");
        DLog.v(TAG, "Sending action: [" + page_name + "] with key/value pairs: ");
        Set<String> keys = context_variables.keySet();
        for (String key : keys) {
            DLog.v(TAG, "[key:value]: " + key + ":" + context_variables.get(key));
        }
        DLog.v(TAG, "--------------------------------------------------------");

        // Set the context variables
        Analytics.trackAction(page_name, contextVariables.toMap());
    }

    public static void trackCardClick(String menuEntryName, String cardName) {
        if (!isInitialized) {
            return;
        }
        ContextVariables contextVariables = new ContextVariables();
        String card_name = contextVariables.processName(cardName);
        String menu_entry_name = contextVariables.processName(menuEntryName);

        // Build page name to be in the form of appid:menu_entry_name-in-lower-case:card_name
        String page_name = appID + ":" + menu_entry_name + ":" + card_name;

        // Configure adobe context variables
        contextVariables.setExtraVar(contextVariables.pageNameKey, page_name);
        contextVariables.setExtraVar("page.card", card_name);
        contextVariables.setExtraVar(contextVariables.pageTypeKey, contextVariables.pageTypeLanding);
        contextVariables.setExtraVar(contextVariables.pageSectionKey, menu_entry_name);
        contextVariables.setExtraVar(contextVariables.pageTrackTypeKey, contextVariables.pageTrackTypeEvent);
        contextVariables.setExtraVar("page.navigation", "navigation");

        // Log the page name and context variables.
        HashMap<String, Object> context_variables = contextVariables.toMap();
        // The action name differs from the page name: it has no appID and puts "landing" between
        // the menu and the card, so the example above becomes "home:landing:tonight".
        String action_name = menu_entry_name + ":" + contextVariables.pageTypeLanding + ":" + card_name;
        DLog.v(TAG, "--------------------------------------------------------");
        DLog.v(TAG, "Sending action for card: [" + action_name + "] with key/value pairs: ");
        Set<String> keys = context_variables.keySet();
        for (String key : keys) {
            DLog.v(TAG, "[key:value]: " + key + ":" + context_variables.get(key));
        }
        DLog.v(TAG, "--------------------------------------------------------");

        // Set the context variables
        Analytics.trackAction(action_name, context_variables);
    }

    public static void trackHeadlineEventClick(String eventName, String eventId, Date startDate) {
        if (!isInitialized) {
            return;
        }
        ContextVariables contextVariables = new ContextVariables();
        // The page name is fixed to home/landing whatever screen the event came from, and only the
        // action name separates a view from a swipe.
        String page_name = appID + ":home:" + contextVariables.pageTypeLanding;

        contextVariables.setExtraVar(contextVariables.eventNameKey, contextVariables.processName(eventName));
        contextVariables.setExtraVar(contextVariables.eventIDKey, eventId);
        // dateString and timeString return "" for a null date, so the keys are still sent, just
        // empty. eventName must be non-null or empty-safe, because processName handles both.
        contextVariables.setExtraVar(contextVariables.eventDateKey, contextVariables.dateString(startDate));
        contextVariables.setExtraVar(contextVariables.eventTimeKey, contextVariables.timeString(startDate));
        // Fixed Page Keys for home events.
        contextVariables.setExtraVar(contextVariables.pageSectionKey, "home");
        contextVariables.setExtraVar(contextVariables.pageTypeKey, contextVariables.pageTypeLanding);
        contextVariables.setExtraVar(contextVariables.pageTrackTypeKey, contextVariables.pageTrackTypeEvent);
        contextVariables.setExtraVar(contextVariables.pageNameKey, page_name);

        // Log the page name and context variables.
        HashMap<String, Object> context_variables = contextVariables.toMap();
        String action_name = "marquee-events:view";
        DLog.v(TAG, "--------------------------------------------------------");
        DLog.v(TAG, "Sending action for headline event click: [" + action_name + "] with key/value pairs: ");
        Set<String> keys = context_variables.keySet();
        for (String key : keys) {
            DLog.v(TAG, "[key:value]: " + key + ":" + context_variables.get(key));
        }
        DLog.v(TAG, "--------------------------------------------------------");

        // Set the context variables
        Analytics.trackAction(action_name, context_variables);
    }

    public static void trackHeadlineEventSwipe() {
        if (!isInitialized) {
            return;
        }
        ContextVariables contextVariables = new ContextVariables();
        String page_name = appID + ":home:" + contextVariables.pageTypeLanding;

        // Fixed Page Keys for home events.
        contextVariables.setExtraVar(contextVariables.pageSectionKey, "home");
        contextVariables.setExtraVar(contextVariables.pageTypeKey, contextVariables.pageTypeLanding);
        contextVariables.setExtraVar(contextVariables.pageTrackTypeKey, contextVariables.pageTrackTypeEvent);
        contextVariables.setExtraVar(contextVariables.pageNameKey, page_name);

        // Log the page name and context variables.
        HashMap<String, Object> context_variables = contextVariables.toMap();
        String action_name = "marquee-events:swipe";
        DLog.v(TAG, "--------------------------------------------------------");
        DLog.v(TAG, "Sending action for headline event swipe: [" + action_name + "] with key/value pairs: ");
        Set<String> keys = context_variables.keySet();
        for (String key : keys) {
            DLog.v(TAG, "[key:value]: " + key + ":" + context_variables.get(key));
        }
        DLog.v(TAG, "--------------------------------------------------------");

        // Set the context variables
        Analytics.trackAction(action_name, context_variables);
    }


    /**
     * The event name and date keys are optional here. An empty name or a null date leaves them out
     * of the map instead of sending "".
     */
    public static void trackCalendarEvent(String eventName, Date startDate, String actionTitle) {
        if (!isInitialized) {
            return;
        }
        ContextVariables contextVariables = new ContextVariables();
        String page_name = appID + ":upcoming-events:calendar";

        if (!TextUtils.isEmpty(eventName)) {
            contextVariables.setExtraVar(contextVariables.eventNameKey, contextVariables.processName(eventName));
        }
        if (startDate != null) {
            contextVariables.setExtraVar(contextVariables.eventDateKey, contextVariables.dateString(startDate));
        }
        contextVariables.setExtraVar(contextVariables.pageSectionKey, "upcoming-events");
        contextVariables.setExtraVar(contextVariables.pageTypeKey, "calendar");
        contextVariables.setExtraVar(contextVariables.pageTrackTypeKey, contextVariables.pageTrackTypeEvent);
        contextVariables.setExtraVar(contextVariables.pageNameKey, page_name);

        // Log the page name and context variables.
        HashMap<String, Object> context_variables = contextVariables.toMap();
        // actionTitle is used as given, without processName, so it must already be in the
        // lowercase, dash-separated form.
        String action_name = "upcoming-events:" + actionTitle;
        DLog.v(TAG, "--------------------------------------------------------");
        DLog.v(TAG, "Sending action for calendar event click: [" + action_name + "] with key/value pairs: ");
        Set<String> keys = context_variables.keySet();
        for (String key : keys) {
            DLog.v(TAG, "[key:value]: " + key + ":" + context_variables.get(key));
        }
        DLog.v(TAG, "--------------------------------------------------------");

        // Set the context variables
        Analytics.trackAction(action_name, context_variables);
    }

    public static void trackCalendarEventClick(String eventName, Date startDate) {
        trackCalendarEvent(eventName, startDate, "view-event");
    }

    public static void trackCalendarDayChanged(String eventName, Date startDate) {
        trackCalendarEvent(eventName, startDate, "select-date");
    }

    public static void trackCalendarMonthChange() {
        // Passing "" and null means a month change sends only the fixed page keys, with no event
        // keys.
        trackCalendarEvent("", null, "paginate");
    }

    public static void trackBuyTicketsButtonClick(String eventName, String eventId, Date eventDate) {
        if (!isInitialized) {
            return;
        }
        ContextVariables contextVariables = new ContextVariables();
        String page_name = appID + ":event-detail-page:view-event";

        // Unlike the calendar path, this sets the keys even for missing data: a null date sends
        // "", and a null eventId is stored as a null value.
        contextVariables.setExtraVar(contextVariables.eventNameKey, contextVariables.processName(eventName));
        contextVariables.setExtraVar(contextVariables.eventIDKey, eventId);
        contextVariables.setExtraVar(contextVariables.eventDateKey, contextVariables.dateString(eventDate));
        contextVariables.setExtraVar(contextVariables.eventTimeKey, contextVariables.timeString(eventDate));
        // No page.tracktype is set for this action, so the map has no track type key.
        contextVariables.setExtraVar(contextVariables.pageSectionKey, "event-detail-page");
        contextVariables.setExtraVar(contextVariables.pageTypeKey, "view-event");
        contextVariables.setExtraVar(contextVariables.pageNameKey, page_name);

        // Log the page name and context variables.
        HashMap<String, Object> context_variables = contextVariables.toMap();
        String action_name = "event-detail-page" + ":buy-tickets";
        DLog.v(TAG, "--------------------------------------------------------");
        DLog.v(TAG, "Sending action for buy ticket event click: [" + action_name + "] with key/value pairs: ");
        Set<String> keys = context_variables.keySet();
        for (String key : keys) {
            DLog.v(TAG, "[key:value]: " + key + ":" + context_variables.get(key));
        }
        DLog.v(TAG, "--------------------------------------------------------");

        // Set the context variables
        Analytics.trackAction(action_name, context_variables);

    }

    public static void trackModeChange(String newModeName) {
        if (!isInitialized) {
            return;
        }
        ContextVariables contextVariables = new ContextVariables();

        String page_type = contextVariables.pageTypeLanding;
        String page_name = appID + ":" + "home" + ":" + page_type;

        // Configure adobe context variables
        contextVariables.setExtraVar(contextVariables.pageNameKey, page_name);
        contextVariables.setExtraVar(contextVariables.pageSectionKey, "home");
        contextVariables.setExtraVar(contextVariables.pageTypeKey, page_type);
        contextVariables.setExtraVar(contextVariables.pageTrackTypeKey, contextVariables.pageTrackTypePageView);


        HashMap<String, Object> context_variables = contextVariables.toMap();
        // A null mode name still sends the action, as "app-switch-event:" with an empty suffix.
        String newModeName_processed = "";
        if (newModeName != null) {
            newModeName_processed = contextVariables.processName(newModeName);
        }
        String action_name = "app-switch-event:" + newModeName_processed;
        DLog.v(TAG, "--------------------------------------------------------");
        DLog.v(TAG, "Sending action for mode change: [" + action_name + "] with key/value pairs: ");
        Set<String> keys = context_variables.keySet();
        for (String key : keys) {
            DLog.v(TAG, "[key:value]: " + key + ":" + context_variables.get(key));
        }
        DLog.v(TAG, "--------------------------------------------------------");

        // Set the context variables
        Analytics.trackAction(action_name, context_variables);
    }

    public static void trackOnboardingScreen(String stepName){
        if (!isInitialized) {
            return;
        }

        // Configure adobe context variables
        ContextVariables contextVariables = new ContextVariables();
        String page_name = appID + ":" + "on-boarding" + ":" + "interstitial";
        contextVariables.setExtraVar(contextVariables.pageNameKey, page_name);
        contextVariables.setExtraVar(contextVariables.pageSectionKey, "on-boarding");
        contextVariables.setExtraVar(contextVariables.pageTypeKey, "interstitial");
        contextVariables.setExtraVar(contextVariables.pageTrackTypeKey, contextVariables.pageTrackTypeEvent);

        // Log the action name and context variables.
        HashMap<String, Object> context_variables = contextVariables.toMap();
        // A null step name gives the action "app-launch:step:" with an empty step segment.
        String processed_step_name = "";
        if (stepName != null) {
            processed_step_name = contextVariables.processName(stepName);
        }
        String action_name = "app-launch:step:" + processed_step_name;
        DLog.v(TAG, "--------------------------------------------------------");
        DLog.v(TAG, "Sending action to track onboarding screens: [" + action_name + "] with key/value pairs: ");
        Set<String> keys = context_variables.keySet();
        for (String key : keys) {
            DLog.v(TAG, "[key:value]: " + key + ":" + context_variables.get(key));
        }
        DLog.v(TAG, "--------------------------------------------------------");

        // Send action.
        Analytics.trackAction(action_name, context_variables);
    }

    /**
     * Checkout state
     *
     * @param eventId   ID of event being purchased
     * @param eventName Name of event being purchased
     * @param eventDate Date of event being purchased
     */
    public static void trackPurchaseCheckoutStart(String eventId, String eventName, Date eventDate) {
        if (!isInitialized) {
            return;
        }

        ContextVariables contextVariables = new ContextVariables();
        String transaction_name = "tm:checkout-start";
        String page_name = appID + ":" + transaction_name;
        contextVariables.setExtraVar(contextVariables.pageNameKey, page_name);
        // eventId is stored even when null, so the purchase map then carries "event.id" with a
        // null value.
        contextVariables.setExtraVar(contextVariables.eventIDKey, eventId);
        if (!TextUtils.isEmpty(eventName)) {
            contextVariables.setExtraVar(contextVariables.eventNameKey, contextVariables.processName(eventName));
        }
        if (eventDate != null) {
            contextVariables.setExtraVar(contextVariables.eventDateKey, contextVariables.dateString(eventDate));
            contextVariables.setExtraVar(contextVariables.eventTimeKey, contextVariables.timeString(eventDate));
        }

        // Log the page name and context variables.
        HashMap<String, Object> context_variables = contextVariables.purchaseMap();
        DLog.v(TAG, "--------------------------------------------------------");
        DLog.v(TAG, "Sending action for purchase checkout start event click: [" + transaction_name + "] with key/value pairs: ");
        Set<String> keys = context_variables.keySet();
        for (String key : keys) {
            DLog.v(TAG, "[key:value]: " + key + ":" + context_variables.get(key));
        }
        DLog.v(TAG, "--------------------------------------------------------");

        // Set the context variables
        Analytics.trackAction(transaction_name, context_variables);

    }

    /**
     * Checkout state
     *
     * @param eventId   ID of event being purchased
     * @param eventName Name of event being purchased
     * @param eventDate Date of event being purchased
     * @param orderNumber    Order ID of the purchase
     */
    public static void trackPurchaseCheckoutComplete(String eventId, String eventName, Date eventDate, String orderNumber) {
        if (!isInitialized) {
            return;
        }

        ContextVariables contextVariables = new ContextVariables();
        String transaction_name = "tm:order-confirmation";
        String page_name = appID + ":" + transaction_name;
        contextVariables.setExtraVar(contextVariables.pageNameKey, page_name);
        contextVariables.setExtraVar(contextVariables.eventIDKey, eventId);
        // The order number goes through the lowercasing in purchaseMap, so an order ID with
        // letters is sent in lowercase.
        contextVariables.setExtraVar(contextVariables.purchaseOrderIDKey, orderNumber);
        if (!TextUtils.isEmpty(eventName)) {
            contextVariables.setExtraVar(contextVariables.eventNameKey, contextVariables.processName(eventName));
        }
        if (eventDate != null) {
            contextVariables.setExtraVar(contextVariables.eventDateKey, contextVariables.dateString(eventDate));
            contextVariables.setExtraVar(contextVariables.eventTimeKey, contextVariables.timeString(eventDate));
        }

        // Log the page name and context variables.
        HashMap<String, Object> context_variables = contextVariables.purchaseMap();
        DLog.v(TAG, "--------------------------------------------------------");
        DLog.v(TAG, "Sending action for purchase checkout complete event click: [" + transaction_name + "] with key/value pairs: ");
        Set<String> keys = context_variables.keySet();
        for (String key : keys) {
            DLog.v(TAG, "[key:value]: " + key + ":" + context_variables.get(key));
        }
        DLog.v(TAG, "--------------------------------------------------------");

        // Set the context variables
        Analytics.trackAction(transaction_name, context_variables);

    }

    /**
     * Checkout state
     *
     * @param eventId       ID of event being purchased
     * @param eventName     Name of event being purchased
     * @param eventDate     Date of event being purchased
     * @param abandonReason Reason for abandoning the purchase
     */
    public static void trackPurchaseCheckoutDismiss(String eventId, String eventName, Date eventDate, String abandonReason) {
        if (!isInitialized) {
            return;
        }

        ContextVariables contextVariables = new ContextVariables();
        String transaction_name = "tm:checkout-abandon";
        String page_name = appID + ":" + transaction_name;
        contextVariables.setExtraVar(contextVariables.pageNameKey, page_name);
        contextVariables.setExtraVar(contextVariables.eventIDKey, eventId);
        // The abandonment reason is only added when non-empty, and it is not passed through
        // processName, so only its case changes.
        if (!TextUtils.isEmpty(abandonReason)) {
            contextVariables.setExtraVar(contextVariables.purchaseReasonKey, abandonReason);
        }
        if (!TextUtils.isEmpty(eventName)) {
            contextVariables.setExtraVar(contextVariables.eventNameKey, contextVariables.processName(eventName));
        }
        if (eventDate != null) {
            contextVariables.setExtraVar(contextVariables.eventDateKey, contextVariables.dateString(eventDate));
            contextVariables.setExtraVar(contextVariables.eventTimeKey, contextVariables.timeString(eventDate));
        }

        // Log the page name and context variables.
        HashMap<String, Object> context_variables = contextVariables.purchaseMap();
        DLog.v(TAG, "--------------------------------------------------------");
        DLog.v(TAG, "Sending action for purchase checkout dismiss event click: [" + transaction_name + "] with key/value pairs: ");
        Set<String> keys = context_variables.keySet();
        for (String key : keys) {
            DLog.v(TAG, "[key:value]: " + key + ":" + context_variables.get(key));
        }
        DLog.v(TAG, "--------------------------------------------------------");

        // Set the context variables
        Analytics.trackAction(transaction_name, context_variables);

    }

    /**
     * Ticket selection state - when ticket selection dialog is presented
     *
     * @param eventId   ID of event being purchased
     * @param eventName Name of event being purchased
     * @param eventDate Date of event being purchased
     */
    public static void trackPurchaseTicketSelectionStart(String eventId, String eventName, Date eventDate) {
        if (!isInitialized) {
            return;
        }

        ContextVariables contextVariables = new ContextVariables();
        // The action name "tm:add-tickets" differs from the page name suffix "tm:ticket-start", so
        // reports keyed on one will not match the other.
        String transaction_name = "tm:add-tickets";
        String page_name = appID + ":" + "tm:ticket-start";
        contextVariables.setExtraVar(contextVariables.pageNameKey, page_name);
        contextVariables.setExtraVar(contextVariables.eventIDKey, eventId);
        if (!TextUtils.isEmpty(eventName)) {
            contextVariables.setExtraVar(contextVariables.eventNameKey, contextVariables.processName(eventName));
        }
        if (eventDate != null) {
            contextVariables.setExtraVar(contextVariables.eventDateKey, contextVariables.dateString(eventDate));
            contextVariables.setExtraVar(contextVariables.eventTimeKey, contextVariables.timeString(eventDate));
        }

        // Log the page name and context variables.
        HashMap<String, Object> context_variables = contextVariables.purchaseMap();
        DLog.v(TAG, "--------------------------------------------------------");
        DLog.v(TAG, "Sending action for purchase ticket selection start event click: [" + transaction_name + "] with key/value pairs: ");
        Set<String> keys = context_variables.keySet();
        for (String key : keys) {
            DLog.v(TAG, "[key:value]: " + key + ":" + context_variables.get(key));
        }
        DLog.v(TAG, "--------------------------------------------------------");

        // Set the context variables
        Analytics.trackAction(transaction_name, context_variables);

    }

    /**
     * Ticket selection state - when ticket selection dialog is dismissed
     *
     * @param eventId   ID of event being purchased
     * @param eventName Name of event being purchased
     * @param eventDate Date of event being purchased
     */
    public static void trackPurchaseTicketSelectionDismiss(String eventId, String eventName, Date eventDate) {
        if (!isInitialized) {
            return;
        }

        ContextVariables contextVariables = new ContextVariables();
        String transaction_name = "tm:abandon-cart";
        String page_name = appID + ":" + "tm:abandon-cart";
        contextVariables.setExtraVar(contextVariables.pageNameKey, page_name);
        contextVariables.setExtraVar(contextVariables.eventIDKey, eventId);
        if (!TextUtils.isEmpty(eventName)) {
            contextVariables.setExtraVar(contextVariables.eventNameKey, contextVariables.processName(eventName));
        }
        if (eventDate != null) {
            contextVariables.setExtraVar(contextVariables.eventDateKey, contextVariables.dateString(eventDate));
            contextVariables.setExtraVar(contextVariables.eventTimeKey, contextVariables.timeString(eventDate));
        }

        // Log the page name and context variables.
        HashMap<String, Object> context_variables = contextVariables.purchaseMap();
        DLog.v(TAG, "--------------------------------------------------------");
        DLog.v(TAG, "Sending action for purchase ticket selection dismiss event click: [" + transaction_name + "] with key/value pairs: ");
        Set<String> keys = context_variables.keySet();
        for (String key : keys) {
            DLog.v(TAG, "[key:value]: " + key + ":" + context_variables.get(key));
        }
        DLog.v(TAG, "--------------------------------------------------------");

        // Set the context variables
        Analytics.trackAction(transaction_name, context_variables);

    }

    public static String getPurchaseBrandName() {
        return purchaseBrandName;
    }

    /**
     * Set Purchase Brand Name
     */
    public static void setPurchaseBrandName(String purchaseBrandName) {
        // This value is read each time a purchase map is built, so it must be set before the
        // checkout tracking calls to appear in them.
        MSGAdobeManager.purchaseBrandName = purchaseBrandName;
    }

    public static String getPurchaseCfc() {
        return purchaseCfc;
    }

    /**
     * Set Purchase CFC
     */
    public static void setPurchaseCfc(String purchaseCfc) {
        // It is read on every purchaseMap call, so a later change shows up in all later purchase
        // hits.
        MSGAdobeManager.purchaseCfc = purchaseCfc;
    }


    /**
     * Provides a HashMap of Adobe Analytics "extra" context variables to include in the HIT.
     *
     */
    public static interface LoadingAdobeTracker  {
        /**
         *
         * @return a HashMap of Adobe Analytics "extra" context variables to include in the HIT
         */
        public HashMap<String,Object> getLoadedAdobeExtraVars();
    }

    /**
     * This class manages Context Variables for Adobe Data Tracking
     *
     */
    public static class ContextVariables{

        /**
         * The outer class reads these private key and value strings directly, which Java allows
         * for a nested class.
         */
        private String appIDKey = "page.app.id";
        private String venueKey = "page.venue";
        private String appVenueKey = "page.app.venue";
        private String pageNameKey = "page.name";
        private String pageTypeKey = "page.type";
        private String pageSectionKey = "page.section";
        private String pageTrackTypeKey = "page.tracktype";
        private String pageTrackTypePageView = "page-view";
        private String pageTypeLanding = "landing";
        private String pageTrackTypeEvent = "event-track";
        // Page track type used for purchase tracking
        private String pagePurchaseTrackType = "event-track-purchase";
        private String purchaseAppCfcKey = "app.cfc";
        private String purchaseBrandNameKey = "brand.name";
        private String purchaseOrderIDKey = "order.id";
        private String purchaseReasonKey = "abandonment.reason";

        // Event Keys
        private String eventNameKey = "event.name";
        private String eventDateKey = "event.date";
        private String eventIDKey = "event.id";
        private String eventTimeKey = "event.time";

        /**
         * This holds the keys set for one hit. A new instance is created for every track call, so
         * values never carry over between hits.
         */
        private HashMap<String,Object> extraVars = new HashMap<String,Object>();

        /**
         * Sets an additional Context Variables to the HashMap
         * @param key key of the Context Variable
         * @param value value of the Context Variable
         */
        public void setExtraVar(String key, Object value){
            // A later call with the same key replaces the earlier value.
            extraVars.put(key, value);
        }

        /**
         *
         * Returns a HashMap of the Context Variables
         *
         * */
        public HashMap<String,Object> toMap(){
            // Fixed keys go in first and the extras are copied after them, so an extra with the
            // same key, such as "page.app.id", replaces the fixed value.
            HashMap<String,Object> ctx_map = new HashMap<String,Object>();
            ctx_map.put(appIDKey, appID);
            ctx_map.put(venueKey, venue);
            // Retrieve current mode's name
            Mode currentMode = ModeManager.getCurrentMode();
            if (currentMode != null) {
                // This also overwrites the shared static appVenue, so building any map changes
                // that field for the whole class.
                appVenue = processName(currentMode.getName());
                ctx_map.put(appVenueKey, appVenue);
            }
            Set<String> keys = extraVars.keySet();
            for(String key : keys){
                Object o = extraVars.get(key);
                // Lowercase all string values.
                if (o != null && o instanceof String) {
                    o = ((String) o).toLowerCase(Locale.US);
                }
                ctx_map.put(key, o);
            }

            return ctx_map;
        }

        /**
         * Returns the name in a format acceptable by Adobe
         * @param name name to process
         * @return the name in a format acceptable by Adobe
         */
        public String processName(String name){
            // Null or empty input returns "", so callers that join it with ':' still get a
            // well-formed name with an empty segment.
            String adobe_app_name = "";
            if (!TextUtils.isEmpty(name)) {
                // Lowercases the name, turns every character outside a-z and 0-9 into '-', then
                // folds runs of dashes into one. For example, "Knicks vs. Celtics" becomes
                // "knicks-vs--celtics" and then "knicks-vs-celtics". Leading or trailing
                // punctuation still leaves a single dash at that end.
                adobe_app_name = name.toLowerCase().replaceAll("[^a-zA-Z0-9]", "-").replaceAll("-(\\s*-)+", "-");
            }

            return adobe_app_name;
        }

        /**
         * Returns the Date Event in a string for "Event Date" Context Variables
         * @param date Date to process
         * @return the Date Event in a format acceptable for "Event Date" Context Variables
         */
        public String dateString(Date date) {
            if (date != null) {
                // Formats with the device default time zone. For example, an event Date gives
                // "2024-03-05" style output. Null gives "".
                return new SimpleDateFormat("yyyy-MM-dd").format(date);
            }
            return "";
        }

        /**
         * Returns the Date Event in a string for "Event Time" Context Variables
         * @param date Date to process
         * @return the Date Event in a format acceptable for "Event Time" Context Variables
         */
        public String timeString(Date date) {
            if (date != null) {
                // Uses a 24-hour clock in the default time zone, so 7:30 PM becomes "19:30".
                return new SimpleDateFormat("HH:mm").format(date);
            }

            return "";
        }

        /**
         * Returns a HashMap of the Context Variables for Purchase Tracking
         * @return a HashMap of the purchase Context Variables
         */
        public HashMap<String, Object> purchaseMap() {
            // The purchase fixed keys are written before the extras, so an extra "page.type" or
            // "page.section" would replace "purchase" or its fixed section.
            HashMap<String,Object> ctx_map = new HashMap<String,Object>();
            ctx_map.put(appIDKey, appID);
            ctx_map.put(venueKey, venue);
            ctx_map.put(pageTypeKey, "purchase");
            ctx_map.put(pageSectionKey, "ticketmaster");
            // The CFC and brand name come from static setters and stay null until those are
            // called, so the keys are always present but may hold null.
            ctx_map.put(purchaseAppCfcKey, MSGAdobeManager.getPurchaseCfc());
            ctx_map.put(purchaseBrandNameKey, MSGAdobeManager.getPurchaseBrandName());
            ctx_map.put(pageTrackTypeKey, pagePurchaseTrackType);
            // Retrieve current mode's name
            Mode currentMode = ModeManager.getCurrentMode();
            if (currentMode != null) {
                appVenue = processName(currentMode.getName());
                ctx_map.put(appVenueKey, appVenue);
            }
            Set<String> keys = extraVars.keySet();
            for(String key : keys){
                Object o = extraVars.get(key);
                // Lowercase all string values.
                if (o != null && o instanceof String) {
                    o = ((String) o).toLowerCase(Locale.US);
                }
                ctx_map.put(key, o);
            }

            return ctx_map;
        }

    }
}
