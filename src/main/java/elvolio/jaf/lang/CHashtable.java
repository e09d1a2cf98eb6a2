package elvolio.jaf.lang;

import java.util.Hashtable;

/**
 * A Hashtable of String keys.
 */
public class CHashtable extends Hashtable<String, Object> {

	private static final long serialVersionUID = 1L;

	public CHashtable() {
		super();
	}
}
