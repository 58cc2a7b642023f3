package jp.co.cyberagent.base.dto;

/**
 * Whether the server still accepts the user token.
 */
public class ParrotTokenResult extends Loggable {
    public final boolean isValid;

    public ParrotTokenResult(boolean isValid) {
        this.isValid = isValid;
    }
}
