/*
 * Stand-in for the app's account (SSO) and loyalty API, which is not here: a small server on
 * localhost that keeps users, third-party accounts, tickets, recovery PINs and loyalty codes in
 * memory and answers the calls of BelravelAccountManager, LoyaltyManager and the member hub (member, member events) from that state. Other
 * GET paths are served from a folder of feed documents, like ContentServer. Not the real server.
 */
package com.belravel.stubs.accountserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AccountServer {
    private static class User {
        String password;
        final Set<String> linked = new HashSet<>();
    }

    private final File root;
    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> users = new HashMap<>();
    /** "TYPE:username" to password, and to the e-mail of the BelraVel account it belongs to. */
    private final Map<String, String> thirdPartyPasswords = new HashMap<>();
    private final Map<String, String> thirdPartyOwners = new HashMap<>();
    private final Map<String, String> tickets = new HashMap<>();
    private final Map<String, String> pins = new HashMap<>();
    private final Map<String, String[]> codes = new HashMap<>();
    private final Map<String, Integer> actionPoints = new HashMap<>();
    private final List<String> redeemed = new ArrayList<>();
    private final List<String> actions = new ArrayList<>();
    private final Map<String, String> members = new HashMap<>();
    private final Map<String, String> memberEvents = new HashMap<>();
    private int sequence;

    public AccountServer(File root, int port) throws IOException {
        this.root = root.getCanonicalFile();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.setExecutor(r -> new Thread(r).start()); // each exchange on its own thread: a TLS hello to this plain server stalls only its own
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized void addUser(String email, String password) {
        User u = new User();
        u.password = password;
        users.put(email, u);
    }

    /** A third-party account; ownerEmail is the BelraVel account it is tied to, or null. */
    public synchronized void addThirdPartyAccount(String type, String username, String password, String ownerEmail) {
        thirdPartyPasswords.put(type + ":" + username, password);
        if (ownerEmail != null) thirdPartyOwners.put(type + ":" + username, ownerEmail);
    }

    public synchronized void addLoyaltyCode(String code, String uuid, String campaign, String group) {
        codes.put(code, new String[] {uuid, campaign, group});
    }

    /** Points that each report of the action earns. */
    public synchronized void setActionPoints(String action, int points) {
        actionPoints.put(action, points);
    }

    /** The member-hub record (JSON) of a user: GET /member answers it to that user's ticket. */
    public synchronized void addMember(String email, String json) { members.put(email, json); }

    /** A member's events (JSON with an Events array): GET /member/events answers them, PUT replaces them. */
    public synchronized void setMemberEvents(String email, String json) { memberEvents.put(email, json); }

    public synchronized String memberEvents(String email) { return memberEvents.get(email); }

    public synchronized String pinFor(String email) { return pins.get(email); }

    public synchronized boolean passwordIs(String email, String password) {
        return users.containsKey(email) && users.get(email).password.equals(password);
    }

    public synchronized boolean isLinked(String email, String type) {
        return users.containsKey(email) && users.get(email).linked.contains(type);
    }

    public synchronized List<String> actions() { return new ArrayList<>(actions); }

    public synchronized List<String> redeemed() { return new ArrayList<>(redeemed); }

    private synchronized void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            if ("POST".equals(ex.getRequestMethod()) && (path.startsWith("/SSO/") || path.startsWith("/Loyalty/"))) {
                Map<String, String> f = form(ex.getRequestBody());
                String ticketUser = tickets.get(ex.getRequestHeaders().getFirst("X-BelraVel-Ticket"));
                switch (path) {
                    case "/SSO/Authenticate": authenticate(ex, f); return;
                    case "/SSO/Register": register(ex, f); return;
                    case "/SSO/Link": link(ex, f, ticketUser); return;
                    case "/SSO/Unlink":
                        if (ticketUser == null) { error(ex, 401, "INVALID_CREDENTIALS", "Not Signed In", "Sign in first."); return; }
                        users.get(ticketUser).linked.remove(f.get("Type"));
                        send(ex, 200, "<Response/>"); return;
                    case "/SSO/ForgotPassword":
                        if (!users.containsKey(f.get("EmailAddress"))) { error(ex, 403, "ACCOUNT_NOT_FOUND", "Account Not Found", "No account uses this email."); return; }
                        pins.put(f.get("EmailAddress"), String.format("%06d", random.nextInt(1000000)));
                        send(ex, 200, "<Response/>"); return;
                    case "/SSO/ResetPassword": {
                        String email = f.get("EmailAddress");
                        String pin = pins.get(email);
                        if (pin == null || !pin.equals(f.get("Pin"))) { error(ex, 403, "INVALID_CREDENTIALS", "Invalid PIN", "The PIN is not the one we sent."); return; }
                        users.get(email).password = f.get("Password");
                        pins.remove(email);
                        send(ex, 200, "<Response/>"); return;
                    }
                    case "/Loyalty/Validate": {
                        String[] c = codes.get(f.get("Code"));
                        if (c == null || redeemed.contains(f.get("Code"))) { error(ex, 404, "UNKNOWN", "Invalid Code", "This code is not valid."); return; }
                        send(ex, 200, "<Entry><Code>" + x(f.get("Code")) + "</Code><UUID>" + x(c[0]) + "</UUID><Campaign>" + x(c[1])
                                + "</Campaign><Group>" + x(c[2]) + "</Group></Entry>"); return;
                    }
                    case "/Loyalty/Redeem":
                        for (Map.Entry<String, String[]> e : codes.entrySet())
                            if (e.getValue()[0].equals(f.get("UUID"))) redeemed.add(e.getKey());
                        send(ex, 200, "<Response/>"); return;
                    case "/Loyalty/Action": {
                        actions.add(f.get("Action") + (f.get("Id") != null ? ":" + f.get("Id") : ""));
                        Integer points = actionPoints.get(f.get("Action"));
                        StringBuilder b = new StringBuilder("<Updates>");
                        if (points != null)
                            b.append("<Update><ServerSequenceNumber>").append(++sequence).append("</ServerSequenceNumber><Type>achievement</Type>")
                             .append("<Achievement><Title>").append(x(f.get("Action"))).append("</Title><PointValue>").append(points)
                             .append("</PointValue></Achievement></Update>");
                        send(ex, 200, b.append("</Updates>").toString()); return;
                    }
                }
                send(ex, 404, "");
                return;
            }
            if ("/member".equals(path) || "/member/events".equals(path)) {
                String user = tickets.get(ex.getRequestHeaders().getFirst("X-BelraVel-Ticket"));
                Map<String, String> records = "/member".equals(path) ? members : memberEvents;
                if (user != null && "PUT".equals(ex.getRequestMethod()) && records == memberEvents) {
                    ByteArrayOutputStream b = new ByteArrayOutputStream();
                    byte[] buf = new byte[4096];
                    for (int n; (n = ex.getRequestBody().read(buf)) > 0; ) b.write(buf, 0, n);
                    memberEvents.put(user, b.toString("UTF-8"));
                }
                String record = user == null ? null : records.get(user);
                send(ex, user == null ? 401 : record == null ? 404 : 200, record == null ? "" : record);
                return;
            }
            File file = new File(root, path).getCanonicalFile();
            if (!file.getPath().startsWith(root.getPath()) || !file.isFile()) { send(ex, 404, ""); return; }
            byte[] body = Files.readAllBytes(file.toPath());
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) { out.write(body); }
        } finally {
            ex.close();
        }
    }

    private void authenticate(HttpExchange ex, Map<String, String> f) throws IOException {
        String type = f.get("Type");
        String email;
        if ("BELRAVEL".equals(type)) {
            email = f.get("EmailAddress");
            User u = users.get(email);
            if (u == null || !u.password.equals(f.get("Password"))) {
                error(ex, 403, "INVALID_CREDENTIALS", "Login Failed", "The email or password is incorrect."); return;
            }
        } else {
            String key = type + ":" + f.get("Username");
            if (!thirdPartyPasswords.containsKey(key) || !thirdPartyPasswords.get(key).equals(f.get("Password"))) {
                error(ex, 403, "INVALID_CREDENTIALS", "Login Failed", "The user name or password is incorrect."); return;
            }
            email = thirdPartyOwners.get(key);
            if (email == null) { error(ex, 403, "ACCOUNT_NOT_FOUND", "No Account", "Register to continue."); return; }
            users.get(email).linked.add(type);
        }
        sendTicket(ex, email);
    }

    private void register(HttpExchange ex, Map<String, String> f) throws IOException {
        String email = f.get("EmailAddress");
        if (email == null || email.isEmpty() || f.get("Password") == null) { error(ex, 400, "UNKNOWN", "Registration Failed", "Email and password are required."); return; }
        if (users.containsKey(email)) { error(ex, 409, "UNKNOWN", "Registration Failed", "An account already uses this email."); return; }
        addUser(email, f.get("Password"));
        sendTicket(ex, email);
    }

    private void link(HttpExchange ex, Map<String, String> f, String user) throws IOException {
        if (user == null) { error(ex, 401, "INVALID_CREDENTIALS", "Not Signed In", "Sign in first."); return; }
        String type = f.get("Type");
        String key = type + ":" + f.get("Username");
        boolean tokenAccount = f.get("Token") != null && !f.get("Token").isEmpty();
        if (!tokenAccount && (!thirdPartyPasswords.containsKey(key) || !thirdPartyPasswords.get(key).equals(f.get("Password")))) {
            error(ex, 403, "INVALID_CREDENTIALS", "Link Failed", "The user name or password is incorrect."); return;
        }
        if (!tokenAccount) thirdPartyOwners.put(key, user);
        users.get(user).linked.add(type);
        send(ex, 200, "<Response/>");
    }

    private void sendTicket(HttpExchange ex, String email) throws IOException {
        String ticket = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        tickets.put(ticket, email);
        send(ex, 200, "<Response><Ticket>" + ticket + "</Ticket><ExpiresIn>3600000</ExpiresIn><SegmentationToken>seg-"
                + x(email) + "</SegmentationToken></Response>");
    }

    private void error(HttpExchange ex, int code, String errorCode, String title, String message) throws IOException {
        send(ex, code, "<Response><ErrorCode>" + errorCode + "</ErrorCode><UserMessage><Title>" + x(title) + "</Title><Content>"
                + x(message) + "</Content></UserMessage></Response>");
    }

    private static void send(HttpExchange ex, int code, String xml) throws IOException {
        byte[] body = xml.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/xml");
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }

    private static String x(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static Map<String, String> form(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
        Map<String, String> f = new HashMap<>();
        for (String pair : b.toString("UTF-8").split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            f.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
        return f;
    }

    public static void main(String[] args) throws IOException {
        AccountServer server = new AccountServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8081);
        System.out.println("Account API and feeds of " + args[0] + " at " + server.baseUrl());
    }
}
