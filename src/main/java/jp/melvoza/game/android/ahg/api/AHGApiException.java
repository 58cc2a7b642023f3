/*
 * Carries an API failure as a status number, a server error code string, an Android string
 * resource id for the message shown to the user, and a short diagnostic message code, all read
 * back through getters.
 */
package jp.melvoza.game.android.ahg.api;

public class AHGApiException extends Exception {
    private static final long serialVersionUID = 1L;

    private int status = 0;
    private String code = "";
    private int messageId = 0;
    private String messageCode = "";

    /**
     * Unlike the other constructors this one calls no super constructor with text, so getMessage()
     * returns null and messageCode stays empty.
     */
    public AHGApiException(int status, String code, int messageId) {
        this.status = status;
        this.code = code;
        this.messageId = messageId;
    }

    public AHGApiException(int status, String code, int messageId, String messageCode) {
        super(code);
        this.status = status;
        this.code = code;
        this.messageId = messageId;
        this.messageCode = messageCode;
    }

    public AHGApiException(int status, String code, int messageId, String messageCode, Throwable throwable) {
        super(code, throwable);
        this.status = status;
        this.code = code;
        this.messageId = messageId;
        this.messageCode = messageCode;
    }

    public int getStatus() {
        return status;
    }

    public String getCode() {
        return code;
    }

    public int getMessageId() {
        return messageId;
    }

    public String getMessageCode() {
        return messageCode;
    }
}
