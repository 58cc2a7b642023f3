/*
 * Converts between JSON text and objects through one shared Gson instance, logging parse failures
 * at debug level and returning null instead of throwing.
 */
package com.solvoria.android.sdk.common.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * JSONとオブジェクトを相互に変換します。
 */
public final class JsonUtil2 {

    /**
     * One Gson instance is reused for every call; Gson instances are thread-safe, so the static
     * field needs no locking.
     */
    private static final Gson GSON = new Gson();

    private JsonUtil2() {
    }

    /** Null, empty or malformed JSON gives null. */
    public static <T> T fromJson(String json, Class<T> clazz) {
        if (json == null) {
            return null;
        }
        try {
            return GSON.fromJson(json, clazz);
        } catch (JsonParseException e) {
            AmLog.d("JsonUtil2", "fromJson failure. ", e);
            return null;
        }
    }

    public static String toJson(Object object) {
        // A null object serializes to the text null rather than to null.
        return GSON.toJson(object);
    }
}
