/*
 * Names a fixed, ordered set of plot colors and maps each to an AWT Color, with an index lookup
 * that falls back to black.
 */
package gov.velvetro.controls.applications.linacWireScan;

import java.awt.Color;

// Picks a color from a limited list; an out-of-range index gives black
public enum PlotColor {
	black, red, green, blue, cyan, brown, darkGreen, darkOrange, darkViolet, veryDarkBrown,
	hotPink, darkGoldenrod, mediumVioletRed, sandyBrown;
	
	/**
	 * Parallel to the constants: color() indexes it by ordinal, so both must keep the same order
	 * and length.
	 */
	static Color[] colors = {Color.black, Color.red, Color.green, Color.blue, new Color (0, 255, 255),
		 new Color (165, 42, 42), new Color (0, 100, 0), new Color (255, 140, 0), new Color (148, 0, 211),
		new Color (92, 64, 51), new Color (255, 105, 180), new Color (255, 185, 15), new Color (199, 21, 133),
		 new Color (244, 164, 96)};

	/**
	 * Any index outside 0 to 13, such as 14 or -1, returns black.
	 */
	static PlotColor getPlotColor (int i) {
		if (i >= 0 && i < PlotColor.values ().length) return PlotColor.values ()[i];
		return black;
	}
	
	public static void main (String [] args) {
		for (int i=0 ; i < PlotColor.values ().length ; i++) {
			System.out.println (i + " is " + PlotColor.getPlotColor (i));	
		}
		
		for (PlotColor color : PlotColor.values ()) {
			System.out.println (color + " is index " + color.ordinal ());
		}

	}
	
	public Color color () {
		return colors[ordinal ()];
	}

}
