/*
 * Stand-in for ptolemy.plot.PlotLive of the PtPlot plotting package (not served by any registry).
 * A Plot for live data: subclasses supply addPoints(), which adds the next points.
 */
package ptolemy.plot;

public abstract class PlotLive extends Plot {
	private static final long serialVersionUID = 1L;

	/** Adds the next points to the plot; supplied by each live plot. */
	public abstract void addPoints();
}
