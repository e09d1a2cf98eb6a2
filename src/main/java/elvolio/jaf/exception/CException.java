package elvolio.jaf.exception;

/**
 * The framework's exception: an error code and a message.
 */
public class CException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final int errorCode;

	public CException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	/**
	 * Wraps another CException, keeping its code and message.
	 */
	public CException(CException cause) {
		super(cause.getMessage(), cause);
		this.errorCode = cause.getErrorCode();
	}

	public int getErrorCode() {
		return errorCode;
	}
}
