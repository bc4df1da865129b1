package gov.velvetro.controls.applications.studies;

/**
 * Logging of the study programs. Warnings and alarms always go to standard error; debug lines
 * only after checkEnabled() found the system property "debug" set to true.
 */
public class Log {
	private static boolean debugEnabled = false;

	/**
	 * Reads the system property "debug" (java -Ddebug=true) and turns debug output on or off.
	 */
	public static void checkEnabled() {
		debugEnabled = Boolean.getBoolean("debug");
	}

	public static void debug(String message) {
		if (debugEnabled) {
			System.out.println(message);
		}
	}

	public static void warning(String message) {
		System.err.println("WARNING: " + message);
	}

	public static void warning(Exception e) {
		System.err.println("WARNING: " + e);
		if (debugEnabled) {
			e.printStackTrace();
		}
	}

	public static void alarm(Exception e) {
		System.err.println("ALARM: " + e);
		e.printStackTrace();
	}
}
