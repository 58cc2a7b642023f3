package jp.melvoza.vcard.exception;

/**
 *
 * Class for the generation of an exception.
 *
 */

public class VRException extends Exception {
	/**
	 * Changing this makes instances serialized under the old value fail to deserialize.
	 */
	private static final long serialVersionUID = 400L;

	/**
     * エラーコード
     */
    private final int errorCode;

    /**
     * ユーザーへ表示するメッセージ
     */
    private final String outputMessage;

    /**
     * Constructor
     *
     * @param errorCode error code
     */
    public VRException(int errorCode) {
        // Both getMessage() and getOutputMessage() return null for an exception built this way.
        super();
        this.errorCode = errorCode;
        this.outputMessage = null;
    }


    /**
     * Constructor
     *
     * @param errorCode     error code
     * @param errorMessage  error message
     * @param outputMessage error message to display to a user
     */
    public VRException(int errorCode, String errorMessage, String outputMessage) {
        // errorMessage is the log-side text from getMessage(); outputMessage is kept apart for
        // display.
        super(errorMessage);
        this.errorCode = errorCode;
        this.outputMessage = outputMessage;
    }


    /**
     * Constructor
     *
     * @param errorCode     error code
     * @param errorMessage  error message
     * @param outputMessage error message to display to a user
     * @param cause         exception information
     */
    public VRException(int errorCode, String errorMessage, String outputMessage, Throwable cause) {
        super(errorMessage, cause);
        this.errorCode = errorCode;
        this.outputMessage = outputMessage;
    }

    /**
     * get the error code
     *
     * @return error code
     */
    public int getErrorCode() {
        return this.errorCode;
    }

    /**
     * get the error message to display to a user
     *
     * @return error message to display to a user
     */
    public String getOutputMessage() {
        // Null when the single-argument constructor was used.
        return this.outputMessage;
    }
}
