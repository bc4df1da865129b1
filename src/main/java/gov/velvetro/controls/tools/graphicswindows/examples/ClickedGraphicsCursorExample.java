package gov.velvetro.controls.tools.graphicswindows.examples;

import gov.velvetro.controls.tools.converter.ClibNumericFormater;
import gov.velvetro.controls.tools.graphicswindows.GWBufferedImage;
import gov.velvetro.controls.tools.graphicswindows.GWCursorClickedListener;
import gov.velvetro.controls.tools.graphicswindows.GWCursorEvent;
import gov.velvetro.controls.tools.graphicswindows.GWJPanel;
import gov.velvetro.controls.tools.graphicswindows.GWLayerShapeDC;
import gov.velvetro.controls.tools.graphicswindows.GWLayerShapePC;
import gov.velvetro.controls.tools.graphicswindows.GWLayerStringDC;
import gov.velvetro.controls.tools.graphicswindows.GWLayers;
import gov.velvetro.controls.tools.graphicswindows.GWLocationData;
import gov.velvetro.controls.tools.graphicswindows.GWPlotShape;
import gov.velvetro.controls.tools.graphicswindows.GraphicsWindow;
import gov.velvetro.controls.tools.graphicswindows.axis.GWAxisLayer;
import gov.velvetro.controls.tools.graphicswindows.axis.GWHorzAxisLayer;
import gov.velvetro.controls.tools.graphicswindows.axis.GWVertAxisLayer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Shape;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.font.TextLayout;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Demo with two plot windows sharing one panel. The cursor panel lists, for both the master and
 * the external window lists, up to three windows under the cursor. A click inside plot window
 * "one" or "two" adds a red crosshair there.
 */
public class ClickedGraphicsCursorExample implements GWCursorClickedListener {

    /**
     * All per-plot arrays are indexed by window: 0 for gwSave[0] ("one"), 1 for gwSave[1] ("two").
     */
    private double[] slopeStart = {0.3, 0.3};
    private double[] slope = {0.3, 0.3};
    private double[] deltaSlope = {0.3, 0.3};
    private double[] intercept = {0., 100.};
    private double[] xBegin = {0., 100.};
    private double[] xEnd = {100., 300.};
    private double[] yBegin = {0., 100.};
    private double[] yEnd = {200., 400.};
    private int[] colorIndex = {0, 0};
    private int[] shapeIndex = {0, 0};
    private int[] numPoints = {30, 30};
    /**
     * These IDs are given to the plot windows and matched against GWLocationData.getGWID() in
     * gwCursorClicked. The two places must stay the same.
     */
    private String[] gwPlotWid = {"one", "two"};
    private Shape[] plotShapeA = {GWPlotShape.SQUARE, GWPlotShape.CIRCLE,
	    GWPlotShape.DIAMOND,
	    GWPlotShape.TRIANGLE_UP,
	    GWPlotShape.RECTANGLE_HORZ};
    private Color[] colorA = {Color.red, Color.green, Color.cyan, Color.blue,
	    Color.orange};
    private GraphicsWindow[] gwSave = new GraphicsWindow[2];
    private int[] plotCount = {0, 0};
    /**
     * First index 0 holds rows for the master window list and 1 for the external list. Second
     * index is the position in that list, so only the first three windows of each list are shown.
     */
    JLabel[][] cursorDataLabel = new JLabel[2][3];
    JLabel[][] cursorID = new JLabel[2][3];
    JLabel[][] cursorDrawingX = new JLabel[2][3];
    JLabel[][] cursorDrawingY = new JLabel[2][3];
    JLabel[][] cursorPlotX = new JLabel[2][3];
    JLabel[][] cursorPlotY = new JLabel[2][3];
    String gwType[] = {"Data", "Ext"};
    private int nchar = 8;
    /**
     * Eight dashes, the same as nchar, the width used when formatting numbers.
     */
    private String noData = "--------";
    private String noID = "------------";

