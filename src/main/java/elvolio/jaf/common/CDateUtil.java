package elvolio.jaf.common;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

/**
 * Dates as yyyyMMdd digit strings.
 */
public class CDateUtil {

	/** Today (default time zone) as yyyyMMdd. */
	public static String getToday() {
		return LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE);
	}

	/** The yyyyMMdd date that is days after yyyymmdd (before it when days is negative). */
	public static String getDateWithOffset(String yyyymmdd, int days) {
		return LocalDate.parse(yyyymmdd, DateTimeFormatter.BASIC_ISO_DATE).plusDays(days).format(DateTimeFormatter.BASIC_ISO_DATE);
	}
}
