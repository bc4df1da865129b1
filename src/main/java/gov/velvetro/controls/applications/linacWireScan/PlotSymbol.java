/*
 * Names six plot symbols and turns each into a chart Marker through MarkerFactory, with an index
 * lookup that falls back to Circle.
 */
package gov.velvetro.controls.applications.linacWireScan;

import cern.jdve.graphic.Marker;
import cern.jdve.graphic.MarkerFactory;

// Picks a symbol from a limited list; an out-of-range index gives Circle
public enum PlotSymbol {
	Circle, Cross, Diamond, Plus, Square, Triangle;
	/**
	 * Parallel to the constants: markerInt() reads it by ordinal, so order and length must match.
	 */
	static int[] markerIntArray = {2, 6, 3, 5, 1, 4};

	/**
	 * An index such as 6 or -1 gives Circle.
	 */
	static PlotSymbol getPlotSymbol (int i) {
		if (i >= 0 && i < PlotSymbol.values ().length) return PlotSymbol.values ()[i];
		return Circle;
	}
	
	public static void main (String [] args) {
		for (int i=0 ; i < PlotSymbol.values ().length ; i++) {
			System.out.println (i + " is " + PlotSymbol.getPlotSymbol (i));	
		}
		
		for (PlotSymbol symbol : PlotSymbol.values ()) {
			System.out.println (symbol + " is index " + symbol.ordinal ());
		}

	}
	
	public int markerInt () {
		return markerIntArray[ordinal ()];
	}
	
	public Marker marker () {
		return MarkerFactory.getMarker (markerInt ());
	}

}
