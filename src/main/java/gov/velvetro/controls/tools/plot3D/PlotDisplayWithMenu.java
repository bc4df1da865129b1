package gov.velvetro.controls.tools.plot3D;

import gov.velvetro.controls.tools.plot.PlotDisplay;
import gov.velvetro.controls.tools.plot.Side;

/**
 * A PlotDisplay with its configure menu as a popup, for traces that share one y range
 * (minY to maxY) labelled once on the left axis by setCommonLabels.
 */
public class PlotDisplayWithMenu extends PlotDisplay {

	private static final long serialVersionUID = 1L;

	/** The y range all traces share; set both before setCommonLabels. */
	public double minY = 0.;
	public double maxY = 1.;

	public PlotDisplayWithMenu() {
		super();
		installPopupMenu(getPopupMenu());
	}

	/**
	 * Labels the left axis with minY at the bottom, maxY at the top and their mean between.
	 */
	public void setCommonLabels() {
		setYLabel(Side.LEFT, minY, 0.);
		setYLabel(Side.LEFT, (minY + maxY) / 2., 0.5);
		setYLabel(Side.LEFT, maxY, 1.);
	}
}
