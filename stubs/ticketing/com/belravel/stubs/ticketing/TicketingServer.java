/*
 * Stand-in for the ticketing services, which are not here: the account service (config, member
 * details, the member's events and tickets, transfers, resale postings, Experience event offers), its
 * sign-in (password grant) and the discovery and analytics (collect) endpoints, on localhost, from the
 * accounts, events, tickets, transfers and postings it keeps.
 * Not the real services.
 */
package com.belravel.stubs.ticketing;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class TicketingServer {
    private final HttpServer server;
    private final Map<String, String[]> accounts = new ConcurrentHashMap<>(); // email -> password, member id, first, last
    private final Map<String, String> tokens = new ConcurrentHashMap<>();     // access token -> email
    private final Map<String, String> configs = new ConcurrentHashMap<>();    // consumer key -> config JSON
    private final Map<String, String> events = new ConcurrentHashMap<>();     // discovery id -> event JSON
    private final Map<String, Boolean> offers = new ConcurrentHashMap<>();    // event id -> upgrades available
    private final Map<String, List<String>> offerTitles = new ConcurrentHashMap<>(); // event id -> offer titles
    private final List<Object[]> tickets = new ArrayList<>();                 // {owner email, ticket JSON}
    private final Map<String, String[]> postings = new ConcurrentHashMap<>(); // id -> seller, price, fees, tax, currency
    private final Map<String, String> postingPolicies = new ConcurrentHashMap<>(); // seller email -> policies JSON
    private final Map<String, Map<String, String>> transfers = new ConcurrentHashMap<>();
    private final List<Map<String, String>> hits = new ArrayList<>();
    private final List<String> log = new ArrayList<>();

    public TicketingServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    /** Base URL of the server, without a trailing slash. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public void addAccount(String email, String password, String memberId, String firstName, String lastName) {
        accounts.put(email, new String[]{password, memberId, firstName, lastName});
    }

    public void addConfig(String consumerKey, String configJson) {
        configs.put(consumerKey, configJson);
    }

    public void addEvent(String discoveryId, String eventJson) {
        events.put(discoveryId, eventJson);
    }

    public void addExperienceOffer(String eventId, boolean upgradesAvailable) {
        offers.put(eventId, upgradesAvailable);
    }

    /** An Experience offer of an event, by its title. */
    public void addExperienceOffer(String eventId, String title) {
        offers.put(eventId, true);
        offerTitles.computeIfAbsent(eventId, k -> new ArrayList<>()).add(title);
    }

    /** A ticket the account holds; its JSON names its event (event_id, event_name, event_date) and order. */
    public synchronized void addTicket(String ownerEmail, String ticketJson) {
        tickets.add(new Object[]{ownerEmail, new Gson().fromJson(ticketJson, JsonObject.class)});
    }

    /** A resale posting of the seller's; its total is the listed price with the buyer's fees and tax. */
    public void addPosting(String postingId, String sellerEmail, double price, double buyerFees, double tax, String currency) {
        postings.put(postingId, new String[]{sellerEmail, String.valueOf(price), String.valueOf(buyerFees), String.valueOf(tax), currency});
    }

    /** The seller's payout and refund accounts, as the posting policies JSON of their backend. */
    public void setPostingPolicies(String sellerEmail, String policiesJson) {
        postingPolicies.put(sellerEmail, policiesJson);
    }

    /** A pending transfer of an event's tickets (of a host order) from one account to another. */
    public void addTransfer(String transferId, String eventId, String orderId, String fromEmail, String toEmail) {
        Map<String, String> transfer = new LinkedHashMap<>();
        transfer.put("transfer_id", transferId);
        transfer.put("event_id", eventId);
        transfer.put("order_id", orderId);
        transfer.put("sender_email", fromEmail);
        transfer.put("recipient_email", toEmail);
        transfer.put("status", "PENDING");
        transfers.put(transferId, transfer);
    }

    public String transferStatus(String transferId) {
        Map<String, String> transfer = transfers.get(transferId);
        return transfer == null ? null : transfer.get("status");
    }

    /** The requests answered so far, as "METHOD path status". */
    public synchronized List<String> requests() {
        return new ArrayList<>(log);
    }

    /** The analytics hits received so far, each as its form parameters. */
    public synchronized List<Map<String, String>> hits() {
        return new ArrayList<>(hits);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        Map<String, List<String>> query = parse(exchange.getRequestURI().getRawQuery());
        try {
            if ("POST".equals(method) && path.equals("/oauth/token")) {
                signIn(exchange, parse(body(exchange)));
            } else if ("POST".equals(method) && path.equals("/collect")) {
                Map<String, String> hit = new HashMap<>();
                for (Map.Entry<String, List<String>> e : parse(body(exchange)).entrySet()) {
                    hit.put(e.getKey(), e.getValue().get(0));
                }
                synchronized (this) {
                    hits.add(hit);
                }
                send(exchange, 200, "");
            } else if (path.startsWith("/tmx/v1/config/") && path.endsWith(".json")) {
                String config = configs.get(path.substring("/tmx/v1/config/".length(), path.length() - 5));
                send(exchange, config == null ? 404 : 200, config == null ? "{\"error\":\"unknown key\"}" : config);
            } else if (path.startsWith("/discovery/v2/events/")) {
                String event = events.get(path.substring("/discovery/v2/events/".length()));
                send(exchange, event == null ? 404 : 200, event == null ? "{\"error\":\"unknown event\"}" : event);
            } else if (path.startsWith("/exp/") && path.endsWith("/events")) {
                JsonArray infos = new JsonArray();
                for (String id : first(query, "eventIds").split(",")) {
                    if (offers.containsKey(id)) {
                        JsonObject info = new JsonObject();
                        info.addProperty("eventId", id);
                        info.addProperty("upgradesAvailable", offers.get(id));
                        info.add("offers", new Gson().toJsonTree(offerTitles.getOrDefault(id, new ArrayList<String>())));
                        infos.add(info);
                    }
                }
                send(exchange, 200, infos.toString());
            } else {
                String email = signedIn(exchange);
                if (email == null) {
                    send(exchange, 401, "{\"error\":\"not signed in\"}");
                } else if (path.equals("/tmx/v1/member/account/details.json")) {
                    memberDetails(exchange, email);
                } else if (path.equals("/tmx/v1/events.json")) {
                    memberEvents(exchange, email);
                } else if (path.startsWith("/tmx/v1/events/") && path.endsWith("/tickets.json")) {
                    eventTickets(exchange, email, path.substring("/tmx/v1/events/".length(), path.length() - "/tickets.json".length()));
                } else if (path.startsWith("/tmx/v1/postings/") && path.endsWith("/policies.json")) {
                    if (postingOf(email, path.substring("/tmx/v1/postings/".length(), path.length() - "/policies.json".length())) == null) {
                        send(exchange, 404, "{\"error\":\"unknown posting\"}");
                    } else {
                        send(exchange, 200, postingPolicies.getOrDefault(email, "{\"posting_policies\":[]}"));
                    }
                } else if (path.startsWith("/tmx/v1/postings/") && path.endsWith(".json")) {
                    posting(exchange, email, path.substring("/tmx/v1/postings/".length(), path.length() - 5));
                } else if (path.equals("/tmx/v1/transfers.json")) {
                    listTransfers(exchange, email, query);
                } else if ("POST".equals(method) && path.startsWith("/tmx/v1/transfers/") && path.endsWith(".json")) {
                    acceptTransfer(exchange, email, path.substring("/tmx/v1/transfers/".length(), path.length() - 5), body(exchange));
                } else {
                    send(exchange, 404, "{\"error\":\"not found\"}");
                }
            }
        } catch (RuntimeException e) {
            send(exchange, 400, "{\"error\":\"bad request\"}");
        }
    }

    private void signIn(HttpExchange exchange, Map<String, List<String>> form) throws IOException {
        String email = first(form, "username");
        String[] account = accounts.get(email);
        // A missing or other grant_type also gets invalid_grant here, while OAuth 2.0 names those
        // cases invalid_request and unsupported_grant_type.
        if (!"password".equals(first(form, "grant_type")) || account == null || !account[0].equals(first(form, "password"))) {
            // OAuth 2.0 answers invalid_grant with status 400, but this stub sends 401.
            send(exchange, 401, "{\"error\":\"invalid_grant\"}");
            return;
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, email);
        // The token answer has no token_type, which OAuth 2.0 requires in a token response, so
        // callers get only access_token and hmac_id.
        JsonObject body = new JsonObject();
        body.addProperty("access_token", token);
        body.addProperty("hmac_id", "hmac-" + account[1]);
        send(exchange, 200, body.toString());
    }

    private String signedIn(HttpExchange exchange) {
        for (String header : Arrays.asList("Access-Token-Host", "Access-Token-Archtics")) {
            String token = exchange.getRequestHeaders().getFirst(header);
            if (token != null && tokens.containsKey(token)) {
                return tokens.get(token);
            }
        }
        return null;
    }

    private void memberDetails(HttpExchange exchange, String email) throws IOException {
        String[] account = accounts.get(email);
        JsonObject member = new JsonObject();
        member.addProperty("member_id", account[1]);
        member.addProperty("email", email);
        member.addProperty("first_name", account[2]);
        member.addProperty("last_name", account[3]);
        JsonObject body = new JsonObject();
        body.add(exchange.getRequestHeaders().containsKey("Access-Token-Host") ? "host_member" : "archtics_member", member);
        send(exchange, 200, body.toString());
    }

    /** The account's tickets: those it holds and those of transfers pending to it. */
    private synchronized List<JsonObject> ticketsOf(String email) {
        List<JsonObject> found = new ArrayList<>();
        for (Object[] ticket : tickets) {
            JsonObject json = (JsonObject) ticket[1];
            String order = json.has("order_id") ? json.get("order_id").getAsString() : "";
            boolean incoming = false;
            for (Map<String, String> t : transfers.values()) {
                incoming |= "PENDING".equals(t.get("status")) && email.equals(t.get("recipient_email"))
                        && t.get("order_id").equals(order) && ticket[0].equals(t.get("sender_email"));
            }
            if (email.equals(ticket[0]) || incoming) {
                found.add(json);
            }
        }
        return found;
    }

    private void memberEvents(HttpExchange exchange, String email) throws IOException {
        Map<String, JsonObject> found = new LinkedHashMap<>();
        for (JsonObject ticket : ticketsOf(email)) {
            String id = ticket.get("event_id").getAsString();
            if (!found.containsKey(id)) {
                JsonObject event = new JsonObject();
                event.addProperty("event_id", id);
                for (String key : new String[]{"event_name", "event_date"}) {
                    event.add(key, ticket.get(key));
                }
                event.addProperty("is_host_event", ticket.has("is_host_ticket") && ticket.get("is_host_ticket").getAsBoolean());
                found.put(id, event);
            }
        }
        JsonObject body = new JsonObject();
        body.add("events", new Gson().toJsonTree(found.values()));
        send(exchange, 200, body.toString());
    }

    private void eventTickets(HttpExchange exchange, String email, String eventId) throws IOException {
        JsonArray found = new JsonArray();
        for (JsonObject ticket : ticketsOf(email)) {
            if (ticket.get("event_id").getAsString().equals(eventId)) {
                found.add(ticket);
            }
        }
        JsonObject body = new JsonObject();
        body.add("tickets", found);
        send(exchange, 200, body.toString());
    }

    /** The seller's posting of this id; null if there is none or another account posted it. */
    private String[] postingOf(String email, String postingId) {
        String[] posting = postings.get(postingId);
        return posting != null && email.equals(posting[0]) ? posting : null;
    }

    private void posting(HttpExchange exchange, String email, String postingId) throws IOException {
        String[] posting = postingOf(email, postingId);
        if (posting == null) {
            send(exchange, 404, "{\"error\":\"unknown posting\"}");
            return;
        }
        double total = Double.parseDouble(posting[1]) + Double.parseDouble(posting[2]) + Double.parseDouble(posting[3]);
        JsonObject body = new JsonObject();
        String[] names = {"listing_price", "buyer_fees", "tax", "total"};
        for (int i = 0; i < names.length; i++) {
            JsonObject price = new JsonObject();
            price.addProperty("amount", String.format(java.util.Locale.US, "%.2f", i < 3 ? Double.parseDouble(posting[i + 1]) : total));
            price.addProperty("currency", posting[4]);
            body.add(names[i], price);
        }
        send(exchange, 200, body.toString());
    }

    private void listTransfers(HttpExchange exchange, String email, Map<String, List<String>> query) throws IOException {
        List<String> orderIds = query.containsKey("orderIds[]") ? query.get("orderIds[]") : new ArrayList<String>();
        String eventId = first(query, "eventId");
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> t : transfers.values()) {
            boolean party = email.equals(t.get("sender_email")) || email.equals(t.get("recipient_email"));
            if (party && (t.get("event_id").equals(eventId) || orderIds.contains(t.get("order_id")))) {
                found.add(t);
            }
        }
        Map<String, Object> body = new HashMap<>();
        body.put("transfers", found);
        send(exchange, 200, new Gson().toJson(body));
    }

    private void acceptTransfer(HttpExchange exchange, String email, String transferId, String body) throws IOException {
        Map<String, String> transfer = transfers.get(transferId);
        if (transfer == null) {
            send(exchange, 404, "{\"error\":\"unknown transfer\"}");
        } else if (!email.equals(transfer.get("recipient_email"))) {
            send(exchange, 403, "{\"error\":\"transfer is not addressed to this account\"}");
        } else if (!"PENDING".equals(transfer.get("status")) || !body.contains("\"accept_transfer\":true")) {
            send(exchange, 409, "{\"error\":\"transfer is not pending\"}");
        } else {
            transfer.put("status", "ACCEPTED");
            synchronized (this) {
                // the order's tickets go to the recipient
                for (Object[] ticket : tickets) {
                    JsonObject json = (JsonObject) ticket[1];
                    if (ticket[0].equals(transfer.get("sender_email")) && json.has("order_id")
                            && json.get("order_id").getAsString().equals(transfer.get("order_id"))) {
                        ticket[0] = email;
                    }
                }
            }
            send(exchange, 200, new Gson().toJson(transfer));
        }
    }

    private static String first(Map<String, List<String>> params, String name) {
        List<String> values = params.get(name);
        return values == null ? "" : values.get(0);
    }

    private static Map<String, List<String>> parse(String encoded) throws IOException {
        Map<String, List<String>> params = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return params;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            params.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
        }
        return params;
    }

    private static String body(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private void send(HttpExchange exchange, int status, String body) throws IOException {
        synchronized (this) {
            log.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " " + status);
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }

    public static void main(String[] args) throws IOException {
        TicketingServer server = new TicketingServer(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("Ticketing services at " + server.baseUrl());
    }
}
