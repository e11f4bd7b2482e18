/*
 * Stand-in for the app's backend server, which can't be had here: serves on loopback exactly the
 * endpoints of SecurityGuardApi under /api/, with the accounts and guards of stub-accounts.json,
 * issuing bearer tokens at login and keeping uploaded location records and absence events in memory.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class StubServer {
    private static final long TOKEN_LIFETIME_MS = 8 * 60 * 60 * 1000L;
    private static final String PREFIX = "/api/";
    private static final Gson GSON = new Gson();

    private final HttpServer server;
    private final Map<String, String> passwords = new LinkedHashMap<>();
    private final Map<String, JsonObject> guards = new LinkedHashMap<>();
    /** Issued token to its expiry time in ms. */
    private final Map<String, Long> tokens = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> locationRecords = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> absenceEvents = new ConcurrentHashMap<>();

    private StubServer(JsonObject data, int port) throws IOException {
        data.getAsJsonObject("passwords").entrySet()
            .forEach(e -> passwords.put(e.getKey(), e.getValue().getAsString()));
        for (JsonElement guard : data.getAsJsonArray("guards")) {
            guards.put(guard.getAsJsonObject().get("id").getAsString(), guard.getAsJsonObject());
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(PREFIX, this::handle);
    }

    /** Loads /stub-accounts.json from the class path and starts serving; port 0 takes any free port. */
    public static StubServer start(int port) throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream("/stub-accounts.json")) {
            if (in == null) throw new IOException("stub-accounts.json is not on the class path");
            JsonObject data = GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
            StubServer stub = new StubServer(data, port);
            stub.server.start();
            return stub;
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PREFIX;
    }

    public void stop() {
        server.stop(0);
    }

    /** Uploaded location records by id, as last sent. */
    public Map<String, JsonObject> locationRecords() {
        return locationRecords;
    }

    /** Uploaded absence events by id, as last sent. */
    public Map<String, JsonObject> absenceEvents() {
        return absenceEvents;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String method = exchange.getRequestMethod();
            String[] path = exchange.getRequestURI().getPath().substring(PREFIX.length()).split("/");
            if (path.length == 2 && path[0].equals("auth") && path[1].equals("login")) {
                if (!method.equals("POST")) send(exchange, 405, null);
                else login(exchange);
                return;
            }
            if (!isAuthorized(exchange)) {
                send(exchange, 401, null);
                return;
            }
            Map<String, JsonObject> store = path[0].equals("location-records") ? locationRecords
                : path[0].equals("absence-events") ? absenceEvents : null;
            if (path[0].equals("guards") && path.length <= 2) {
                if (!method.equals("GET")) send(exchange, 405, null);
                else if (path.length == 1) send(exchange, 200, GSON.toJson(guards.values()));
                else if (guards.containsKey(path[1])) send(exchange, 200, GSON.toJson(guards.get(path[1])));
                else send(exchange, 404, null);
            } else if (store != null && path.length == 1) {
                if (!method.equals("POST") && !method.equals("PUT")) send(exchange, 405, null);
                else upload(exchange, store);
            } else if (store != null && path.length == 2) {
                if (!method.equals("DELETE")) {
                    send(exchange, 405, null);
                } else {
                    store.remove(path[1]);
                    send(exchange, 200, null);
                }
            } else {
                send(exchange, 404, null);
            }
        }
    }

    private void login(HttpExchange exchange) throws IOException {
        JsonObject request = readObject(exchange);
        if (request == null) {
            send(exchange, 400, null);
            return;
        }
        String username = stringOrNull(request, "username");
        String password = stringOrNull(request, "password");
        JsonObject guard = guards.values().stream()
            .filter(g -> g.get("username").getAsString().equals(username)).findFirst().orElse(null);
        if (guard == null || password == null || !password.equals(passwords.get(username))) {
            send(exchange, 401, null);
            return;
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, System.currentTimeMillis() + TOKEN_LIFETIME_MS);
        JsonObject response = new JsonObject();
        response.addProperty("token", token);
        response.addProperty("guardId", guard.get("id").getAsString());
        response.addProperty("username", username);
        response.addProperty("expiresIn", TOKEN_LIFETIME_MS);
        send(exchange, 200, GSON.toJson(response));
    }

    /** Stores or replaces the uploaded object under its "id". */
    private void upload(HttpExchange exchange, Map<String, JsonObject> store) throws IOException {
        JsonObject item = readObject(exchange);
        String id = item == null ? null : stringOrNull(item, "id");
        if (id == null) {
            send(exchange, 400, null);
            return;
        }
        store.put(id, item);
        send(exchange, 200, null);
    }

    private boolean isAuthorized(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.startsWith("Bearer ")) return false;
        Long expiresAt = tokens.get(header.substring("Bearer ".length()));
        return expiresAt != null && System.currentTimeMillis() <= expiresAt;
    }

    private static JsonObject readObject(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            JsonElement body = GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonElement.class);
            return body != null && body.isJsonObject() ? body.getAsJsonObject() : null;
        } catch (JsonParseException e) {
            return null;
        }
    }

    private static String stringOrNull(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value != null && value.isJsonPrimitive() ? value.getAsString() : null;
    }

    /** Sends a JSON body, or none when body is null. */
    private static void send(HttpExchange exchange, int code, String body) throws IOException {
        if (body == null) {
            exchange.sendResponseHeaders(code, -1);
            return;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        exchange.getResponseBody().write(bytes);
    }
}
