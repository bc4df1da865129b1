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

import javax.swing.JPanel;
import javax.swing.UIManager;

/**
Illustrates line plots using JControlsFrames.
<p>
*/
public class JControlsFrameExample1 extends JControlsFrame
   implements DaeConnectionListener
	{
	private static final long serialVersionUID = 1L;
	
		// Graphical User Interface section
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
    Runs the application.
    
    @param args application arguments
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
		new JControlsFrameExample1();
		}


	/**
	 * Builds a title window and a plot window inside one GWJPanel. enclosingPanel is only assigned
	 * in jbInit, so it must already exist when this constructor adds the panel to it.
	 */
	public JControlsFrameExample1()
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
		// The title uses the default font enlarged by 4 points. The date below it keeps the
		// default size.
		Font font1 = font0.deriveFont(font0.getSize2D() + 4);
		TextLayout textLayout =
			new TextLayout("JControlsFrame Example 1", font1, gwb
					.getFontRenderContext(font1));
		Rectangle2D bounds = textLayout.getBounds();
		
			// y position of title (with ascent), leading is space before 
			// the text.
		double ydPos =
			gw.getDyTop() + textLayout.getLeading()
					+ bounds.getHeight();
		
			// Center the title.
		double xFac = gw.getDxRight() - gw.getDxLeft();
		// The free space is split evenly on both sides. For example, a window 400 wide and a title
		// 160 wide put the title at left + 120.
		double xdPos =
			gw.getDxLeft()
					+ (xFac - bounds.getWidth())
					/ 2.;
		
			// Add a title to the title window.
		gw.addGWLayer(new GWLayerStringDC(textLayout, xdPos, ydPos));
		
			// Now add the creation date to the title window.
		ydPos += textLayout.getLeading() + textLayout.getDescent();
		
		// Reassigning textLayout and bounds leaves the title layer untouched, because that layer
		// keeps the earlier TextLayout object.
		textLayout =
			new TextLayout((new Date()).toString(), font0, gwb
					.getFontRenderContext(font0));
		
		bounds = textLayout.getBounds();
		
			// y position of date string
		ydPos += bounds.getHeight();
		
			// Place right justified, leave width(1 char) + blank at right
		double widthOfOneChar = bounds.getWidth() / textLayout.getCharacterCount();
		
		// The gap is one average character wide. A date 168 wide with 28 characters ends 6 units
		// short of the right edge. Date.toString is never empty, so the character count is never
		// zero.
		xdPos = gw.getDxRight() - bounds.getWidth() - widthOfOneChar;
		
			// Add date string to the title window.
		gw.addGWLayer(new GWLayerStringDC(textLayout, xdPos, ydPos));
		
		
		// Plot window
		GraphicsWindow plotWindow = new GraphicsWindow("one", .1, .1, .95, .9,
				0., 0., 1., .94);
		jPanel.addGraphicsWindow(plotWindow);
		// X runs 0 to 100, matching the range plotLine is given. Y runs 0 to 200, which holds all
		// five lines: the steepest has slope 1.5 and ends at 150.
		plotWindow.setPlotScale(0., 0., 100., 200.);
		initPlot(plotWindow);
		
			// Add graphics panel to frame layout.
		enclosingPanel.add(jPanel, java.awt.BorderLayout.CENTER);

				// Make the frame visible.  To force redraw of
				// the interior of newly displayed frames, use
				// invisible/visible.
			this.setVisible(false);
			this.setVisible(true);			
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
		System.out.println("JControlsFrameExample1 safe close");
		
		super.safeClose();
		}	
		

	public Dimension getDefaultSize()
		{ return new Dimension(800, 600); }

		
	/**
	 * Plot axes and five lines.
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
		
		// The five lines get slopes .3, .6, .9, 1.2 and 1.5. shapeIndex and colorIndex are not
		// reset here and keep cycling.
		slope = slopeStart;
		plotLine(plotWindow, 0., 100.);
		plotLine(plotWindow, 0., 100.);
		plotLine(plotWindow, 0., 100.);
		plotLine(plotWindow, 0., 100.);
		plotLine(plotWindow, 0., 100.);

		}

    /**
     * Adds one straight line of numPoints symbols joined by segments over argMin..argMax. It then
     * advances slope, shape and color for the next call. Each call adds two more layers to
     * plotWindow.
     */
    private void plotLine(GraphicsWindow plotWindow, double argMin, double argMax)
    	{
    	    	
		GWLayers layersLines = new GWLayers();
		GWLayers layersLineShapes = new GWLayers();
		layersLineShapes.setFill(new Boolean(true)); 
		
		layersLines.setCliptoDataArea();
		layersLineShapes.setCliptoDataArea();

		double argVal = argMin;
		double fVal = 0.;
		// Dividing by numPoints - 1 puts the last point on argMax. For example, 30 points over
		// 0..100 step by 100/29, about 3.45. numPoints must be above 1, because 1 gives an
		// infinite step.
		double deltaArg = (argMax - argMin)/(numPoints - 1);
		// Line2D.Double copies the coordinates of its end points, so these two points can be
		// reused for every segment.
		Point2D.Double fromPoint = new Point2D.Double();
		Point2D.Double toPoint = new Point2D.Double();
		
			// Determine shape and color for this line.
		Shape shape = plotShapeA[shapeIndex];
		java.awt.Color color = colorA[colorIndex];
		
		layersLines.setPaint(color);
		layersLineShapes.setPaint(color);
		
		// argVal is accumulated, so rounding may leave the last value slightly off argMax.
		for(int kp = 0; kp < numPoints; kp++, argVal += deltaArg)
			{
			fVal = slope * argVal + intercept;
			
			toPoint.setLocation(argVal, fVal);
				
			GWLayerShapeDC plotLayer = new GWLayerShapeDC(shape, argVal, fVal);
				// Add plot symbol
			layersLineShapes.addGWLayer(plotLayer);
			// The first point has no predecessor, so 30 points give 29 segments.
			if(kp != 0)
				{ // Connect to the previous point.
				layersLines.addGWLayer(new GWLayerShapePC(
						new Line2D.Double(fromPoint, toPoint)));
				}
		
			// This is set after the segment is built, so the next pass connects back to this
			// point.
			fromPoint.setLocation(argVal, fVal);
			
			}
			
		plotWindow.addGWLayer(layersLines);
		plotWindow.addGWLayer(layersLineShapes);

		shapeIndex++;
		// Both arrays hold five entries, so shapes and colors stay paired and repeat every five
		// lines.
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

	}
