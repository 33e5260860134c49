package com.sybase.persistence;

/**
 * The levels of a log record; a higher level is more severe.
 */
public class LogLevel {
	public static final int TRACE = 1;
	public static final int DEBUG = 2;
	public static final int INFO = 3;
	public static final int WARN = 4;
	public static final int ERROR = 5;
	public static final int FATAL = 6;

	/**
	 * Must keep the order of the constants: the name at index i is level i + 1.
	 */
	private static final String[] NAMES = { "TRACE", "DEBUG", "INFO", "WARN", "ERROR", "FATAL" };

	/**
	 * Returns a negative number, zero or a positive number as level1 is less severe than, as severe
	 * as, or more severe than level2.
	 */
	public static int compareLevels(int level1, int level2) {
		// Levels lie in 1 to 6, so the subtraction cannot overflow; compareLevels(ERROR, INFO) is
		// signum(5 - 3) = 1.
		return Integer.signum(level1 - level2);
	}

	/**
	 * Returns the level of a name, such as "WARN", in any case.
	 * 
	 * @throws IllegalArgumentException
	 *             when the name is no level
	 */
	public static int valueOf(String name) {
		for (int i = 0; i < NAMES.length; i++) {
			if (NAMES[i].equalsIgnoreCase(name)) {
				// For example "warn" matches index 3 and gives WARN, 4.
				return i + 1;
			}
		}
		// A null name also ends here, since equalsIgnoreCase(null) is false.
		throw new IllegalArgumentException("no log level: " + name);
	}
}
