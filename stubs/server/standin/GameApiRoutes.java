/*
 * Stand-in for the game API (/game/...), the game server's user registry, which can't be had here.
 * Each request must carry the HMAC-SHA256 signature made with the GAME_API_KEY of the "game" bundle
 * over its parameter values in key order. The server keeps the game users: each is bound to the
 * Parrot user behind a user token that the CA Base stand-in issued, and, once backed up or entered
 * by a Melvoza account, to that account's asId (the Solvoria stand-in tells whose access token it is).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class GameApiRoutes {
    static final class User {
        final String gameId;
        String parrotId;
        String asId;
        boolean entered;
        boolean granted;

        User(String gameId, String parrotId) {
            this.gameId = gameId;
            this.parrotId = parrotId;
        }
    }

    private interface Route {
        Answer answer(Map<String, String> params) throws JSONException;
    }

    static final class Answer {
        final int status;
        final JSONObject body;

        Answer(int status, JSONObject body) {
            this.status = status;
            this.body = body;
        }

        Answer put(String key, Object value) throws JSONException {
            body.put(key, value);
            return this;
        }
    }

    private static GameApiRoutes running;

    private final Map<String, User> usersByParrotId = new HashMap<>();
    private final Map<String, User> usersByAsId = new HashMap<>();
    private final Set<String> bannedGameIds = new HashSet<>();
    private int lastGameId = 100000;
    boolean serviceClosed;
    boolean refundPeriod;
    private boolean maintenance;

    GameApiRoutes(StandInServer server) {
        running = this;
        route(server, "/game/register", p -> {
            String parrotId = parrotIdOf(p.get("userToken"));
            if (parrotId == null || usersByParrotId.containsKey(parrotId)) {
                return error(500, "error.user.register");
            }
            User user = new User(String.valueOf(++lastGameId), parrotId);
            usersByParrotId.put(parrotId, user);
            return ids(user);
        });
        route(server, "/game/login", p -> {
            User user = userOf(p.get("userToken"));
            return user == null ? error(500, "error.user.nouser") : ids(user);
        });
        route(server, "/game/entry", this::entry);
        route(server, "/game/continue", p -> asIdOf(p.get("accessToken")) == null
                ? error(500, "error.solvoria.failapi") : new Answer(200, new JSONObject()));
        route(server, "/game/user", p -> {
            String asId = asIdOf(p.get("accessToken"));
            if (asId == null) {
                return error(500, "error.solvoria.failapi");
            }
            return new Answer(200, new JSONObject().put("asId", asId).put("encryptedAsId", encryptedAsId(asId))
                    .put("isMelvozaMigrated", usersByAsId.containsKey(asId)));
        });
        route(server, "/game/backup/check", p -> backup(p, false));
        route(server, "/game/backup", p -> backup(p, true));
    }

    /** The account of a Melvoza user (asId) moves to this Parrot user, or a new one is made for both. */
    private Answer entry(Map<String, String> p) throws JSONException {
        String parrotId = parrotIdOf(p.get("userToken"));
        String asId = p.get("asId");
        if (parrotId == null) {
            return error(500, "error.user.entry");
        }
        User user = asId == null ? null : usersByAsId.get(asId);
        if (user == null) {
            user = usersByParrotId.get(parrotId);
        }
        if (user == null) {
            user = new User(String.valueOf(++lastGameId), parrotId);
            user.entered = true;
        }
        usersByParrotId.remove(user.parrotId);
        user.parrotId = parrotId;
        usersByParrotId.put(parrotId, user);
        if (asId != null) {
            user.asId = asId;
            usersByAsId.put(asId, user);
        }
        return ids(user);
    }

    private Answer backup(Map<String, String> p, boolean save) throws JSONException {
        User user = userOf(p.get("userToken"));
        String asId = p.get("asId");
        if (user == null || asId == null) {
            return error(500, "error.user.nouser");
        }
        User holder = usersByAsId.get(asId);
        if (holder == user) {
            return error(500, "error.parrot.alreadyBackup");
        }
        if (holder != null) {
            return error(500, "error.parrot.backup");
        }
        if (save) {
            user.asId = asId;
            usersByAsId.put(asId, user);
        }
        return new Answer(200, new JSONObject());
    }

    private void route(StandInServer server, String path, Route route) {
        server.route(path, exchange -> {
            Answer answer;
            synchronized (this) {
                try {
                    Map<String, String> params = params(exchange);
                    User user = userOf(params.get("userToken"));
                    if (maintenance) {
                        answer = new Answer(503, new JSONObject());
                    } else if (!signature(params).equals(params.remove("signature"))) {
                        answer = error(400, "error.common.param");
                    } else if (user != null && isBanned(user)) {
                        answer = error(403, "error.user.ban");
                    } else {
                        answer = route.answer(params);
                    }
                } catch (JSONException e) {
                    answer = new Answer(400, new JSONObject());
                }
            }
            StandInServer.send(exchange, answer.status, answer.body.toString());
        });
    }

    /** Query parameters, then the JSON body's values. */
    static Map<String, String> params(HttpExchange exchange) throws IOException, JSONException {
        Map<String, String> params = StandInServer.form(exchange.getRequestURI().getRawQuery());
        String body = StandInServer.body(exchange).trim();
        if (body.startsWith("{")) {
            JSONObject json = new JSONObject(body);
            for (java.util.Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                params.put(key, String.valueOf(json.get(key)));
            }
        }
        return params;
    }

    /** Hex HMAC-SHA256 with the game's API key over the values (but the signature) in key order. */
    static String signature(Map<String, String> params) {
        StringBuilder values = new StringBuilder();
        new TreeMap<>(params).forEach((key, value) -> values.append(key.equals("signature") ? "" : value));
        return hmac(ResourceBundle.getBundle("game").getString("GAME_API_KEY"), values.toString());
    }

    static String hmac(String key, String data) {
        return StandInServer.hmacSha256Hex(key.getBytes(StandardCharsets.UTF_8), data.getBytes(StandardCharsets.UTF_8));
    }

    private static String encryptedAsId(String asId) {
        return hmac("asId", asId);
    }

    static Answer error(int status, String name) throws JSONException {
        return new Answer(status, new JSONObject().put("name", name).put("message", name));
    }

    private static Answer ids(User user) throws JSONException {
        return new Answer(200, new JSONObject().put("parrotId", user.parrotId).put("gameId", user.gameId));
    }

    /** The game user of the Parrot user behind a user token, or null. */
    User userOf(String userToken) {
        String parrotId = parrotIdOf(userToken);
        return parrotId == null ? null : usersByParrotId.get(parrotId);
    }

    static String parrotIdOf(String userToken) {
        return userToken == null ? null : CaBaseRoutes.userIdOf(userToken);
    }

    static String asIdOf(String accessToken) {
        return accessToken == null ? null : AuthRoutes.userIdOf(accessToken);
    }

    public static GameApiRoutes running() {
        return running;
    }

    boolean isBanned(User user) {
        return bannedGameIds.contains(user.gameId);
    }

    /** Bans the game user of this Parrot user: its requests get error.user.ban. */
    public synchronized void ban(String parrotId) {
        bannedGameIds.add(usersByParrotId.get(parrotId).gameId);
    }

    /** Closes the service, within the refund period or after it. */
    public synchronized void close(boolean inRefundPeriod) {
        serviceClosed = true;
        refundPeriod = inRefundPeriod;
    }

    /** Opens the service again and ends a maintenance. */
    public synchronized void reopen() {
        serviceClosed = false;
        maintenance = false;
    }

    /** Starts a maintenance: every game API request gets 503. */
    public synchronized void maintain() {
        maintenance = true;
    }
}
