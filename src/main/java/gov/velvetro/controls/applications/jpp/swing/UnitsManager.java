/*
 * Stores the chosen units mode, an index into UNIT_NAMES, in the application properties under
 * jpp.units.
 */
package gov.velvetro.controls.applications.jpp.swing;

import gov.velvetro.controls.framework.ApplicationManager;

import java.util.Arrays;
import java.util.List;

public class UnitsManager {

	public static final List<String> UNIT_NAMES = Arrays.asList( new String[] { 
			"COMMON UNITS", "PRIMARY UNITS", "RAW DATA" 
	});

	private static final String KEY = "jpp.units";

	private UnitsManager() {
	}

	/**
	 * Returns 0 when the property is missing or is not an integer; the value is not checked
	 * against the size of UNIT_NAMES.
	 */
	public static int getDefaultValue() {
		try {
			return Integer.parseInt(ApplicationManager.getProperties().getProperty(KEY));
		} catch (Exception e) {
			return 0;
		}
	}

	public static void saveValue(int type) {
		ApplicationManager.getProperties().setProperty(KEY, Integer.toString(type));
	}

}
