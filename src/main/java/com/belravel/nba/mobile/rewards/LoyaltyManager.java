/*
 * Sends three kinds of form POST to the loyalty API: action reports, code validations and code
 * redemptions. Each call builds its fields in a TreeMap, so they are sent in name order, and hands
 * them to post, which runs the request on a new thread and passes the status code and parsed reply
 * to a handler on that thread. The gameday and game-active flags are static state read when a
 * report is built; the action listener is read when its reply arrives.
 */
package com.belravel.nba.mobile.rewards;

import android.content.Context;

import com.belravel.common.android.network.OkConnectionFactory;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.xml.Node;
import com.belravel.common.android.xml.NodeFactory;
import com.belravel.nba.mobile.accounts.BelravelAccountManager;
import com.belravel.common.android.util.config.BaseConfig;

import java.util.Map;
import java.util.TreeMap;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Engagement rewards: reports what the user does in the app (with whether it is a game day and a
 * game is on) to the loyalty API under {@link #getApiBaseUrl()}, and validates the codes the user
 * enters. Requests run on their own thread; listeners are called on that thread.
 */
public class LoyaltyManager
{
    public enum UserActionType
    {
        OPEN_APP, TWEET, SHARE_CONTENT, VIEW_BOX_SCORE, VIEW_GALLERY, PLAY_VIDEO, LIVE_MEDIA, LIVE_ANGLE, WATCH_REPLAY, LISTEN_POD
    }

    public static class UserAction
    {
        public final UserActionType type;
        public final String title;
        public final String id;

        public UserAction(UserActionType type)
        {
            this(type, null, null);
        }

        public UserAction(UserActionType type, String title, String id)
        {
            this.type = type;
            this.title = title;
            this.id = id;
        }
    }

    public interface ValidateLoyaltyCodeListener
    {
        /** The code's entry: UUID, Campaign and Group. */
        void success(Node entry);

        /** The API's answer, with a UserMessage (Title, Content) to show. */
        void failure(Node entry);
    }

    public interface ActionListener
    {
        void onUpdates(Updates updates);
    }

    /**
     * Static and shared by every report; both stay false until set.
     */
    private static boolean gameday;
    private static boolean gameIsActive;
    /**
     * Read on the request thread when a reply arrives, so a listener set or cleared meanwhile is
     * the one used.
     */
    private static ActionListener actionListener;

    public static String getApiBaseUrl()
    {
        // Endpoints are appended to this: "/Action" gives the base URL plus "/Loyalty/Action".
        return BaseConfig.getBaseUrl() + "/Loyalty";
    }

    public static void setGameday(boolean isGameday)
    {
        gameday = isGameday;
    }

    public static void setGameIsActive(boolean isActive)
    {
        gameIsActive = isActive;
    }

    /** Told of the rewards each reported action earns. */
    public static void setActionListener(ActionListener listener)
    {
        actionListener = listener;
    }

    public static void reportAction(Context context, UserAction action)
    {
        Map<String, String> fields = new TreeMap<String, String>();
        // The enum name is the wire value, e.g. VIEW_GALLERY; Title and Id are sent only when
        // non-null, and the flags as "true" or "false".
        fields.put("Action", action.type.name());
        if (action.title != null) fields.put("Title", action.title);
        if (action.id != null) fields.put("Id", action.id);
        fields.put("Gameday", String.valueOf(gameday));
        fields.put("GameActive", String.valueOf(gameIsActive));
        post("/Action", fields, new ResponseHandler() {
            @Override
            public void handle(int code, Node node) {
                // Only a 200 with a non-empty body reaches the listener; failures and empty
                // replies are dropped.
                if (code == 200 && node != null && actionListener != null)
                    actionListener.onUpdates(new Updates(node));
            }
        });
    }

    public static void validateLoyaltyCode(Context context, String code, final ValidateLoyaltyCodeListener listener)
    {
        Map<String, String> fields = new TreeMap<String, String>();
        fields.put("Code", code);
        post("/Validate", fields, new ResponseHandler() {
            @Override
            public void handle(int code, Node node) {
                // A 200 with a body counts as success whatever the body contains.
                if (code == 200 && node != null) {
                    listener.success(node);
                } else {
                    // Covers code 0 (the request threw), an empty body and a reply without a
                    // message, so failure always gets a UserMessage with Title and Content to
                    // show.
                    if (node == null || !node.hasChildWithName("UserMessage")) {
                        node = new Node("Entry");
                        Node message = new Node("UserMessage");
                        message.addChild(new Node("Title", "Code Not Accepted"));
                        message.addChild(new Node("Content", "The code could not be checked. Please try again later."));
                        node.addChild(message);
                    }
                    listener.failure(node);
                }
            }
        });
    }

    /** Redeems a validated code for the signed-in user. */
    public static void submitLoyaltyCodeAction(Context context, String uuid, String campaign, String group)
    {
        Map<String, String> fields = new TreeMap<String, String>();
        if (uuid != null) fields.put("UUID", uuid);
        if (campaign != null) fields.put("Campaign", campaign);
        if (group != null) fields.put("Group", group);
        // No handler, so the outcome is never reported to the caller.
        post("/Redeem", fields, null);
    }

    private interface ResponseHandler
    {
        void handle(int code, Node node);
    }

    private static void post(final String path, final Map<String, String> fields, final ResponseHandler handler)
    {
        // One new thread per request; nothing orders requests running at the same time.
        new Thread() {
            @Override
            public void run() {
                // Stay 0 and null if anything below throws, and the handler is still called with
                // them.
                int code = 0;
                Node node = null;
                try {
                    FormBody.Builder body = new FormBody.Builder();
                    for (Map.Entry<String, String> e : fields.entrySet())
                        body.add(e.getKey(), e.getValue());
                    Request.Builder request = new Request.Builder().url(getApiBaseUrl() + path).post(body.build());
                    String ticket = BelravelAccountManager.getCachedAccessTicket();
                    // Added only when an access ticket is cached; otherwise the request goes out
                    // without it.
                    if (ticket != null)
                        request.header("X-BelraVel-Ticket", ticket);
                    Response response = OkConnectionFactory.getOkHttpClient().newCall(request.build()).execute();
                    code = response.code();
                    // Reads the whole body before closing the response; an empty body leaves node
                    // null instead of being parsed.
                    byte[] data = response.body().bytes();
                    response.close();
                    if (data.length > 0)
                        node = NodeFactory.nodeFromBytes(data);
                } catch (Exception e) {
                    DLog.e("Loyalty request failed: " + path, e);
                }
                if (handler != null)
                    handler.handle(code, node);
            }
        }.start();
    }
}
