/*
 * Stand-in for the purchase API (/purchase/native/...), which can't be had here. Each request must
 * carry the HMAC-SHA256 signature made with the GAME_API_KEY of the "game" bundle on the class
 * path; the server keeps each Parrot user's coin balance, birthday and monthly spending, lists its
 * products from stubs/server/standin/products.json, and grants coins only for a receipt of a
 * listed product that comes with a security key it issued to that user (for that product, or the
 * product list's key for re-grants), once per order. Google's receipt signature is not checked.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class PurchaseRoutes {
    private static final String PREFIX = "/purchase/native/";

    private static final class User {
        int purchased;
        int earned;
        int additional;
        /** paid coins granted for Play receipts, which the refund check reports */
        int boughtOnPlay;
        LocalDate birthday;
        final Map<String, Integer> spentJpyByMonth = new HashMap<>();
        /** security key -> the product it was issued for ("" = any product, for re-grants) */
        final Map<String, String> securityKeys = new HashMap<>();
    }

    private interface Route {
        JSONObject answer(User user, JSONObject body, HttpExchange exchange) throws JSONException;
    }

    private final JSONObject data;
    private final Map<String, User> users = new HashMap<>();
    private final Set<String> grantedOrders = new HashSet<>();
    private static final Set<String> exchangedAsIds = java.util.Collections.synchronizedSet(new HashSet<>());
    private final Map<String, String> asIdByAccessToken = new HashMap<>();

    PurchaseRoutes(StandInServer server) throws IOException {
        try {
            data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/standin/products.json")),
                    StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException(e);
        }
        route(server, "getProductList", (user, body, ex) -> ok()
                .put("regularAmountList", data.getJSONArray("regularAmountList"))
                .put("bannerUrl", data.getString("bannerUrl"))
                .put("bannerSuppText", data.getString("bannerSuppText"))
                .put("primaryCampaignMessage", data.getString("primaryCampaignMessage"))
                .put("enabledCampaigns", data.getJSONArray("enabledCampaigns"))
                .put("securityKey", issueKey(user, "")));
        route(server, "getAccount", (user, body, ex) -> ok().put("purchasedBalance", user.purchased)
                .put("earnedBalance", user.earned).put("additionalBalance", user.additional));
        route(server, "checkPurchaseLimit", this::checkLimit);
        route(server, "mamount", this::alertAmount);
        route(server, "securityKey", (user, body, ex) -> product(body.optString("productId")) == null
                ? error(400, "api.invalidParameter") : ok().put("securityKey", issueKey(user, body.getString("productId"))));
        route(server, "grantCoin", null); // see route()
        route(server, "registBirthday", this::registBirthday);
        route(server, "getAccountDetail", this::accountDetail);
        route(server, "nexchange", this::exchange);
    }

    /** A null route is grantCoin, which answers one element per receipt, always in an array. */
    private void route(StandInServer server, String name, Route route) {
        server.route(PREFIX + name, exchange -> {
            Object answer;
            synchronized (this) {
                try {
                    JSONObject body = new JSONObject(StandInServer.body(exchange));
                    String userToken = body.optString("userToken");
                    if (!signature(body).equals(body.optString("signature"))) {
                        answer = error(401, "api.invalidSignature");
                    } else if (userToken.isEmpty() && !name.equals("getAccountDetail")) {
                        answer = error(400, "api.invalidParameter");
                    } else if (route == null) {
                        answer = grant(user(userToken), body);
                    } else {
                        answer = route.answer(user(userToken), body, exchange);
                    }
                } catch (JSONException e) {
                    answer = error(400, "api.invalidParameter");
                }
            }
            // the client reads the status from the body; HTTP carries it too, except for grantCoin
            if (route == null) {
                StandInServer.send(exchange, 200, (answer instanceof JSONArray ? answer : new JSONArray().put(answer)).toString());
            } else {
                StandInServer.send(exchange, ((JSONObject) answer).optInt("status"), answer.toString());
            }
        });
    }

    /** Kept by Parrot user, so a new token of the same user (migration apply, reset) keeps the coins. */
    private User user(String userToken) {
        String parrotId = GameApiRoutes.parrotIdOf(userToken);
        return users.computeIfAbsent(parrotId != null ? parrotId : userToken, t -> new User());
    }

    /** The paid coins that Play receipts granted to this Parrot user. */
    synchronized int paidCoinsBoughtOnPlay(String parrotId) {
        User user = users.get(parrotId);
        return user == null ? 0 : user.boughtOnPlay;
    }

    private JSONObject checkLimit(User user, JSONObject body, HttpExchange ex) throws JSONException {
        JSONObject product = product(body.optString("productId"));
        if (product == null) {
            return error(400, "api.invalidParameter");
        }
        if (user.birthday == null) {
            return ok().put("checkResult", "INPUT");
        }
        int age = Period.between(user.birthday, LocalDate.now()).getYears();
        int limit = Integer.MAX_VALUE;
        JSONArray limits = data.getJSONArray("monthlyLimitJpyByAge");
        for (int i = limits.length() - 1; i >= 0; i--) {
            if (age < limits.getJSONObject(i).getInt("underAge")) {
                limit = limits.getJSONObject(i).getInt("limitJpy");
            }
        }
        int spent = spentThisMonth(user);
        boolean ok = spent + product.getInt("priceJPY") <= limit;
        return ok().put("checkResult", ok ? "OK" : "NG").put("limitJpy", limit).put("purchasesJpy", spent)
                .put("availableJpy", Math.max(0, limit - spent));
    }

    /** Alerts when this purchase takes the month's spending past one of the alert amounts. */
    private JSONObject alertAmount(User user, JSONObject body, HttpExchange ex) throws JSONException {
        JSONObject product = product(body.optString("productId"));
        if (product == null) {
            return error(400, "api.invalidParameter");
        }
        int spent = spentThisMonth(user);
        JSONArray alerts = data.getJSONArray("alertMonthJpy");
        for (int i = 0; i < alerts.length(); i++) {
            if (spent <= alerts.getInt(i) && alerts.getInt(i) < spent + product.getInt("priceJPY")) {
                return ok().put("alert", true).put("confirmMonthAmount", alerts.getInt(i));
            }
        }
        return ok().put("alert", false);
    }

    private JSONArray grant(User user, JSONObject body) throws JSONException {
        JSONArray answers = new JSONArray();
        JSONArray receipts = body.getJSONArray("receipts");
        for (int i = 0; i < receipts.length(); i++) {
            JSONObject receipt = receipts.getJSONObject(i);
            String productId = receipt.optString("productId");
            JSONObject product = product(productId);
            JSONObject purchase = new JSONObject(receipt.optString("inappPurchaseData", "{}"));
            String keyProduct = user.securityKeys.get(receipt.optString("securityKey"));
            String orderId = purchase.optString("orderId");
            JSONObject answer;
            if (keyProduct == null || !(keyProduct.isEmpty() || keyProduct.equals(productId))) {
                answer = error(404, "purchase.dataNotFound");
            } else if (product == null || !productId.equals(purchase.optString("productId"))
                    || orderId.isEmpty() || purchase.optInt("purchaseState", -1) != 0) {
                answer = error(400, "api.invalidParameter");
            } else if (!grantedOrders.add(orderId)) {
                answer = error(409, "purchase.duplicateOrderId");
            } else {
                user.purchased += product.getInt("paidAmount");
                user.boughtOnPlay += product.getInt("paidAmount");
                user.earned += product.getInt("earnedAmount");
                user.spentJpyByMonth.merge(LocalDate.now().toString().substring(0, 7), product.getInt("priceJPY"), Integer::sum);
                answer = ok();
            }
            answers.put(answer.put("productId", productId));
        }
        return answers;
    }

    private JSONObject registBirthday(User user, JSONObject body, HttpExchange ex) throws JSONException {
        try {
            LocalDate birthday = LocalDate.parse(body.optString("birthday"),
                    DateTimeFormatter.ofPattern("uuuu-MM-dd").withResolverStyle(ResolverStyle.STRICT));
            if (birthday.isAfter(LocalDate.now())) {
                return error(400, "api.invalidParameter");
            }
            user.birthday = birthday;
            return ok().put("birthday", birthday.toString());
        } catch (RuntimeException e) {
            return error(400, "api.invalidParameter");
        }
    }

    /** Whether the Melvoza account's coins have moved into a game balance (the native API's "migrated"). */
    static boolean hasExchanged(String asId) {
        return asId != null && exchangedAsIds.contains(asId);
    }

    /** A Melvoza account's points move once into the game user's balance. */
    private JSONObject exchange(User user, JSONObject body, HttpExchange ex) throws JSONException {
        String asId = body.optString("asId");
        String clientId = ex.getRequestHeaders().getFirst("X-ClientId");
        if (asId.isEmpty() || body.optString("accessToken").isEmpty() || clientId == null || clientId.isEmpty()) {
            return error(400, "api.invalidParameter");
        }
        asIdByAccessToken.put(body.getString("accessToken"), asId);
        if (!exchangedAsIds.add(asId)) {
            return error(400, "migration.duplicateAsId");
        }
        JSONObject points = data.getJSONObject("melvozaAccountPoints");
        user.purchased += points.getInt("paidAmount");
        user.earned += points.getInt("earnedAmount");
        return ok().put("paidAmount", points.getInt("paidAmount")).put("earnedAmount", points.getInt("earnedAmount"));
    }

    private JSONObject accountDetail(User user, JSONObject body, HttpExchange ex) throws JSONException {
        String asId = asIdByAccessToken.get(body.optString("accessToken"));
        if (asId == null) {
            return error(404, "user.notFound");
        }
        JSONObject points = data.getJSONObject("melvozaAccountPoints");
        int paid = exchangedAsIds.contains(asId) ? 0 : points.getInt("paidAmount");
        int earned = exchangedAsIds.contains(asId) ? 0 : points.getInt("earnedAmount");
        return ok().put("balance", paid + earned).put("purchasedBalance", paid).put("earnedBalance", earned)
                .put("bonusBalance", 0).put("closed", false).put("disabled", false);
    }

    private JSONObject product(String productId) throws JSONException {
        JSONArray products = data.getJSONArray("regularAmountList");
        for (int i = 0; i < products.length(); i++) {
            if (products.getJSONObject(i).getString("productId").equals(productId)) {
                return products.getJSONObject(i);
            }
        }
        return null;
    }

    private static int spentThisMonth(User user) {
        return user.spentJpyByMonth.getOrDefault(LocalDate.now().toString().substring(0, 7), 0);
    }

    private static String issueKey(User user, String productId) {
        String key = UUID.randomUUID().toString();
        user.securityKeys.put(key, productId);
        return key;
    }

    /**
     * The client's signature: HMAC-SHA256 over the signed parameters' values, keys in ascending
     * order and each key's values sorted.
     */
    private static String signature(JSONObject body) throws JSONException {
        Map<String, List<String>> params = new TreeMap<>();
        params.put("deviceType", Arrays.asList(body.optString("deviceType")));
        for (String key : new String[]{"userToken", "asId", "accessToken", "productId", "birthday"}) {
            if (!body.optString(key).isEmpty()) {
                params.put(key, Arrays.asList(body.getString(key)));
            }
        }
        if (body.has("asUserId")) {
            params.put("asUserId", Arrays.asList(body.getString("asUserId")));
        }
        JSONArray receipts = body.optJSONArray("receipts");
        for (int i = 0; receipts != null && i < receipts.length(); i++) {
            for (String key : new String[]{"productId", "inappPurchaseData", "inappDataSignature", "securityKey"}) {
                if (i == 0) {
                    params.put(key, new ArrayList<>());
                }
                if (receipts.getJSONObject(i).has(key)) {
                    params.get(key).add(receipts.getJSONObject(i).getString(key));
                }
            }
        }
        if (receipts != null && params.get("securityKey").size() < receipts.length()) {
            params.remove("securityKey");
        }
        StringBuilder message = new StringBuilder();
        for (List<String> values : params.values()) {
            values.sort(null);
            values.forEach(message::append);
        }
        return GameApiRoutes.hmac(ResourceBundle.getBundle("game").getString("GAME_API_KEY"), message.toString());
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("status", 200);
    }

    private static JSONObject error(int status, String code) {
        try {
            return new JSONObject().put("status", status).put("code", code).put("message", code);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
