/*
 * Splits logging configuration into two paths. Standard handlers go through
 * LogManager.readConfiguration, using an in-memory copy of the properties with the custom handler
 * names taken out. The custom handlers listed under "handlers" are then loaded by class name and
 * added to the root logger. The private singleton exists only so the loader can reach a class
 * loader through getClass.
 */
package gov.velvetro.controls.framework.logging;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.logging.Handler;
import java.util.logging.LogManager;
import java.util.logging.Logger;

/**
 * <b>Logging configuration loader</b>
 * 
 * Loads standard handlers through the LogManager and installs custom
 * handlers on the root logger.
 */

public class ConfigHelper {
	/**
	 * Handler class names LogManager must not load itself; they are matched by exact,
	 * case-sensitive string.
	 */
	private static final String[] CUSTOM_HANDLERS = {
			"gov.velvetro.controls.framework.logging.AppixHandler",
			"gov.velvetro.controls.framework.logging.MessageViewerHandler" };

	private static final ConfigHelper sharedInstance = new ConfigHelper();

	private ConfigHelper() {
	}

	static public void loadConfiguration(Properties properties) {
		sharedInstance.loadConfiguration_(properties);
	}

	private void loadConfiguration_(Properties properties) {
		ByteArrayOutputStream os = null;
		ByteArrayInputStream is = null;

		try {
			Properties p = filter(properties);

			try {
				os = new ByteArrayOutputStream();
				p.store(os, null);
				is = new ByteArrayInputStream(os.toByteArray());
				// readConfiguration resets the logging configuration, so it runs before the custom
				// handlers are added, which keeps the reset from removing them.
				LogManager.getLogManager().readConfiguration(is);
			} finally {
				// Each close has its own try, so a failure in one still lets the other run.
				try {
					os.close();
				} catch (Exception ex) {
				}

				try {
					is.close();
				} catch (Exception ex) {
				}
			}

			// Uses the unfiltered properties so the custom names are still in the list.
			ArrayList list = getHandlerList(properties);
			// The empty name is the root logger.
			Logger logger = LogManager.getLogManager().getLogger("");

			for (int i = 0; i < list.size(); i++) {
				String hand = (String) list.get(i);

				if (isCustomHandler(hand)) {
					try {
						logger.addHandler((Handler) getClass()
								.getClassLoader().loadClass(hand)
								.newInstance());
					} catch (Exception ex) {
						// A failure for one handler is reported and the loop goes on to the next.
						System.err
								.println("Cannot create custom logging handler `"
										+ hand + "`");
						ex.printStackTrace();
					}
				}
			}
		} catch (Exception ex) {
			System.err.println("Cannot load logging configuration");
			ex.printStackTrace();
		}
	}

	/**
	 * Returns a list of registered handlers
	 * 
	 * @return List of handlers registered in a Properties parameter
	 */
	static public ArrayList getHandlerList(Properties properties) {
		ArrayList list = new ArrayList();
		String hands = properties.getProperty("handlers");

		if (hands != null) {
			// Commas and spaces both separate names: "A, B" gives ["A", "B"], and empty tokens are
			// skipped.
			StringTokenizer st = new StringTokenizer(hands, ", ", false);

			while (st.hasMoreElements())
				list.add(st.nextToken());
		}

		return list;
	}

	/**
	 * Returns true in case of a custom handler
	 */
	static public boolean isCustomHandler(String h) {
		for (int i = 0; i < CUSTOM_HANDLERS.length; i++) {
			if (CUSTOM_HANDLERS[i].equals(h))
				return true;
		}

		return false;
	}

	/**
	 * Returns configuration properties with custom handlers removed from
	 * the handler list
	 * 
	 * @return Properties
	 */
	static public Properties filter(Properties properties) {
		ArrayList handlers = getHandlerList(properties);
		Properties p = new Properties();
		String s = null;

		// Example: "A, gov.velvetro.controls.framework.logging.AppixHandler,B" becomes "A,B".
		for (int i = 0; i < handlers.size(); i++) {
			String handler = (String) handlers.get(i);

			if (!isCustomHandler(handler)) {
				if (s == null)
					s = handler;
				else
					s += "," + handler;
			}
		}

		// When no handlers are listed, or all are custom, the copy has no "handlers" key.
		if (s != null)
			p.put("handlers", s);

		// copy config, level and handler properties to properties object.
		Enumeration e = properties.keys();

		while (e.hasMoreElements()) {
			s = (String) e.nextElement();
			// "config" and every key ending in ".level" are always kept.
			boolean prop = s.equals("config") || s.endsWith(".level");

			if (!prop) {
				for (int i = 0; i < handlers.size(); i++) {
					// Prefixes are compared with every listed handler, custom ones included, so
					// settings such as the custom handlers' level and filter still reach
					// LogManager, where HandlerSupport reads them.
					if (s.startsWith((String) handlers.get(i))) {
						prop = true;
						break;
					}
				}
			}
			if (prop)
				p.put(s, properties.get(s));
		}

		return p;
	}
}
