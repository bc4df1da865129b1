/*
 * Reads a handler's level, filter and formatter from the LogManager's properties under
 * "<name>.level", "<name>.filter" and "<name>.formatter", and falls back to a default when a value
 * is missing or unusable.
 */
package gov.velvetro.controls.framework.logging;

import java.util.logging.Filter;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.SimpleFormatter;

/**
 * Handler support
 * 
 * Returns a basic subset of handler properties
 */
public class HandlerSupport {
	
	/**
	 * Parallel to level_values: the name at index i maps to the level at index i.
	 */
	private static final String[] level_names = { 
			"OFF", "FINEST", "FINER", "FINE", "CONFIG",
			"INFO", "WARNING", "SEVERE", "ALL" };
	
	private static final Level[] level_values = { 
			Level.OFF, Level.FINEST, Level.FINER, Level.FINE,
			Level.CONFIG, Level.INFO, Level.WARNING, Level.SEVERE,
			Level.ALL };

	private HandlerSupport() {
	}

	static public Level getLevel(String name) {
		Level result = null;
		LogManager lm = LogManager.getLogManager();
		
		try {
			// The parameter is reused for the property value; a missing property gives null, which
			// matches no name.
			name = lm.getProperty(name + ".level");
			
			for (int i = 0; i < level_names.length; i++) {
				if (level_names[i].equalsIgnoreCase(name))
				{
					result = level_values[i];
					break;
				}
			}
		} catch (Exception ex) {}
		
		// Case is ignored, so "warning" gives Level.WARNING, while an unknown or missing value
		// such as "verbose" gives INFO.
		return result != null ? result : Level.INFO;
	}

	static public Filter getFilter(String name) {
		Filter result = null;
		LogManager lm = LogManager.getLogManager();
		
		try {
			// Loads the named class and calls its no-argument constructor; any failure, including
			// a missing property, leaves no filter.
			result = (Filter)Class.forName(lm.getProperty(name + ".filter")).newInstance();
		} catch (Exception ex) {}
		
		return result != null ? result : null;
	}

	static public Formatter getFormatter(String name) {
		Formatter result = null;
		LogManager lm = LogManager.getLogManager();
		
		try {
			// A missing or bad value prints a stack trace and falls back to SimpleFormatter.
			result = (Formatter)Class.forName(lm.getProperty(name + ".formatter")).newInstance();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return result != null ? result : new SimpleFormatter();
	}
}
