/*
 * Opens a Swing frame with a title-and-date strip above a plot window, then draws four straight
 * lines of rising slope with marked points. The constructor builds both windows and calls initPlot
 * once; initPlot adds a bottom axis and a left axis and calls plotLine four times. Between calls,
 * plotLine advances the shared slope, shape index and colour index. Nothing redraws the plot after
 * the frame is shown.
 */
package gov.velvetro.controls.tools.graphicswindows.examples;

import gov.velvetro.controls.tools.graphicswindows.GWBufferedImage;
import gov.velvetro.controls.tools.graphicswindows.GWJPanel;
import gov.velvetro.controls.tools.graphicswindows.GWLayerShapeDC;
import gov.velvetro.controls.tools.graphicswindows.GWLayerShapePC;
import gov.velvetro.controls.tools.graphicswindows.GWLayerStringDC;
import gov.velvetro.controls.tools.graphicswindows.GWLayers;
import gov.velvetro.controls.tools.graphicswindows.GWPlotShape;
import gov.velvetro.controls.tools.graphicswindows.GraphicsWindow;
import gov.velvetro.controls.tools.graphicswindows.axis.GWAxisLayer;
import gov.velvetro.controls.tools.graphicswindows.axis.GWHorzAxisLayer;
import gov.velvetro.controls.tools.graphicswindows.axis.GWVertAxisLayer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Shape;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.font.TextLayout;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.Date;

import javax.swing.JFrame;

public class SimplePlot  {

    /**
     * The four lines have slopes 0.3, 0.6, 0.9 and 1.2, so at x = 100 they reach y = 30, 60, 90
     * and 120, all below the 200 top of the scale.
     */
    private double slopeStart = 0.3;
    private double slope = slopeStart;
    private double deltaSlope = 0.3;
    private double intercept = 0.0;

    private int colorIndex = 0;
    private int shapeIndex = 0;
    /**
     * Must be at least 2, because plotLine divides the x range by numPoints - 1.
     */
    private int numPoints = 30;

    /**
     * Shapes and colours advance together; with four lines only the first four entries of each
     * array are used.
     */
    private Shape plotShapeA[] = {
	GWPlotShape.SQUARE,
	GWPlotShape.CIRCLE,
	GWPlotShape.DIAMOND,
	GWPlotShape.TRIANGLE_UP,
        GWPlotShape.RECTANGLE_HORZ};

    private Color colorA[] = {
	Color.red,
        Color.green,
        Color.cyan,
        Color.blue,
        Color.orange};


    public SimplePlot() {
	JFrame f = new JFrame("Simple Plot");
	f.getContentPane().setLayout(new BorderLayout());
	// Create a graphics canvas
	GWJPanel pn = new GWJPanel();
	// Create a graphics window child of pn for the label
	GraphicsWindow gwLabel = new GraphicsWindow("label",0,0.94,1,1,0,0.94,1,1);
	pn.addGraphicsWindow(gwLabel);
	// Set the problem coordinates of the label window
	gwLabel.setPlotScale(0,0,1,1);
	// Add title
	GWBufferedImage de = gwLabel.getOwner();
	Font f0 = de.getDefaultFont();
	// The title font is the default font made 4 points larger.
	Font f1 = f0.deriveFont(f0.getSize2D()+4.0f);
	TextLayout tl1 = new TextLayout("Simple Plot",f1,de.getFontRenderContext(f1));
	Rectangle2D rect2D = tl1.getBounds();
	double baseline0 = gwLabel.getDyTop()+tl1.getLeading()+rect2D.getHeight();
	// The title is centred between the window's left and right edges: with edges at 0 and 600 and
	// a text width of 200, x = 200.
	double x = gwLabel.getDxLeft()+(gwLabel.getDxRight()-gwLabel.getDxLeft()-rect2D.getWidth())/2.0;
	GWLayerStringDC gwLayerStringDC = new GWLayerStringDC(tl1,x,baseline0);
	gwLabel.addGWLayer(gwLayerStringDC);
	// Add date
	baseline0 = baseline0+(tl1.getLeading()+tl1.getDescent());
	// The date line starts one leading plus one descent below the title baseline, then moves down
	// by its own height.
	tl1 = new TextLayout((new Date()).toString(),f0,de.getFontRenderContext(f0));
	rect2D = tl1.getBounds();
	baseline0 = baseline0+rect2D.getHeight();
	// The date is right-aligned, with a gap of one average character width, which is its width
	// divided by its character count.
	x = gwLabel.getDxRight()-rect2D.getWidth()-rect2D.getWidth()/tl1.getCharacterCount();
	gwLayerStringDC = new GWLayerStringDC(tl1,x,baseline0);
	gwLabel.addGWLayer(gwLayerStringDC);
	// Create a graphicswindow child of pn for the graph. 
	GraphicsWindow gwOne = new GraphicsWindow("one",0.1,0.1,0.95,0.9,0,0,1,0.94);
	pn.addGraphicsWindow(gwOne);
	// Set the problem coordinates of gwOne
	gwOne.setPlotScale(0,0,100,200);
	// Must come after setPlotScale, because the lines are given in the 0–100 by 0–200 scale set
	// there.
	initPlot(gwOne);
	f.getContentPane().add(pn,BorderLayout.CENTER);
        f.getContentPane().setBackground(Color.white);
	f.addWindowListener(new WindowAdapter() {
	    public void windowClosing(WindowEvent e) {
		System.exit(0);
	    }
	});
	f.pack();
	f.setVisible(true);	
    }

