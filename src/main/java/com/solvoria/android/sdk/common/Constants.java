/*
 * Holds server URLs, domains and cookie names, read once through Config.string when the class is
 * first used. A missing key leaves its constant null. The cookie domain list is the only value
 * that is split into a list.
 */
package com.solvoria.android.sdk.common;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 認証サーバーのURLとドメインです。値は solvoria.properties から読み込みます。
 */
public final class Constants {

    /**
     * Config's class initialisation loads the bundle before this read runs, so every constant here
     * sees it as long as Config declares its bundle first.
     */
    public static final String DAUTH_SERVER_URL = Config.string("DAUTH_SERVER_URL");
    public static final String DAUTH_SERVER_DOMAIN = Config.string("DAUTH_SERVER_DOMAIN");
    public static final String OAUTH_SERVER_URL = Config.string("OAUTH_SERVER_URL");
    public static final String AUTH_USER_SERVER_URL = Config.string("AUTH_USER_SERVER_URL");
    public static final String API_SERVER_URL = Config.string("API_SERVER_URL");
    public static final String FRONTEND_SERVER_URL = Config.string("FRONTEND_SERVER_URL");
    public static final String DSSO_SERVER_URL = Config.string("DSSO_SERVER_URL");
    public static final String DSSO_DOMAIN = Config.string("DSSO_DOMAIN");
    public static final String DSSO_CLIENT_ID = Config.string("DSSO_CLIENT_ID");
    public static final String MELVOZA_DOMAIN = Config.string("MELVOZA_DOMAIN");
    public static final String USER_MELVOZA_DOMAIN = Config.string("USER_MELVOZA_DOMAIN");
    public static final String TICKET_COOKIE_NAME = Config.string("TICKET_COOKIE_NAME");
    public static final String BID_COOKIE_DOMAIN = Config.string("BID_COOKIE_DOMAIN");
    /**
     * A missing key gives an empty list rather than null, so callers can loop over it without a
     * null check.
     */
    public static final List<String> P_COOKIE_DOMAIN_LIST = list(Config.string("P_COOKIE_DOMAIN_LIST"));
    public static final String MELVOZA_REGISTER_URL = Config.string("MELVOZA_REGISTER_URL");
    public static final String MELVOZA_REGISTER_COMPLETE_URL = Config.string("MELVOZA_REGISTER_COMPLETE_URL");
    public static final String MELVOZA_REGISTER_MAIL_INPUT_COMPLETE_URL = Config.string("MELVOZA_REGISTER_MAIL_INPUT_COMPLETE_URL");
    public static final String MELVOZA_ACCOUNTS_DOMAIN = Config.string("MELVOZA_ACCOUNTS_DOMAIN");
    public static final String MELVOZA_ACCOUNTS_REGISTER_URL = Config.string("MELVOZA_ACCOUNTS_REGISTER_URL");
    public static final String MELVOZA_ACCOUNTS_REGISTER_COMPLETE_URL = Config.string("MELVOZA_ACCOUNTS_REGISTER_COMPLETE_URL");
    public static final String PASSWORD_RESET_LINK_SENDER_URL = Config.string("PASSWORD_RESET_LINK_SENDER_URL");

    private Constants() {
    }

    private static List<String> list(String commaSeparated) {
        // Splits on commas and strips the spaces around them: "a.example , b.example" gives
        // [a.example, b.example]. Both branches return lists that cannot grow, so add or remove on
        // them throws.
        return commaSeparated == null ? Collections.<String>emptyList() : Arrays.asList(commaSeparated.split("\\s*,\\s*"));
    }
}
