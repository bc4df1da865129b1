/*
 * Derives a database account name and password from a main class name. Each is a fixed prefix and
 * eight uppercase hex digits from a different hash of the name.
 */
package gov.velvetro.controls.db.direct;

import gov.velvetro.controls.db.util.JenkinsHasher;

public class Jacct {

	private Jacct() { }

	/**
	 * Left-pads with zeros to eight digits, e.g. 0xABC gives 00000ABC; negative values already
	 * give eight digits, as -1 gives FFFFFFFF.
	 */
	static String toHex(int i) {
        String s = Integer.toHexString(i);

        String fill = "00000000";

        return fill.substring(s.length()) + s.toUpperCase();
	}

	public static String getJavaAccount(String mainClass) {
		return "JA" + toHex(mainClass.hashCode());
	}

	public static String getJavaPassword(String mainClass) {
		return "PW" + toHex(JenkinsHasher.hash(mainClass));
	}
}