    public ClickedGraphicsCursorExample() {

	// Create a graphics window
	JFrame graphicsWindowFrame = new JFrame("Graphics Cursor Example");
	graphicsWindowFrame.getContentPane().setLayout(new BorderLayout());

	// Create and add graphics window panel
	GWJPanel gwjPanel = new GWJPanel();

	GraphicsWindow gw3 = new GraphicsWindow("label", 0., .94,
		1., 1., 0., .94, 1., 1.);
	gwjPanel.addGraphicsWindow(gw3);
	gw3.setPlotScale(0., 0., 1., 1.);

// access graphics buffer to get default font render context
	GWBufferedImage ga = gw3.getOwner();

	Font af = ga.getDefaultFont();
	Font afontM = af.deriveFont(af.getSize2D() + 4.f);

	TextLayout atl = new TextLayout("Graphics Cursor Example", afontM,
		ga.getFontRenderContext(afontM));
	Rectangle2D btr = atl.getBounds();

	// Baseline is one leading plus the text height below the window top.
	double ayLoc = gw3.getDyTop() + atl.getLeading()
		+ btr.getHeight();
	// Centres the title. A 0..600 wide window with 200 wide text starts it at 200.
	double axLoc = gw3.getDxLeft()
		+ ((gw3.getDxRight() - gw3.getDxLeft()) - btr.getWidth()) / 2.;
	GWLayerStringDC aglbl = new GWLayerStringDC(atl, axLoc, ayLoc);
	gw3.addGWLayer(aglbl);

	/* Add Date */
// move down in space to next text layout
	ayLoc += (atl.getLeading() + atl.getDescent());

	Date bdate = new Date();
	TextLayout btl = new TextLayout(bdate.toString(), af,
		ga.getFontRenderContext(af));
	btr = btl.getBounds();
	double byLoc = ayLoc + btr.getHeight();
// right align, leaving the width of one average character
	double bxLoc = gw3.getDxRight() - btr.getWidth()
		- btr.getWidth() / ((double) btl.getCharacterCount());
	// Example: a date 280 wide with 28 characters averages 10 per character, so it starts 290 left
	// of the right edge.
	GWLayerStringDC bgls = new GWLayerStringDC(btl, bxLoc, byLoc);
	gw3.addGWLayer(bgls);

	/*
	 * Declare two plot graphics windows, each with its own plot scale
	 */

	gwSave[0] = new GraphicsWindow(gwPlotWid[0], .1, 0.1,
		.95, .45, 0., 0, 1., .5);
	gwjPanel.addGraphicsWindow(gwSave[0]);
	// The plot scale comes from xBegin..xEnd and yBegin..yEnd. Click crosshairs are drawn across
	// these same ranges.
	gwSave[0].setPlotScale(xBegin[0], yBegin[0], xEnd[0], yEnd[0]);

	gwSave[1] = new GraphicsWindow(gwPlotWid[1], .1, .55,
		.95, .9, 0., .45, 1., .94);
	gwjPanel.addGraphicsWindow(gwSave[1]);
	gwSave[1].setPlotScale(xBegin[1], yBegin[1], xEnd[1], yEnd[1]);

	/*
	 * Create axis layer for both graphics windows with proper labels
	 */

	initPlot(0);
	initPlot(1);

	graphicsWindowFrame.getContentPane().add(gwjPanel,
		BorderLayout.CENTER);
	graphicsWindowFrame.getContentPane().setBackground(Color.white);

	graphicsWindowFrame.addWindowListener(new WindowAdapter() {
	    public void windowClosing(WindowEvent e) {
		System.exit(0);
	    }
	});

// Create and add cursor information panel
// create JPanel for cursor Data
	JPanel cursorPanel = new JPanel();
	cursorPanel.setBackground(Color.white);
	GridBagLayout gridbag = new GridBagLayout();
	cursorPanel.setLayout(gridbag);

	GridBagConstraints gbc = new GridBagConstraints();
	double weightx = .5;
	double weighty = .5;
	gbc.weightx = weightx;
	gbc.weighty = weighty;
	// Grid row counter. Rows 0-2 hold master-list entries and rows 3-5 external-list entries.
	int ngb = 0;

	for (int i = 0; i < 2; i++) {
	    for (int j = 0; j < 3; j++) {
// make column label
		cursorDataLabel[i][j] = new JLabel(gwType[i]);
		gbc.gridx = 0;
		gbc.gridy = ngb;
		gridbag.setConstraints(cursorDataLabel[i][j], gbc);
		cursorPanel.add(cursorDataLabel[i][j]);
//id
		cursorID[i][j] = new JLabel(noID);
		gbc.gridx = 1;
		gbc.gridy = ngb;
		gridbag.setConstraints(cursorID[i][j], gbc);
		cursorPanel.add(cursorID[i][j]);
// drawing X
		cursorDrawingX[i][j] = new JLabel(noData);
		gbc.gridx = 2;
		gbc.gridy = ngb;
		gridbag.setConstraints(cursorDrawingX[i][j], gbc);
		cursorPanel.add(cursorDrawingX[i][j]);
// drawing Y
		cursorDrawingY[i][j] = new JLabel(noData);
		gbc.gridx = 3;
		gbc.gridy = ngb;
		gridbag.setConstraints(cursorDrawingY[i][j], gbc);
		cursorPanel.add(cursorDrawingY[i][j]);

		// plotX
		cursorPlotX[i][j] = new JLabel(noData);
		gbc.gridx = 4;
		gbc.gridy = ngb;
		gridbag.setConstraints(cursorPlotX[i][j], gbc);
		cursorPanel.add(cursorPlotX[i][j]);

// plotY
		cursorPlotY[i][j] = new JLabel(noData);
		gbc.gridx = 5;
		gbc.gridy = ngb;
		gridbag.setConstraints(cursorPlotY[i][j], gbc);
		cursorPanel.add(cursorPlotY[i][j]);

		ngb++;
	    }
	}

	graphicsWindowFrame.getContentPane().add(cursorPanel,
		BorderLayout.SOUTH);

	graphicsWindowFrame.pack();
	graphicsWindowFrame.setVisible(true);

// add listener
	gwjPanel.addGWCursorClickedListener(this);

    } // end of constructor

