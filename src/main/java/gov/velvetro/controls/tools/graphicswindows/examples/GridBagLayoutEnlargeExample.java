/*
 * Builds a window of twelve line plots, three per row in a GridBagLayout, with a title strip above
 * them, and opens a larger copy of any plot that is clicked. The constructor builds one
 * PlotGWJPanel per index from the parallel per-plot arrays and draws four rounds of lines. It then
 * starts a timer that calls plotLine every 200 ms after a 3 s delay. Each panel keeps its own
 * slope and line count, and once more than nLines calls arrive it erases its plot and calls
 * initPlot again. Color and marker shape are shared by all panels and advance once per round.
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
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.border.LineBorder;

/* Enlarge by clicking on a plot
 *  Demonstrate how to handle mouse clicks on component within JPanel
 */

public class GridBagLayoutEnlargeExample
{

	private int nPlots = 12;
	private int nCol = 3;
	/**
	 * Parallel per-plot arrays indexed by plot number; each needs at least nPlots entries, or the
	 * constructor loop or plotLine goes out of bounds.
	 */
	private double[] slopeStart ={0.3, 0.3, 0.3, 0.6, 0.6, 0.6, 0.9, 0.9, 0.9, 1.2, 1.2, 1.2};
	private double[] deltaSlope = {0.3, 0.3, 0.3, 0.3, 0.3, 0.3, 0.3, 0.3, 0.3, 0.3, 0.3, 0.3};
	private int[] width = {350, 350, 350, 350, 350, 350, 350, 350, 350, 350, 350, 350};
	private int[] height = {350, 350, 350, 350, 350, 350, 350, 350, 350, 350, 350, 350};
	private double[] xMin = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
	/**
	 * xMax cycles 100/200/300 across the three columns, while yMax below grows by row from 100 to
	 * 400.
	 */
	private double[] xMax = {100, 200, 300, 100, 200, 300, 100, 200, 300, 100, 200, 300};
	private double[] yMin = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
	private double[] yMax = {100, 100, 100, 200, 200, 200, 300, 300, 300, 400, 400, 400};
	private double[] intercept = {0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0};
	private int[] nPoints = {30, 30, 30, 40, 40, 40, 50, 50, 50, 30, 30, 30};
	private int[] nLines = {20, 20, 20, 10, 10, 10, 30, 30, 30, 20, 20, 20};
	
	private int colorIndex = 0;
	private int shapeIndex = 0;
	
   private Shape[] plotShapeA = {GWPlotShape.SQUARE, GWPlotShape.CIRCLE, GWPlotShape.DIAMOND, 
   							GWPlotShape.TRIANGLE_UP, GWPlotShape.RECTANGLE_HORZ };
   private Color[] colorA = {Color.red, Color.green, Color.cyan, Color.blue, Color.orange};
	
    /**
     * Field initializers run in order, so nPlots is already 12 when this array is sized.
     */
    private PlotGWJPanel[] gwJPanel = new PlotGWJPanel[nPlots];
     
