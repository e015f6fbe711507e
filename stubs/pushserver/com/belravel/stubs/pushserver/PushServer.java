/*
 * Stand-in for the app's push notification server, which is not here: keeps, on localhost, the
 * devices that opt in (id, token, tags) and drops those that opt out. Not the real server.
 * POST {optin,register,optout} under /push/ with the app's JSON body; register answers 200 for a
 * body with id and token, 400 otherwise.
 */
package com.belravel.stubs.pushserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.LinkedHashMap;
import java.util.Map;

public class PushServer {
    /** A device the server would send pushes to. */
    public static class Device {
        public final String id, token, tags;
        public final boolean optedIn;

        Device(String id, String token, String tags, boolean optedIn) {
            this.id = id;
            this.token = token;
            this.tags = tags;
            this.optedIn = optedIn;
        }
    }

    private final HttpServer server;
    private final Map<String, Device> devices = new LinkedHashMap<>();

    public PushServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/push/", this::serve);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The device registered under this id, or null. */
    public synchronized Device device(String id) {
        return devices.get(id);
    }

    private void serve(HttpExchange exchange) throws IOException {
        int code;
        try {
            JSONObject body = new JSONObject(read(exchange.getRequestBody()));
            String id = body.optString("id", ""), token = body.optString("token", "");
            String action = exchange.getRequestURI().getPath().substring("/push/".length());
            synchronized (this) {
                switch (action) {
                    case "optin":
                    case "register":
                        if (id.isEmpty() || token.isEmpty()) {
                            code = 400;
                        } else {
                            devices.put(id, new Device(id, token, body.optString("tags", ""), true));
                            code = 200;
                        }
                        break;
                    case "optout":
                        Device old = devices.get(id);
                        devices.put(id, new Device(id, token, old == null ? "" : old.tags, false));
                        code = 200;
                        break;
                    default:
                        code = 404;
                }
            }
        } catch (JSONException e) {
            code = 400;
        }
        exchange.sendResponseHeaders(code, -1);
        exchange.close();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toString("UTF-8");
    }
}
