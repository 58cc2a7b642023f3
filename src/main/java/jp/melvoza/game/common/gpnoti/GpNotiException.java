package jp.melvoza.game.common.gpnoti;

/**
 * Unchecked, so callers are not forced to catch it. GpNoti catches it around each server call and
 * logs the message.
 */
public class GpNotiException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * default constructor
	 */
	public GpNotiException() {
		super();
	}

	/**
	 * constructor
	 * 
	 * @param message
	 */
	public GpNotiException(String message) {
		super(message);
	}

	/**
	 * constructor
	 * 
	 * @param cause
	 */
	public GpNotiException(Throwable cause) {
		super(cause);
	}

	/**
	 * constructor
	 * 
	 * @param message
	 * @param cause
	 */
	public GpNotiException(String message, Throwable cause) {
		super(message, cause);
	}

}
