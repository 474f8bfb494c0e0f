// Stand-in for the app's REST API server: serves the app's REST paths on 127.0.0.1 from the data files in stubs/api-data.
package com.zalberel.spotassist.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.time.DateTimeException;
import java.time.Instant;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Start: java -cp <classes>:<gson.jar> com.zalberel.spotassist.stubserver.ApiServer [port] [dataDir]
 * (defaults 8765 and stubs/api-data). In tests: ApiServer.start(port, dataDir) ... stop().
 * Users, tokens and posted lists live in memory for the run only.
 */
public class ApiServer {

    /** One user per device. */
    static class User {
        final long firstSeen = System.currentTimeMillis();
        boolean registered;
        String username;
        String email;
        /** Posted lists by path, e.g. "/user_purchases/". */
        final Map<String, JsonArray> lists = new HashMap<String, JsonArray>();
    }

    private final HttpServer server;
    private final ExecutorService pool = Executors.newFixedThreadPool(4);
    private final File dataDir;
    private final Map<String, User> usersByDevice = new HashMap<String, User>();
    private final Map<String, User> usersByToken = new HashMap<String, User>();
    private final SecureRandom random = new SecureRandom();

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        File dir = new File(args.length > 1 ? args[1] : "stubs/api-data");
        start(port, dir);
        System.out.println("API stand-in listening on http://127.0.0.1:" + port + " with data from " + dir);
    }

    public static ApiServer start(int port, File dataDir) {
        try {
            return new ApiServer(port, dataDir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private ApiServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(pool);
        server.start();
    }

    /** The bound port (useful when started with port 0). */
    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
        try {
            pool.awaitTermination(2, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        int status;
        JsonElement body;
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        if (!path.endsWith("/"))
            path += "/";
        try {
            if (path.equals("/users/request-token/")) {
                if (!method.equals("POST")) {
                    status = 405;
                    body = detail("Method not allowed.");
                } else {
                    Map<String, String> form = parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
                    body = requestToken(form);
                    status = body.getAsJsonObject().has("detail") ? 400 : 200;
                }
            } else {
                User user = userForHeader(ex.getRequestHeaders().getFirst("Authorization"));
                Map<String, String> query = parseForm(ex.getRequestURI().getRawQuery());
                status = 200;
                if (user == null) {
                    status = 403;
                    body = detail("Authentication credentials were not provided or are invalid.");
                } else if (method.equals("GET") && path.equals("/dropzones/")) {
                    body = results(readData("dropzones.json"));
                } else if (method.equals("GET") && path.equals("/canopies/")) {
                    body = results(readData("canopies.json"));
                } else if (method.equals("GET") && path.equals("/weather/")) {
                    body = results(StationFilter.select(readData("stations.json"), query));
                } else if (path.matches("/user_(purchases|dropzones|canopies)/")) {
                    if (method.equals("POST")) {
                        JsonArray posted = postedList(ex.getRequestBody());
                        synchronized (this) {
                            user.lists.put(path, posted);
                        }
                        status = 201;
                    }
                    synchronized (this) {
                        JsonArray stored = user.lists.get(path);
                        body = results(stored == null ? new JsonArray() : stored.deepCopy());
                    }
                } else {
                    status = 404;
                    body = detail("Not found.");
                }
            }
        } catch (NumberFormatException | DateTimeException | JsonParseException e) {
            // Bad numbers, dates or JSON in the request.
            status = 400;
            body = detail(String.valueOf(e.getMessage()));
        } catch (Exception e) {
            status = 500;
            body = detail(e.toString());
        }
        System.out.println(method + " " + ex.getRequestURI() + " -> " + status);
        byte[] out = body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /**
     * POST /users/request-token/: finds or creates the device's user, registers it when username
     * and email are given, and issues a new token. Never starts a trial and never grants a gift.
     */
    private synchronized JsonObject requestToken(Map<String, String> form) {
        String deviceId = form.get("device_id");
        if (deviceId == null || deviceId.isEmpty())
            return detail("device_id is required.");
        User user = usersByDevice.get(deviceId);
        if (user == null) {
            user = new User();
            usersByDevice.put(deviceId, user);
        }
        String username = form.get("username");
        String email = form.get("email");
        if (username != null && !username.isEmpty() && email != null && !email.isEmpty()) {
            user.registered = true;
            user.username = username;
            user.email = email;
        }
        byte[] bytes = new byte[20];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes)
            token.append(String.format("%02x", b));
        usersByToken.put(token.toString(), user);

        JsonObject o = new JsonObject();
        o.addProperty("token", token.toString());
        o.addProperty("days_in_use", (int) ((System.currentTimeMillis() - user.firstSeen) / 86400000L));
        o.add("giftcode", JsonNull.INSTANCE);
        o.addProperty("registered", user.registered);
        o.addProperty("username", user.username);
        o.add("fullname", JsonNull.INSTANCE);
        o.add("trial_started_on", JsonNull.INSTANCE);
        return o;
    }

    /** Accepts exactly "Token <token>" with a token this run issued. */
    private synchronized User userForHeader(String header) {
        if (header == null || !header.startsWith("Token "))
            return null;
        return usersByToken.get(header.substring(6).trim());
    }

    /** A posted JSON array, the "results" array of a posted object, or a single posted object. */
    private static JsonArray postedList(InputStream in) throws IOException {
        String text = new String(readAll(in), StandardCharsets.UTF_8).trim();
        JsonArray list = new JsonArray();
        if (text.isEmpty())
            return list;
        JsonElement e = JsonParser.parseString(text);
        if (e.isJsonArray())
            return e.getAsJsonArray();
        if (e.isJsonObject() && e.getAsJsonObject().has("results"))
            return e.getAsJsonObject().getAsJsonArray("results");
        list.add(e);
        return list;
    }

    /** A data file (a JSON array) with its relative times resolved against now. */
    private JsonArray readData(String name) throws IOException {
        try (Reader r = new InputStreamReader(Files.newInputStream(new File(dataDir, name).toPath()), StandardCharsets.UTF_8)) {
            return StationFilter.resolveTimes(JsonParser.parseReader(r), Instant.now()).getAsJsonArray();
        }
    }

    private static JsonObject results(JsonArray list) {
        JsonObject o = new JsonObject();
        o.add("results", list);
        return o;
    }

    private static JsonObject detail(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("detail", message);
        return o;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; )
            out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** Parses "a=1&b=2" (query string or form body); a key without "=" maps to "". */
    static Map<String, String> parseForm(String text) throws IOException {
        Map<String, String> map = new HashMap<String, String>();
        if (text == null)
            return map;
        for (String pair : text.split("&")) {
            if (pair.isEmpty())
                continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            map.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }
}
