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

import java.awt.BasicStroke;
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
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JFrame;

/**
 * Demo that adds a new straight line on every timer tick. The newest line gets a wide stroke with
 * black shapes drawn on top, and everything is cleared after 21 lines.
 */
public class HighlightingUpdatingPlot1{
	private double slopeStart = 0.3;
	private double slope = slopeStart;
	private double deltaSlope = 0.3;
	private double intercept = 0.0;
	private int colorIndex = 0;
	private int shapeIndex = 0;
	private int numPoints = 30;
	private Shape[] plotShapeA = { GWPlotShape.SQUARE, GWPlotShape.CIRCLE, GWPlotShape.DIAMOND, GWPlotShape.TRIANGLE_UP,
			GWPlotShape.RECTANGLE_HORZ };
	private Color[] colorA = { Color.red, Color.green, Color.cyan, Color.blue, Color.orange };
	private GraphicsWindow gwSave;
	private int plotCount = 0;
	private GWLayers lineLayerSave = null;
	private GWLayers shapeLayerSave = null;
	public HighlightingUpdatingPlot1(){
		JFrame frame = new JFrame("Highlighting Updating Plot 1");
		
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
		String chLabel = new String("Highlighting Updating Plot 1");
		TextLayout titleLayout = new TextLayout(chLabel,
			               font,
			               gwShadow.getFontRenderContext(font));


		
		Rectangle2D labelBounds = titleLayout.getBounds();

		// Title baseline is the window top plus leading plus the text's bounding height.
		double dyLabel = gwLabel.getDyTop() + titleLayout.getLeading() + labelBounds.getHeight();
		double dxLabel = gwLabel.getDxLeft()
				+ (gwLabel.getDxRight() - gwLabel.getDxLeft() - labelBounds.getWidth()) / 2.0;

		gwLabel.addGWLayer(new GWLayerStringDC(titleLayout,dxLabel,dyLabel));
		
		dyLabel += titleLayout.getLeading() + titleLayout.getDescent();
		
		// Create Date String
		String tzLabel = new Date().toString();
		
		TextLayout dateLayout = new TextLayout(tzLabel,
			               defaultFont,
			               gwShadow.getFontRenderContext(defaultFont));


		
		labelBounds = dateLayout.getBounds();

		dyLabel += labelBounds.getHeight();

		// Right-aligns the date, leaving a gap of about one average character width (bounds width
		// divided by character count).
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
		
		// java.util.Timer runs Updater on its own background thread, so plotLine runs there rather
		// than on the Swing event thread. A 66 ms period gives about 15 plots per second.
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
		
		
		// This is also reached from the reset in plotLine, so each cycle's first line starts at
		// slopeStart.
		slope = slopeStart;
		plotCount = 0;		
		
		// Initial plot
		plotLine(gw,0.0,100.0);
	}
	
	// xStart and xEnd are the x interval
	private void plotLine(GraphicsWindow gw,double xStart, double xEnd){
		
		// Maximum number of plots - reset the plot.
		if(plotCount > 20){
			gw.erase(false); // Erase everything including axis
			// Dropped so the next call does not re-add layers that belonged to the erased plot.
			shapeLayerSave = null;
			lineLayerSave = null;
			
			slope = slopeStart;
			plotCount = 0;
			
			initPlot(gw);
			
			return;
		}

		//  The previous shape and line layers are re-added to the graphics window
		//  with clear on draw set; the old line layer loses its wide stroke.
		
		if(shapeLayerSave != null && lineLayerSave != null){

			//	Make clear on draw so that only the last shape layer, line layer needs
			// to call draw();
			
			gw.restoreRGBDataArea(false); // Restore the graphics window to last "good state"

			// The restore above returns the data area to what saveRGBDataArea held before the
			// previous plot was added. That lets the old layers be re-added in their plain form.
			lineLayerSave.setClearOnDraw(true);
			shapeLayerSave.setClearOnDraw(true);

			// Drop the wide stroke of the previous line layer
			lineLayerSave.setStroke(null);
			// The line layer goes in before the shape layer so the old shapes are drawn over the
			// old line.
			gw.addGWLayer(lineLayerSave,false);
			gw.addGWLayer(shapeLayerSave,false);
		}
		// Save the data area before the new plot is added
		gw.saveRGBDataArea();
		// The data area was saved just above, before any of this plot's layers are added. The next
		// call restores to this point.
		plotCount += 1;		
		GWLayers lineLayer = new GWLayers();
		GWLayers shapeLayer = new GWLayers();
		GWLayers shapeOnTopLayer = new GWLayers();
		
		shapeLayer.setFill(new Boolean(true));
		
		// Slope reaches 6.3 on the 21st line, so y goes up to 630 against a scale top of 200.
		// Clipping keeps those lines inside the data area.
		lineLayer.setCliptoDataArea();
		shapeLayer.setCliptoDataArea();
		shapeOnTopLayer.setCliptoDataArea();		
		
		// x, y valuse in the the plot window
		double x = xStart;
		double y = 0.0;		
		
		// numPoints-1 intervals put the last point on xEnd, for example 100/29 ≈ 3.45. numPoints
		// must be at least 2.
		double dx =  (xEnd - xStart)/(numPoints-1);
		
		Shape shape = plotShapeA[shapeIndex];
		Color color = colorA[colorIndex];
		
		double xPrev=0.0,yPrev=0.0;
		
		lineLayer.setPaint( color);
		shapeLayer.setPaint( color);
		shapeOnTopLayer.setPaint( Color.black);

		// The wide stroke marks only the newest line. It is set to null when the line is re-added
		// as an old layer.
		lineLayer.setStroke(new BasicStroke(2.0f));
		lineLayer.setClearOnDraw(false);
		shapeLayer.setClearOnDraw(false);

 		for(int i=0;i<numPoints;i++){
			y = slope*x + intercept;
			
			shapeLayer.addGWLayer(new GWLayerShapeDC(shape,x,y));
			
			shapeOnTopLayer.addGWLayer(new GWLayerShapeDC(shape,x,y));
			// Skip line layer for first plotted point
			if( i != 0) lineLayer.addGWLayer(new GWLayerShapePC(new Line2D.Double(xPrev,yPrev,x,y)));
			
			xPrev = x;
			yPrev = y;
			
			x += dx;
			
			
		}
		
		gw.addGWLayer(lineLayer,false);
		
		gw.addGWLayer(shapeLayer,false);
		
		// Must add the shape on top layer last to the graphics window
		gw.addGWLayer(shapeOnTopLayer);
		
		// Save the old layers
		shapeLayerSave = shapeLayer;
		lineLayerSave = lineLayer;
		
		// Both arrays hold 5 entries, so shape and color advance together. These indices are not
		// reset with the plot, so each 21-line cycle starts one entry later than the last (21 mod
		// 5 = 1).
		shapeIndex += 1;
		if(shapeIndex >= plotShapeA.length) shapeIndex = 0;
		
		colorIndex += 1;
		if(colorIndex >= colorA.length) colorIndex = 0;
		
		slope += deltaSlope;
	}

	public static void main(String arg[]){

		HighlightingUpdatingPlot1 hup = new HighlightingUpdatingPlot1();

	}
	
	// Plot the next line from a timer
	class Updater extends TimerTask {
		public void run(){

			plotLine(gwSave,0.0,100.0);
			

			
		}
	}
	
}
