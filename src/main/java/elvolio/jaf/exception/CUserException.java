package elvolio.jaf.exception;

/**
 * The error a service reports to its caller: code, message, and the class and exception it came from.
 */
public class CUserException extends CException {

	private static final long serialVersionUID = 1L;

	private final String errorClass;
	private final String errorException;

	public CUserException(int errorCode, String message) {
		this(errorCode, message, "", "");
	}

	public CUserException(int errorCode, String message, String errorClass, String errorException) {
		super(errorCode, message);
		this.errorClass = errorClass;
		this.errorException = errorException;
	}

	public String getErrorClass() {
		return errorClass;
	}

	public String getErrorException() {
		return errorException;
	}
}
