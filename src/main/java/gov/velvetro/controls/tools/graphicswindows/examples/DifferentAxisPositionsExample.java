/*
 * Opens a window with a title strip and a plot area carrying four axes, then animates the plot by
 * adding a new straight line of markers every 33 ms. The constructor builds both GraphicsWindows
 * and calls initPlot, which adds the axes, resets the slope and line count, and draws the first
 * line through plotLine. Updater runs on a java.util.Timer thread and calls plotLine on the saved
 * plot window. Each call advances the shared slope, shape index and color index. Once more than 60
 * lines exist, plotLine erases the window and runs initPlot again.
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
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JFrame;

public class DifferentAxisPositionsExample {
	/**
	 * Each plotted line uses the current slope, then plotLine raises it by deltaSlope; initPlot
	 * and the reset in plotLine put it back to slopeStart.
	 */
	private double slopeStart = .3, slope = slopeStart, deltaSlope = .3, intercept = 0.;
	/**
	 * numPoints markers are drawn per line, joined by numPoints - 1 segments; the two indices wrap
	 * round their arrays and are not reset when the plot restarts.
	 */
	private int colorIndex = 0, shapeIndex = 0, numPoints = 30;
	/**
	 * Both arrays hold five entries, so shape and color advance together and the same pairing
	 * repeats every five lines.
	 */
	private Shape[] plotShapeA = { GWPlotShape.SQUARE, GWPlotShape.CIRCLE, GWPlotShape.DIAMOND, GWPlotShape.TRIANGLE_UP,
	 GWPlotShape.RECTANGLE_HORZ };
	private Color[] colorA = { Color.red, Color.green, Color.cyan, Color.blue, Color.orange };
	/**
	 * The plot window, kept so the timer task can reach it after the constructor's local variable
	 * has been reassigned.
	 */
	private GraphicsWindow gwSave;
	/**
	 * Lines drawn since the last initPlot; plotLine uses it to decide when to clear the window.
	 */
	private int plotCount = 0;


	public DifferentAxisPositionsExample() {
		GraphicsWindow gw;
		JFrame frame = new JFrame("Different Axis Positions Example");
		GWJPanel panel;
		double dxLeft;
		TextLayout tl;
		Font gwImageFont1, gwImageFont2;
		double dy2;
		Rectangle2D bounds2D;


		frame.getContentPane().setLayout(new BorderLayout());
		panel = new GWJPanel();
		// In the last four arguments the title window runs from 0.94 to 1 in the second and fourth
		// places, and the plot window from 0 to 0.94, so the two meet at 0.94.
		gw = new GraphicsWindow("label", .0, 0.94, 1.0, 1.0, 0., 0.94, 1., 1.);
		panel.addGraphicsWindow(gw);
		gw.setPlotScale(0., 0., 1., 1.); // set to non-element scale.

		// Add title to gw
		GWBufferedImage owner = gw.getOwner();
		gwImageFont1 = owner.getDefaultFont();
		gwImageFont2 = gwImageFont1.deriveFont(gwImageFont1.getSize2D() + 4f);
		tl = new TextLayout("Different Axis Positions Example", gwImageFont2, owner.getFontRenderContext(gwImageFont2));
		bounds2D = tl.getBounds();
		// Baseline of the title: window top plus the font leading plus the text height.
		dy2 = gw.getDyTop() + tl.getLeading() + bounds2D.getHeight();
		// Centres the title as the left edge plus half the spare width; with edges 0 and 800 and a
		// 300-wide title, dxLeft is 250.
		dxLeft = gw.getDxLeft() + (gw.getDxRight() - gw.getDxLeft() - bounds2D.getWidth()) / 2.;
		gw.addGWLayer(new GWLayerStringDC(tl, dxLeft, dy2));

		// Steps past the title's leading and descent so the date line placed next does not overlap
		// it.
		dy2 = dy2 + (tl.getLeading() + tl.getDescent());

		String dateString = new Date().toString();
		tl = new TextLayout(dateString, gwImageFont1, owner.getFontRenderContext(gwImageFont1));
		bounds2D = tl.getBounds();
		dy2 = dy2 + bounds2D.getHeight();
		// Right-aligns the date with a gap of one average character width; a 200-wide,
		// 20-character string ends 10 units short of the right edge.
		dxLeft = gw.getDxRight() - bounds2D.getWidth() - (bounds2D.getWidth() / (double)tl.getCharacterCount());
		gw.addGWLayer(new GWLayerStringDC(tl, dxLeft, dy2));

		gw = new GraphicsWindow("one", .2, .2, .8, .8, 0., 0., 1., 0.94);
		panel.addGraphicsWindow(gw);
		// Data range is 0..100 by 0..200. From slope 2.1, the seventh line, a line passes y = 200
		// before x reaches 100.
		gw.setPlotScale(0., 0., 100., 200.);
		gwSave = gw;

		initPlot(gw);

		frame.getContentPane().add(panel, BorderLayout.CENTER);
		frame.getContentPane().setBackground(Color.white);
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				System.exit(0);
			}
		});
		frame.pack();
		frame.setVisible(true);
		// First update after 3 s, then every 33 ms; the timer thread keeps running until
		// System.exit in the close handler.
		new java.util.Timer().schedule(new DifferentAxisPositionsExample.Updater(), 3000, 33);
	}


	/**
	 * Called from the constructor and again after each erase in plotLine, so the axes are re-added
	 * every time the plot is cleared.
	 */
	private void initPlot(GraphicsWindow gw) {
		GWAxisLayer gwAxisLayer;

		gwAxisLayer = new GWHorzAxisLayer(gw); // Bottom horizontal axis
		gwAxisLayer.setPaint(Color.red);
		gwAxisLayer.getAxisLabelLayer().setLabel("Horizontal Bottom");
		gwAxisLayer.getAxisLabelLayer().setPaint(Color.blue);
		gwAxisLayer.getAxisTickLayer().setNTicks(4);
		gwAxisLayer.getAxisMinorTickLayer().setNTicks(4);
		gwAxisLayer.getAxisTickLayer().setTickOutsideLength(0.02);
		gwAxisLayer.getAxisMinorTickLayer().setTickOutsideLength(0.01);
		gw.addGWLayer(gwAxisLayer);

		// Same settings as the bottom axis except setPosition(1) and turning on tick labels; the
		// right axis differs from the left in the same two ways.
		gwAxisLayer = new GWHorzAxisLayer(gw); // Top horizontal axis
		gwAxisLayer.setPaint(Color.red);
		gwAxisLayer.setPosition(1);
		gwAxisLayer.getAxisLabelLayer().setLabel("Horizontal Top");
		gwAxisLayer.getAxisLabelLayer().setPaint(Color.blue);
		gwAxisLayer.getAxisTickLabelLayer().setWriteTickLabels(true);
		gwAxisLayer.getAxisTickLayer().setNTicks(4);
		gwAxisLayer.getAxisMinorTickLayer().setNTicks(4);
		gwAxisLayer.getAxisTickLayer().setTickOutsideLength(0.02);
		gwAxisLayer.getAxisMinorTickLayer().setTickOutsideLength(0.01);
		gw.addGWLayer(gwAxisLayer);

		gwAxisLayer = new GWVertAxisLayer(gw); // Left vertical axis
		gwAxisLayer.setPaint(Color.red);
		gwAxisLayer.getAxisLabelLayer().setLabel("Vertical Left");
		gwAxisLayer.getAxisLabelLayer().setPaint(Color.blue);
		gwAxisLayer.getAxisTickLayer().setNTicks(4);
		gwAxisLayer.getAxisMinorTickLayer().setNTicks(4);
		gwAxisLayer.getAxisTickLayer().setTickOutsideLength(0.02);
		gwAxisLayer.getAxisMinorTickLayer().setTickOutsideLength(0.01);
		gw.addGWLayer(gwAxisLayer);

		gwAxisLayer = new GWVertAxisLayer(gw); // Right vertical axis
		gwAxisLayer.setPaint(Color.red);
		gwAxisLayer.setPosition(1);
		gwAxisLayer.getAxisLabelLayer().setLabel("Vertical Right");
		gwAxisLayer.getAxisLabelLayer().setPaint(Color.blue);
		gwAxisLayer.getAxisTickLabelLayer().setWriteTickLabels(true);
		gwAxisLayer.getAxisTickLayer().setNTicks(4);
		gwAxisLayer.getAxisMinorTickLayer().setNTicks(4);
		gwAxisLayer.getAxisTickLayer().setTickOutsideLength(0.02);
		gwAxisLayer.getAxisMinorTickLayer().setTickOutsideLength(0.01);
		gw.addGWLayer(gwAxisLayer);

		slope = slopeStart;
		plotCount = 0;
		plotLine(gw, 0., 100.);
	}


	/**
	 * Builds one line from xStart to xEnd as two layer groups, segments and markers, in the
	 * current color and shape, then advances shape, color and slope for the next call.
	 */
	private void plotLine(GraphicsWindow gw, double xStart, double xEnd) {
		double x, y, xingr;
		GWLayerShapeDC layerShape;
		GWLayers layersLine;
		GWLayers layersMarker;
		double xa = 0., ya = 0.;
		Shape s;
		Color c;


		// plotCount starts at 0 and is raised after this test, so 61 lines are drawn before the
		// 62nd call erases the window. This call then advances nothing itself; the plotLine run
		// inside initPlot draws the new first line and does the advancing.
		if (plotCount > 60) {
			gw.erase(false);
			slope = slopeStart;
			plotCount = 0;
			initPlot(gw);
			return;
		}
		plotCount++;

		layersLine = new GWLayers();
		layersMarker = new GWLayers();
		layersMarker.setFill(new Boolean(true));

		layersLine.setCliptoDataArea();
		layersMarker.setCliptoDataArea();

		x = xStart;
		y = 0.;
		// Spacing between points: (100 - 0) / 29 ≈ 3.45 for the timer's call, so the last point
		// lands on xEnd.
		xingr = (xEnd - xStart) / (double)(numPoints - 1);
		s = plotShapeA[shapeIndex];
		c = colorA[colorIndex];

		layersLine.setPaint(c);
		layersMarker.setPaint(c);
		for (int i = 0; i < numPoints; i++) {
			// With the first slope 0.3 and intercept 0, the point at x = 100 has y = 30.
			y = slope * x + intercept;
			layerShape = new GWLayerShapeDC(s, x, y);
			layersMarker.addGWLayer(layerShape);

			// A segment needs a previous point, so the first point gets only a marker; xa and ya
			// carry the previous point between iterations.
			if (i != 0) {
				layersLine.addGWLayer(new GWLayerShapePC(new Line2D.Double(xa, ya, x, y)));
			}
			xa = x;
			ya = y;
			x += xingr;
		}

		// The line group is added to the window before the marker group.
		gw.addGWLayer(layersLine, false);
		gw.addGWLayer(layersMarker);

		shapeIndex++;
		if (shapeIndex >= plotShapeA.length) {
			shapeIndex = 0;
		}

		colorIndex++;
		if (colorIndex >= colorA.length) {
			colorIndex = 0;
		}

		// Slope grows by 0.3 per call, so the 61st line has slope 0.3 + 60 × 0.3 = 18.3.
		slope += deltaSlope;
	}


	public static void main(String[] args) {
		new DifferentAxisPositionsExample();
	}



	/**
	 * Timer task: each run adds one more line over x 0 to 100 to the saved plot window.
	 */
	class Updater extends TimerTask {
		public void run() {
			plotLine(gwSave, 0., 100.);
		}
	}


}
