/*
 * Builds a window with a title-and-date strip above a plot area, then a java.util.Timer thread
 * keeps adding straight lines of 30 marked points, each steeper than the last. Each new line gets
 * its own colour and marker shape plus a small black filled circle at every point. The previous
 * line's layers are then re-added with clear-on-draw set. The timer task counts ticks so a line
 * appears only every 8 ticks or every tick. After 21 lines the plot is erased, the cadence
 * switches to the other value, and initPlot redraws the axes and starts again.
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
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JFrame;

public class HighlightingUpdatingPlot2{
	private double slopeStart = 0.3;
	private double slope = slopeStart;
	private double deltaSlope = 0.3;
	private double intercept = 0.0;
	private int colorIndex = 0;
	private int shapeIndex = 0;
	private int numPoints = 30;
	/**
	 * Both arrays hold five entries and their indices advance together, so each marker shape
	 * always pairs with the same colour.
	 */
	private Shape[] plotShapeA = { GWPlotShape.SQUARE, GWPlotShape.CIRCLE, GWPlotShape.DIAMOND, GWPlotShape.TRIANGLE_UP,
			GWPlotShape.RECTANGLE_HORZ };
	private Color[] colorA = { Color.red, Color.green, Color.cyan, Color.blue, Color.orange };
	private GraphicsWindow gwSave;
	private int plotCount = 0;
	private GWLayers lineLayerSave = null;
	private GWLayers shapeLayerSave = null;
	
	/**
	 * Drawn at every point on top of the coloured marker.
	 */
	private Shape smallCircle = new Ellipse2D.Double(-1, -1, 3, 3);

	/**
	 * Timer ticks left before the next line is plotted.
	 */
	private int updateCount = 1;
	
	/**
	 * Tick counts used in turn after each reset: 8 ticks of 66 ms give about 528 ms between lines,
	 * and 1 gives a line on every tick.
	 */
	private int[] updateCountStart = {8,1};
	
	private int updateCountStartIndex = 0;
	public HighlightingUpdatingPlot2(){
		JFrame frame = new JFrame("Highlighting Updating plot 2");
		
		frame.getContentPane().setLayout(new BorderLayout() );
		
		GWJPanel cibJp = new GWJPanel();
		
		// ---------------------------------------------------
		// Label graphics window
		// ---------------------------------------------------
		GraphicsWindow gwLabel = new GraphicsWindow(
				"label",
				0.0,0.94,1.0,1.0,
				0.0,0.94,1.0,1.0);
		cibJp.addGraphicsWindow(gwLabel);
		gwLabel.setPlotScale(
				0.0,0.0,
				1.0,1.0);
		GWBufferedImage gwShadow = gwLabel.getOwner();
		
		Font defaultFont = gwShadow.getDefaultFont();
		Font font = defaultFont.deriveFont(defaultFont.getSize2D()+4.0f);
		String chLabel = new String("Highlighting Updating plot 2");
		TextLayout titleLayout = new TextLayout(chLabel,
			               font,
			               gwShadow.getFontRenderContext(font));


		
		Rectangle2D labelBounds = titleLayout.getBounds();

		double dyLabel = gwLabel.getDyTop() + titleLayout.getLeading() + labelBounds.getHeight();
		// Centres the title horizontally: left edge plus half the leftover width.
		double dxLabel = gwLabel.getDxLeft()
				+ (gwLabel.getDxRight() - gwLabel.getDxLeft() - labelBounds.getWidth()) / 2.0;

		gwLabel.addGWLayer(new GWLayerStringDC(titleLayout,dxLabel,dyLabel));
		
		// Moves the baseline below the title before adding the date line's height.
		dyLabel += titleLayout.getLeading() + titleLayout.getDescent();
		
		// Create Date String
		String tzLabel = new Date().toString();
		
		TextLayout dateLayout = new TextLayout(tzLabel,
			               defaultFont,
			               gwShadow.getFontRenderContext(defaultFont));


		
		labelBounds = dateLayout.getBounds();

		dyLabel += labelBounds.getHeight();

		// Right-aligns the date, leaving a gap of one average character width, which is the total
		// width divided by the character count.
		dxLabel = gwLabel.getDxRight() - labelBounds.getWidth() - labelBounds.getWidth()/dateLayout.getCharacterCount();
		
		gwLabel.addGWLayer(new GWLayerStringDC(dateLayout,dxLabel,dyLabel));
		
		// ---------------------------------------------------
		// Plot graphics window
		// ---------------------------------------------------
		GraphicsWindow gwOne = new GraphicsWindow(
				"one",
				0.10,0.10,0.95,0.90,
				0.0,0.0,1.0,0.94);
		
		cibJp.addGraphicsWindow(gwOne);
		gwOne.setPlotScale(
				0.0,0.0,
				100.0,200.0);
		
		gwSave = gwOne; // Used for timer task
		initPlot(gwOne);
				
			
		frame.getContentPane().add(cibJp,BorderLayout.CENTER);
		
        frame.getContentPane().setBackground(Color.white);
        

		frame.addWindowListener( new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				System.exit(0);
			}
		});

		frame.pack();
		frame.setVisible( true );
		
		// Setup timer
		Timer timer = new Timer();
		
		// Set before scheduling so the first run counts down from the first entry, 8.
		updateCount = updateCountStart[updateCountStartIndex];  // Updates between plots
		
		timer.schedule(new Updater(),3000,66); // Do first update after 3 seconds. Repeat every 66ms

	}
	private void initPlot(GraphicsWindow gw){
		// Horizontal Axis Layer
		GWAxisLayer axisAboveHorz = new GWHorzAxisLayer(gw);
		axisAboveHorz.setPaint(Color.red);
		axisAboveHorz.getAxisLabelLayer().setLabel("Horizontal Bottom");
		axisAboveHorz.getAxisLabelLayer().setPaint(Color.blue);
		
		// Minor tick layer
		axisAboveHorz.getAxisMinorTickLayer().setNTicks(4);
			
		gw.addGWLayer(axisAboveHorz);
		
		// Vertical axis
		GWAxisLayer axisVert = new GWVertAxisLayer(gw);
		axisVert.setPaint(Color.red);
		axisVert.getAxisLabelLayer().setLabel("Vertical Left");
		axisVert.getAxisLabelLayer().setPaint(Color.blue);
		
		// Minor tick layer
		axisVert.getAxisMinorTickLayer().setNTicks(4);
			
		gw.addGWLayer(axisVert);
		
		
		slope = slopeStart;
		plotCount = 0;		
		
		// Initial plot
		plotLine(gw,0.0,100.0);
	}
	
	// xStart and xEnd are the x interval
	private void plotLine(GraphicsWindow gw,double xStart, double xEnd){
		
		// Maximum number of plots - reset the plot.
		if(plotCount > 20){
			// Wraps the index 0, 1, 0, ... so the next 21 lines use the other cadence.
			updateCountStartIndex += 1;
			if(updateCountStartIndex >= updateCountStart.length)  updateCountStartIndex = 0;
			// Overwrites the value the Updater reloaded just before this call, so the new cadence
			// applies to the very next line.
			updateCount = updateCountStart[updateCountStartIndex];
			
			// Axes are erased too, which is why initPlot must add them again.
			gw.erase(false); // Erase everything including axis
			shapeLayerSave = null;
			lineLayerSave = null;
			
			slope = slopeStart;
			plotCount = 0;
			
			// initPlot resets slope and plotCount and draws the first line itself, so this call
			// returns without plotting a second one.
			initPlot(gw);
			
			return;
		}

		//  The shape and line layer are updated by making the clear on draw attribute true.

		if(shapeLayerSave != null && lineLayerSave != null){
			// Make clear on draw so that only the last shape layer, line layer needs
			// to call draw();
			
			lineLayerSave.setClearOnDraw(true);
			shapeLayerSave.setClearOnDraw(true);
					// The saved layers are null on the first line after construction or a reset,
					// so this block is skipped then.
					gw.addGWLayer(lineLayerSave,false);
					
					// Re-add the shape layer after the line layer
					
					gw.addGWLayer( shapeLayerSave,false);
		}
		// Counts from 1 after initPlot; the reset happens on the call made when this has reached
		// 21.
		plotCount += 1;		
		GWLayers lineLayer = new GWLayers();
		GWLayers shapeLayer = new GWLayers();
		GWLayers shapeOnTopLayer = new GWLayers();
		
		shapeLayer.setFill(new Boolean(true));
		shapeOnTopLayer.setFill(new Boolean(true));
		lineLayer.setCliptoDataArea();
		shapeLayer.setCliptoDataArea();
		shapeOnTopLayer.setCliptoDataArea();		
		
		// x, y valuse in the the plot window
		double x = xStart;
		double y = 0.0;		
		
		// With 30 points over 0 to 100, dx = 100/29, about 3.45, so the last point lands at x of
		// about 100.
		double dx =  (xEnd - xStart)/(numPoints-1);
		
		Shape shape = plotShapeA[shapeIndex];
		Color color = colorA[colorIndex];
		
		double xPrev=0.0,yPrev=0.0;
		
		lineLayer.setPaint( color);
		shapeLayer.setPaint( color);
		shapeOnTopLayer.setPaint( Color.black);

		lineLayer.setClearOnDraw(false);
		shapeLayer.setClearOnDraw(false);

 		// Each point gets a marker and a top circle; a segment from the previous point is added
 		// from the second point on, so there are 29 segments.
 		for(int i=0;i<numPoints;i++){
			// The plot scale tops out at 200, so any slope above 2.0 runs past the top edge. By
			// the 21st line the slope is 0.3 + 20 × 0.3 = 6.3, giving y = 630 at x = 100; each
			// layer has setCliptoDataArea set.
			y = slope*x + intercept;
			
			shapeLayer.addGWLayer(new GWLayerShapeDC(shape,x,y));
			shapeOnTopLayer.addGWLayer(new GWLayerShapeDC(smallCircle,x,y));
			
			// Skip line layer for first plotted point
			if( i != 0) lineLayer.addGWLayer(new GWLayerShapePC(new Line2D.Double(xPrev,yPrev,x,y)));
			
			xPrev = x;
			yPrev = y;
			
			x += dx;
			
			
		}
		
		// Line first, then filled markers, then the top circles, so later layers draw over earlier
		// ones.
		gw.addGWLayer(lineLayer,false);
		
		gw.addGWLayer(shapeLayer,false);
		
		// Add the small circle layer last so it is on top of the other layers.
		gw.addGWLayer(shapeOnTopLayer);
		
		// Save the old layers
		shapeLayerSave = shapeLayer;
		// Kept so the next call can re-add them with clear-on-draw set.
		lineLayerSave = lineLayer;
		
		shapeIndex += 1;
		if(shapeIndex >= plotShapeA.length) shapeIndex = 0;
		
		colorIndex += 1;
		if(colorIndex >= colorA.length) colorIndex = 0;
		
		// Raised by 0.3 per line; initPlot resets it to 0.3.
		slope += deltaSlope;
	}

	public static void main(String arg[]){

		HighlightingUpdatingPlot2 hup = new HighlightingUpdatingPlot2();

	}
	
	// Plot the points
	class Updater extends TimerTask {
		public void run(){
			// With a start of 8 the count runs 7 down to 0, so a line is plotted on every 8th
			// tick; with 1 it reaches 0 on every tick.
			updateCount -= 1;
			if(updateCount > 0) return;
			
			// Reloaded before plotLine, which may change it again when it resets.
			updateCount = updateCountStart[updateCountStartIndex];
			
			plotLine(gwSave,0.0,100.0);
			

			
		}
	}
	
}
