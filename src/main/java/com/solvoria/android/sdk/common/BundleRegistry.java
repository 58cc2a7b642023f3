/*
 * Keeps an in-memory map from bundle names to properties text supplied through register, and
 * builds a ResourceBundle from that text on each lookup. When no usable entry exists or parsing
 * fails, it falls back to ResourceFallbackLoader.
 */
package com.solvoria.android.sdk.common;

import com.solvoria.android.sdk.common.util.AmLog;
import com.solvoria.android.sdk.common.util.ResourceFallbackLoader;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

final class BundleRegistry {

	private static final String TAG = "w";

	private static final Map<String, String> bundles = new HashMap<String, String>();

	static void register(String name, String properties) {
		bundles.put(name, properties);
	}

	protected static ResourceBundle getBundle(String baseName) {
		ResourceBundle retBundle = null;
		if (bundles.containsKey(baseName)) {
			String str = bundles.get(baseName);
			if (str != null) {
				try {
					retBundle = new PropertyResourceBundle(new ByteArrayInputStream(str.getBytes("UTF-8")));
				} catch (UnsupportedEncodingException e) {
					AmLog.e(TAG, e);
				} catch (IOException e) {
					AmLog.e(TAG, e);
				}
			}
		}
		// This is reached when the name was never registered, was registered with null, or the
		// UTF-8 parse threw. The bundle is rebuilt from the text on every call and is never
		// cached.
		if (retBundle == null) {
			retBundle = ResourceFallbackLoader.getBundle(baseName);
		}
		return retBundle;
	}
}