    /**
     * Init plot with axis layers
     *
     * @param i int with index
     */
    private void initPlot(int i) {
	// gwSave[i] must already be created and added to the panel.
	GraphicsWindow gw = gwSave[i];

	/* First add Layer GWA XY and labels */

	GWAxisLayer gwax = new GWHorzAxisLayer(gw);
	gwax.setPaint(Color.red); // axis set color
// set axis label to horizontal
	gwax.getAxisLabelLayer().setLabel("Horizontal Bottom");
	gwax.getAxisLabelLayer().setPaint(Color.blue);
// change number of minor ticks

	gwax.getAxisMinorTickLayer().setNTicks(4);

// add axis to graphics window
	gw.addGWLayer(gwax);

	GWAxisLayer gway = new GWVertAxisLayer(gw);
	gway.setPaint(Color.red); // axis set color

	gway.getAxisLabelLayer().setLabel("Vertical Left");
	gway.getAxisLabelLayer().setPaint(Color.blue);
	gway.getAxisMinorTickLayer().setNTicks(4);
	gw.addGWLayer(gway);

// reset plot slopes for this window
	slope[i] = slopeStart[i];
	// Reset together with slope so each freshly initialised window starts from the same four
	// lines.
	plotCount[i] = 0;
	// Draws four lines with slopes 0.3, 0.6, 0.9 and 1.2. For window 0 at x = 100 they reach y =
	// 30, 60, 90 and 120, inside the 0..200 scale.
	plotLine(i, xBegin[i], xEnd[i]);
	plotLine(i, xBegin[i], xEnd[i]);
	plotLine(i, xBegin[i], xEnd[i]);
	plotLine(i, xBegin[i], xEnd[i]);

    }

