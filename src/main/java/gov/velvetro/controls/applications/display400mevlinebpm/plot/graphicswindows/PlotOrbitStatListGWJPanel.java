package gov.velvetro.controls.applications.display400mevlinebpm.plot.graphicswindows;

import gov.velvetro.controls.applications.display400mevlinebpm.bpmdata.BPMOrbitStat;
import gov.velvetro.controls.applications.display400mevlinebpm.bpmdata.TotalOrbit;
import gov.velvetro.controls.applications.display400mevlinebpm.constants.LineElementArray;
import gov.velvetro.controls.tools.graphicswindows.GWJPanel;

import java.awt.Font;

/**
 * The PlotOrbitStatListGWJPanel class is a JPanel that displays position data
 * along with statistics as extracted from a TotalOrbit.
 */

public class PlotOrbitStatListGWJPanel extends GWJPanel
{
	private static final long serialVersionUID = 1L;

	// The panel width. It remains fixed and only the number of lines
	// of text is adjusted to accomodate the stuff we are listing
	
	private static int panelWidth = 720;
	
	// The contained GWindow
	
	private PlotOrbitStatListGWindow gw = null;

	/**
	 * Constructor
	 * @param listType = the options the user has chosen for the list
	 * @param font = the Font to use for drawing the text
	 * @param maxTextWidth = the maximum full name text width in characters
	 * @param userScale = the extra scale  factor the user wants to apply
	 * @param lineElementArray = the array of line elements being listed
	 */
	
	public PlotOrbitStatListGWJPanel(int listType, Font font, double maxTextWidth,
		double userScale, LineElementArray lineElementArray)
	{
		// Height comes from a static helper because it is needed before super() can run.
		super(panelWidth, getPanelHeight(listType, maxTextWidth, userScale, lineElementArray));
		
		// Create the contained GWindow
		
		gw = new PlotOrbitStatListGWindow(listType, font, lineElementArray, 1.0);
		
		// Add the graphics window and initialize it
		
		addGraphicsWindow(gw);
		gw.initList(0.0f);
	}
	
	/**
	 * List the given orbits and their statistics
	 * @param orbit
	 * @param prevOrbit
	 * @param orbitStat
	 * @param prevOrbitStat
	 */
	
	public void listOrbit(TotalOrbit orbit, TotalOrbit prevOrbit, BPMOrbitStat orbitStat, BPMOrbitStat prevOrbitStat)
	{
		gw.listOrbit(orbit, prevOrbit, orbitStat, prevOrbitStat);
	}
	
	/**
	 * Return the panel height needed to accomodate the number of LineElements being listed
	 * @param listType = option in how to list stuff
	 * @param maxTextWidth = max number of characters width needed for Full Name column
	 * @param userScale = magnification factor selected for the text font
	 * @param lineElementArray = the LineElementArray to be listed
	 */
	
	private static int getPanelHeight(int listType, double maxTextWidth,
		double userScale, LineElementArray lineElementArray)
	{
		// The width is fixed at panelWidth. Lines are counted for that width, so only the height
		// changes.
		int maxLines = PlotOrbitStatListGWindow.maxLines(
			PlotOrbitStatListGWindow.getLineElementArray(listType, lineElementArray),
			maxTextWidth, panelWidth);
			
		// The height is maxLines lines of userScale each, plus maxLines - 1 gaps of lineSpacing *
		// userScale, plus a vertMargin * userScale margin top and bottom, rounded up. Example: 10
		// lines at scale 12 give 120 + 108 * lineSpacing + 24 * vertMargin.
		int panelHeight = (int)Math.ceil(maxLines * userScale + (maxLines - 1) * userScale * PlotOrbitStatListGWindow.lineSpacing + PlotOrbitStatListGWindow.vertMargin * 2.0 * userScale);
		
		return panelHeight;
	}
}
