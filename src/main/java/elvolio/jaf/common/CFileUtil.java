package elvolio.jaf.common;

import java.io.File;
import java.util.Arrays;

/**
 * File system helpers.
 */
public class CFileUtil {

	/**
	 * Names (no path, no trailing "/") of the files and directories in dir, sorted by name;
	 * null when dir is not a directory or cannot be read.
	 */
	public static String[] showInTheDir(String dir) {
		String[] names = new File(dir).list();
		if (names != null) {
			Arrays.sort(names);
		}
		return names;
	}
}
