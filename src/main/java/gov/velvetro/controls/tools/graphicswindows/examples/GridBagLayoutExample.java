/*
 * Shows four static line plots in a 2x2 GridBagLayout, each in its own GWJPanel with a
 * title-and-date label window above a plot window. The constructor places the panels, initJPanel
 * builds both windows for each panel, doPlot adds the axes and four lines, and plotLine draws one
 * line as clipped segments plus filled markers. Slope, color index and shape index are fields
 * shared by all panels. doPlot resets only the slope for each panel, so color and shape carry on
 * from the previous panel. For example, panel 1 uses indices 0 to 3, and panel 2 uses 4, 0, 1 and
 * 2.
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
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Shape;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.font.TextLayout;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.Date;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.border.LineBorder;

/*
 *  Demonstrate how to use multiple panels within single GWJPanel
 *  
 */

public class GridBagLayoutExample
{

	private double slopeStart = 0.3;// Starting slope
	/**
	 * Starts each panel at slopeStart through doPlot and grows by deltaSlope after every line.
	 */
	private double slope = 0.3;			// Slope of this plot - change plot to plot
	private double deltaSlope = 0.3; // Change in slope plot to plot
	private double intercept = 0.0;
	
	private int colorIndex = 0;
	private int shapeIndex = 0;
	/**
	 * Samples per line; at least 2 keeps the step in plotLine finite.
	 */
	private int numPoints = 30;
   private Shape[] plotShapeA = {GWPlotShape.SQUARE, GWPlotShape.CIRCLE, GWPlotShape.DIAMOND, 
   							GWPlotShape.TRIANGLE_UP, GWPlotShape.RECTANGLE_HORZ };
   private Color[] colorA = {Color.red, Color.green, Color.cyan, Color.blue, Color.orange};
	
	
	 public GridBagLayoutExample() {
	       JFrame   frame   = new JFrame("GridBag Layout Example");
	        frame.getContentPane().setLayout(new BorderLayout());

	        JPanel panel  = new JPanel();
	        panel.setBackground(Color.white);
	        
	        // Set GridBagLayout
	        GridBagLayout gridbag     = new GridBagLayout();
	        panel.setLayout(gridbag); 
			GridBagConstraints c = new GridBagConstraints();
			c.fill = GridBagConstraints.BOTH;
			c.weightx = 0.5;
			c.weighty = 0.5;
			c.insets = new Insets(2, 2, 2, 2);  // padding on all sides
	        
			// Plot 1
			GWJPanel gwJPanel1 = new GWJPanel(350, 350);
			gwJPanel1.setBorder(new LineBorder(Color.black, 3));
			initJPanel(gwJPanel1, 0.0, 50.0, 0.0, 200.0, "Plot 1");
		
			// Only weighty follows the panel height, while weightx stays 0.5; the rows weigh 350
			// and 470 and share extra vertical space in that ratio.
			c.weighty = 350;
			c.gridx   = 0;
			c.gridy   = 0;
			gridbag.setConstraints(gwJPanel1, c);
		    panel.add(gwJPanel1);
	
		    // Plot 2
			GWJPanel gwJPanel2 = new GWJPanel(350, 350);
			gwJPanel2.setBorder(new LineBorder(Color.black, 3));
			initJPanel(gwJPanel2, 0.0, 100.0, 0.0, 200.0, "Plot 2");
		
			c.weighty = 350;
			c.gridx   = 1;
			c.gridy   = 0;
			gridbag.setConstraints(gwJPanel2, c);
		    panel.add(gwJPanel2);
	
			// Plot 3
			GWJPanel gwJPanel3 = new GWJPanel(350, 470);
			gwJPanel3.setBorder(new LineBorder(Color.black, 3));
			initJPanel(gwJPanel3, 0.0, 150.0, 0.0, 300.0, "Plot 3");
		
			c.weighty = 470;
			c.gridx   = 0;
			c.gridy   = 1;
			gridbag.setConstraints(gwJPanel3, c);
		    panel.add(gwJPanel3);
	
		    
			// Plot 4
			GWJPanel gwJPanel4 = new GWJPanel(350, 470);
			gwJPanel4.setBorder(new LineBorder(Color.black, 3));
			initJPanel(gwJPanel4, 0.0, 200.0, 0.0, 300.0, "Plot 4");
		
			c.weighty = 470;
			c.gridx   = 1;
			c.gridy   = 1;
			gridbag.setConstraints(gwJPanel4, c);
		    panel.add(gwJPanel4);
	
		    // Add to frame
		    frame.getContentPane().add(panel, BorderLayout.CENTER);
	
	        // Set color and add listener
	        frame.getContentPane().setBackground(Color.white);
	        frame.addWindowListener(
	        	new WindowAdapter()
	            {
	                public void windowClosing(WindowEvent e)
	                {
	                   System.exit(0);
	                }
	            });
	        frame.pack();
	        // No setSize follows, so the frame keeps its packed size from the panels' preferred
	        // sizes.
	        frame.setVisible(true);
	    }
	    
