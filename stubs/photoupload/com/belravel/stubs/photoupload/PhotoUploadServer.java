/*
 * Stand-in for the fan photo upload server, which is not here: on localhost, takes the JPEG that
 * the photo submit screen posts to <image_base_url>/Photos/Upload/<destination id>, with the fan's
 * details as headers, and keeps each upload. Not the real server.
 */
package com.belravel.stubs.photoupload;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

public class PhotoUploadServer {
    /** One photo as received. */
    public static class Upload {
        public String destination, firstName, lastName, email, description;
        public byte[] jpeg;
    }

    private static final String PATH = "/Images/Photos/Upload/";
    private final HttpServer server;
    private final List<Upload> uploads = new ArrayList<>();

    public PhotoUploadServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized List<Upload> uploads() {
        return new ArrayList<>(uploads);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
        }
        byte[] jpeg = body.toByteArray();
        int code;
        if (!"POST".equals(exchange.getRequestMethod()) || !path.startsWith(PATH) || path.length() == PATH.length()) {
            code = 404;
        } else if (!"image/jpeg".equals(exchange.getRequestHeaders().getFirst("Content-Type"))
                || jpeg.length < 2 || (jpeg[0] & 0xff) != 0xFF || (jpeg[1] & 0xff) != 0xD8) {
            code = 415;
        } else {
            Upload upload = new Upload();
            upload.destination = path.substring(PATH.length());
            upload.firstName = exchange.getRequestHeaders().getFirst("FirstName");
            upload.lastName = exchange.getRequestHeaders().getFirst("LastName");
            upload.email = exchange.getRequestHeaders().getFirst("Email");
            upload.description = exchange.getRequestHeaders().getFirst("Description");
            upload.jpeg = jpeg;
            synchronized (this) {
                uploads.add(upload);
            }
            code = 200;
        }
        exchange.sendResponseHeaders(code, -1);
        exchange.close();
    }
}
