package lanrano.util;

import java.util.Calendar;

/**
 * Formats the date parts that go into time based keys.
 */
public class DateFormatter {
	
	/**
	 * Date and hour from the calendar's own fields, for example "2026-12-18-09"; callers pass GMT
	 * calendars so every client builds the same key.
	 */
	public static String getKeyPortion(Calendar calendar) {
		return String.format("%04d-%02d-%02d-%02d", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
				calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY));
	}
}
