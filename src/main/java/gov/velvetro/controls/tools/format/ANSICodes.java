package gov.velvetro.controls.tools.format;

import java.awt.Color;

/**
 * The eight standard ANSI colors and their SGR codes: 30 to 37 set the foreground, 40 to 47 the
 * background, in the order black, red, green, yellow, blue, magenta, cyan, white.
 */
public class ANSICodes {

	private static final Color[] COLORS = { Color.BLACK, Color.RED, Color.GREEN, Color.YELLOW,
			Color.BLUE, Color.MAGENTA, Color.CYAN, Color.WHITE };

	private ANSICodes() {
	}

	/**
	 * The color of a foreground (30 to 37) or background (40 to 47) code, or null for any other code.
	 *
	 * @param code
	 */
	public static Color codeToColor(final int code) {
		final int i = code % 10;
		if ((code / 10 == 3 || code / 10 == 4) && i < COLORS.length) {
			return COLORS[i];
		}
		return null;
	}

	/**
	 * Foreground code (30 to 37) of the standard color nearest to c.
	 *
	 * @param c
	 */
	public static int fgColorToCode(final Color c) {
		return 30 + nearest(c);
	}

	/**
	 * Background code (40 to 47) of the standard color nearest to c.
	 *
	 * @param c
	 */
	public static int bgColorToCode(final Color c) {
		return 40 + nearest(c);
	}

	/**
	 * Index of the standard color nearest to c in RGB space; an exact match gives its own index.
	 */
	private static int nearest(final Color c) {
		int best = 0;
		int bestDist = Integer.MAX_VALUE;
		for (int i = 0; i < COLORS.length; i++) {
			final int dr = c.getRed() - COLORS[i].getRed();
			final int dg = c.getGreen() - COLORS[i].getGreen();
			final int db = c.getBlue() - COLORS[i].getBlue();
			final int dist = dr * dr + dg * dg + db * db;
			if (dist < bestDist) {
				bestDist = dist;
				best = i;
			}
		}
		return best;
	}
}
