/*
 * Stand-in for the Melvoza auth servers that the Solvoria SDK calls (DAuth authorize and ticket, connect/userinfo,
 * bootstrap status and associate), under /auth. It issues access tokens for new users on the authorize page and
 * answers the token's user afterwards; nothing is canned.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

final class AuthRoutes {
    private static final int EXPIRES_IN = 3600;

    private final AtomicInteger users = new AtomicInteger();
    /** access token -> user id */
    private static final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** user id -> frm_id the app associated it with */
    private final Map<String, String> associated = new ConcurrentHashMap<>();

    AuthRoutes(StandInServer server) {
        server.route("/auth/dauth/authorize", this::authorize);
        server.route("/auth/dauth/ticket", this::ticket);
        server.route("/auth/user/connect/userinfo", this::userinfo);
        server.route("/auth/api/bootstrap/status", this::bootstrapStatus);
        server.route("/auth/api/bootstrap/associate", this::bootstrapAssociate);
    }

    /** The authorize page: a new user signs in and the page redirects with an implicit-grant token. */
    private void authorize(HttpExchange ex) throws IOException {
        Map<String, String> q = StandInServer.form(ex.getRequestURI().getRawQuery());
        String redirect = q.get("redirect_uri");
        if (redirect == null) {
            StandInServer.send(ex, 400, "{\"code\":\"auth.invalidRedirectUri\"}");
            return;
        }
        String fragment;
        if (q.get("client_id") == null || q.get("client_id").isEmpty()) {
            fragment = "error=invalid_request&error_description=" + enc("client_id is required");
        } else if (!"token".equals(q.get("response_type"))) {
            fragment = "error=unsupported_response_type&error_description=" + enc("response_type must be token");
        } else {
            String user = "m" + (10000 + users.incrementAndGet());
            String token = UUID.randomUUID().toString().replace("-", "");
            tokens.put(token, user);
            fragment = "access_token=" + token + "&refresh_token=" + UUID.randomUUID().toString().replace("-", "")
                    + "&expires_in=" + EXPIRES_IN + "&token_type=Bearer";
        }
        ex.getResponseHeaders().set("Location", redirect + "#" + fragment);
        StandInServer.send(ex, 302, "");
    }

    /** POST, "Authorization: OAuth <token>", form client_id. */
    private void ticket(HttpExchange ex) throws IOException {
        String user = user(ex, "OAuth ");
        if (user == null || !"POST".equals(ex.getRequestMethod()) || StandInServer.form(StandInServer.body(ex)).get("client_id") == null) {
            unauthorized(ex);
            return;
        }
        StandInServer.send(ex, 200, "{\"ticket\":\"" + UUID.randomUUID() + "\"}");
    }

    private void userinfo(HttpExchange ex) throws IOException {
        String user = user(ex, "Bearer ");
        if (user == null) {
            unauthorized(ex);
        } else {
            StandInServer.send(ex, 200, "{\"sub\":\"" + user + "\"}");
        }
    }

    /** "unassociated" is present only while the user has no app association. */
    private void bootstrapStatus(HttpExchange ex) throws IOException {
        String user = user(ex, "OAuth ");
        if (user == null) {
            unauthorized(ex);
        } else {
            StandInServer.send(ex, 200, associated.containsKey(user) ? "{}" : "{\"unassociated\":true}");
        }
    }

    /** POST with query myapp=true&fid=<frm_id>. */
    private void bootstrapAssociate(HttpExchange ex) throws IOException {
        String user = user(ex, "OAuth ");
        if (user == null || !"POST".equals(ex.getRequestMethod())) {
            unauthorized(ex);
            return;
        }
        String fid = StandInServer.form(ex.getRequestURI().getRawQuery()).get("fid");
        associated.put(user, fid == null ? "" : fid);
        StandInServer.send(ex, 200, "{\"associated\":true}");
    }

    /** The user an access token was issued to, or null. */
    static String userIdOf(String accessToken) {
        return tokens.get(accessToken);
    }

    /** The user of the header's token: "Bearer <token>" or "OAuth <token>[_<clientId>]". */
    private String user(HttpExchange ex, String scheme) {
        String header = ex.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.startsWith(scheme)) {
            return null;
        }
        String token = header.substring(scheme.length());
        int clientSuffix = token.indexOf('_');
        return tokens.get(clientSuffix < 0 ? token : token.substring(0, clientSuffix));
    }

    private static void unauthorized(HttpExchange ex) throws IOException {
        StandInServer.send(ex, 401, "{\"code\":\"auth.invalidToken\"}");
    }

    private static String enc(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }
}
