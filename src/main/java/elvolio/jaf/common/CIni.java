package elvolio.jaf.common;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Properties;

/**
 * The settings: the file jaf.ini on the classpath, in java.util.Properties form, read as UTF-8.
 */
public class CIni {

	public static final String FILE_NAME = "jaf.ini";

	private static volatile Properties props = load();

	private CIni() {
	}

	/**
	 * Reads the settings file again, so that edited values take effect.
	 */
	public static void reload() {
		props = load();
	}

	private static Properties load() {
		Properties p = new Properties();
		URL url = CIni.class.getClassLoader().getResource(FILE_NAME);
		if (url == null) {
			ILogger.log.error("[CIni] " + FILE_NAME + " not found on the classpath");
			return p;
		}
		try {
			URLConnection con = url.openConnection();
			con.setUseCaches(false);
			InputStream in = con.getInputStream();
			try {
				p.load(new InputStreamReader(in, "UTF-8"));
			} finally {
				in.close();
			}
		} catch (Exception e) {
			ILogger.log.error("[CIni] " + FILE_NAME + " could not be read: " + e.getMessage());
		}
		return p;
	}

	/**
	 * The value of key, trimmed; "" when the key is missing.
	 */
	public static String getString(String key) {
		String value = props.getProperty(key);
		return value == null ? "" : value.trim();
	}

	/**
	 * The value of key, or def when the key is missing or empty.
	 */
	public static String getString(String key, String def) {
		String value = getString(key);
		return value.equals("") ? def : value;
	}

	/**
	 * The value of key as a CParam, which holds null when the key is missing.
	 */
	public static CParam getParam(String key) {
		String value = props.getProperty(key);
		return new CParam(value == null ? null : value.trim());
	}
}
