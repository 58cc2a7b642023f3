/*
 * Checked exception carrying an integer error code and a separate outputMessage alongside the
 * usual message and cause. It can be built directly or copied from an AHGPurchaseExceptionModel,
 * whose four fields map one to one.
 */
package jp.melvoza.game.android.purchase.exception;

public class AHGPurchaseException extends Exception {
    private static final long serialVersionUID = 1L;
    private final int errorCode;
    private final String outputMessage;

    /**
     * Only the code is set; getMessage and getOutputMessage both return null.
     */
    public AHGPurchaseException(int errorCode) {
        super();
        this.errorCode = errorCode;
        this.outputMessage = null;
    }

    public AHGPurchaseException(int errorCode, String message, String outputMessage) {
        super(message);
        this.errorCode = errorCode;
        this.outputMessage = outputMessage;
    }

    public AHGPurchaseException(int errorCode, String message, String outputMessage,  Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
        this.outputMessage = outputMessage;
    }

    public AHGPurchaseException(AHGPurchaseExceptionModel model) {
        super(model.getMessage(), model.getCause());
        this.errorCode = model.getErrorCode();
        this.outputMessage = model.getOutputMessage();
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getOutputMessage() {
        return outputMessage;
    }

}