	    /*
	     *  init GWJPanel for given plot limits
	     */
	    private void initJPanel(GWJPanel gwJPanel, 
	    		double xMin, double xMax, double yMin, double yMax, String gTitle) {
	    	//create label
	    	GraphicsWindow gwLabel = new GraphicsWindow("label", 0.0, 0.9, 1.0, 1.0, 
	                                      0.0, 0.9,  1.0, 1.0);
	        gwJPanel.addGraphicsWindow(gwLabel);
			gwLabel.setPlotScale(0.0, 0.0, 1.0, 1.0);
			// Title
			GWBufferedImage bImage = gwLabel.getOwner();
			Font baseFont = bImage.getDefaultFont();
			Font titleFont = baseFont.deriveFont(baseFont.getSize2D() + 4F);
	        TextLayout textLayout = new TextLayout(gTitle, titleFont, bImage.getFontRenderContext(titleFont));
			Rectangle2D bounds = textLayout.getBounds();  // Bounds of baseline of text
			
			// Baseline in device coordinates: top of the label area, plus leading, plus text
			// height.
			double tY = gwLabel.getDyTop() + textLayout.getLeading() + bounds.getHeight();  // Down from top (DC coord)
			double tWDevice = bounds.getWidth();
			// Centers the title horizontally within the label window.
			double tX = gwLabel.getDxLeft() + (gwLabel.getDxRight()- gwLabel.getDxLeft() - tWDevice)/2.; 
			gwLabel.addGWLayer(new GWLayerStringDC(textLayout, tX, tY));
			double nextY = tY + (textLayout.getLeading() + textLayout.getDescent()); // Next line down
			
			String dateString = (new Date()).toString();
	        TextLayout textLayout2 = new TextLayout(dateString,
	        		baseFont, bImage.getFontRenderContext(baseFont));
			Rectangle2D bounds2 = textLayout2.getBounds();  // Bounds of baseline of text
			tY = nextY + bounds2.getHeight();
			tWDevice = bounds2.getWidth();
			// For a 28-character date 200 units wide, the gap is 200 / 28 ≈ 7, giving tX = right −
			// 207.
			tX = gwLabel.getDxRight() - tWDevice - tWDevice/textLayout2.getCharacterCount();  // Minus fraction of a character width
			gwLabel.addGWLayer(new GWLayerStringDC(textLayout2, tX, tY));
			
	    	//create plot panel
	    	GraphicsWindow gw = new GraphicsWindow("one", 0.1, 0.1, 0.95, 0.85, 
			                                 0.0, 0.0, 1.0, 0.89);
	    	gwJPanel.addGraphicsWindow(gw);
	    	// The data limits must be set before doPlot, so lines and axes use this panel's scale.
	    	gw.setPlotScale(xMin, yMin, xMax, yMax);
			doPlot(gw, xMin, xMax);
	    }
	    
	    /*****************************************************************/
	    /* do a plot given GW
	     */
	    private void doPlot(GraphicsWindow gw, double xMin, double xMax) {
			// X Axis
			GWAxisLayer axis = new GWHorzAxisLayer(gw);
			axis.setPaint(Color.red);
			axis.getAxisLabelLayer().setLabel("Horizontal Bottom");
			axis.getAxisLabelLayer().setPaint(Color.blue);
			axis.getAxisMinorTickLayer().setNTicks(4);
			gw.addGWLayer(axis);
				
			// Y Axis
			axis = new GWVertAxisLayer(gw);
			axis.setPaint(Color.red);
			axis.getAxisLabelLayer().setLabel("Vertical Left");
			axis.getAxisLabelLayer().setPaint(Color.blue);
			axis.getAxisMinorTickLayer().setNTicks(4);
			gw.addGWLayer(axis);
				
			// Only the slope restarts per panel; color and shape indices keep advancing from the
			// previous panel.
			slope = slopeStart;
			// call to plot using Java2D 
			plotLine(gw, xMin, xMax);
			plotLine(gw, xMin, xMax);
			plotLine(gw, xMin, xMax);
			plotLine(gw, xMin, xMax);
	    }
	    
		private void plotLine(GraphicsWindow gw, double xMin, double xMax) {
			GWLayers lineLayer = new GWLayers();
		    GWLayers shapeLayer = new GWLayers();	
		    shapeLayer.setFill(new Boolean(true));
	
			// Always clip 
			lineLayer.setCliptoDataArea();   // Clip to data area
			shapeLayer.setCliptoDataArea();
			
			double curX = xMin;
			double curY = 0.0;
			// With xMin 0, xMax 50 and 30 points, dX = 50 / 29 ≈ 1.72, so the last sample falls at
			// xMax.
			double dX = (xMax - xMin)/(numPoints - 1);
			Shape s = plotShapeA[shapeIndex];
			Color c = colorA[colorIndex];
			
			double prevX = 0.0;
			double prevY = 0.0;
			lineLayer.setPaint(c);
			shapeLayer.setPaint(c);
			
			for (int i=0; i<numPoints; ++i) {
				curY = slope*curX + intercept;
				
				// A marker at each sample, and a segment from the previous sample for every sample
				// after the first.
				shapeLayer.addGWLayer(new GWLayerShapeDC(s, curX, curY));
				if (i != 0)
					lineLayer.addGWLayer(new GWLayerShapePC(new Line2D.Double(prevX, prevY, curX, curY)));
				
				prevX = curX;
				prevY = curY;
				
				curX += dX;
			}
			gw.addGWLayer(lineLayer);
	  		gw.addGWLayer(shapeLayer);
			// Steps shape and color, wrapping after the fifth entry, and steepens the next line by
			// deltaSlope.
			shapeIndex++;
			if (shapeIndex >= plotShapeA.length)
				shapeIndex = 0;
			colorIndex++;
			if (colorIndex >= colorA.length)
				colorIndex = 0;
			slope += deltaSlope;
		}
	   
	   public static void main( String[] args )
	   {
	      new GridBagLayoutExample();
	   }
    
}