    /**
     * Plot a line of numPoints symbols in graphics window i using the
     * current slope and intercept of that window. Each call rotates the
     * shape and color and increases the slope. After more than 60 lines the
     * window is erased and initialized again.
     *
     * @param i int window index
     * @param xo double with xstart
     * @param xe double with end at xend
     */
    private void plotLine(int i, double xo, double xe) {
	GraphicsWindow gw = gwSave[i];

	// The reset calls initPlot, which calls plotLine four times with plotCount back at 0, so it
	// does not recurse again. The line asked for by this call is not drawn.
	if (plotCount[i] > 60) { // remove all lines with axis
	    gw.erase(false);
	    slope[i] = slopeStart[i];
	    plotCount[i] = 0;
	    // The axes must be added again after the erase.
	    initPlot(i);
	    return;
	}

	plotCount[i]++; // add one each time

	GWLayers gl = new GWLayers();
	GWLayers gll = new GWLayers(); // layers for symbol shapes
	gll.setFill(new Boolean(true)); // filled symbols

// set clip drawing for data area of graphics scale for both layer types
	gl.setCliptoDataArea();
	gll.setCliptoDataArea();

// create line points
	double xs = xo;
	// Step between points. For window 0 it is (100 - 0) / 29, about 3.45. This needs at least two
	// points. With one point only xo is plotted, because the step is never used.
	double xen = (xe - xs) / (numPoints[i] - 1);
	double x = xs;

	Shape s = plotShapeA[shapeIndex[i]];
	Color c = colorA[colorIndex[i]];
	// Read only from the second point on, after the first pass has set them.
	double xlast = 0, ylast = 0;

	gl.setPaint(c);
	gll.setPaint(c);

	for (int j = 0; j < numPoints[i]; j++) {
	    double y = slope[i] * x + intercept[i];

	    gll.addGWLayer(new GWLayerShapeDC(s, x, y));
	    if (j != 0) // line connect one pt back
	    {
		gl.addGWLayer(new GWLayerShapePC(new Line2D.Double(xlast,
			ylast, x, y)));
	    }
	    xlast = x;
	    ylast = y;
	    x += xen;
	}

// now add line and symbol layers
	gw.addGWLayer(gl, false);
	gw.addGWLayer(gll);

	// Shape and colour each wrap after five lines. Both arrays have five entries, so shape and
	// colour stay paired.
	shapeIndex[i]++;
	if (shapeIndex[i] >= plotShapeA.length) {
	    shapeIndex[i] = 0;
	}
	colorIndex[i]++;
	if (colorIndex[i] >= colorA.length) {
	    colorIndex[i] = 0;
	}
	// Each following line is 0.3 steeper.
	slope[i] += deltaSlope[i]; // change each time
    }

    public static void main(String[] args) {
	new ClickedGraphicsCursorExample();
    }

