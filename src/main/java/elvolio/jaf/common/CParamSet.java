package elvolio.jaf.common;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * A set of named parameters, in the order they were set.
 */
public class CParamSet {

	private final Map<String, Object> params = new LinkedHashMap<String, Object>();

	public CParamSet() {
	}

	/**
	 * The named parameter; never null, its value is null when the name is not set.
	 */
	public CParam getParam(String name) {
		return new CParam(params.get(name));
	}

	public void setParam(String name, String value) {
		params.put(name, value);
	}

	public void setParam(String name, int value) {
		params.put(name, String.valueOf(value));
	}

	public void setParam(String name, long value) {
		params.put(name, String.valueOf(value));
	}

	public void removeParam(String name) {
		params.remove(name);
	}

	/**
	 * A Properties copy of the set; a null value becomes "".
	 */
	public Properties toProperties() {
		Properties p = new Properties();
		for (Map.Entry<String, Object> e : params.entrySet()) {
			p.put(e.getKey(), e.getValue() == null ? "" : e.getValue().toString());
		}
		return p;
	}

	public String toString() {
		return params.toString();
	}
}