   public GridBagLayoutEnlargeExample() {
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
        
		int row = 0;
		int col = 0;
		for (int i=0; i<nPlots; ++i) {
			String gTitle = "Plot " + i;
			gwJPanel[i] = new PlotGWJPanel(width[i], height[i], xMin[i], xMax[i], yMin[i],
										yMax[i], slopeStart[i], deltaSlope[i], intercept[i], nLines[i], gTitle);
			gwJPanel[i].setBorder(new LineBorder(Color.black, 3));
			
			// Weights are replaced by the panel's preferred size, overriding the 0.5 set above;
			// since every size is 350, extra space is shared evenly among all rows and columns.
			c.weightx = width[i];
			c.weighty = height[i];
			c.gridx   = col;
			c.gridy   = row;
			gridbag.setConstraints(gwJPanel[i], c);
		   panel.add(gwJPanel[i]);
		   
		   // Wraps to the next row after nCol panels, so plot i lands at column i % 3, row i / 3;
		   // for example, plot 4 sits at column 1, row 1.
		   col++;
			if (col >= nCol) {
				row++;
				col = 0;
			}
		}
		// Four initial rounds, each advancing the shared color and shape once, so every panel
		// starts with red squares, then green circles, cyan diamonds and blue triangles.
		plotLine();
		plotLine();
		plotLine();
		plotLine();
        
   		// Add to frame
	    frame.getContentPane().add(panel, BorderLayout.CENTER);
		
        GWJPanel textGWJPanel = new GWJPanel(700, 50);
		//create label
		GraphicsWindow gwLabel = new GraphicsWindow("label", 0.0, 0.0, 1.0, 1.0, 
	                                  0.0, 0.0,  1.0, 1.0);
	    textGWJPanel.addGraphicsWindow(gwLabel);
		gwLabel.setPlotScale(0.0, 0.0, 1.0, 1.0);
		// Title
		GWBufferedImage bImage = gwLabel.getOwner();
		Font baseFont = bImage.getDefaultFont();
		Font titleFont = baseFont.deriveFont(baseFont.getSize2D() + 6F);
		Font boldFont = baseFont.deriveFont(baseFont.getSize2D() + 2F);
		FontRenderContext frc = bImage.getFontRenderContext(boldFont);
		
		String titleString = "GridBag Layout Enlarge Example";
        TextLayout textLayout = new TextLayout(titleString, titleFont, bImage.getFontRenderContext(titleFont));
		Rectangle2D bounds = textLayout.getBounds();  // Bounds of baseline of text
		// Baseline of the title in device coordinates: top of the label area, plus leading, plus
		// text height.
		double tY = gwLabel.getDyTop() + textLayout.getLeading() + bounds.getHeight();  // Down from top (DC coord)
		double tWDevice = bounds.getWidth();
		// Centers the title: left edge plus half of the spare width, (area width − text width) /
		// 2.
		double tX = gwLabel.getDxLeft() + (gwLabel.getDxRight() - gwLabel.getDxLeft() - tWDevice)/2.;
		
		gwLabel.addGWLayer(new GWLayerStringDC(textLayout, tX, tY));
		double nextY = tY + (textLayout.getLeading() + textLayout.getDescent()); // Next line down
		
		String dateString = (new Date()).toString();
        TextLayout textLayout2 = new TextLayout(dateString, boldFont, frc);
		Rectangle2D bounds2 = textLayout2.getBounds();  // Bounds of baseline of text
		tY = nextY + bounds2.getHeight();
		tWDevice = bounds2.getWidth();
		// Right-aligns the date with a gap of one average character width, the text width divided
		// by its character count.
		tX = gwLabel.getDxRight()- tWDevice - 1.0*tWDevice/textLayout2.getCharacterCount();  
		gwLabel.addGWLayer(new GWLayerStringDC(textLayout2, tX, tY));
		
		String clickString = "Click on Plot to Enlarge";
		TextLayout textLayout3 = new TextLayout(clickString, boldFont, frc);
		Rectangle2D bounds3 = textLayout3.getBounds();
		// Left-aligned with the same one-character gap, and drawn on the same baseline tY as the
		// date.
		tX = gwLabel.getDxLeft() + 1.0*bounds3.getWidth()/textLayout3.getCharacterCount();  
		gwLabel.addGWLayer(new GWLayerStringDC(textLayout3, tX, tY));
		
   		frame.getContentPane().add(textGWJPanel, BorderLayout.NORTH);
           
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
        frame.setVisible(true);
        // Setting the size after pack replaces the packed size with a fixed 700x700.
        frame.setSize(700, 700); 
        frame.validate();
        
        Timer t = new Timer();
	    // First run after 3000 ms, then every 200 ms; each run is one plotLine round across all
	    // panels.
	    t.schedule(new Updater(), 3000, 200);
	}
   
   /**
    * Draws one line in every panel using the current shared color and shape, then steps both
    * indices, wrapping after the last of the five entries.
    */
   public void plotLine() {
   		for (int i=0; i<nPlots; ++i) {
	   		gwJPanel[i].plotLine(xMin[i], xMax[i], nPoints[i], colorA[colorIndex], plotShapeA[shapeIndex]);
	   	}

		shapeIndex++;
		if (shapeIndex >= plotShapeA.length)
			shapeIndex = 0;
		colorIndex++;
		if (colorIndex >= colorA.length)
			colorIndex = 0;
	}
   
   public static void main( String[] args )
   {
      new GridBagLayoutEnlargeExample();
   }
    
  
   /*
    * Panel showing a plot.  Always same title and position/size of axes
    */

	class PlotGWJPanel extends GWJPanel 
	{	
		private static final long serialVersionUID = 1L;
		
		private double slopeStart;// Starting slope
		/**
		 * Holds Java's default 0.0 until the first reset in plotLine sets it to slopeStart; after
		 * each drawn line it grows by deltaSlope.
		 */
		private double slope;			// Slope of this plot - change plot to plot
		private double deltaSlope; // Change in slope plot to plot
		private double intercept;
		
		private double xMin;
		private double xMax;
		private double yMin;
		private double yMax;
		private int nLines;
		/**
		 * Lines drawn since the last reset; compared with nLines in plotLine.
		 */
		private int plotCount = 0;
		private String title;

		private GraphicsWindow gw;
		private GraphicsWindow gwLabel;
	
		public PlotGWJPanel(int width, int height, double xMin, double xMax, double yMin, double yMax,
							double slopeStart, double deltaSlope, double intercept, int nLines, String title) 
		{
			super(width, height);
			this.xMin = xMin;
			this.xMax = xMax;
			this.yMin = yMin;
			this.yMax = yMax;
			this.slopeStart = slopeStart;
			this.deltaSlope = deltaSlope;
			this.intercept = intercept;
			this.nLines = nLines;
			this.title = title;
			
			addMouseListener(  new EnlargeListener());  		
			initPlot();
		}
	