    /**
     * Called when Graphics Cursor Button Clicked
     *
     * @param event GWCursorEvent
     */
    public void gwCursorClicked(GWCursorEvent event) {
// get ArrayList List of gws the cursor is in
// keep index to here with masters
	ArrayList gwm = event.getGraphicsWindowList();
	// Keeps the master list, because gwm is reused for the external list below. The crosshair
	// search uses the master list only.
	ArrayList gws = gwm;
// index through up to three
	for (int i = 0; i < 3; i++) {
	    // Rows with no matching list entry are reset to the placeholders, so values from a
	    // previous event do not linger.
	    if (i >= gwm.size()) {
		cursorID[0][i].setText(noID);
		cursorDrawingX[0][i].setText(noData);
		cursorDrawingY[0][i].setText(noData);
		cursorPlotX[0][i].setText(noData);
		cursorPlotY[0][i].setText(noData);
	    } else {
		GWLocationData gwwl = (GWLocationData) gwm.get(i);
		cursorID[0][i].setText(gwwl.getGWID());
		cursorDrawingX[0][i].setText(
			ClibNumericFormater.cvg8(gwwl.getDrawingX(), nchar)
		);
		cursorDrawingY[0][i].setText(
			ClibNumericFormater.cvg8(gwwl.getDrawingY(), nchar)
		);
		cursorPlotX[0][i].setText(
			ClibNumericFormater.cvg8(gwwl.getPlotX(), nchar)
		);
		cursorPlotY[0][i].setText(
			ClibNumericFormater.cvg8(gwwl.getPlotY(), nchar)
		);

	    }
	}

// get ArrayList List of ext gws the cursor is in
	gwm = event.getExtGraphicsWindowList();
// index through up to three
	for (int i = 0; i < 3; i++) {
	    if (i >= gwm.size()) {
		cursorID[1][i].setText(noID);
		cursorDrawingX[1][i].setText(noData);
		cursorDrawingY[1][i].setText(noData);
		cursorPlotX[1][i].setText(noData);
		cursorPlotY[1][i].setText(noData);
	    } else {
		GWLocationData gwwl = (GWLocationData) gwm.get(i);
		cursorID[1][i].setText(gwwl.getGWID());
		cursorDrawingX[1][i].setText(
			ClibNumericFormater.cvg8(gwwl.getDrawingX(), nchar)
		);
		cursorDrawingY[1][i].setText(
			ClibNumericFormater.cvg8(gwwl.getDrawingY(), nchar)
		);
		cursorPlotX[1][i].setText(
			ClibNumericFormater.cvg8(gwwl.getPlotX(), nchar)
		);
		cursorPlotY[1][i].setText(
			ClibNumericFormater.cvg8(gwwl.getPlotY(), nchar)
		);

	    }
	}

// find which plot windows the cursor is in, by name
	boolean[] found = new boolean[gwPlotWid.length];
	// If an ID occurred more than once, the last position would win.
	int foundIndex[] = new int[gwPlotWid.length]; // index into master
	for (int i = 0; i < gwPlotWid.length; i++) {
	    found[i] = false;
	    foundIndex[i] = -1; // none found
	}
	for (int i = 0; i < gws.size(); i++) {
	    GWLocationData gwwl = (GWLocationData) gws.get(i);
	    for (int j = 0; j < gwPlotWid.length; j++) {
		// Windows with other IDs, such as the title window "label", are ignored.
		if (gwwl.getGWID().equals(gwPlotWid[j])) {
		    found[j] = true;
		    foundIndex[j] = i;
		}
	    }
	}

	for (int i = 0; i < gwPlotWid.length; i++) {
	    if (found[i]) {
// draw layer in x,y cross of where mouse is in plot coords.
		GWLocationData gwwl = (GWLocationData) gws.get(foundIndex[i]);
		double xv = gwwl.getPlotX();
		double yv = gwwl.getPlotY();

		// Each click adds a new crosshair layer, so crosshairs pile up until plotLine erases the
		// window.
		if (event.isCursorClicked()) {
		    GWLayers gwl = new GWLayers();
		    gwl.setPaint(Color.red);
		    GWLayerShapePC line = new GWLayerShapePC(
			    new Line2D.Double(xv, yBegin[i], xv, yEnd[i]));
		    gwl.addGWLayer(line);

		    line = new GWLayerShapePC(
			    new Line2D.Double(xBegin[i], yv, xEnd[i], yv));
		    gwl.addGWLayer(line);
		    gwSave[i].addGWLayer(gwl);
		    
		    int button = event.getCursorButton();
		    String buttonStr = "Unknown";
		    // Button codes outside 0-3 print as "Unknown".
		    if(button == 0) {
			buttonStr = "No Button";
		    } else if(button == 1) {
			buttonStr = "Button 1";
		    }
		    else if(button == 2) {
			buttonStr = "Button 2";
		    }
		    else if(button == 3) {
			buttonStr = "Button 3";
		    }
		    System.out.println("Button Clicked "+buttonStr);
		}

	    }
	}

    } // end of method
} // end of class
