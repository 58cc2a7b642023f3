/*
 * Unchecked error for use before setup, with its message built as "In tag : message".
 */
package jp.melvoza.game.android.purchase.exception;

public class UninitializedException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public UninitializedException(String tag, String message) {
        super("In " + tag + " : " + message);
    }

}
