package elvolio.jaf.lang;

import elvolio.jaf.exception.CSQLException;

/**
 * The integer result of an update or a batch: the affected row count, or the error that stopped it.
 */
public class CINT {

	private final Integer value;
	private final int errorCode;
	private final String errorMessage;

	public CINT(int value) {
		this.value = Integer.valueOf(value);
		this.errorCode = 0;
		this.errorMessage = null;
	}

	public CINT(int errorCode, String errorMessage) {
		this.value = null;
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}

	/**
	 * Throws the error that the update met; otherwise returns this result.
	 */
	public CINT throwException() throws CSQLException {
		if (value == null) {
			throw new CSQLException(errorCode, errorMessage);
		}
		return this;
	}

	public Integer toInteger() {
		return value;
	}
}
