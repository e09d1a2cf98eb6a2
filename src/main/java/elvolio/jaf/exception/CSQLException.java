package elvolio.jaf.exception;

/**
 * A database error, carrying the database's error code.
 */
public class CSQLException extends CException {

	private static final long serialVersionUID = 1L;

	public CSQLException(int errorCode, String message) {
		super(errorCode, message);
	}
}
