/*
 * Stand-in for the CA Base servers: Parrot (device registration, application user tokens, Melvoza
 * migrations) under /parrot, and Mine (log collection) under /mine. Parrot issues device ids and
 * tokens and user tokens, keeps them, and checks the application id, the device and the
 * x-parrot-signature of each call; Mine keeps each batch of logs it takes.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class CaBaseRoutes {
    /** device id -> device token */
    private static final Map<String, String> DEVICES = new ConcurrentHashMap<>();
    /** valid user token -> user id */
    private static final Map<String, String> TOKENS = new ConcurrentHashMap<>();
    /** Melvoza account code -> user id */
    private static final Map<String, String> MELVOZA = new ConcurrentHashMap<>();
    /** mine id -> logs taken */
    private static final Map<String, List<JsonObject>> LOGS = new ConcurrentHashMap<>();
    private static volatile boolean mineAvailable = true;
    /** user ids are numbers: the game's native API reads them as longs */
    private static final java.util.concurrent.atomic.AtomicLong USER_IDS = new java.util.concurrent.atomic.AtomicLong(1000);

    CaBaseRoutes(StandInServer server) {
        server.route("/parrot/", this::parrot);
        server.route("/mine/tr/", this::mine);
    }

    /** Whether the token is one Parrot issued and has not replaced since. */
    public static boolean isValidUserToken(String token) {
        return token != null && TOKENS.containsKey(token);
    }

    /** The user id behind a valid user token, or null. */
    public static String userIdOf(String token) {
        return token == null ? null : TOKENS.get(token);
    }

    /** The logs Mine took for the mine id, in the order they came. */
    public static List<JsonObject> logs(String mineId) {
        return LOGS.getOrDefault(mineId, new ArrayList<>());
    }

    /** While false, Mine answers 503 as a server in maintenance does. */
    public static void setMineAvailable(boolean available) {
        mineAvailable = available;
    }

    private void parrot(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/parrot/".length());
        String raw = StandInServer.body(exchange);
        JsonObject body = JsonParser.parseString(raw).getAsJsonObject();
        if (!"POST".equals(exchange.getRequestMethod()) || isEmpty(exchange.getRequestHeaders().getFirst("x-parrot-application-id"))) {
            StandInServer.send(exchange, 400, "{\"code\":\"request.invalid\"}");
            return;
        }
        if (path.equals("device/register")) {
            String id = UUID.randomUUID().toString();
            String token = UUID.randomUUID().toString();
            DEVICES.put(id, token);
            StandInServer.send(exchange, 200, "{\"device\":{\"id\":\"" + id + "\",\"token\":\"" + token + "\"}}");
            return;
        }
        String deviceId = String.valueOf(exchange.getRequestHeaders().getFirst("x-parrot-device-id"));
        String deviceToken = DEVICES.get(deviceId);
        if (deviceToken == null || !signature(deviceId + deviceToken + raw).equals(exchange.getRequestHeaders().getFirst("x-parrot-signature"))) {
            StandInServer.send(exchange, 401, "{\"code\":\"api.signature.invalid\"}");
            return;
        }
        String userToken = string(body, "user", "token");
        switch (path) {
            case "device/update":
                StandInServer.send(exchange, 200, "{}");
                return;
            case "application/create":
                sendToken(exchange, String.valueOf(USER_IDS.incrementAndGet()));
                return;
            case "application/reset":
                // the device's signature is the proof: the old token, known or not, is replaced
                String userId = userToken == null ? null : TOKENS.remove(userToken);
                sendToken(exchange, userId == null ? String.valueOf(USER_IDS.incrementAndGet()) : userId);
                return;
            case "application/check":
                if (isValidUserToken(userToken)) {
                    StandInServer.send(exchange, 200, "{}");
                } else {
                    StandInServer.send(exchange, 408, "{\"code\":\"api.expired\"}");
                }
                return;
            case "melvoza_migration/create":
                String code = string(body, "migration", "melvoza");
                if (!isValidUserToken(userToken) || isEmpty(code)) {
                    StandInServer.send(exchange, 408, "{\"code\":\"api.expired\"}");
                } else if (MELVOZA.containsKey(code) && !body.getAsJsonObject("migration").get("overwrite").getAsBoolean()) {
                    StandInServer.send(exchange, 409, "{\"code\":\"migration.exists\"}");
                } else {
                    MELVOZA.put(code, TOKENS.get(userToken));
                    StandInServer.send(exchange, 200, "{}");
                }
                return;
            case "melvoza_migration/apply":
                String migratedUser = MELVOZA.get(String.valueOf(string(body, "migration", "melvoza")));
                if (migratedUser == null) {
                    StandInServer.send(exchange, 404, "{\"code\":\"migration.not.found\"}");
                } else {
                    sendToken(exchange, migratedUser);
                }
                return;
            default:
                StandInServer.send(exchange, 404, "{\"code\":\"api.not.found\"}");
        }
    }

    private void mine(HttpExchange exchange) throws IOException {
        String mineId = exchange.getRequestURI().getPath().substring("/mine/tr/".length());
        JsonArray logs = JsonParser.parseString(StandInServer.body(exchange)).getAsJsonArray();
        if (!mineAvailable) {
            StandInServer.send(exchange, 503, "{}");
            return;
        }
        List<JsonObject> kept = LOGS.computeIfAbsent(mineId, k -> new ArrayList<>());
        synchronized (kept) {
            logs.forEach(log -> kept.add(log.getAsJsonObject()));
        }
        StandInServer.send(exchange, 200, "{}");
    }

    /** Issues a new user token for the user and answers it. */
    private static void sendToken(HttpExchange exchange, String userId) throws IOException {
        String token = UUID.randomUUID().toString();
        TOKENS.put(token, userId);
        StandInServer.send(exchange, 200, "{\"user\":{\"token\":\"" + token + "\"}}");
    }

    private static String string(JsonObject body, String object, String field) {
        JsonObject o = body.getAsJsonObject(object);
        return o == null || !o.has(field) ? null : o.get(field).getAsString();
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /** Hex HMAC-SHA256 of the text keyed by itself, over the low byte of each char. */
    private static String signature(String text) {
        byte[] bytes = new byte[text.length()];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) text.charAt(i);
        }
        return StandInServer.hmacSha256Hex(bytes, bytes);
    }
}
