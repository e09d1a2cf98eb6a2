package elvolio.jaf.common;

/**
 * One value: a request parameter, a setting or a dataset cell.
 */
public class CParam {

	private final Object value;

	public CParam(Object value) {
		this.value = value;
	}

	public static CParam instance(String value) {
		return new CParam(value);
	}

	/**
	 * The value as text, "" when there is none.
	 */
	public String asString() {
		return value == null ? "" : value.toString();
	}

	/**
	 * The value as text, or def when it is missing or empty; asString(null) is thus the presence test.
	 */
	public String asString(String def) {
		String s = asString();
		return s.equals("") ? def : s;
	}

	public int asInt() {
		return Integer.parseInt(asString().trim());
	}

	/**
	 * The value as an int, or def when it is missing or not a number.
	 */
	public int asInt(int def) {
		try {
			return asInt();
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public long asLong() {
		return Long.parseLong(asString().trim());
	}

	public float asFloat() {
		return Float.parseFloat(asString().trim());
	}

	/**
	 * The value as text for SQL; strings are already decoded to Unicode, so it is asString().
	 */
	public String asKscString() {
		return asString();
	}

	public Object toObject() {
		return value;
	}

	public String toString() {
		return asString();
	}
}
