/*
 * Stand-in for cern.jdve.renderer.BooleanChartRenderer of the JDVE charting library (not served by any registry).
 * Plain stand-in: draws its data sets as steps.
 */
package cern.jdve.renderer;

public class BooleanChartRenderer extends StairsChartRenderer {
}
