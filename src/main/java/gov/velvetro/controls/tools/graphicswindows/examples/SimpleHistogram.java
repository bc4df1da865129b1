package gov.velvetro.controls.tools.graphicswindows.examples;

import gov.velvetro.controls.tools.graphicswindows.GWBufferedImage;
import gov.velvetro.controls.tools.graphicswindows.GWJPanel;
import gov.velvetro.controls.tools.graphicswindows.GWLayerShapePC;
import gov.velvetro.controls.tools.graphicswindows.GWLayerStringDC;
import gov.velvetro.controls.tools.graphicswindows.GWLayers;
import gov.velvetro.controls.tools.graphicswindows.GraphicsWindow;
import gov.velvetro.controls.tools.graphicswindows.axis.GWAxisLayer;
import gov.velvetro.controls.tools.graphicswindows.axis.GWHorzAxisLayer;
import gov.velvetro.controls.tools.graphicswindows.axis.GWVertAxisLayer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.font.TextLayout;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.Date;

import javax.swing.JFrame;

/**
 * Draws a 20-bin histogram as green filled bars with a black step outline over x 0..100 and y
 * 0..300.
 */
public class SimpleHistogram  {

    private double xmin = 0;
    private double xmax = 100;
    private double ymin = 0;
    private double ymax = 300;
    /**
     * The 20 values over x 0..100 give bins 5 wide. The largest value, 130, stays inside the y
     * range of 300.
     */
    private double data[] = {0,4,3,2,8,56,78,120,130,129,118,84,48,24,25,15,4,0,2,20};	

    public SimpleHistogram() {
	JFrame f = new JFrame("Simple Histogram");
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
	Font f1 = f0.deriveFont(f0.getSize2D()+4.0f);
	TextLayout tl1 = new TextLayout("Simple Histogram",f1,de.getFontRenderContext(f1));
	Rectangle2D rect2D = tl1.getBounds();
	double baseline0 = gwLabel.getDyTop()+tl1.getLeading()+rect2D.getHeight();
	double x = gwLabel.getDxLeft()+(gwLabel.getDxRight()-gwLabel.getDxLeft()-rect2D.getWidth())/2.0;
	GWLayerStringDC gwLayerStringDC = new GWLayerStringDC(tl1,x,baseline0);
	gwLabel.addGWLayer(gwLayerStringDC);
	// Add date
	baseline0 = baseline0+(tl1.getLeading()+tl1.getDescent());
	tl1 = new TextLayout((new Date()).toString(),f0,de.getFontRenderContext(f0));
	rect2D = tl1.getBounds();
	baseline0 = baseline0+rect2D.getHeight();
	// Right-aligns the date with a gap of one average character width (total width over character
	// count).
	x = gwLabel.getDxRight()-rect2D.getWidth()-rect2D.getWidth()/tl1.getCharacterCount();
	gwLayerStringDC = new GWLayerStringDC(tl1,x,baseline0);
	gwLabel.addGWLayer(gwLayerStringDC);
	// Create a graphicswindow child of pn for the graph. 
	GraphicsWindow gwOne = new GraphicsWindow("one",0.1,0.1,0.95,0.9,0,0,1,0.94);
	pn.addGraphicsWindow(gwOne);
	// Set the problem coordinates of gwOne
	gwOne.setPlotScale(xmin,ymin,xmax,ymax);
        // Uses the same x limits as the plot scale, so the bars span the whole horizontal axis.
        histogram(gwOne,xmin,xmax,data);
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


    private void histogram(GraphicsWindow gw,double xmin, double xmax, double data[]) {
	// Group layer for the histogram outline.
	GWLayers gwLayers = new GWLayers();
	// Group layer for the filled histogram bars.
	GWLayers gwLayers1 = new GWLayers();
	gwLayers1.setFill(new Boolean(true));
	// Add clipping of graph to data area.
	gwLayers.setCliptoDataArea();
	gwLayers1.setCliptoDataArea();
	gwLayers1.setPaint(Color.green);
	gwLayers.setPaint(Color.black);
	double y, dXlin, yStart0, yStart;
	int j;
	// The bin width is the x span over the bin count, e.g. (100 - 0) / 20 = 5.
	dXlin = (xmax-xmin)/data.length;
	yStart0 = 0; // constant
	yStart  = yStart0;
	// Here y holds the left x edge of the current bin, not a height.
	y = xmin; // set to left edge
	// Each bin adds a vertical edge from the previous bin's height up or down to its own, then its
	// top. Neighbouring bins therefore share a single edge.
	for (j=0;j<data.length;j++) {
	    // Fill the area of the histogram.
	    gwLayers1.addGWLayer(new GWLayerShapePC(new Rectangle2D.Double(y,yStart0,dXlin,data[j])));
	    // Draw the histogram outline
	    gwLayers.addGWLayer(new GWLayerShapePC(new Line2D.Double(y,yStart,y,data[j])));
	    gwLayers.addGWLayer(new GWLayerShapePC(new Line2D.Double(y,data[j],y+dXlin,data[j])));
	    y = y+dXlin;
	    // Carries this bin's height forward as the bottom of the next bin's left edge.
	    yStart = data[j];
	}
	// Closes the outline by dropping from the last bin's height to the baseline at the right edge.
	gwLayers.addGWLayer(new GWLayerShapePC(new Line2D.Double(y,yStart,y,yStart0)));
	// The filled bars are added before the outline.
	gw.addGWLayer(gwLayers1);
	gw.addGWLayer(gwLayers);
	// Create axes.
	GWAxisLayer gwAxisLayer1 = new GWHorzAxisLayer(gw);
	gwAxisLayer1.setPaint(Color.red);
	gwAxisLayer1.getAxisLabelLayer().setLabel("Horizontal Bottom");
	gwAxisLayer1.getAxisLabelLayer().setPaint(Color.blue);
	gwAxisLayer1.getAxisMinorTickLayer().setNTicks(4);
	gw.addGWLayer(gwAxisLayer1);
	gwAxisLayer1 = new GWVertAxisLayer(gw);
	gwAxisLayer1.setPaint(Color.red);
	gwAxisLayer1.getAxisLabelLayer().setLabel("Vertical Left");
	gwAxisLayer1.getAxisLabelLayer().setPaint(Color.blue);
	gwAxisLayer1.getAxisTickLayer().setNTicks(10);
	gwAxisLayer1.getAxisMinorTickLayer().setNTicks(2);
	gw.addGWLayer(gwAxisLayer1);
    }


    public static void main(String argv[]) {
	// Here we do all Swing so that we can do a simple example 
	// of a graphics window child of a Swing canvas.
	new SimpleHistogram();	
    }

}
