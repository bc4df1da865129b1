/*
 * Wraps a single PlotOrbitListGWindow in a panel 720 wide, tall enough for the most lines that
 * orbit type's element list can need, and passes orbits and their paint through to that window.
 */
package gov.velvetro.controls.applications.display400mevlinebpm.plot.graphicswindows;

import gov.velvetro.controls.applications.display400mevlinebpm.bpmdata.TotalOrbit;
import gov.velvetro.controls.applications.display400mevlinebpm.constants.LineElementArray;
import gov.velvetro.controls.tools.graphicswindows.GWJPanel;

import java.awt.Font;
import java.awt.Paint;

public class PlotOrbitListGWJPanel extends GWJPanel
{
	private static final long serialVersionUID = 1L;

	/**
	 * Shared by every instance and read by the static height calculation, so all list panels are
	 * 720 wide.
	 */
	private static int						panelWidth			= 720;
	private PlotOrbitListGWindow			gw						=	null;

	public PlotOrbitListGWJPanel(int orbitType,
								  Font font,
								  double charSize,
	                              double lineHeight, 
	                              LineElementArray fixedLineElementArray)
	{
		// The height must be computed in a static helper because it is an argument to super,
		// before this instance exists.
		super(panelWidth, getPanelHeight(orbitType, charSize, lineHeight, fixedLineElementArray));
		
		gw				=	new PlotOrbitListGWindow(orbitType, font, fixedLineElementArray, 1.0);
		this.addGraphicsWindow(gw);

		gw.initList(0.0F);
	}

	public void				listOrbit(TotalOrbit orbit, Paint paint)
	{
		gw.listOrbit(orbit, paint);
	}
	
	private static int		getPanelHeight(int orbitType, double charSize, 
		                                    double lineHeight, LineElementArray fixedElementArray)
	{
		int	nLines	=	PlotOrbitListGWindow.maxLines(
							PlotOrbitListGWindow.getLineElementArray(orbitType, fixedElementArray),
										  			 charSize, panelWidth);
		
		// Height in units of lineHeight: nLines lines, plus nLines-1 gaps of lineSpacing each,
		// plus vertMargin at the top and bottom, rounded up.
		int		height	=	(int) (Math.ceil(
			(double) nLines * lineHeight + (double) (nLines - 1) *
			lineHeight * PlotOrbitListGWindow.lineSpacing +
			PlotOrbitListGWindow.vertMargin * 2.0 * lineHeight));

		return(height);
	}
}
