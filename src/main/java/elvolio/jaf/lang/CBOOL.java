package elvolio.jaf.lang;

/**
 * A boolean result with a code and a URL, as CBaseBean.isMember returns it.
 */
public class CBOOL {

	private final boolean value;
	private final int code;
	private final String url;

	public CBOOL(boolean value) {
		this(value, 0, "");
	}

	public CBOOL(boolean value, int code, String url) {
		this.value = value;
		this.code = code;
		this.url = url;
	}
}