		/**
		 * Adds a label window with the centered title and a plot window scaled to this panel's
		 * data limits with red axes; plotLine calls it again after every reset.
		 */
		private void initPlot() {  			
		 	//create and add title label
		 	gwLabel = new GraphicsWindow("label", 0.0, 0.9, 1.0, 1.0, 
	                                  0.0, 0.9,  1.0, 1.0);
	        addGraphicsWindow(gwLabel);
			gwLabel.setPlotScale(0.0, 0.0, 1.0, 1.0);
			// Title
			GWBufferedImage bImage = gwLabel.getOwner();
			Font baseFont = bImage.getDefaultFont();
			Font titleFont = baseFont.deriveFont(baseFont.getSize2D() + 8F);
	        TextLayout textLayout = new TextLayout(title, titleFont, bImage.getFontRenderContext(titleFont));
			Rectangle2D bounds = textLayout.getBounds();  // Bounds of baseline of text
		
			// TextLayout bounds are relative to the baseline, so getY() is negative (the ascent);
			// subtracting it moves the baseline down by the ascent, and half the height adds a
			// margin.
			double tY = gwLabel.getDyTop() -  bounds.getY() + 0.5*bounds.getHeight();  // Y location of title
			double tWDevice = bounds.getWidth();
			double tX = gwLabel.getDxLeft() + ((gwLabel.getDxRight() - gwLabel.getDxLeft())- tWDevice)/2.;
			GWLayerStringDC titleLayer = new GWLayerStringDC(textLayout, tX, tY);
			gwLabel.addGWLayer(titleLayer);
			
						
		 	//create and add plot panel
	        gw = new GraphicsWindow("one", 0.15, 0.1, 0.95, 0.85, 
	                                  0.0, 0.0,  1.00, 0.89);
	        addGraphicsWindow(gw);
			gw.setPlotScale(xMin, yMin, xMax, yMax);
	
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
		}
	
		public void plotLine(double xMin, double xMax, int nPoints, Color c, Shape s) {
			plotCount++;
			if (plotCount > nLines) {
				gw.erase(false);
				slope = slopeStart;
				plotCount = 0;
				initPlot();
				return;
			}
			
			GWLayers lineLayer = new GWLayers();
		    GWLayers shapeLayer = new GWLayers();	
		    shapeLayer.setFill(new Boolean(true));
	
			// Always clip 
			lineLayer.setCliptoDataArea();   // Clip to data area
			shapeLayer.setCliptoDataArea();
			
			double curX = xMin;
			double curY = 0.0;
			// Step that puts the last of nPoints samples at xMax; for example (100 − 0) / 29 ≈
			// 3.45 for 30 points.
			double dX = (xMax - xMin)/(nPoints - 1);
			
			double prevX = 0.0;
			double prevY = 0.0;
			lineLayer.setPaint(c);
			shapeLayer.setPaint(c);
			
			for (int i=0; i<nPoints; ++i) {
				// y = slope·x + intercept.
				curY = slope*curX + intercept;
				
				// A filled marker at every sample; the connecting segment is skipped for the first
				// sample, which has no previous point.
				shapeLayer.addGWLayer(new GWLayerShapeDC(s, curX, curY));
				if (i != 0)
					lineLayer.addGWLayer(new GWLayerShapePC(new Line2D.Double(prevX, prevY, curX, curY)));
				
				prevX = curX;
				prevY = curY;
				
				curX += dX;
			}
			gw.addGWLayer(lineLayer);
	  		gw.addGWLayer(shapeLayer);
	    	// Each later line on this panel is steeper by deltaSlope.
	    	slope += deltaSlope;
		}
		
		
		class EnlargeListener extends MouseAdapter {
			public EnlargeListener() {}
			   
			public void mouseClicked(MouseEvent e) {
			    // Each click opens another frame built from this panel's buffered image.
			    new EnlargementFrame(getGWBufferedImage());
			}
		}
	
	}
	

    /** Timer task adding a new line to every plot */
    class Updater extends TimerTask {
        public void run() {
   			plotLine();
        }
    }
    
	/**
	 * Separate window showing a plot's image in a new GWJPanel; DISPOSE_ON_CLOSE closes only this
	 * frame, while the main frame exits the program.
	 */
	class EnlargementFrame extends JFrame {
		private GWJPanel gwJPanel2nd;
		
		public EnlargementFrame(GWBufferedImage bi) {
  		    gwJPanel2nd = new GWJPanel(bi);
   		    setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		    JPanel panel = new JPanel();
		    panel.setBackground(Color.WHITE);
	        panel.setLayout(new BorderLayout());
	        this.getContentPane().setBackground(Color.white);
		    this.getContentPane().setLayout(new BorderLayout());
		    this.getContentPane().add(panel, BorderLayout.CENTER);
		    
   		    this.addWindowListener(new WindowAdapter() 
			{
				public void windowClosing(WindowEvent e) {
				    // Calls removeNotification on the copy panel when its window closes.
				    if ( gwJPanel2nd != null ) gwJPanel2nd.removeNotification();
				}
			});
		   
   		    panel.add(gwJPanel2nd, BorderLayout.CENTER);
			this.pack();
			this.setVisible(true);
			// A fixed 400x400 size replaces the packed size.
			this.setSize(400, 400); 
		    this.validate();
		}
	}
   
}
