/*
 * Stand-in for the two servers the app calls, which can't be had here: the articles API with its
 * article images (host articles.example) and the user API (host www.api.example). Both are served
 * on port 80 of this machine; stubs/hosts, given as -Djdk.net.hosts.file, points the names here.
 *
 *   GET /app/api2/articles?article_date=D -> {"items":[...]}, the lines of stubs/articles.jsonl
 *                                            whose "date" comes after D
 *   GET /images/NAME                      -> the file stubs/images/NAME
 *   GET /app/api2/create_user?email=E&phone_number=P -> stores the user, answers 1 (0 without email)
 *
 * Start alone with: java stubs/server/StubServer.java
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {
    /** Each stored user as "email phone_number". */
    public static final List<String> users = new ArrayList<>();
    private static final Path DIR = Path.of(System.getProperty("stub.dir", "stubs"));
    private static final Pattern DATE = Pattern.compile("\"date\": *\"([^\"]*)\"");
    private static HttpServer server;

    public static synchronized void start() throws IOException {
        if (server != null) return;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("stub.port", 80)), 0);
        server.createContext("/app/api2/articles", ex -> {
            String after = query(ex).getOrDefault("article_date", "");
            List<String> items = new ArrayList<>();
            for (String line : Files.readAllLines(DIR.resolve("articles.jsonl"))) {
                Matcher date = DATE.matcher(line);
                if (date.find() && date.group(1).compareTo(after) > 0) items.add(line);
            }
            answer(ex, 200, "{\"items\":[" + String.join(",", items) + "]}");
        });
        server.createContext("/app/api2/create_user", ex -> {
            Map<String, String> q = query(ex);
            String email = q.getOrDefault("email", "");
            if (!email.isEmpty()) {
                synchronized (users) { users.add(email + " " + q.getOrDefault("phone_number", "")); }
            }
            answer(ex, 200, email.isEmpty() ? "0" : "1");
        });
        server.createContext("/images/", ex -> {
            Path file = DIR.resolve("images").resolve(Path.of(ex.getRequestURI().getPath()).getFileName());
            if (!Files.isRegularFile(file)) {
                answer(ex, 404, "not found");
                return;
            }
            ex.getResponseHeaders().set("Content-Type", "image/png");
            byte[] body = Files.readAllBytes(file);
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) { out.write(body); }
        });
        server.start();
    }

    /** Takes the servers down, as when they don't answer; start() brings them back. */
    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            q.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return q;
    }

    private static void answer(HttpExchange ex, int status, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("stub server on port " + server.getAddress().getPort());
    }
}
