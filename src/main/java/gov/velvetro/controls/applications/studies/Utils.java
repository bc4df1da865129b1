package gov.velvetro.controls.applications.studies;

import java.io.File;

/**
 * File name helpers of the study programs.
 */
public class Utils {
	/**
	 * Trims the path and expands a leading "~" to the user's home directory.
	 */
	public static String fixPath(String path) {
		path = path.trim();
		if (path.equals("~") || path.startsWith("~/")) {
			path = System.getProperty("user.home") + path.substring(1);
		}
		return path;
	}

	/**
	 * @return the lower case extension of the file name (after the last dot), or null if none
	 */
	public static String getExtension(File f) {
		String name = f.getName();
		int i = name.lastIndexOf('.');
		if (i > 0 && i < name.length() - 1) {
			return name.substring(i + 1).toLowerCase();
		}
		return null;
	}
}
