/*
 * Process-wide entry point for the purchase flow. initialize stores one config in a static
 * singleton, and getInstance returns it or throws if initialize never ran. The
 * startPurchaseActivity overloads launch PurchaseActivity through its intent factories. OAuth and
 * user-navigation listeners are held only weakly, and onOAuthAvailable and onOAuthUnavailable
 * report login results by sending local broadcasts built by PurchaseActivity.
 */
package com.dranotix.purchase;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.lang.ref.WeakReference;

public class TicketmasterPurchase {

    private static final String NOT_INITIALIZED_MESSAGE = "Must initialize TicketmasterPurchase" +
            "before using getInstance()";
    /**
     * Set once by initialize and never reset in this class.
     */
    private static TicketmasterPurchase instance;
    private TicketmasterConfig config;
    private WeakReference<OAuthListener> oAuthListener;
    private WeakReference<UserNavigationListener> userNavigationListener;

    private TicketmasterPurchase() {
    }

    private TicketmasterPurchase(TicketmasterConfig config) {
        this.config = config;
    }

    /**
     * Throws IllegalStateException until initialize has been called.
     */
    public static TicketmasterPurchase getInstance() {
        checkInitialized();
        return instance;
    }

    public TicketmasterConfig getConfig() {
        return config;
    }

    /**
     * Only the first call takes effect; a config passed on any later call is dropped rather than
     * replacing the stored one.
     */
    public static void initialize(TicketmasterConfig config) {
        if (instance == null) {
            instance = new TicketmasterPurchase(config);
        }
    }

    static void checkInitialized() {
        if (instance == null) {
            throw new IllegalStateException(NOT_INITIALIZED_MESSAGE);
        }
    }

    /**
     * Start TicketmasterPurchase without a OAuthToken.
     * @param context context to start PurchaseActivity
     * @param item item to purchase
     */
    public void startPurchaseActivity(Context context, String item) {
        Intent intent = PurchaseActivity.createIntent(context, item);
        context.startActivity(intent);
    }

    /**
     * Start TicketmasterPurchase with an OAuth Token.
     * @param context context to start PurchaseActivity
     * @param eventId eventId to purchase tickets to
     * @param oAuthToken oAuth token to process transaction with.
     */
    public void startPurchaseActivity(Context context, String eventId, String oAuthToken) {
        Intent intent = PurchaseActivity.createIntent(context, eventId, oAuthToken);
        context.startActivity(intent);
    }

    /**
     * Null if no listener was ever registered or after unregister; otherwise the reference itself
     * may be empty once the listener is garbage-collected, so callers must check both.
     */
    public WeakReference<OAuthListener> getOAuthListener() {
        return oAuthListener;
    }

    public void registerOAuthListener(OAuthListener listener) {
        // Being weak, the reference does not keep the listener alive; the caller must hold its own
        // strong reference or the listener can disappear.
        oAuthListener = new WeakReference<>(listener);
    }

    public void unregisterOAuthListener() {
        // Sets the field back to null, the same state as before any registration.
        oAuthListener = null;
    }

    public WeakReference<UserNavigationListener> getUserNavigationListener() {
        return userNavigationListener;
    }

    public void registerUserNavigationListener(UserNavigationListener listener) {
        userNavigationListener = new WeakReference<>(listener);
    }

    public void unregisterUserNavigationListener() {
        userNavigationListener = null;
    }

    public void onOAuthAvailable(Context context, String oAuthToken) {
        Intent intent = PurchaseActivity.createLoginSuccessBroadcastIntent(oAuthToken);
        // Sent through LocalBroadcastManager, so only receivers registered with it in this process
        // get the login-success intent carrying the token.
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
    }

    public void onOAuthUnavailable(Context context) {
        Intent intent = PurchaseActivity.createLoginCancelledBroadcastIntent();
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
    }

}
