/*
 * Holds an access token, a refresh token and an absolute expiry time. computeExpire derives that
 * time from a lifetime in seconds, and isExpired checks it against the clock.
 */
package com.solvoria.android.sdk.common;

/**
 * OAuthの認証トークンです。
 */
public class OAuthToken {

    private String accessToken;
    private String refreshToken;
    /** 有効期限 (epoch ミリ秒)。0 は期限なし */
    private long expire;

    public OAuthToken(String accessToken, String refreshToken, long expire) {
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        this.expire = expire;
    }

    /**
     * expires_in (秒) から有効期限を求めます。値がない、または数値でない場合は 0 (期限なし) です。
     */
    static long computeExpire(String expiresIn) {
        try {
            // For "3600" this is now plus 3,600,000 ms; null or non-numeric input throws
            // NumberFormatException, which falls back to 0.
            return System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000L;
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    public String getAccessToken() {
        return accessToken;
    }

    public boolean isExpired() {
        // An expiry of 0 or below never expires; otherwise the token counts as expired from the
        // expiry millisecond onward.
        return expire > 0L && System.currentTimeMillis() >= expire;
    }

    @Override
    public String toString() {
        // Prints only the expiry, never the token strings.
        return "{OAuthToken expire:" + expire + "}";
    }
}
