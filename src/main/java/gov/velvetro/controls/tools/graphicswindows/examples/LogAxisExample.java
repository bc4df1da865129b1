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
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Date;

import javax.swing.JFrame;

/**
 * Log y-axis example.
 * <hr>
 */
public class LogAxisExample
	{
	private int numPoints = 30;
	
	private Shape plotShape = GWPlotShape.SQUARE;

	private Color color = Color.red;	
	
	// Declare the graphics windows
	private GraphicsWindow[] gwSave = new GraphicsWindow[2];
	
	private double fMax = 200.;
	private double argMax = 100.;
	private double argMin = 0.;
	
	private double expFactor = 50.;
	
	
		// 1 = linear scale, 2 = log scale, one per graphics window.
	private int[] scaleType = new int[] { 1, 2 };
		
		// 1 = linear scale between powers of 10,
		// 2 = log scale between powers of 10
	private int logTickScaleType = 2;

	/**
	 * Builds a title window and two plot windows side by side. They plot the same decaying
	 * exponential, one with a linear y axis and one with a log y axis.
	 */
	public LogAxisExample()
		{
		// Create JFrame.
		JFrame jFrame = new JFrame("GraphicsWindows Axis Test 11");
		jFrame.getContentPane().setLayout(new BorderLayout());
		
		GWJPanel jPanel = new GWJPanel();
		
		// Title window
		GraphicsWindow gw = new GraphicsWindow("label", 0., .94, 1., 1., 0.,
				.94, 1., 1.);
		jPanel.addGraphicsWindow(gw);
		
		// Unit plot scale
		gw.setPlotScale(0., 0, 1., 1.);
		
		// Title
		GWBufferedImage gwb = gw.getOwner();
		Font font0 = gwb.getDefaultFont();
		Font font1 = font0.deriveFont(font0.getSize2D() + 4);
		TextLayout textLayout =
			new TextLayout("Log Plot Example", font1, gwb
					.getFontRenderContext(font1));
		Rectangle2D bounds = textLayout.getBounds();
		
			// y position of title (with ascent), leading is space before 
			// the text.
		double ydPos =
			gw.getDyTop() + textLayout.getLeading()
					+ bounds.getHeight();
		
			// Center the title.
		double xFac = gw.getDxRight() - gw.getDxLeft();
		double xdPos =
			gw.getDxLeft()
					+ (xFac - bounds.getWidth())
					/ 2.;
		
			// Add a title to the title window.
		gw.addGWLayer(new GWLayerStringDC(textLayout, xdPos, ydPos));
		
			// Now add the creation date to the title window.
		ydPos += textLayout.getLeading() + textLayout.getDescent();
		
		textLayout =
			new TextLayout((new Date()).toString(), font0, gwb
					.getFontRenderContext(font0));
		
		bounds = textLayout.getBounds();
		
			// y position of date string
		ydPos += bounds.getHeight();
		
			// Place right justified, leave width(1 char) + blank at right
		double widthOfOneChar = bounds.getWidth() / textLayout.getCharacterCount();
		
		xdPos = gw.getDxRight() - bounds.getWidth() - widthOfOneChar;
		
			// Add date string to the title window.
		gw.addGWLayer(new GWLayerStringDC(textLayout, xdPos, ydPos));
			
		gwSave[0] = new GraphicsWindow("one", .1, .1, .45, .9,
									0., 0., .5, .94);
		jPanel.addGraphicsWindow(gwSave[0]);


			double minY_0 = 0.;
			// Log windows hold natural logs of y. Their range runs from ln 20, about 3.00, to ln
			// 200, about 5.30. The smallest value plotted, about 27.1 at x = 100, stays above the
			// floor of 20.
			if(scaleType[0] == 2)
				minY_0 = Math.log(20.);

			double maxY_0 = fMax;
			if(scaleType[0] == 2)
				maxY_0 = Math.log(maxY_0);		
		gwSave[0].setPlotScale(argMin, minY_0, argMax, maxY_0);	

		// Second plot window.
		gwSave[1] = new GraphicsWindow("two", .6, .1, .95, .9, .5, 0., 1., .94);
		jPanel.addGraphicsWindow(gwSave[1]);
		
			double minY_1 = 0.;
			if(scaleType[1] == 2)
				minY_1 = Math.log(20.);
	
			double maxY_1 = fMax;
			if(scaleType[1] == 2)
				maxY_1 = Math.log(maxY_1);
		gwSave[1].setPlotScale(argMin, minY_1, argMax, maxY_1);
			
		// Initialize plot.	
		initPlot(0);
		// initPlot reads gwSave, so both windows must be created and scaled before these calls.
		initPlot(1);

		jFrame.getContentPane().add(jPanel, java.awt.BorderLayout.CENTER);
		
		jFrame.getContentPane().setBackground(Color.white);
	    //add an actionListener for the close box of the window
		jFrame.addWindowListener( new WindowAdapter()
		            {
					public void windowClosing( WindowEvent e)
						{
						// Closing the window ends the whole process.
						System.exit(0);
			            }
					}
				);

		

		jFrame.pack();
		jFrame.setVisible(true);
		}	
	
	
	/**
	 * Plot axes and the function in one graphics window.
	 * <hr>
	 *@param k graphicsWindow array index to process, 0 or 1.
	 */
    private void initPlot(int k)
    	{
    	GraphicsWindow gw = gwSave[k];
    	
		GWAxisLayer horzAxis = new GWHorzAxisLayer(gw);
		horzAxis.setPaint(java.awt.Color.red);
		horzAxis.getAxisLabelLayer().setLabel("Horizontal Linear");
		horzAxis.getAxisLabelLayer().setPaint(java.awt.Color.blue);
		horzAxis.getAxisMinorTickLayer().setNTicks(4);
		
        // Add the axis to the corresponding GWWindow.
		gw.addGWLayer(horzAxis);

		GWAxisLayer vertAxis = new GWVertAxisLayer(gw);
		vertAxis.setPaint(java.awt.Color.red);
		if(scaleType[k] == 2)
			vertAxis.getAxisLabelLayer().setLabel("Vertical Log");
		else
			vertAxis.getAxisLabelLayer().setLabel("Vertical Linear");
			
		vertAxis.getAxisLabelLayer().setPaint(java.awt.Color.blue);
		vertAxis.getAxisMinorTickLayer().setNTicks(4);
		// The axis scale type must agree with the plot scale set in the constructor and with the
		// log taken in plotFunction. All three read scaleType[k].
		vertAxis.setScaleType(scaleType[k]);
		if(scaleType[k] == 2)
			{
			// The log tick setting is only applied to a log axis.
			vertAxis.setLogTickScaleType(logTickScaleType);
			}
			
		gw.addGWLayer(vertAxis);

		plotFunction(k);
    	}
		
		
		// Plot the decaying exponential in one graphics window.
	private void plotFunction(int k)
		{
		GraphicsWindow gw = gwSave[k];
		
		GWLayers layersLines = new GWLayers();
		GWLayers layersLineShapes = new GWLayers();
		
		
		layersLineShapes.setFill(new Boolean(true)); 

		layersLines.setCliptoDataArea();
		layersLineShapes.setCliptoDataArea();

		layersLines.setPaint(color);
		layersLineShapes.setPaint(color);

			double argVal = argMin;
			double fVal = 0.;
			// This divides by numPoints while the loop runs through numPoints inclusive. That
			// gives 31 points with a step of 100/30, about 3.33.
			double deltaArg = (argMax - argMin)/numPoints;
			Point2D.Double fromPoint = new Point2D.Double();
			Point2D.Double toPoint = new Point2D.Double();
			
		for(int kp = 0; kp <= numPoints; kp++)
			{
			// Computing argVal from kp, rather than adding the step, keeps rounding from building
			// up, so the last point lands on argMax.
			argVal = argMin + deltaArg * kp;
			// y = 200 e^(-x/50). For example, 200 at x = 0, about 73.6 at x = 50, and about 27.1
			// at x = 100.
			fVal = fMax * Math.exp(-argVal/expFactor);

			// fVal stays positive while fMax is positive, so its log is finite. This uses the same
			// natural log as the plot scale.
			if(scaleType[k] == 2)
				fVal = Math.log(fVal);

			toPoint.setLocation(argVal, fVal);
			
			GWLayerShapeDC plotLayer = new GWLayerShapeDC(plotShape, argVal, fVal);
				// Add plot symbol
			layersLineShapes.addGWLayer(plotLayer);
			if(kp != 0)
				{ // Connect to the previous point.
				layersLines.addGWLayer(new GWLayerShapePC(
						new Line2D.Double(fromPoint, toPoint)));
				}
		
			fromPoint.setLocation(argVal, fVal);
			
			}
			
		gw.addGWLayer(layersLines, false);
		gw.addGWLayer(layersLineShapes);
		}	
	
	public static void main(String argv[])
		{
		new LogAxisExample();
		}
	}