    /**
     * The axes are added before the data groups; each plotLine call then adds its segment and
     * marker groups after them.
     */
    private void initPlot(GraphicsWindow gw) {
	GWAxisLayer ha = new GWHorzAxisLayer(gw);
	ha.setPaint(Color.red);
	ha.getAxisLabelLayer().setLabel("Horizontal Bottom");
	ha.getAxisLabelLayer().setPaint(Color.blue);
	ha.getAxisMinorTickLayer().setNTicks(4);
	gw.addGWLayer(ha);
	GWAxisLayer va = new GWVertAxisLayer(gw);
	va.setPaint(Color.red);
	va.getAxisLabelLayer().setLabel("Vertical Left");
	va.getAxisLabelLayer().setPaint(Color.blue);
	va.getAxisMinorTickLayer().setNTicks(4);
	gw.addGWLayer(va);
	// Each call to plotLine raises the slope, so the lines come out at 0.3, 0.6, 0.9 and 1.2.
	slope = slopeStart;	// Set up straight lines.
	plotLine(gw,0.0,100.0);
	plotLine(gw,0.0,100.0);
	plotLine(gw,0.0,100.0);
	plotLine(gw,0.0,100.0);
    }

    private void plotLine(GraphicsWindow gw,double x0,double x1) {
	// Group layer for the connecting lines.
	GWLayers gwLayers = new GWLayers();
	// Group layer for the filled point shapes.
	GWLayers gwLayers1 = new GWLayers();
	gwLayers1.setFill(new Boolean(true));
	// Add clipping of graph to data area.
	gwLayers.setCliptoDataArea();
	gwLayers1.setCliptoDataArea();
	double y,xStart,x,dXlin,plotPCX0,plotPCY0;
	int j;
	xStart = x0;
	y = 0;
	// The step puts the last point exactly on x1: (100 - 0) / 29 ≈ 3.448.
	dXlin = (x1-x0)/(numPoints-1);
	Shape shape = plotShapeA[shapeIndex];
	Color color = colorA[colorIndex];
	plotPCX0 = 0;
	plotPCY0 = 0;	
	gwLayers.setPaint(color);
	gwLayers1.setPaint(color);
	x = xStart;
	for (j=0;j<numPoints;j++) {
	    y = slope*x+intercept;
	    gwLayers1.addGWLayer(new GWLayerShapeDC(shape,x,y));
	    // The first point has no previous point, so it gets no segment; each later one joins to
	    // the point saved in plotPCX0 and plotPCY0.
	    if (j != 0) {
		gwLayers.addGWLayer(new GWLayerShapePC(new Line2D.Double(plotPCX0,plotPCY0,x,y)));
	    }
	    plotPCX0 = x;
	    plotPCY0 = y;
	    x = x+dXlin;
	}
	// The segment group is added first and the filled marker group second.
	gw.addGWLayer(gwLayers);
	gw.addGWLayer(gwLayers1);
	shapeIndex++;
	// The shape and colour indices wrap back to 0 at the end of their arrays.
	if (shapeIndex >=plotShapeA.length) shapeIndex = 0;
	colorIndex++;
	if (colorIndex >=colorA.length) colorIndex = 0;
	// Raises the slope for the next call.
	slope = slope+deltaSlope;
    }

    public static void main(String argv[]) {
	// Here we do all Swing so that we can do a simple example 
	// of a graphics window child of a Swing canvas.
	new SimplePlot();	
    }

}
