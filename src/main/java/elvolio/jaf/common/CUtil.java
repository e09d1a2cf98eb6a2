package elvolio.jaf.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

import javax.servlet.jsp.PageContext;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.struts.Globals;
import org.apache.struts.util.MessageResources;

import elvolio.jaf.exception.CException;
import elvolio.jpattern.common.util.CodeCache;

/**
 * String, message and transfer helpers.
 */
public class CUtil {

	private CUtil() {
	}

	/**
	 * Replaces every occurrence of from in s with to.
	 */
	public static String replace(String s, String from, String to) {
		if (s == null || from == null || from.equals("")) {
			return s;
		}
		return s.replace(from, to == null ? "" : to);
	}

	public static String tradeString(String s, String from, String to) {
		return replace(s, from, to);
	}

	public static String nvl(String s) {
		return s == null ? "" : s;
	}

	public static String nvl(String s, String def) {
		return s == null ? def : s;
	}

	/**
	 * def when s is null or empty, else s.
	 */
	public static String nvlNequal(String s, String def) {
		return (s == null || s.equals("")) ? def : s;
	}

	/**
	 * Splits s at each delim, keeping empty fields between delimiters; "" gives one empty field, null an
	 * empty array.
	 */
	public static String[] split(String s, String delim) {
		if (s == null) {
			return new String[0];
		}
		ArrayList<String> list = new ArrayList<String>();
		int start = 0;
		int pos;
		while ((pos = s.indexOf(delim, start)) > -1) {
			list.add(s.substring(start, pos));
			start = pos + delim.length();
		}
		list.add(s.substring(start));
		return list.toArray(new String[list.size()]);
	}

	/**
	 * Removes the mask characters of formatted input (dates, numbers, phone numbers): - , / : ( ) and blanks.
	 */
	public static String unMask(String s) {
		if (s == null) {
			return s;
		}
		return s.replaceAll("[-,/:() ]", "");
	}

	/**
	 * The value as it may be logged: encoded by the type that the ENCPARM codes give for the name.
	 */
	public static String makeCapsule(String name, String value) {
		return capsule(CodeCache.getEncMap(), name, value);
	}

	public static String makeCapsuleTranLog(String name, String value) {
		return capsule(CodeCache.getEncMapTranLog(), name, value);
	}

	private static String capsule(Map encMap, String name, String value) {
		if (name == null || value == null || value.equals("")) {
			return value;
		}
		Object type = encMap.get(name.toUpperCase());
		if (type == null || type.toString().equals("")) {
			return value;
		}
		String t = type.toString().toUpperCase();
		try {
			if (t.equals("SEED")) {
				return CCrypto.encodeSeedText(value);
			} else if (t.equals("AES") || t.equals("DES")) {
				return CCrypto.encryptText(t, value);
			}
			return CCrypto.getHashCrypto(t, value);
		} catch (Exception e) {
			// a value that cannot be encoded is not written at all
			return "";
		}
	}

	/**
	 * s cut to at most maxLen characters; "" for null.
	 */
	public static String substring(String s, int maxLen) {
		if (s == null) {
			return "";
		}
		return s.length() > maxLen ? s.substring(0, maxLen) : s;
	}

	public static String trim(String s) {
		return s == null ? "" : s.trim();
	}

	/**
	 * The index of s in arr, or -1.
	 */
	public static int hasStr(String[] arr, String s) {
		if (arr == null) {
			return -1;
		}
		for (int i = 0; i < arr.length; i++) {
			if (arr[i] != null && arr[i].equals(s)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * An error message made safe for the XML and JSON answers: "" for null, commas as full-width commas.
	 */
	public static String convertComma(String s) {
		return s == null ? "" : s.replace(",", "\uFF0C");
	}

	/**
	 * The value in the given format: a number pattern (#,##0.00) for numbers, a date pattern
	 * (yyyy-MM-dd HH:mm:ss) for yyyyMMdd[HHmmss] digits. Anything else stays as it is.
	 */
	public static String getFormatData(String value, String format) {
		if (value == null || value.equals("") || format == null || format.equals("")) {
			return value;
		}
		try {
			if (format.indexOf("yy") > -1) {
				String digits = value.replaceAll("[^0-9]", "");
				String pattern = "yyyyMMddHHmmss".substring(0, Math.min(digits.length(), 14));
				return new SimpleDateFormat(format).format(new SimpleDateFormat(pattern).parse(digits));
			}
			if (format.matches("[#0,.]+")) {
				return new DecimalFormat(format).format(new BigDecimal(value.replace(",", "")));
			}
		} catch (Exception e) {
			// not of that format: the value stays as it is
		}
		return value;
	}

	/**
	 * The message of key from the application's Struts message resources, in the language of the page
	 * attribute LANGUAGE (else the request's locale); null when there is none.
	 */
	public static String getLangMessage(PageContext pageContext, String key) {
		if (pageContext == null || key == null || key.equals("")) {
			return null;
		}
		MessageResources resources = (MessageResources) pageContext.getServletContext().getAttribute(Globals.MESSAGES_KEY);
		if (resources == null) {
			return null;
		}
		Locale locale = pageContext.getRequest().getLocale();
		Object lang = pageContext.getAttribute("LANGUAGE");
		if (lang != null && !lang.toString().equals("")) {
			locale = new Locale(lang.toString());
		}
		String message = resources.getMessage(locale, key);
		return (message == null || message.startsWith("???")) ? null : message;
	}

	public static String getLangMessage(PageContext pageContext, String key, String def) {
		return nvl(getLangMessage(pageContext, key), def);
	}

	public static String getLangMessage(PageContext pageContext, String key, String def, String type) {
		return getLangMessage(pageContext, key, def);
	}

	/**
	 * An error message in the page's language when it is a message key; the message itself otherwise.
	 */
	public static String getErrorMsg(PageContext pageContext, String msg) {
		return getLangMessage(pageContext, msg, msg);
	}

	/**
	 * Sends dir/fileName to the FTP server that the settings FTP_IP, FTP_PORT, FTP_ID, FTP_PWD and
	 * FTP_DIR name, in binary mode.
	 */
	public static void ftpTrans(String dir, String fileName) throws Exception {
		FTPClient ftp = new FTPClient();
		InputStream in = null;
		try {
			ftp.connect(CIni.getString("FTP_IP"), Integer.parseInt(CIni.getString("FTP_PORT", "21")));
			if (!ftp.login(CIni.getString("FTP_ID"), CIni.getString("FTP_PWD"))) {
				throw new CException(9100, "FTP login refused: " + ftp.getReplyString());
			}
			ftp.enterLocalPassiveMode();
			ftp.setFileType(FTP.BINARY_FILE_TYPE);
			String remoteDir = CIni.getString("FTP_DIR");
			if (!remoteDir.equals("") && !ftp.changeWorkingDirectory(remoteDir)) {
				throw new CException(9100, "FTP directory not found: " + remoteDir);
			}
			in = new FileInputStream(new File(dir, fileName));
			if (!ftp.storeFile(fileName, in)) {
				throw new CException(9100, "FTP transfer refused: " + ftp.getReplyString());
			}
			ftp.logout();
		} finally {
			if (in != null) {
				in.close();
			}
			if (ftp.isConnected()) {
				ftp.disconnect();
			}
		}
	}
}
