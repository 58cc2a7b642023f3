/*
 * Static helpers that read a key from a ResourceBundle as a trimmed string and turn it into a
 * boolean, int, list or ordered map. Every typed reader goes through the two-argument getString. A
 * missing key therefore becomes an empty string and then the reader's own fallback: false, 0, an
 * empty list or an empty map.
 */
package jp.melvoza.game.android.ahg.base.setting;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import lombok.val;

import org.apache.commons.lang3.StringUtils;

abstract class BaseSetting {
	/**
	 * Starts from defaultValue, or "" when that is null or empty. It replaces this with the
	 * trimmed bundle value only when the key exists, because a missing key throws
	 * MissingResourceException, which is swallowed.
	 */
	protected static final String getString(final String key, final ResourceBundle resourceBoundle, final String defaultValue) {
		String result = StringUtils.isEmpty(defaultValue) ? "" : defaultValue;
		try {
			result = resourceBoundle.getString(key).trim();
		} catch (final MissingResourceException e) {
			// missing key: keep the default
		}
		return result != null ? result : defaultValue;
	}

	protected static final String getString(final String key, final ResourceBundle resourceBoundle) {
		return BaseSetting.getString(key, resourceBoundle, "");
	}

	/**
	 * A blank value falls back to defaultValue. parseBoolean then accepts only "true" in any case,
	 * so "TRUE" gives true, while "yes" or "1" give false.
	 */
	protected static final boolean getBoolean(String key, ResourceBundle resourceBoundle, Boolean defaultValue) {
		val valueObj = BaseSetting.getString(key, resourceBoundle);
		String value = StringUtils.isEmpty(valueObj) ? String.valueOf(defaultValue) : valueObj;
		return Boolean.parseBoolean(value);
	}

	protected static final boolean getBoolean(final String key, final ResourceBundle resourceBoundle) {
		return BaseSetting.getBoolean(key, resourceBoundle, false);
	}

	/**
	 * Any parse failure keeps defaultValue, including the empty string of a missing key. For
	 * example, "abc" with default 10 returns 10.
	 */
	protected static final int getInt(final String key, final ResourceBundle resourceBoundle, int defaultValue) {
		val value = BaseSetting.getString(key, resourceBoundle);
		try {
			defaultValue = Integer.parseInt(value);
		} catch (final Exception e) {
			// not a number: keep the default
		}
		return defaultValue;
	}

	protected static final int getInt(final String key, final ResourceBundle resourceBoundle) {
		return BaseSetting.getInt(key, resourceBoundle, 0);
	}

	/**
	 * Splits on single spaces and drops empty tokens, so "a  b " yields [a, b]. Tabs are not
	 * separators.
	 */
	protected static final List<String> getList(final String key, final ResourceBundle resourceBoundle) {
		val value = BaseSetting.getString(key, resourceBoundle);
		List<String> list = new ArrayList<>();
		for (String str : value.split(" ")) {
			str = str.trim();
			if (!TextUtils.isEmpty(str)) {
				list.add(str);
			}
		}
		return list;
	}

	protected static final List<String> getListSplitCamma(final String key, final ResourceBundle resourceBoundle) {
		final String value = BaseSetting.getString(key, resourceBoundle);
		final List<String> list = new ArrayList<>();
		for (String str : value.split(",")) {
			str = str.trim();
			if (!TextUtils.isEmpty(str)) {
				list.add(str);
			}
		}
		return list;
	}

	/**
	 * Each space-separated token needs a ':' or keyValue[1] throws. Only the text between the
	 * first and second ':' becomes the value. A repeated key overwrites the earlier value but
	 * keeps its original position.
	 */
	protected static final LinkedHashMap<String, String> getMap(final String key, final ResourceBundle resourceBoundle) {
		val list = BaseSetting.getList(key, resourceBoundle);
		final LinkedHashMap<String, String> resultMap = new LinkedHashMap<>();
		for (val str : list) {
			val keyValue = str.split(":");
			resultMap.put(keyValue[0], keyValue[1]);
		}
		return resultMap;
	}
}
