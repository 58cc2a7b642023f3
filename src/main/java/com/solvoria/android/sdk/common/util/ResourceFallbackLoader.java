package com.solvoria.android.sdk.common.util;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * クラスパスの ResourceBundle (例: solvoria.properties) を読みます。
 */
public final class ResourceFallbackLoader {

    private ResourceFallbackLoader() {
    }

    /** Null when no such bundle ships with the app. */
    public static ResourceBundle getBundle(String baseName) {
        try {
            return ResourceBundle.getBundle(baseName);
        } catch (MissingResourceException e) {
            AmLog.e("ResourceFallbackLoader", "%s.properties not found.", baseName);
            return null;
        }
    }
}
