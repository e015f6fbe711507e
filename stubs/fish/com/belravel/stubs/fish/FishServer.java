/*
 * Stand-in for the fan badge (fish) server, which is not here: a small server on localhost that
 * registers devices (each gets a fish id, handed to the app's page as a fish: link), serves each
 * fish id's QR code as a PNG, keeps the scans posted to the scan endpoint and lists them as badges
 * on the landing page. Not the real server.
 */
package com.belravel.stubs.fish;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class FishServer {
    private final HttpServer server;
    private final String scanEndpoint;
    /** device id to fish id, and fish id to the "event id: detail" of its scans. */
    private final Map<String, String> devices = new HashMap<>();
    private final Map<String, List<String>> scans = new HashMap<>();
    private final List<String> tokens = new ArrayList<>();

    public FishServer(int port, String scanEndpoint) throws IOException {
        this.scanEndpoint = "/" + scanEndpoint;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    /** Base URL of the server, with a trailing slash. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized List<String> scansOf(String fishId) {
        return scans.containsKey(fishId) ? new ArrayList<>(scans.get(fishId)) : new ArrayList<String>();
    }

    /** The auth tokens the scans came with. */
    public synchronized List<String> tokens() {
        return new ArrayList<>(tokens);
    }

    private synchronized void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            if (path.equals("/appreg/")) {
                String query = ex.getRequestURI().getQuery();
                String device = query != null && query.startsWith("device_id=") ? query.substring(10) : "";
                if (device.isEmpty()) { send(ex, 400, "text/html", "<html><body>No device id.</body></html>".getBytes(StandardCharsets.UTF_8)); return; }
                if (!devices.containsKey(device)) {
                    devices.put(device, "F" + (devices.size() + 1));
                    scans.put(devices.get(device), new ArrayList<String>());
                }
                String link = "fish://registered?fishid=" + devices.get(device);
                send(ex, 200, "text/html", ("<html><body><a id=\"done\" href=\"" + link + "\">Continue</a>"
                        + "<script>location.href='" + link + "';</script></body></html>").getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/qrcode/") && scans.containsKey(path.substring(8))) {
                send(ex, 200, "image/png", qrImage(path.substring(8)));
            } else if (path.startsWith("/landing/") && scans.containsKey(path.substring(9))) {
                StringBuilder page = new StringBuilder("<html><body><h1>Badges</h1><ul>");
                for (String s : scans.get(path.substring(9))) page.append("<li>").append(s.replace("<", "&lt;")).append("</li>");
                send(ex, 200, "text/html", page.append("</ul></body></html>").toString().getBytes(StandardCharsets.UTF_8));
            } else if ((path.equals(scanEndpoint) || path.equals(scanEndpoint + "/")) && "POST".equals(ex.getRequestMethod())) {
                String body = read(ex.getRequestBody());
                String fishId = field(body, "fish_id");
                if (fishId == null || !scans.containsKey(fishId)) { send(ex, 404, "application/json", "{\"error\":\"unknown fish id\"}".getBytes(StandardCharsets.UTF_8)); return; }
                scans.get(fishId).add(field(body, "app_event_id") + ": " + field(body, "app_event_detail"));
                tokens.add(field(body, "auth_id"));
                send(ex, 200, "application/json", ("{\"badges\":" + scans.get(fishId).size() + "}").getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain", new byte[0]);
            }
        } finally {
            ex.close();
        }
    }

    /** A square PNG whose pattern of cells is drawn from the bits of the fish id. */
    private static byte[] qrImage(String fishId) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int bits = fishId.hashCode();
        for (int y = 0; y < 64; y++)
            for (int x = 0; x < 64; x++)
                image.setRGB(x, y, ((bits >> ((x / 8 + y / 8 * 8) % 32)) & 1) == 1 ? 0x000000 : 0xFFFFFF);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        return m.find() ? m.group(1) : null;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
        return b.toString("UTF-8");
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }

    public static void main(String[] args) throws IOException {
        FishServer server = new FishServer(args.length > 0 ? Integer.parseInt(args[0]) : 8092, args.length > 1 ? args[1] : "scan");
        System.out.println("Fish server at " + server.baseUrl());
    }
}
