/*
 * Stand-in for the TV listings service that the where-to-watch screen asks, which is not here:
 * on localhost, it answers from the line-ups and airings it has been given.
 * GET /v1/lineups?postalCode=ZIP: the line-ups of that postal code (JSON array).
 * GET /v1/sports/teams/TEAM/airings?lineupId=L&startDateTime=..&endDateTime=..: the team's
 * airings on that line-up whose start lies in the window (times as yyyy-MM-ddTHH:mmZ, UTC).
 * Requests without the api_key it was started with get 403. Not the real service.
 */
package com.belravel.stubs.listings;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListingsServer {
    private final HttpServer server;
    private final String apiKey;
    private final Map<String, List<JSONObject>> lineupsByZip = new HashMap<>();
    private final Map<String, List<JSONObject>> airingsByTeamAndLineup = new HashMap<>();

    public ListingsServer(int port, String apiKey) throws IOException {
        this.apiKey = apiKey;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/v1/", this::serve);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** A line-up (provider) that serves this postal code. */
    public synchronized void addLineup(String zip, String lineupId, String name, String msoId) throws JSONException {
        JSONObject o = new JSONObject().put("lineupId", lineupId).put("name", name).put("mso", new JSONObject().put("id", msoId).put("name", name));
        if (!lineupsByZip.containsKey(zip)) lineupsByZip.put(zip, new ArrayList<JSONObject>());
        lineupsByZip.get(zip).add(o);
    }

    /** An airing of the team's game on a line-up; start as yyyy-MM-ddTHH:mmZ (UTC). */
    public synchronized void addAiring(String teamId, String lineupId, String tmsId, String title, String start, String callSign, boolean live, String... channels) throws JSONException {
        JSONObject o = new JSONObject().put("startTime", start)
                .put("program", new JSONObject().put("tmsId", tmsId).put("eventTitle", title))
                .put("station", new JSONObject().put("callSign", callSign))
                .put("channels", new JSONArray(java.util.Arrays.asList(channels)))
                .put("qualifiers", live ? new JSONArray().put("Live") : new JSONArray());
        String key = teamId + "/" + lineupId;
        if (!airingsByTeamAndLineup.containsKey(key)) airingsByTeamAndLineup.put(key, new ArrayList<JSONObject>());
        airingsByTeamAndLineup.get(key).add(o);
    }

    private void serve(HttpExchange exchange) throws IOException {
        Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
        String path = exchange.getRequestURI().getPath();
        JSONArray result = new JSONArray();
        int code = 200;
        synchronized (this) {
            if (!apiKey.equals(q.get("api_key"))) {
                code = 403;
            } else if (path.equals("/v1/lineups")) {
                List<JSONObject> l = lineupsByZip.get(q.get("postalCode"));
                if (l != null) for (JSONObject o : l) result.put(o);
            } else if (path.startsWith("/v1/sports/teams/") && path.endsWith("/airings")) {
                String team = path.substring("/v1/sports/teams/".length(), path.length() - "/airings".length());
                List<JSONObject> l = airingsByTeamAndLineup.get(team + "/" + q.get("lineupId"));
                String from = q.get("startDateTime"), to = q.get("endDateTime");
                if (l != null) for (JSONObject o : l) {
                    String start = o.optString("startTime");
                    if (from != null && to != null && start.compareTo(from) >= 0 && start.compareTo(to) <= 0) result.put(o);
                }
            } else {
                code = 404;
            }
        }
        byte[] body = code == 200 ? result.toString().getBytes("UTF-8") : new byte[0];
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> m = new HashMap<>();
        if (raw == null) return m;
        for (String p : raw.split("&")) {
            int i = p.indexOf('=');
            if (i > 0) m.put(URLDecoder.decode(p.substring(0, i), "UTF-8"), URLDecoder.decode(p.substring(i + 1), "UTF-8"));
        }
        return m;
    }
}
