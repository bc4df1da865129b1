/*
 * Stand-in for cern.jdve.utils.Log of the JDVE charting library (not served by any registry).
 * Debug messages go to java.util.logging at FINE level.
 */
package cern.jdve.utils;

import java.util.logging.Level;
import java.util.logging.Logger;

public final class Log {
	private static final Logger LOG = Logger.getLogger("cern.jdve");

	private Log() {
	}

	public static void log(String message) {
		LOG.log(Level.FINE, message);
	}
}
