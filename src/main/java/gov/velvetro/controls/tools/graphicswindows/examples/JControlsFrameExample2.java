package gov.velvetro.controls.tools.graphicswindows.examples;

import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.DaeConnectionListener;
import gov.velvetro.controls.framework.JControlsFrame;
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
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Shape;
import java.awt.font.TextLayout;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JPanel;
import javax.swing.UIManager;

/**
Illustrates timer driven line plots using JControlsFrames.
<p>
*/
public class JControlsFrameExample2 extends JControlsFrame
   implements DaeConnectionListener
	{
	private static final long serialVersionUID = 1L;
	
		// GUI section
	JPanel enclosingPanel;
	
	private double slopeStart = .3;
	private double slope = slopeStart;
	private double deltaSlope = .3;
	private double intercept = 0.;
	
	private int colorIndex = 0;
	private int shapeIndex = 0;
	
	private int numPoints = 30;
	
	// Plot symbols and colors, cycled through line by line.
	private Shape[] plotShapeA =
		{ GWPlotShape.SQUARE, GWPlotShape.CIRCLE, GWPlotShape.DIAMOND,
		GWPlotShape.TRIANGLE_UP, GWPlotShape.RECTANGLE_HORZ };
	private java.awt.Color[] colorA =
		{ Color.red, Color.green, Color.cyan, Color.blue, Color.orange };
		
	/**
	 * This is the plot window the timer draws into. It is set in the constructor before the timer
	 * is scheduled.
	 */
	private GraphicsWindow gwSave;	
		
    /**
    Runs the application.
    */
    public static void main(String[] args)
		{
			// Warning: Change default UI.
		UIManager.put(  "FermiTextFieldUI",
				"gov.velvetro.controls.tools.dialogs.UI.BasicFermiJTextFieldUI");
		UIManager.put(  "FermiTextAreaUI",
				"gov.velvetro.controls.tools.dialogs.UI.BasicFermiJTextAreaUI");	
		
			// Initialize the Application Manager.
		ApplicationManager.init(args);

			// Create frame.
		new JControlsFrameExample2();
		}


	/**
	 * Same layout as the first example, but only one line is drawn at first. A timer then adds the
	 * rest.
	 */
	public JControlsFrameExample2()
		{
		
		// Create graphics panel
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
			new TextLayout("JControlsFrame Example 2", font1, gwb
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
		
		// Now create the graphics window where we will draw.
		GraphicsWindow plotWindow = new GraphicsWindow("one", .1, .1, .95, .9,
				0., 0., 1., .94);		
			
		jPanel.addGraphicsWindow(plotWindow);
			
		plotWindow.setPlotScale(0., 0., 100., 200.);
			
		// This must be set before the timer starts, because Updater plots into gwSave.
		gwSave = plotWindow;
			
		initPlot(plotWindow);
					
			// Add graphics panel to frame layout.
		enclosingPanel.add(jPanel, java.awt.BorderLayout.CENTER);

				// Make the frame visible.  To force redraw of
				// the interior of newly displayed frames, use
				// invisible/visible.
			this.setVisible(false);
			this.setVisible(true);
			
			
				// Start timer.
			new Timer().schedule(new Updater(), 3000l, 33l);
					
		}

	/**
	 * Initialize the GUI.
	 * <hr>
	 */
	protected void jbInit() throws Exception
		{
		this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		
		// The root application panel is added to the center.
		enclosingPanel = new JPanel();
		enclosingPanel.setBackground(Color.white);
		enclosingPanel.setLayout(new BorderLayout());
		
			// Add the enclosing panel to the border center position.
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(enclosingPanel, BorderLayout.CENTER);

		} 		
		
	/**
	 * Request to close this frame.
	 * <p>
	 */
	protected void safeClose()
		{
		System.out.println("JControlsFrameExample2 safe close");
		
		super.safeClose();
		}	
		

	public Dimension getDefaultSize()
		{ return new Dimension(800, 600); }

		
	/**
	 * Plot axes and the first line.
	 * <hr>
	 */
    private void initPlot(GraphicsWindow plotWindow)
    	{

    		// Horizontal axis.
		GWAxisLayer horzAxis = new GWHorzAxisLayer(plotWindow);
		horzAxis.setPaint(java.awt.Color.red);
		horzAxis.getAxisLabelLayer().setLabel("Horizontal Bottom");
		horzAxis.getAxisLabelLayer().setPaint(java.awt.Color.blue);
		horzAxis.getAxisMinorTickLayer().setNTicks(4);
		
			// Add the axis to the corresponding GWWindow.
		plotWindow.addGWLayer(horzAxis);

			// Vertical axis.
		GWAxisLayer vertAxis = new GWVertAxisLayer(plotWindow);
		vertAxis.setPaint(java.awt.Color.red);
		vertAxis.getAxisLabelLayer().setLabel("Vertical Left");
		vertAxis.getAxisLabelLayer().setPaint(java.awt.Color.blue);
		vertAxis.getAxisMinorTickLayer().setNTicks(4);

		plotWindow.addGWLayer(vertAxis);
		
		slope = slopeStart;
		// plotCount must be zero before this plotLine call. plotLine calls initPlot once the count
		// exceeds 60, and a stale count would recurse again.
		plotCount = 0;
		plotLine(plotWindow, 0., 100.);

		}
		
	/**
	 * Counts lines drawn since the last restart. It is written from the constructor and then from
	 * the timer thread.
	 */
	private   int plotCount = 0;

    /**
     * Adds one line per call and advances slope, shape and color. Once 61 lines are shown, the
     * next call erases the window and starts over with the axes and the first line.
     */
    private void plotLine(GraphicsWindow plotWindow, double argMin, double argMax)
    	{
			// After 60 lines, erase and start over.
			if(plotCount > 60)
				{
				
				plotWindow.erase(false);
				
				slope = slopeStart;
				plotCount = 0;
				
				initPlot(plotWindow);
				
				// The restart has already drawn its line through initPlot, so the rest of this
				// call must not run.
				return;
				
				}
				
			// The count reaches 61 after 61 lines, and the next call restarts. At one call per 33
			// ms, a cycle lasts about 2 seconds.
			plotCount++;
    	    	
		GWLayers layersLines = new GWLayers();
		GWLayers layersLineShapes = new GWLayers();
		layersLineShapes.setFill(new Boolean(true)); // Fill shape
		
		layersLines.setCliptoDataArea();
		layersLineShapes.setCliptoDataArea();

		double argVal = argMin;
		double fVal = 0.;
		double deltaArg = (argMax - argMin)/(numPoints - 1);
		Point2D.Double fromPoint = new Point2D.Double();
		Point2D.Double toPoint = new Point2D.Double();
		
			// Determine shape and color for this line.
		Shape shape = plotShapeA[shapeIndex];
		java.awt.Color color = colorA[colorIndex];
		
		layersLines.setPaint(color);
		layersLineShapes.setPaint(color);
		
		for(int kp = 0; kp < numPoints; kp++, argVal += deltaArg)
			{
			// Slope grows by .3 per line with no cap. Line 7 has slope 2.1 and passes 200 before x
			// = 100, and line 61 has slope 18.3. Both layers clip to the data area.
			fVal = slope * argVal + intercept;
			
			toPoint.setLocation(argVal, fVal);
				
			GWLayerShapeDC plotLayer = new GWLayerShapeDC(shape, argVal, fVal);
				// Add plot symbol
			layersLineShapes.addGWLayer(plotLayer);
			if(kp != 0)
				{ // Connect to the previous point.
				layersLines.addGWLayer(new GWLayerShapePC(
						new Line2D.Double(fromPoint, toPoint)));
				}
		
			fromPoint.setLocation(argVal, fVal);
			
			}
			
		plotWindow.addGWLayer(layersLines, false);
		plotWindow.addGWLayer(layersLineShapes);

		// The indices are not reset on restart. With 61 lines per cycle and five entries, each
		// cycle starts one shape and color further along.
		shapeIndex++;
		if(shapeIndex >= plotShapeA.length)
			shapeIndex = 0;
			
		colorIndex++;
		if(colorIndex >= colorA.length)
			colorIndex = 0;
			
		slope += deltaSlope;
		
    	}
	/**
	 * Interface DaeConnectionListener method.
	 *<p>
	 *@param isLocked true to lock the gui, false otherwise
	 */
	public void settingsLockChange(boolean isLocked)
		{

		}	
	/**
	 * Interface DaeConnectionListener method.
	 * <hr>
	 */
	public void daeException(java.lang.Exception daeException)
		{

		}
	/**
	 * Interface DaeConnectionListener method.
	 * <hr>
	 */
	public void daeStatusChange(short oldStatus, short newStatus)
		{

		}			
	/**
	 * Timer task that plots the next line.
	 * <hr>
	 */
	class Updater extends TimerTask
		{
		/**
		 * Runs on the java.util.Timer thread, not the Swing event thread. The first run comes 3000
		 * ms after scheduling, then roughly every 33 ms.
		 */
		public void run()
			{
			plotLine(gwSave, 0., 100.);	
			}
		}
		
	}
