package lanrano.util;

import java.util.Locale;

/**
 * Formats sizes for display.
 */
public class NumberFormatter {
	
	private static final String[] UNITS = { "Bytes", "KiB", "MiB", "GiB", "TiB", "PiB", "EiB" };
	
	/**
	 * One decimal and the largest unit that keeps the number below 1024, for example
	 * "0.0 Bytes" or "1.5 MiB".
	 */
	public static String format(long bytes) {
		double value = bytes;
		int unit = 0;
		while (value >= 1024 && unit < UNITS.length - 1) {
			value /= 1024;
			unit++;
		}
		return String.format(Locale.US, "%.1f %s", value, UNITS[unit]);
	}
}
