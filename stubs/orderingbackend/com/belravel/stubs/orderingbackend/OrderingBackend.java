/*
 * Stand-in for the ordering module's backend (the REST API that com.valtetro.android.rest talks to), which is
 * not here: a small working server on localhost. Its catalogue (configuration, venues, events, levels and seats,
 * vendors, items, day parts, promo codes) comes from a seed JSON document; users, carts, checkouts and orders are
 * state it keeps and works out itself (totals from the catalogue's prices, tax and fee from the vendor's rates,
 * orders from checkouts, a user's orders from the orders placed). Card charges go to the gateway stand-in
 * (CardGateway), which declines unless a test's own call approves. Not the real server.
 */
package com.belravel.stubs.orderingbackend;

import com.braintreepayments.api.CardGateway;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class OrderingBackend {
    /** The API's path prefix; the app's base URL is baseUrl() + PREFIX. */
    public static final String PREFIX = "/v5/";

    private static final BigDecimal HUNDRED = new BigDecimal(100);

    private final ObjectMapper mapper = new ObjectMapper();
    private final ObjectNode seed;
    private final HttpServer server;

    private final Map<String, ObjectNode> usersById = new LinkedHashMap<>();
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, String> resetTokens = new HashMap<>();
    private final Map<Long, String> requestIds = new HashMap<>();
    private final Map<Long, ObjectNode> checkoutsByRequest = new HashMap<>();
    private final List<ObjectNode> orders = new ArrayList<>();
    private final Map<String, List<ObjectNode>> userPromos = new HashMap<>();
    private final List<String> sentReceipts = new ArrayList<>();
    private long nextUserId = 1001;
    private long nextRequestId = 5001;
    private long nextOrderId = 90001;
    private volatile boolean failing;

    public OrderingBackend(File seedFile, int port) throws IOException {
        seed = (ObjectNode) mapper.readTree(seedFile);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    /** Base URL of the server, without a trailing slash. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The URL the app's ordering_api_base_url setting takes. */
    public String apiUrl() {
        return baseUrl() + PREFIX;
    }

    public void stop() {
        server.stop(0);
    }

    /** While set, every call answers 500 with an error body, as a broken server would. */
    public void setFailing(boolean failing) {
        this.failing = failing;
    }

    public synchronized List<ObjectNode> orders() {
        return new ArrayList<>(orders);
    }

    /** The token that a password reset mail to the address would carry, or null. */
    public synchronized String resetTokenFor(String email) {
        return resetTokens.get(email.toLowerCase(Locale.US));
    }

    public synchronized List<String> sentReceipts() {
        return new ArrayList<>(sentReceipts);
    }

    // ---------------------------------------------------------------------------------------------------------
    // HTTP

    private static final class Reply {
        final int code;
        final JsonNode body;

        Reply(int code, JsonNode body) {
            this.code = code;
            this.body = body;
        }
    }

    private Reply ok(JsonNode body) {
        return new Reply(200, body);
    }

    private Reply error(int code, String message) {
        return new Reply(code, mapper.createObjectNode().put("error", message));
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Map<String, String> params = parseForm(exchange.getRequestURI().getRawQuery());
            if ("POST".equals(exchange.getRequestMethod())) {
                params.putAll(parseForm(readBody(exchange.getRequestBody())));
            }
            String path = exchange.getRequestURI().getPath();
            if (failing) {
                reply = error(500, "Server error");
            } else if (!path.startsWith(PREFIX)) {
                reply = error(404, "Not found");
            } else {
                synchronized (this) {
                    reply = route(exchange.getRequestMethod(), path.substring(PREFIX.length()), params);
                }
            }
        } catch (RuntimeException e) {
            reply = error(400, "Bad request: " + e.getMessage());
        }
        byte[] out = mapper.writeValueAsBytes(reply.body);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(reply.code, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            bytes.write(buf, 0, n);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> parseForm(String raw) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            map.put(k, v);
        }
        return map;
    }

    private Reply route(String method, String path, Map<String, String> p) throws IOException {
        String[] s = path.split("/");
        Matcher m;
        // configuration carries the API key in its path
        if ((m = Pattern.compile("sdkconf/templates/[^/]+/api_key/([^/]+)").matcher(path)).matches()) {
            return apiKeyValid(m.group(1)) ? ok(seed.get("config")) : error(401, "Invalid API key");
        }
        if (!apiKeyValid(p.get("api_key"))) {
            return error(401, "Invalid API key");
        }
        boolean get = "GET".equals(method);
        if (get && path.equals("welcome")) {
            return welcome(p);
        }
        if (get && path.equals("eventwelcome")) {
            return events(p.get("venue_id"));
        }
        if (get && s.length == 2 && s[0].equals("eventdetails")) {
            return eventDetail(s[1]);
        }
        if (get && path.equals("dayparts")) {
            JsonNode d = seed.path("dayparts").get(p.get("venueId"));
            return ok(d != null ? d : mapper.createObjectNode().set("dayParts", mapper.createArrayNode()));
        }
        if (get && s[0].equals("venues")) {
            return venues(s, p);
        }
        if (s[0].equals("user")) {
            return user(method, s, p);
        }
        return error(404, "Not found");
    }

    private boolean apiKeyValid(String key) {
        for (JsonNode k : seed.path("api_keys")) {
            if (k.asText().equals(key)) {
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------------------------------------------------
    // catalogue

    private ObjectNode venue(String id) {
        for (JsonNode v : seed.path("venues")) {
            if (v.path("id").asText().equals(id)) {
                return (ObjectNode) v;
            }
        }
        return null;
    }

    private ObjectNode vendor(String venueId, String vendorId) {
        for (JsonNode v : seed.path("vendors").path(venueId)) {
            if (v.path("id").asText().equals(vendorId)) {
                return (ObjectNode) v;
            }
        }
        return null;
    }

    private ObjectNode item(String vendorId, String foodId) {
        for (JsonNode i : seed.path("items").path(vendorId)) {
            if (i.path("id").asText().equals(foodId)) {
                return (ObjectNode) i;
            }
        }
        return null;
    }

    /** Venues sorted by distance (miles) from the caller, when it tells where it is. */
    private Reply welcome(Map<String, String> p) {
        ArrayNode list = mapper.createArrayNode();
        List<ObjectNode> venues = new ArrayList<>();
        for (JsonNode v : seed.path("venues")) {
            ObjectNode copy = ((ObjectNode) v).deepCopy();
            if (p.get("latitude") != null && p.get("longitude") != null && !p.get("latitude").isEmpty()) {
                double d = miles(Double.parseDouble(p.get("latitude")), Double.parseDouble(p.get("longitude")),
                        v.path("latitude").asDouble(), v.path("longitude").asDouble());
                copy.put("distance", String.format(Locale.US, "%.1f", d));
            }
            venues.add(copy);
        }
        venues.sort((a, b) -> Double.compare(a.path("distance").asDouble(Double.MAX_VALUE),
                b.path("distance").asDouble(Double.MAX_VALUE)));
        list.addAll(venues);
        ObjectNode out = mapper.createObjectNode();
        out.put("welcome_text", seed.path("welcome_text").asText(""));
        out.set("venues", list);
        return ok(out);
    }

    static double miles(double lat1, double lon1, double lat2, double lon2) {
        double r = 3958.8;
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * r * Math.asin(Math.sqrt(a));
    }

    private Reply events(String venueId) {
        ArrayNode out = mapper.createArrayNode();
        for (JsonNode e : seed.path("events")) {
            if (venueId == null || venueId.isEmpty() || e.path("venue_id").asText().equals(venueId)) {
                ObjectNode copy = ((ObjectNode) e).deepCopy();
                copy.remove("venue_id");
                copy.put("venue_name", venue(e.path("venue_id").asText()).path("name").asText());
                out.add(copy);
            }
        }
        return ok(out);
    }

    private Reply eventDetail(String eventId) {
        for (JsonNode e : seed.path("events")) {
            if (e.path("event_id").asText().equals(eventId)) {
                ObjectNode out = mapper.createObjectNode();
                out.put("event_id", e.path("event_id").asInt());
                out.put("name", e.path("event_name").asText());
                out.put("datetime", e.path("date").asText() + " " + e.path("time").asText());
                out.set("image_url", e.path("image_url"));
                out.set("venue", venue(e.path("venue_id").asText()));
                return ok(out);
            }
        }
        return error(404, "No such event");
    }

    private Reply venues(String[] s, Map<String, String> p) {
        ObjectNode venue = venue(s[1]);
        if (venue == null) {
            return error(404, "No such venue");
        }
        String venueId = s[1];
        if (s.length == 2) {
            return ok(venue);
        }
        switch (s[2]) {
            case "vendors":
                if (s.length == 3) {
                    return ok(seed.path("vendors").path(venueId));
                }
                ObjectNode vendor = vendor(venueId, s[3]);
                if (vendor == null) {
                    return error(404, "No such vendor");
                }
                if (s.length == 4) {
                    return ok(vendor);
                }
                if (s[4].equals("all_items")) {
                    return ok(seed.path("items").path(s[3]));
                }
                if (s[4].equals("seats")) {
                    return ok(vendorSeats(venueId));
                }
                break;
            case "levels":
                if (s.length == 3) {
                    return ok(seed.path("levels").path(venueId));
                }
                if (s.length == 5 && s[4].equals("seats")) {
                    JsonNode seats = seed.path("seats").path(venueId).get(s[3]);
                    return seats != null ? ok(seats) : error(404, "No such level");
                }
                // levels/{l}/sections/{s}/rows/{r}/vendors[/{vendor}/all_items]
                if (s.length >= 10 && s[8].equals("vendors")) {
                    if (s.length == 9 || s.length == 10 && s[9].isEmpty()) {
                        return vendorsForLevel(venueId, s[3]);
                    }
                }
                if (s.length == 9 && s[8].equals("vendors")) {
                    return vendorsForLevel(venueId, s[3]);
                }
                if (s.length == 11 && s[10].equals("all_items")) {
                    return vendor(venueId, s[9]) != null ? ok(seed.path("items").path(s[9]))
                            : error(404, "No such vendor");
                }
                break;
            case "all_item_groups":
                return ok(seed.path("food_types").path(venueId));
            case "dorms":
                return ok(seed.path("dorms").path(venueId));
            case "seats":
                return seatFromText(venueId, p.get("seat_text"));
            default:
                break;
        }
        return error(404, "Not found");
    }

    /** The vendors that serve a level: those that list it, or that list no levels at all. */
    private Reply vendorsForLevel(String venueId, String levelId) {
        ArrayNode out = mapper.createArrayNode();
        for (JsonNode v : seed.path("vendors").path(venueId)) {
            JsonNode levels = v.path("serves_levels");
            boolean serves = !levels.isArray() || levels.size() == 0;
            for (JsonNode l : levels) {
                serves |= l.asText().equals(levelId);
            }
            if (serves) {
                out.add(v);
            }
        }
        return ok(out);
    }

    /** The venue's seat map in the combined form (levels holding their sections). */
    private JsonNode vendorSeats(String venueId) {
        JsonNode levels = seed.path("levels").path(venueId);
        ObjectNode out = mapper.createObjectNode();
        out.put("level_title", levels.path("level_title").asText("Level"));
        out.put("section_title", "Section");
        out.put("row_title", "Row");
        out.put("seat_title", "Seat");
        ArrayNode list = out.putArray("levels");
        for (JsonNode l : levels.path("levels")) {
            ObjectNode lc = list.addObject();
            lc.put("level_id", l.path("id").asLong());
            lc.put("level_name", l.path("name").asText());
            lc.set("sections", seed.path("seats").path(venueId).path(l.path("id").asText()).path("sections"));
        }
        return out;
    }

    /** Finds the seat that a text such as "101 B 4" (section, row, seat) names. */
    private Reply seatFromText(String venueId, String text) {
        String[] parts = text == null ? new String[0] : text.trim().split("[\\s,]+");
        ObjectNode seat = parts.length == 3 ? seat(venueId, parts, null) : null;
        return seat != null ? ok(seat) : error(404, "No such seat");
    }

    /** The venue's seat named by section, row and seat name, or else the one with the seat id; null if none. */
    private ObjectNode seat(String venueId, String[] names, String seatId) {
        for (JsonNode l : seed.path("levels").path(venueId).path("levels")) {
            for (JsonNode sec : seed.path("seats").path(venueId).path(l.path("id").asText()).path("sections")) {
                for (JsonNode row : sec.path("rows")) {
                    for (JsonNode seat : row.path("seats")) {
                        if (names != null ? sec.path("section_name").asText().equalsIgnoreCase(names[0])
                                && row.path("row_name").asText().equalsIgnoreCase(names[1])
                                && seat.path("seat_name").asText().equalsIgnoreCase(names[2])
                                : seat.path("seat_id").asText().equals(seatId)) {
                            ObjectNode out = mapper.createObjectNode();
                            out.put("venue_id", Long.parseLong(venueId));
                            out.put("seat_id", seat.path("seat_id").asLong());
                            out.put("level_id", l.path("id").asLong());
                            out.put("section_id", sec.path("section_id").asLong());
                            out.put("row_id", row.path("row_id").asLong());
                            out.put("level_name", l.path("name").asText());
                            out.put("section_name", sec.path("section_name").asText());
                            out.put("row_name", row.path("row_name").asText());
                            out.put("seat_name", seat.path("seat_name").asText());
                            return out;
                        }
                    }
                }
            }
        }
        return null;
    }

    // ---------------------------------------------------------------------------------------------------------
    // users

    private Reply user(String method, String[] s, Map<String, String> p) throws IOException {
        boolean post = "POST".equals(method);
        String path = String.join("/", s);
        if (post && path.equals("user/login")) {
            return login(p);
        }
        if (post && path.equals("user")) {
            return signUp(p);
        }
        if (!post && path.equals("user/checkout/request")) {
            if (!usersById.containsKey(p.get("user_id"))) {
                return error(401, "Please log in");
            }
            long id = nextRequestId++;
            requestIds.put(id, p.get("user_id"));
            return ok(mapper.createObjectNode().put("request_id", id));
        }
        if (post && path.equals("user/forgotpassword")) {
            ObjectNode u = userByEmail(p.get("email"));
            if (u == null) {
                return ok(success(false).put("error", "No account with this email"));
            }
            resetTokens.put(u.path("email").asText().toLowerCase(Locale.US), UUID.randomUUID().toString());
            return ok(success(true));
        }
        if (post && path.equals("user/setnewpassword")) {
            return setNewPassword(p);
        }
        if (post && path.equals("user/edit")) {
            return edit(p);
        }
        if (post && path.equals("user/email_receipt")) {
            for (ObjectNode o : orders) {
                if (o.path("order_id").asText().equals(p.get("order_id"))) {
                    sentReceipts.add(p.get("order_id") + " " + p.get("email"));
                    return ok(success(true));
                }
            }
            return ok(success(false).put("error", "No such order"));
        }
        if (post && path.equals("user/payment")) {
            return savePayment(p);
        }
        if (post && path.equals("user/cart")) {
            return cart(p);
        }
        if (post && path.equals("user/checkout")) {
            return p.containsKey("mini_cart") ? miniCheckout(p) : checkout(p);
        }
        if (s.length >= 3) {
            ObjectNode u = usersById.get(s[1]);
            if (u == null) {
                return error(404, "No such user");
            }
            if (!post && s[2].equals("payment")) {
                ObjectNode out = mapper.createObjectNode();
                out.put("card_number", u.path("card").asText(null));
                out.put("expiration_date", u.path("expiration_date").asText(null));
                out.put("card_type", u.path("card_type").asText(null));
                return ok(out);
            }
            if (!post && s[2].equals("orders")) {
                return userOrders(s[1], p.get("venue_id"), p.get("status"));
            }
            if (s[2].equals("promos")) {
                return promos(post, s, u, p);
            }
            if (post && s[2].equals("gateway_token")) {
                return ok(success(true).put("client_token", "token-" + s[1] + "-" + p.get("venue_id")));
            }
        }
        return error(404, "Not found");
    }

    private ObjectNode success(boolean b) {
        return mapper.createObjectNode().put("success", b);
    }

    private ObjectNode userByEmail(String email) {
        for (ObjectNode u : usersById.values()) {
            if (email != null && u.path("email").asText().equalsIgnoreCase(email.trim())) {
                return u;
            }
        }
        return null;
    }

    private static String hash(String password) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(d);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private Reply login(Map<String, String> p) {
        if (blank(p.get("email")) || blank(p.get("password"))) {
            return error(400, "Email and password are required");
        }
        ObjectNode u = userByEmail(p.get("email"));
        if (u == null || !hash(p.get("password")).equals(passwords.get(u.path("id").asText()))) {
            return error(401, "Invalid email or password");
        }
        return ok(u.deepCopy().put("auth_token", UUID.randomUUID().toString()));
    }

    private Reply signUp(Map<String, String> p) {
        String email = p.get("email");
        // a guest checkout signs up with no password (AppetizeSession.guestSignupWithParameters): an account
        // that checks out but cannot log in
        boolean guest = blank(p.get("password"));
        if (blank(email) || !guest && blank(p.get("name"))) {
            return error(400, "Name, email and password are required");
        }
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return error(400, "Invalid email address");
        }
        if (!guest && p.get("password").length() < 8) {
            return error(400, "The password must have at least 8 characters");
        }
        if (userByEmail(email) != null) {
            return error(409, "An account with this email exists already");
        }
        ObjectNode u = mapper.createObjectNode();
        String id = String.valueOf(nextUserId++);
        u.put("id", id);
        u.put("name", blank(p.get("name")) ? null : p.get("name").trim());
        u.put("email", email.trim());
        u.put("zip", p.get("zip_code"));
        usersById.put(id, u);
        if (!guest) {
            passwords.put(id, hash(p.get("password")));
        }
        return ok(u.deepCopy().put("auth_token", UUID.randomUUID().toString()));
    }

    private Reply setNewPassword(Map<String, String> p) {
        String email = null;
        for (Map.Entry<String, String> e : resetTokens.entrySet()) {
            if (e.getValue().equals(p.get("auth"))) {
                email = e.getKey();
            }
        }
        if (email == null) {
            return ok(success(false).put("error", "This reset link is not valid"));
        }
        String pw = p.get("new_password");
        if (blank(pw) || !pw.equals(p.get("repeat_new_password"))) {
            return ok(success(false).put("error", "The passwords do not match"));
        }
        resetTokens.remove(email);
        passwords.put(userByEmail(email).path("id").asText(), hash(pw));
        return ok(success(true));
    }

    /** Profile, password and photo changes; each needs the current password. */
    private Reply edit(Map<String, String> p) {
        ObjectNode u = usersById.get(p.get("user_id"));
        if (u == null) {
            return error(404, "No such user");
        }
        if (blank(p.get("password")) || !hash(p.get("password")).equals(passwords.get(u.path("id").asText()))) {
            return ok(success(false).put("error", "The password is not correct"));
        }
        if (!blank(p.get("email"))) {
            ObjectNode other = userByEmail(p.get("email"));
            if (other != null && other != u) {
                return ok(success(false).put("error", "An account with this email exists already"));
            }
            u.put("email", p.get("email").trim());
        }
        if (!blank(p.get("name"))) {
            u.put("name", p.get("name").trim());
        }
        if (!blank(p.get("new_password"))) {
            passwords.put(u.path("id").asText(), hash(p.get("new_password")));
        }
        ObjectNode out = success(true);
        if (!blank(p.get("profile_photo"))) {
            String url = baseUrl() + PREFIX + "photos/" + u.path("id").asText() + ".jpg";
            u.put("profile_photo", url);
            out.put("profile_url", url);
        }
        return ok(out);
    }

    private Reply savePayment(Map<String, String> p) {
        ObjectNode u = usersById.get(p.get("user_id"));
        if (u == null) {
            return error(404, "No such user");
        }
        String number = p.get("card_number");
        String expiry = p.get("expiration_date");
        if (!blank(p.get("gateway_payment_token"))) {
            // a gateway nonce stands for a card that the gateway accepted
            if (!CardGateway.isApproving()) {
                return error(402, "The card was declined");
            }
            String nonce = p.get("gateway_payment_token");
            number = nonce.replaceAll("\\D", "");
            u.put("card", "XXXX" + (number.length() >= 4 ? number.substring(0, 4) : number));
            u.put("card_type", "Visa");
            return ok(success(true));
        }
        if (!validCard(number)) {
            return error(400, "Invalid card number");
        }
        if (!validExpiry(expiry)) {
            return error(400, "Invalid expiration date");
        }
        u.put("card", "XXXX" + number.substring(number.length() - 4));
        u.put("card_type", cardType(number));
        u.put("expiration_date", expiry);
        u.put("card_full", number);
        return ok(success(true));
    }

    static boolean validCard(String number) {
        if (number == null || !number.matches("\\d{13,19}")) {
            return false;
        }
        int sum = 0;
        boolean dbl = false;
        for (int i = number.length() - 1; i >= 0; i--) {
            int d = number.charAt(i) - '0';
            if (dbl && (d *= 2) > 9) {
                d -= 9;
            }
            sum += d;
            dbl = !dbl;
        }
        return sum % 10 == 0;
    }

    /** MMYY or MM/YY, not in the past. */
    static boolean validExpiry(String expiry) {
        if (expiry == null) {
            return false;
        }
        String e = expiry.replace("/", "");
        if (!e.matches("\\d{4}")) {
            return false;
        }
        int month = Integer.parseInt(e.substring(0, 2)), year = 2000 + Integer.parseInt(e.substring(2));
        java.util.Calendar now = java.util.Calendar.getInstance();
        int y = now.get(java.util.Calendar.YEAR), mo = now.get(java.util.Calendar.MONTH) + 1;
        return month >= 1 && month <= 12 && (year > y || year == y && month >= mo);
    }

    static String cardType(String number) {
        if (number.startsWith("4")) {
            return "Visa";
        }
        if (number.matches("5[1-5].*")) {
            return "MasterCard";
        }
        if (number.matches("3[47].*")) {
            return "AmericanExpress";
        }
        if (number.startsWith("6011") || number.startsWith("65")) {
            return "Discover";
        }
        return "Unknown";
    }

    private Reply promos(boolean post, String[] s, ObjectNode u, Map<String, String> p) {
        List<ObjectNode> mine = userPromos.computeIfAbsent(u.path("id").asText(), k -> new ArrayList<>());
        if (!post && s.length == 3) {
            boolean redeemed = Boolean.parseBoolean(p.get("redeemed"));
            ArrayNode out = mapper.createArrayNode();
            for (ObjectNode promo : mine) {
                if ((promo.path("redeemed").asInt() == 1) == redeemed) {
                    out.add(promo);
                }
            }
            return ok(out);
        }
        if (post && s.length == 3) {
            JsonNode code = promoCode(p.get("promo_code"));
            if (code == null) {
                return ok(success(false).put("error", "This promo code is not valid"));
            }
            for (ObjectNode promo : mine) {
                if (promo.path("promo_code").asText().equalsIgnoreCase(code.path("code").asText())) {
                    return ok(success(false).put("error", "This promo code was added already"));
                }
            }
            ObjectNode promo = mapper.createObjectNode();
            promo.put("user_id", Long.parseLong(u.path("id").asText()));
            promo.put("promo_id", code.path("promo_id").asLong());
            promo.put("promo_code", code.path("code").asText());
            promo.put("redeemed", 0);
            promo.put("date_added", now());
            mine.add(promo);
            return ok(success(true));
        }
        if (post && s.length == 5 && s[4].equals("redeem")) {
            for (ObjectNode promo : mine) {
                if (promo.path("promo_id").asText().equals(s[3]) && promo.path("redeemed").asInt() == 0) {
                    promo.put("redeemed", 1);
                    promo.put("date_redeemed", now());
                    return ok(success(true));
                }
            }
            return ok(success(false).put("error", "No such promo to redeem"));
        }
        return error(404, "Not found");
    }

    private JsonNode promoCode(String code) {
        for (JsonNode c : seed.path("promo_codes")) {
            if (code != null && c.path("code").asText().equalsIgnoreCase(code.trim())) {
                return c;
            }
        }
        return null;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    // ---------------------------------------------------------------------------------------------------------
    // cart and checkout

    private static BigDecimal money(double d) {
        return new BigDecimal(d).setScale(2, RoundingMode.HALF_UP);
    }

    private static BigDecimal percent(BigDecimal amount, double rate) {
        return amount.multiply(new BigDecimal(rate)).divide(HUNDRED, 2, RoundingMode.HALF_UP);
    }

    /** The cart worked out from the catalogue: lines, subtotal, discount, fee and tax. */
    private static final class Priced {
        final ArrayNode lines;
        final BigDecimal originalSubtotal;
        final BigDecimal subtotal;
        final BigDecimal fee;
        final BigDecimal tax;
        final int alcohol;
        final String problem;
        final JsonNode promo;

        Priced(ArrayNode lines, BigDecimal originalSubtotal, BigDecimal subtotal, BigDecimal fee, BigDecimal tax,
               int alcohol, String problem, JsonNode promo) {
            this.lines = lines;
            this.originalSubtotal = originalSubtotal;
            this.subtotal = subtotal;
            this.fee = fee;
            this.tax = tax;
            this.alcohol = alcohol;
            this.problem = problem;
            this.promo = promo;
        }
    }

    private JsonNode parseCart(String cart) throws IOException {
        if (blank(cart)) {
            return mapper.createArrayNode();
        }
        JsonNode node = mapper.readTree(cart);
        // a checkout sends back the cart document that user/cart answered
        return node.isObject() ? node.path("cart") : node;
    }

    /** The item's options whose ids the cart line chose (its "additional_item" ids). */
    private static List<JsonNode> chosenOptions(JsonNode item, JsonNode line) {
        List<JsonNode> chosen = new ArrayList<>();
        for (JsonNode add : line.path("additional_item")) {
            for (JsonNode ai : item.path("additional_items")) {
                if (ai.path("id").asText().equals(add.asText())) {
                    chosen.add(ai);
                }
            }
        }
        return chosen;
    }

    private Priced price(String vendorId, JsonNode lines, String promoCode, BigDecimal tip) {
        ArrayNode out = mapper.createArrayNode();
        ObjectNode vendor = null;
        for (JsonNode vs : seed.path("vendors")) {
            for (JsonNode v : vs) {
                if (v.path("id").asText().equals(vendorId)) {
                    vendor = (ObjectNode) v;
                }
            }
        }
        if (vendor == null) {
            return new Priced(out, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, 0,
                    "No such vendor", null);
        }
        BigDecimal sub = BigDecimal.ZERO;
        int alcohol = 0;
        String problem = null;
        for (JsonNode line : lines) {
            String foodId = line.path("food_id").asText();
            ObjectNode item = item(vendorId, foodId);
            int qty = line.path("quantity").asInt();
            if (item == null) {
                problem = "An item of the cart is not on this vendor's menu";
                continue;
            }
            if (qty <= 0) {
                problem = "Invalid quantity for " + item.path("name").asText();
                continue;
            }
            if (item.path("_sold_out").asInt() == 1 || item.path("status").asInt(1) == 0) {
                problem = item.path("name").asText() + " is not available";
            }
            BigDecimal unit = money(item.path("cost").asDouble());
            for (JsonNode ai : chosenOptions(item, line)) {
                unit = unit.add(money(ai.path("cost").asDouble()));
            }
            BigDecimal lineTotal = unit.multiply(new BigDecimal(qty));
            sub = sub.add(lineTotal);
            if (item.path("is_alcohol").asInt() == 1) {
                alcohol += qty;
            }
            ObjectNode l = out.addObject();
            l.put("food_id", foodId);
            l.put("name", item.path("name").asText());
            l.put("quantity", qty);
            l.put("cost", unit.toPlainString());
            l.put("line_total", lineTotal.toPlainString());
            l.put("is_alcohol", item.path("is_alcohol").asInt() == 1);
            l.set("additional_item", line.path("additional_item"));
        }
        if (problem == null && out.size() == 0) {
            problem = "The cart is empty";
        }
        JsonNode alc = vendor.path("alcohol");
        if (problem == null && alc.path("isAlcoholLimitPerOrderEnabled").asInt() == 1
                && alcohol > alc.path("alcoholLimitPerOrder").asInt()) {
            problem = "At most " + alc.path("alcoholLimitPerOrder").asInt() + " alcoholic drinks per order";
        }
        JsonNode promo = blank(promoCode) ? null : promoCode(promoCode);
        BigDecimal discounted = sub;
        if (promo != null) {
            BigDecimal off = promo.has("percent") ? percent(sub, promo.path("percent").asDouble())
                    : money(promo.path("amount").asDouble()).min(sub);
            discounted = sub.subtract(off);
        }
        BigDecimal fee = BigDecimal.ZERO;
        if (vendor.path("fee").asInt() == 1 && out.size() > 0) {
            fee = vendor.path("fee_in_percent").asInt() == 1 ? percent(discounted, vendor.path("convince_fee").asDouble())
                    : money(vendor.path("convince_fee").asDouble());
        }
        double rate = vendor.path("collected_tax_rate").asDouble();
        BigDecimal taxBase = BigDecimal.ZERO;
        if (vendor.path("tax_on_total").asInt() == 1) {
            taxBase = taxBase.add(vendor.path("tax_charge_after_discount").asInt() == 1 ? discounted : sub);
        }
        if (vendor.path("tax_on_fee").asInt() == 1) {
            taxBase = taxBase.add(fee);
        }
        if (vendor.path("tax_on_tip").asInt() == 1 && tip != null) {
            taxBase = taxBase.add(tip);
        }
        return new Priced(out, sub, discounted, fee, percent(taxBase, rate), alcohol, problem, promo);
    }

    private Reply cart(Map<String, String> p) throws IOException {
        Priced c = price(p.get("vendor_id"), parseCart(p.get("cart")), p.get("promo_code"), null);
        if (c.problem != null && c.lines.size() == 0) {
            return error(400, c.problem);
        }
        ObjectNode out = mapper.createObjectNode();
        out.set("cart", c.lines);
        out.put("original_subtotal", c.originalSubtotal.doubleValue());
        out.put("subtotal", c.subtotal.doubleValue());
        out.put("fee", c.fee.doubleValue());
        out.put("tax", c.tax.doubleValue());
        if (!blank(p.get("promo_code"))) {
            out.put("promo_code", p.get("promo_code"));
            out.put("promo_code_applied", c.promo != null);
            out.put("promo_code_message", c.promo != null ? "Promo code applied" : "This promo code is not valid");
            if (c.promo != null) {
                out.put("promo_id", c.promo.path("promo_id").asText());
            }
        }
        return ok(out);
    }

    private static BigDecimal amount(String s) {
        return blank(s) || "null".equals(s) ? BigDecimal.ZERO : new BigDecimal(s).setScale(2, RoundingMode.HALF_UP);
    }

    private Reply checkout(Map<String, String> p) throws IOException {
        ObjectNode u = usersById.get(p.get("user_id"));
        if (u == null) {
            return error(401, "Please log in");
        }
        long requestId = Long.parseLong(p.get("checkout_request_id"));
        if (!p.get("user_id").equals(requestIds.get(requestId))) {
            return error(400, "Unknown checkout request");
        }
        if (checkoutsByRequest.containsKey(requestId)) {
            return ok(checkoutsByRequest.get(requestId));
        }
        ObjectNode venue = venue(p.get("venue_id"));
        ObjectNode vendor = venue == null ? null : vendor(p.get("venue_id"), p.get("vendor_id"));
        if (vendor == null) {
            return ok(success(false).put("error", "No such vendor"));
        }
        if (vendor.path("status").asInt(1) == 0) {
            return ok(success(false).put("error", vendor.path("name").asText() + " is closed"));
        }
        if (venue.path("seat_required").asInt() == 1 && "DELIVERY".equals(p.get("order_mode"))
                && blank(p.get("user_seat_id"))) {
            return ok(success(false).put("error", "A seat is needed for delivery"));
        }
        JsonNode doc = mapper.readTree(p.get("cart"));
        String promo = doc.path("promo_code_applied").asBoolean() ? doc.path("promo_code").asText(null) : null;
        BigDecimal tip = amount(p.get("tip"));
        Priced c = price(p.get("vendor_id"), parseCart(p.get("cart")), promo, tip);
        if (c.problem != null) {
            return ok(success(false).put("error", c.problem));
        }
        if (amount(p.get("total")).compareTo(c.subtotal) != 0) {
            return ok(success(false).put("error", "The cart's total has changed; please check your cart"));
        }
        BigDecimal fee = amount(p.get("fee"));
        if (fee.compareTo(c.fee) > 0) {
            return ok(success(false).put("error", "The fee does not match the vendor's fee"));
        }
        // payment: a card given now, a gateway nonce, or the stored card
        String number = p.get("card_number");
        String last4;
        String type;
        if (!blank(p.get("track_data"))) {
            String digits = p.get("track_data").replaceAll("\\D", "");
            last4 = digits.length() >= 4 ? digits.substring(digits.length() - 4) : digits;
            type = "Visa";
        } else if (!blank(number)) {
            if (!validCard(number) || !validExpiry(p.get("exp_date"))) {
                return ok(success(false).put("error", "The card details are not valid"));
            }
            last4 = number.substring(number.length() - 4);
            type = cardType(number);
        } else if (u.hasNonNull("card")) {
            String card = u.path("card").asText();
            last4 = card.substring(Math.max(0, card.length() - 4));
            type = u.path("card_type").asText();
        } else {
            return ok(success(false).put("error", "No payment method"));
        }
        BigDecimal total = c.subtotal.add(tip).add(fee).add(c.tax);
        if (!CardGateway.isApproving()) {
            return ok(success(false).put("error", "Your card was declined"));
        }
        ObjectNode order = placeOrder(u, venue, vendor, p, c, tip, fee, total, type, last4, null);
        ObjectNode out = checkoutReply(order, c, type, last4);
        checkoutsByRequest.put(requestId, out);
        return ok(out);
    }

    private ObjectNode placeOrder(ObjectNode u, ObjectNode venue, ObjectNode vendor, Map<String, String> p, Priced c,
                                  BigDecimal tip, BigDecimal fee, BigDecimal total, String type, String last4,
                                  JsonNode payments) {
        long id = nextOrderId++;
        ObjectNode order = mapper.createObjectNode();
        order.put("order_id", id);
        order.put("order_date", now());
        order.put("order_date_tz", venue.path("timezone").asText("UTC"));
        order.put("order_total", total.doubleValue());
        order.put("order_subtotal", c.subtotal.doubleValue());
        order.put("order_original_subtotal", c.originalSubtotal.doubleValue());
        order.put("order_tip", tip.doubleValue());
        order.put("order_tax", c.tax.doubleValue());
        order.put("order_fee", fee.doubleValue());
        order.put("order_status", "PLACED");
        order.put("order_mode", p.containsKey("order_mode") ? p.get("order_mode") : "PICKUP");
        order.put("confirmation_code", Long.toString(id * 7919 % 1000003, 36).toUpperCase(Locale.US));
        order.put("venue_id", venue.path("id").asLong());
        order.put("vendor_id", vendor.path("id").asLong());
        order.put("customer_name", u.path("name").asText());
        order.put("wait_time", vendor.path("wait_m").asInt());
        order.put("card_type", type);
        order.put("card_last_four", last4);
        ArrayNode cart = order.putArray("cart");
        for (JsonNode line : c.lines) {
            ObjectNode ic = cart.addObject();
            ic.put("quantity", line.path("quantity").asInt());
            ObjectNode item = item(vendor.path("id").asText(), line.path("food_id").asText());
            ic.set("item", item);
            // the options chosen for the line, as ItemCart reads them
            ic.putArray("additional_items").addAll(chosenOptions(item, line));
        }
        // an order's venue names itself by venue_id too (the module's reorder reads it)
        order.set("venue", venue.deepCopy().put("venue_id", venue.path("id").asLong()));
        // the seat as placed; an order without one has a seat of zero ids, which a reorder leaves unchosen
        ObjectNode seat = blank(p.get("user_seat_id")) ? null : seat(venue.path("id").asText(), null, p.get("user_seat_id"));
        order.set("seat_info", seat != null ? seat : mapper.createObjectNode());
        if (payments != null) {
            order.set("payments", payments);
        }
        order.put("user_id", u.path("id").asText());
        orders.add(order);
        return order;
    }

    private ObjectNode checkoutReply(ObjectNode order, Priced c, String type, String last4) {
        ObjectNode out = success(true);
        out.put("order_id", order.path("order_id").asText());
        out.put("confirmation_code", order.path("confirmation_code").asText());
        out.putArray("items").addObject().put("waittime", order.path("wait_time").asInt() + " min");
        out.put("original_subtotal", c.originalSubtotal.toPlainString());
        out.put("subtotal", c.subtotal.toPlainString());
        out.put("card_number_last_four", last4);
        out.put("card_type", type);
        out.put("chase_merch_voucher_earned_amount", "0");
        return out;
    }

    /** Campus checkout: items and payments (campus cards sent encrypted) in one call. */
    private Reply miniCheckout(Map<String, String> p) throws IOException {
        ObjectNode u = usersById.get(p.get("user_id"));
        if (u == null) {
            return error(401, "Please log in");
        }
        long requestId = Long.parseLong(p.get("checkout_request_id"));
        if (!p.get("user_id").equals(requestIds.get(requestId))) {
            return error(400, "Unknown checkout request");
        }
        if (checkoutsByRequest.containsKey(requestId)) {
            return ok(checkoutsByRequest.get(requestId));
        }
        ObjectNode venue = venue(p.get("venue_id"));
        ObjectNode vendor = venue == null ? null : vendor(p.get("venue_id"), p.get("vendor_id"));
        if (vendor == null) {
            return ok(success(false).put("error", "No such vendor"));
        }
        JsonNode mini = mapper.readTree(p.get("mini_cart"));
        ArrayNode lines = mapper.createArrayNode();
        for (JsonNode m : mini) {
            ObjectNode l = lines.addObject();
            l.put("food_id", m.path("food_id").asText());
            l.put("quantity", m.path("quantity").asInt());
            l.set("additional_item", m.path("additional_item"));
        }
        String promo = null;
        JsonNode promoInfo = blank(p.get("promo_info")) ? null : mapper.readTree(p.get("promo_info"));
        if (promoInfo != null && promoInfo.has("promo_code")) {
            promo = promoInfo.path("promo_code").asText();
        }
        BigDecimal tip = amount(p.get("tip"));
        Priced c = price(p.get("vendor_id"), lines, promo, tip);
        if (c.problem != null) {
            return ok(success(false).put("error", c.problem));
        }
        BigDecimal fee = amount(p.get("fee"));
        BigDecimal total = c.subtotal.add(tip).add(fee).add(c.tax);
        BigDecimal paid = BigDecimal.ZERO;
        JsonNode payments = mapper.readTree(p.get("payments"));
        String last4 = "";
        for (JsonNode pay : payments) {
            paid = paid.add(amount(pay.path("amount").asText()));
            if (pay.path("card_encoded").asInt() == 1) {
                String card = decrypt(pay.path("card_number").asText(), p.get("api_key"));
                if (card == null || card.isEmpty()) {
                    return ok(success(false).put("error", "The campus card could not be read"));
                }
                last4 = card.substring(Math.max(0, card.length() - 4));
            }
        }
        if (paid.compareTo(total) < 0) {
            return ok(success(false).put("error", "The payments do not cover the total"));
        }
        if (!CardGateway.isApproving()) {
            return ok(success(false).put("error", "Your card was declined"));
        }
        ObjectNode order = placeOrder(u, venue, vendor, p, c, tip, fee, total, "CampusCard", last4, payments);
        ObjectNode out = checkoutReply(order, c, "CampusCard", last4);
        checkoutsByRequest.put(requestId, out);
        return ok(out);
    }

    /** Reverses the module's EncryptUtils: AES-CBC under the API key's SHA-256, IV in front, Base64. */
    static String decrypt(String value, String apiKey) {
        try {
            byte[] all = Base64.getDecoder().decode(value);
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(apiKey.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(hash, 0, 16, "AES"),
                    new IvParameterSpec(all, 0, 16));
            return new String(cipher.doFinal(all, 16, all.length - 16), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /** "current": orders not yet completed; "past": the whole history; newest first. */
    private Reply userOrders(String userId, String venueId, String status) {
        ArrayNode out = mapper.createArrayNode();
        for (int i = orders.size() - 1; i >= 0; i--) {
            ObjectNode o = orders.get(i);
            if (!o.path("user_id").asText().equals(userId)) {
                continue;
            }
            if (!blank(venueId) && !o.path("venue_id").asText().equals(venueId)) {
                continue;
            }
            String st = o.path("order_status").asText();
            if ("current".equals(status) && (st.equals("COMPLETED") || st.equals("REFUNDED"))) {
                continue;
            }
            out.add(o);
        }
        return ok(out);
    }

    /** Marks an order done at the counter, as the vendor's staff would. */
    public synchronized void completeOrder(long orderId) {
        for (ObjectNode o : orders) {
            if (o.path("order_id").asLong() == orderId) {
                o.put("order_status", "COMPLETED");
            }
        }
    }

    public static void main(String[] args) throws IOException {
        OrderingBackend b = new OrderingBackend(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8095);
        System.out.println("Ordering backend at " + b.apiUrl());
    }
}
