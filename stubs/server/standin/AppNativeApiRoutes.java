/*
 * Stand-in for the app's native API (/napi/...) on the game server, which can't be had here: native
 * registration, the service-closure and refund check, the default coin grant and the migration check.
 * Signed like the game API; the answers come from the game users that GameApiRoutes keeps, and the
 * refund check's Android coins from what PurchaseRoutes granted for Play receipts.
 */
package standin;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Constructing the object is what registers the four paths on the server; every answer passes
 * through route, which checks signature, app code and ban before the route's lambda runs.
 */
final class AppNativeApiRoutes {
    private interface Route {
        GameApiRoutes.Answer answer(Map<String, String> params, GameApiRoutes.User user) throws JSONException;
    }

    private final GameApiRoutes game;

    AppNativeApiRoutes(StandInServer server, GameApiRoutes game, PurchaseRoutes purchases) {
        this.game = game;
        // Registration gives 404 unless the token's user exists and both the game and Parrot ids
        // sent match its own.
        route(server, "/napi/user/register", (p, user) -> user == null || !user.gameId.equals(p.get("gameUserId"))
                || !user.parrotId.equals(p.get("parrotUserId")) ? error(404, "user.notFound") : ok(user));
        route(server, "/napi/refund", (p, user) -> ok(user).put("isClosed", game.serviceClosed)
                .put("isRefundPeriod", game.refundPeriod).put("purchasedBalanceIOS", 0)
                .put("purchasedBalanceAndroid", user == null ? 0 : purchases.paidCoinsBoughtOnPlay(user.parrotId)));
        route(server, "/napi/coin/default", (p, user) -> {
            if (user == null) {
                return error(404, "user.notFound");
            }
            // Entered users get NON_TARGET even if already granted; for others the first call
            // gives OK and later ones ALREADY, and granted is set in every case.
            String message = user.entered ? "NON_TARGET" : user.granted ? "ALREADY" : "OK";
            user.granted = true;
            return ok(user).put("message", message);
        });
        route(server, "/napi/user/migrated", (p, user) -> {
            String asId = p.containsKey("accessToken") ? GameApiRoutes.asIdOf(p.get("accessToken")) : null;
            if (user == null && asId == null) {
                return error(404, "user.notFound");
            }
            // the account's coins were moved already (nexchange)
            return ok(user).put("migrated", PurchaseRoutes.hasExchanged(user != null && user.asId != null ? user.asId : asId));
        });
    }

    private void route(StandInServer server, String path, Route route) {
        server.route(path, exchange -> {
            GameApiRoutes.Answer answer;
            // Holding the game object's lock while users are read and changed keeps these routes
            // from interleaving with other code locking the same object.
            synchronized (game) {
                try {
                    Map<String, String> params = GameApiRoutes.params(exchange);
                    GameApiRoutes.User user = game.userOf(params.get("userToken"));
                    // Order matters: a bad signature gives 400 before the app code and ban checks,
                    // so a banned user with a bad signature gets 400, not 403.
                    if (!GameApiRoutes.signature(params).equals(params.get("signature"))) {
                        answer = error(400, "api.invalidParameter");
                    } else if (exchange.getRequestHeaders().getFirst("X-AppCode") == null) {
                        answer = error(400, "api.invalidParameter");
                    } else if (user != null && game.isBanned(user)) {
                        answer = error(403, "api.userBlocked");
                    } else {
                        answer = route.answer(params, user);
                    }
                } catch (JSONException e) {
                    // A JSON failure inside a route yields 400 with an empty body object.
                    answer = new GameApiRoutes.Answer(400, new JSONObject());
                }
            }
            StandInServer.send(exchange, answer.status, answer.body.toString());
        });
    }

    private static GameApiRoutes.Answer ok(GameApiRoutes.User user) throws JSONException {
        JSONObject body = new JSONObject().put("status", 200).put("code", "").put("message", "");
        if (user != null) {
            // Ids kept as strings are sent as JSON numbers.
            body.put("gameUserId", Long.parseLong(user.gameId)).put("parrotUserId", Long.parseLong(user.parrotId));
        }
        return new GameApiRoutes.Answer(200, body);
    }

    private static GameApiRoutes.Answer error(int status, String code) throws JSONException {
        return new GameApiRoutes.Answer(status, new JSONObject().put("status", status).put("code", code).put("message", code));
    }
}
