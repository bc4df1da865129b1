/*
 * Stand-in for cern.jdve.renderer.DiffAreaChartRenderer of the JDVE charting library (not served by any registry).
 * Plain stand-in: draws its data sets as lines.
 */
package cern.jdve.renderer;

import cern.jdve.ChartRenderer;

public class DiffAreaChartRenderer extends ChartRenderer {
}
