/*
 * Formats a MessageFormat pattern. If formatting throws, for example on a malformed pattern, it
 * logs a warning under the caller's tag and returns the pattern unchanged.
 */
package jp.melvoza.vcard.util;

import java.text.MessageFormat;

import jp.melvoza.game.android.ahg.base.util.LogUtil;

/**
 *
 * Class for message processing.
 *
 */

public class HandleErrorMessage {

    public static String messageFormat(String tag, String message, Object[] args) {
        try {
            return MessageFormat.format(message, args);
        } catch (Exception e) {
            LogUtil.w(tag, "**** MessageFormat Error: " + message);
            return message;
        }
    }
}
