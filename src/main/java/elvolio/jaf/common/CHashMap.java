package elvolio.jaf.common;

import java.util.HashMap;
import java.util.Hashtable;

/**
 * The XML cache: each category name holds the pool (Hashtable) loaded for it.
 * A put replaces the whole pool of that category.
 */
public class CHashMap {

	private final HashMap<String, Hashtable> map;

	public CHashMap(int capacity) {
		map = new HashMap<String, Hashtable>(capacity);
	}

	public synchronized Object get(String category) {
		return map.get(category);
	}

	public synchronized Object put(String category, Hashtable pool) {
		return map.put(category, pool);
	}
}
