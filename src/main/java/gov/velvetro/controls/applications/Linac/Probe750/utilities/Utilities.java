package gov.velvetro.controls.applications.Linac.Probe750.utilities;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

/**
 * File helpers of the Probe750 programs.
 */
public class Utilities {

	/**
	 * Reads a text file into an array of its lines.
	 */
	public static String[] readFile(String path) throws IOException {
		ArrayList<String> lines = new ArrayList<String>();
		BufferedReader br = new BufferedReader(new FileReader(path));
		try {
			String line;
			while ((line = br.readLine()) != null) {
				lines.add(line);
			}
		} finally {
			br.close();
		}
		return lines.toArray(new String[lines.size()]);
	}

	/**
	 * Deletes the files of a directory whose extension is ext (any case).
	 */
	public static void deleteFiles(String dir, String ext) {
		File[] files = new File(dir).listFiles();
		if (files == null) return;
		String suffix = "." + ext.toLowerCase();
		for (File f : files) {
			if (f.isFile() && f.getName().toLowerCase().endsWith(suffix)) {
				f.delete();
			}
		}
	}

	public static boolean isLinux() {
		return System.getProperty("os.name").toLowerCase().contains("linux");
	}
}
