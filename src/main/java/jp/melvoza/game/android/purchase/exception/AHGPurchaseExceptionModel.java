/*
 * Immutable holder for the same four values an AHGPurchaseException takes, so error details can be
 * built and passed around before being turned into a thrown exception through that class's model
 * constructor.
 */
package jp.melvoza.game.android.purchase.exception;

public class AHGPurchaseExceptionModel {
    private final int errorCode;
    private final String message;
    private final String outputMessage;
    private final Throwable cause;

    /**
     * Fields not passed in stay null, and the exception constructor forwards them as a null
     * message, outputMessage and cause.
     */
    public AHGPurchaseExceptionModel(int errorCode) {
        this.errorCode = errorCode;
        this.message = null;
        this.outputMessage = null;
        this.cause = null;
    }

    public AHGPurchaseExceptionModel(int errorCode, String message, String outputMessage) {
        this.errorCode = errorCode;
        this.message = message;
        this.outputMessage = outputMessage;
        this.cause = null;
    }

    public AHGPurchaseExceptionModel(int errorCode, String message, String outputMessage,  Throwable cause) {
        this.errorCode = errorCode;
        this.message = message;
        this.outputMessage = outputMessage;
        this.cause = cause;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public String getOutputMessage() {
        return outputMessage;
    }

    public Throwable getCause() {
        return cause;
    }


}
