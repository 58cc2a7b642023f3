/*
 * Stores string values as UTF-8 text files in the app's private files directory, one file per key:
 * save overwrites the file and load reads all of it back. The key is used directly as the file
 * name, so it must not contain path separators.
 */
package com.solvoria.android.sdk.common.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * 値をキーと同名のアプリ専用ファイルに保存します。
 */
public final class PrefUtil {

    private PrefUtil() {
    }

    public static boolean save(Context context, String key, String value) {
        // MODE_PRIVATE without MODE_APPEND truncates the file, so each save replaces the earlier
        // value.
        try (FileOutputStream out = context.openFileOutput(key, Context.MODE_PRIVATE)) {
            // A null value is written as an empty file, so it loads back as "" and not as null.
            out.write((value == null ? "" : value).getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            AmLog.e("PrefUtil", "save failure. ", e);
            return false;
        }
    }

    /** A key that was never saved reads as null. */
    public static String load(Context context, String key) {
        try (FileInputStream in = context.openFileInput(key)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            // read returns -1 at end of stream, so the loop copies 1024-byte chunks until the
            // whole file is in memory.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            // A key with no file raises FileNotFoundException, which is an IOException and lands
            // here.
            return null;
        }
    }
}
