/*
 * Holds the location and cookie list read from the response parameter; with no setters or
 * constructor, both stay null unless the parser that builds it fills them.
 */
package com.solvoria.android.sdk.common;

import java.util.List;

/**
 * Custom Tabs からの戻り URI の response パラメータ (JSON) です。
 */
class AuthCallbackResponse {

    private String location;
    private List<Cookie2> cookies;

    public String getLocation() {
        return location;
    }

    public List<Cookie2> getCookies() {
        return cookies;
    }

    @Override
    public String toString() {
        return "{AuthCallbackResponse location:" + location + ", cookies:" + cookies + "}";
    }
}
