/*
 * Stand-in routes of the servers ahg.base talks to: the native API's version check and blacklist (/napi/version,
 * /napi/blacklist) and the GpNoti push server (/gpnoti/client, /gpnoti/user, /gpnoti/event, /gpnoti/tag).
 * Answers come from the requests and the state kept here: the versions and blacklists the operator published,
 * the clients, users, events and tags GpNoti requests registered. GpNoti requests are checked as the real server
 * would: the credential header carries the game secret encrypted with the game key, and each gameToken is an
 * HMAC of the signed fields made with that secret.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class BaseRoutes {
    /** package name -> {latest version, oldest version still allowed} */
    private static final Map<String, String[]> versions = new ConcurrentHashMap<>();
    /** package name -> functions the operator turned off */
    private static final Map<String, List<String>> restrictions = new ConcurrentHashMap<>();
    /** bundle id -> domains to open in the browser */
    private static final Map<String, List<String>> blacklists = new ConcurrentHashMap<>();
    /** gameCode + device token -> user id ("" until linked) */
    private static final Map<String, String> clients = new ConcurrentHashMap<>();
    /** gameCode + user id -> "eventName=eventValue" in arrival order */
    private static final Map<String, List<String>> events = new ConcurrentHashMap<>();
    /** gameCode + user id -> tags */
    private static final Map<String, Map<String, String>> tags = new ConcurrentHashMap<>();

    BaseRoutes(StandInServer server) {
        server.route("/napi/version", this::version);
        server.route("/napi/blacklist", this::blacklist);
        server.route("/gpnoti/client", exchange -> gpNoti(exchange, "client"));
        server.route("/gpnoti/user", exchange -> gpNoti(exchange, "user"));
        server.route("/gpnoti/event", exchange -> gpNoti(exchange, "event"));
        server.route("/gpnoti/tag", exchange -> gpNoti(exchange, "tag"));
    }

    /** The operator publishes a release: clients older than required must update, older than latest may. */
    public static void publishVersion(String packageName, String latest, String required) {
        versions.put(packageName, new String[] {latest, required});
    }

    public static void restrictFunctions(String packageName, String... functions) {
        restrictions.put(packageName, List.of(functions));
    }

    public static void setBlacklist(String bundleId, String... domains) {
        blacklists.put(bundleId, List.of(domains));
    }

    public static String linkedUser(String gameCode, String deviceToken) {
        return clients.get(gameCode + "/" + deviceToken);
    }

    public static List<String> events(String gameCode, String userId) {
        return new ArrayList<>(events.getOrDefault(gameCode + "/" + userId, Collections.emptyList()));
    }

    public static Map<String, String> tags(String gameCode, String userId) {
        return new HashMap<>(tags.getOrDefault(gameCode + "/" + userId, Collections.emptyMap()));
    }

    private void version(HttpExchange exchange) throws IOException {
        Map<String, String> query = StandInServer.form(exchange.getRequestURI().getRawQuery());
        String packageName = query.get("packageName");
        String current = query.get("version");
        if (packageName == null || current == null) {
            StandInServer.send(exchange, 400, "{\"error\":\"packageName and version are required\"}");
            return;
        }
        JsonObject answer = new JsonObject();
        String[] published = versions.get(packageName);
        answer.addProperty("forceUpdate", published != null && compare(current, published[1]) < 0);
        answer.addProperty("showUpdateAlert", published != null && compare(current, published[0]) < 0);
        List<String> restricted = restrictions.getOrDefault(packageName, Collections.emptyList());
        answer.addProperty("function", !restricted.isEmpty());
        answer.add("functions", array(restricted));
        StandInServer.send(exchange, 200, answer.toString());
    }

    private void blacklist(HttpExchange exchange) throws IOException {
        String bundleId = StandInServer.form(exchange.getRequestURI().getRawQuery()).get("bundleId");
        List<String> domains = bundleId == null ? null : blacklists.get(bundleId);
        if (domains == null) {
            StandInServer.send(exchange, 404, "{\"error\":\"no blacklist for this bundle\"}");
            return;
        }
        JsonObject answer = new JsonObject();
        answer.add("url", array(domains));
        StandInServer.send(exchange, 200, answer.toString());
    }

    private void gpNoti(HttpExchange exchange, String kind) throws IOException {
        JsonObject request = JsonParser.parseString(StandInServer.body(exchange)).getAsJsonObject();
        String gameCode = text(request, "gameCode");
        String gameKey = gameKeys.get(gameCode);
        String secret = gameKey == null ? null : secret(exchange.getRequestHeaders().getFirst("GP-NOTIFICATION-CREDENTIAL"), gameCode, gameKey);
        if (secret == null) {
            error(exchange, 401, "INVALID_CREDENTIAL");
            return;
        }
        String userId = text(request, "userId");
        String deviceToken = text(request, "deviceToken");
        String signed = switch (kind) {
            case "client" -> deviceToken + text(request, "os");
            case "user" -> userId + deviceToken;
            case "event" -> userId + text(request, "eventName");
            default -> userId + text(request, "tagKey");
        };
        if (!validToken(text(request, "gameToken"), signed, gameCode + gameKey, secret)) {
            error(exchange, 401, "INVALID_GAME_TOKEN");
            return;
        }
        String client = gameCode + "/" + deviceToken;
        String user = gameCode + "/" + userId;
        JsonObject answer = new JsonObject();
        answer.addProperty("userId", userId);
        switch (kind) {
            case "client" -> {
                clients.put(client, userId);
                answer.addProperty("registrationId", deviceToken);
            }
            case "user" -> {
                if (!clients.containsKey(client)) {
                    error(exchange, 404, "CLIENT_NOT_FOUND");
                    return;
                }
                clients.put(client, userId);
                answer.addProperty("registrationId", deviceToken);
            }
            default -> {
                if (userId.isEmpty() || !clients.containsValue(userId)) {
                    error(exchange, 404, "USER_NOT_FOUND");
                    return;
                }
                if (kind.equals("event")) {
                    events.computeIfAbsent(user, k -> Collections.synchronizedList(new ArrayList<>()))
                            .add(text(request, "eventName") + "=" + text(request, "eventValue"));
                    answer.addProperty("eventName", text(request, "eventName"));
                } else {
                    tags.computeIfAbsent(user, k -> new ConcurrentHashMap<>())
                            .put(text(request, "tagKey"), text(request, "tagValue"));
                    answer.addProperty("tagKey", text(request, "tagKey"));
                    answer.addProperty("tagValue", text(request, "tagValue"));
                }
            }
        }
        StandInServer.send(exchange, 200, answer.toString());
    }

    /** The credential is "gameCode:base64(AES-CBC(secret, key = first 16 chars of the game key)):base64(iv)", URL-encoded. */
    private static String secret(String credential, String gameCode, String gameKey) {
        try {
            String[] parts = URLDecoder.decode(credential, StandardCharsets.UTF_8).split(":");
            if (parts.length != 3 || !parts[0].equals(gameCode)) {
                return null;
            }
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(gameKey.substring(0, 16).getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(Base64.getMimeDecoder().decode(parts[2])));
            return new String(cipher.doFinal(Base64.getMimeDecoder().decode(parts[1])), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null; // malformed credential or another game's key
        }
    }

    /** gameCode -> game key: the games the operator registered on this server. */
    private static final Map<String, String> gameKeys = new ConcurrentHashMap<>();

    public static void registerGame(String gameCode, String gameKey) {
        gameKeys.put(gameCode, gameKey);
    }

    /** gameToken is "nonce:timestamp:base64(HMAC-SHA1(secret, signed fields + nonce + timestamp + gameCode + gameKey))". */
    private static boolean validToken(String token, String signed, String game, String secret) {
        String[] parts = token.split(":");
        if (parts.length != 3) {
            return false;
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            byte[] expected = mac.doFinal((signed + parts[0] + parts[1] + game).getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(expected).equals(parts[2]);
        } catch (Exception e) {
            return false;
        }
    }

    private static void error(HttpExchange exchange, int status, String errorCode) throws IOException {
        JsonObject answer = new JsonObject();
        answer.addProperty("statusCode", status);
        answer.addProperty("errorCode", errorCode);
        StandInServer.send(exchange, status, answer.toString());
    }

    private static int compare(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static String text(JsonObject json, String name) {
        return json.has(name) && !json.get(name).isJsonNull() ? json.get(name).getAsString() : "";
    }

    private static JsonArray array(List<String> values) {
        JsonArray array = new JsonArray();
        values.forEach(array::add);
        return array;
    }

}
