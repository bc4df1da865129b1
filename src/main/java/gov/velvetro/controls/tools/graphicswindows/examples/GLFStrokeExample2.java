package gov.velvetro.controls.tools.graphicswindows.examples;

import gov.velvetro.controls.tools.graphicswindows.GWBufferedImage;
import gov.velvetro.controls.tools.graphicswindows.GWJPanel;
import gov.velvetro.controls.tools.graphicswindows.GWLayer;
import gov.velvetro.controls.tools.graphicswindows.GWLayerShapePC;
import gov.velvetro.controls.tools.graphicswindows.GWLayerStringDC;
import gov.velvetro.controls.tools.graphicswindows.GraphicsWindow;
import gov.velvetro.controls.tools.graphicswindows.axis.GWAxisLayer;
import gov.velvetro.controls.tools.graphicswindows.axis.GWHorzAxisLayer;
import gov.velvetro.controls.tools.graphicswindows.axis.GWVertAxisLayer;
import gov.velvetro.controls.tools.graphicswindows.glf.ShapeStroke;
import gov.velvetro.controls.tools.graphicswindows.glf.TextStroke;
import gov.velvetro.controls.tools.graphicswindows.glf.WaveStroke;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.QuadCurve2D;
import java.awt.geom.Rectangle2D;
import java.util.Date;

import javax.swing.JFrame;

/**
 * A simple example to illustrate how to use the Graphical Language Facility (glf) Shape, Text and
 * Wave Strokes.
 * <p>
 * This routine uses stroke classes found in the gov.velvetro.controls.tools.graphicswindows.glf package.
 * The ShapeStroke is used to apply different shapes to the contour of a rectangle and an ellipse. The
 * TextStroke is used to apply text to the contour of a different rectangle and ellipse. The WaveStroke
 * is used to create a wave like appearance to a rectangle and ellipse. A quadratic curve is drawn
 * four times, once each with a non-repeating TextStroke, a repeating TextStroke, the ShapeStroke and
 * the WaveStroke.
 * <p>
 * All shapes use plot coordinates and are drawn with GWLayerShapePC layers of the
 * GraphicsWindows(tm) package.
 */
public class GLFStrokeExample2 {
	public GLFStrokeExample2() {
		JFrame frame = new JFrame("GLF Stroke Examples using Plot Coordinate Shapes");
		frame.getContentPane().setLayout(new BorderLayout());

		GWJPanel panel = new GWJPanel();
		Font gwFont = panel.getGWImageDefaultFont();

		//////////////////////////////////////////////////////////////////
		// GraphicsWindow for a label border for supporting tips, titles,
		// and logos
		GraphicsWindow gwLabel;
		gwLabel = new GraphicsWindow("label", 0.0, 0.94, 1.0, 1.0, 0.0, 0.94, 1.0, 1.0);
		panel.addGraphicsWindow(gwLabel);
		gwLabel.setPlotScale(0.0, 0.0, 1.0, 1.0);

		// get the internal buffered image from the label window for
		// retrieval of fonts and render context
		GWBufferedImage bi = gwLabel.getOwner();

		// Create the title, date/time and other descriptors with a Java
		// TextLayout of a GWLayerStringDC (drawing coordinates).
		Font font;
		TextLayout tl;
		GWLayerStringDC gwsdc;
		FontRenderContext frc;
		Rectangle2D rectD;
		double x, y;

		font = bi.getDefaultFont();
		Font labelFont = font.deriveFont(font.getSize2D() + 4.0f);
		frc = bi.getFontRenderContext(labelFont);
		tl = new TextLayout("GLF Stroke Example 2 (Using GWLayerShapePC)", labelFont, frc);
		rectD = tl.getBounds();
		// The baseline sits one leading plus the text height below the window top, so the whole
		// title stays inside the label band.
		y = gwLabel.getDyTop() + tl.getLeading() + rectD.getHeight();
		// Centers the title: left edge plus half of the width left over after the text.
		x = gwLabel.getDxLeft() + (gwLabel.getDxRight() - gwLabel.getDxLeft() - rectD.getWidth()) / 2.0;
		// Drawing coordinates specify the baseline of the text.
		gwsdc = new GWLayerStringDC(tl, x, y);
		gwLabel.addGWLayer(gwsdc);

		x = gwLabel.getDxRight();
		// Moves below the title's leading and descent, then by the date's own height, so the date
		// sits on its own line under the title.
		y += tl.getLeading() + tl.getDescent();
		Date date = new Date();
		tl = new TextLayout(date.toString(), font, bi.getFontRenderContext(font));
		rectD = tl.getBounds();
		// Right-aligns the date, leaving a margin of one average character width. For example, a
		// 28-character string 196 units wide ends 7 units short of the right edge.
		x = x - rectD.getWidth() - rectD.getWidth() / tl.getCharacterCount();
		y += rectD.getHeight();

		// Drawing coordinates specify the baseline of the text.
		gwsdc = new GWLayerStringDC(tl, x, y);
		gwLabel.addGWLayer(gwsdc);

		//////////////////////////////////////////////////////////////////
		// Main GraphicsWindow for plot data
		GraphicsWindow gw;
		gw = new GraphicsWindow("one", 0.1, 0.1, 0.95, 0.90, 0.0, 0.0, 1.0, 0.94);
		panel.addGraphicsWindow(gw);

		// Set the axis parameters.
		gw.setPlotScale(0.0, 0.0, 150.0, 200.0);

		////////////////////////////////////////////////////////////////////
		// Horizontal Axis
		GWAxisLayer horzAxisLayer = new GWHorzAxisLayer(gw);
		horzAxisLayer.setPaint(Color.red);
		horzAxisLayer.getAxisLabelLayer().setLabel("Horizontal Bottom");
		horzAxisLayer.getAxisLabelLayer().setPaint(Color.blue);
		horzAxisLayer.getAxisMinorTickLayer().setNTicks(3);

		// Add axis layer to current graphics window.
		gw.addGWLayer(horzAxisLayer);

		////////////////////////////////////////////////////////////////////
		// Vertical Axis
		GWAxisLayer vertAxisLayer = new GWVertAxisLayer(gw);
		vertAxisLayer.setPaint(Color.red);
		vertAxisLayer.getAxisLabelLayer().setLabel("Vertical Left");
		vertAxisLayer.getAxisLabelLayer().setPaint(Color.blue);
		vertAxisLayer.getAxisMinorTickLayer().setNTicks(4);

		// Add axis layer to current graphics window.
		gw.addGWLayer(vertAxisLayer);

		///////////////////////////////////////////////////////////
		// Draw in local coordinates (note the Scale calls above)

		double x0 = 10.0;
		double y0 = 10.0;
		double w0 = 40.0;
		double h0 = 70.0;

		// Create an ellipse that will be drawn repetitively along the path.
		Shape shape0;
		// All three decorating shapes fit the same 12 by 12 box at the origin, so they have equal
		// size along a path.
		shape0 = new Ellipse2D.Float(0.0f, 0.0f, 12.0f, 12.0f);

		// Create a rectangle that will be drawn repetitively along the path.
		Shape shape1;
		shape1 = new Rectangle(0, 0, 12, 12);

		// Create the triangle that will be drawn repetitively along the path.
		GeneralPath triangle = new GeneralPath();
		// Apex at top center, base along y = 12.
		triangle.moveTo(12.0f / 2.0f, 0.0f);
		triangle.lineTo(12.0f, 12.0f);
		triangle.lineTo(0.0f, 12.0f);
		triangle.closePath();

		// Create a Shape array for decoration of the contour of the ellipse and rectangle.
		Shape[] shapeA;
		shapeA = new Shape[3];
		shapeA[0] = shape0;
		shapeA[1] = shape1;
		shapeA[2] = triangle;

		// These two stroke instances are shared by the rectangle, ellipse and quad curve layers
		// below. Changing one changes all three drawings.
		ShapeStroke shapeStroke = new ShapeStroke(shapeA, 20.0f);
		WaveStroke waveStroke = new WaveStroke(3.0f, 10.0f, 4.0f);

		Rectangle2D.Double rect;

		rect = new Rectangle2D.Double(x0, y0, w0, h0);

		// Mirror the rectangle in y and translate it back to its original position.
		Shape shapePM;
		AffineTransform af;
		// Maps each y to (y0 + h0 + y0) - y, here 90 - y. The rectangle still covers y 10 to 80
		// but is mirrored, so the stroke is applied to a reversed outline in the same place.
		af = new AffineTransform(1., 0., 0., -1., 0., y0 + h0 + y0);

		shapePM = af.createTransformedShape(rect);

		////////////////////////////////////////////////////////////////////
		// Create a GWLayerShapePC from the shape and add layer to the
		// layers of the current GraphicsWindow.
		GWLayerShapePC gwspm;

		final boolean TEXTSTROKE_FLATTEN = true;

		// Text stroked rectangle
		gwspm = new GWLayerShapePC(shapePM);
		gwspm.setStroke(new TextStroke("This is a Text Stroked Rectangle.", 
				               gwFont, panel.getFontRenderContext(gwFont), TEXTSTROKE_FLATTEN, 10.0f));
		gwspm.setPaint(Color.red);
		gw.addGWLayer(gwspm);

		// Text stroked ellipse, mirrored in y by its layer transform

		shapePM = new Ellipse2D.Double(x0, 110.0, w0, h0);

		gwspm = new GWLayerShapePC(shapePM);
		gwspm.setStroke(new TextStroke("This is a Text Stroked Ellipse.", 
				              gwFont, panel.getFontRenderContext(gwFont), TEXTSTROKE_FLATTEN, 10.0f));
		gwspm.setPaint(Color.blue);
		// The same mirror, applied by the layer rather than to the shape. y becomes 290 - y, so
		// the ellipse at y 110 to 180 stays at 110 to 180. The 110.0 here must track the ellipse's
		// y, and h0 its height, if either changes.
		gwspm.setLayerTransform(new AffineTransform(1., 0., 0., -1., 0., 110.0 + h0 + 110.0));

		gw.addGWLayer(gwspm);

		///////////////////////////////////////////////////////////
		// Create various GWLayerShapePC objects for decoration with
		// ShapeStrokes and WaveStrokes

		Rectangle2D.Double rect0, waveRect;
		Ellipse2D.Double ellipse0, waveEllipse;

		// This rectangle, x 15 to 45 and y 20 to 70, lies inside the text-stroked one at x 10 to
		// 50 and y 10 to 80.
		x0 = 15.;
		y0 = 20;
		w0 = 30.0;
		h0 = 50.0;
		rect0 = new Rectangle2D.Double(x0, y0, w0, h0);
		gwspm = new GWLayerShapePC(rect0);
		gwspm.setPaint(Color.red);
		gwspm.setStroke(shapeStroke);

		gw.addGWLayer(gwspm);

		// The ellipse is the same shape as the rectangle but just moved up
		// 100 units in the Y-direction
		ellipse0 = new Ellipse2D.Double(x0, 120., w0, h0);
		gwspm = new GWLayerShapePC(ellipse0);
		gwspm.setStroke(shapeStroke);
		gwspm.setPaint(Color.blue);

		gw.addGWLayer(gwspm);

		// The wave rectangle lies inside the region of the first rectangle
		x0 = 20.0;
		y0 = 30.0;
		w0 = 20.0;
		h0 = 30.0;
		waveRect = new Rectangle2D.Double(x0, y0, w0, h0);
		gwspm = new GWLayerShapePC(waveRect);
		gwspm.setPaint(Color.red);
		gwspm.setStroke(waveStroke);

		gw.addGWLayer(gwspm);

		// The wave ellipse is the same shape as the wave rectangle but just
		// moved up 100 units in the Y-direction.
		waveEllipse = new Ellipse2D.Double(x0, 130., w0, h0);
		gwspm = new GWLayerShapePC(waveEllipse);
		gwspm.setStroke(waveStroke);
		gwspm.setPaint(Color.blue);

		gw.addGWLayer(gwspm);

		// Quad curve with a non-repeating TextStroke
		double xs = 75.0;
		double ys = 10;
		double cx = 100.0;
		double cy = 320;
		double xe = 125.0;
		double ye = 10;
		QuadCurve2D.Double quad1 = new QuadCurve2D.Double(xs, ys, cx, cy, xe, ye);
		gwspm = new GWLayerShapePC(quad1);
		gwspm.setPaint(Color.blue);
		// Six larger than the panel default, for the single non-repeating string.
		Font newFont = gwFont.deriveFont(gwFont.getSize2D() + 6.0f);
		gwspm.setStroke(new TextStroke("This is a NonRepeating Text Stroked Quad Curve.", 
				               newFont, panel.getFontRenderContext(newFont), false, 0.0f));

		// Add to GraphicsWindow layers
		gw.addGWLayer(gwspm);

		// Quad curve with a repeating TextStroke
		xs = 80.0;
		ys = 10;
		cx = 100.0;
		cy = 300;
		xe = 120.0;
		ye = 10;
		QuadCurve2D.Double quad2 = new QuadCurve2D.Double(xs, ys, cx, cy, xe, ye);
		gwspm = new GWLayerShapePC(quad2);
		gwspm.setPaint(Color.blue);
		gwspm.setStroke(
			new TextStroke("This is a Text Stroked Quad Curve.", 
				       gwFont, panel.getFontRenderContext(gwFont), 
				       true, 10.0f));

		// Add to GraphicsWindow layers
		gw.addGWLayer(gwspm);

		// Quad curve with the ShapeStroke
		xs = 85.0;
		ys = 10;
		cx = 100.0;
		cy = 275;
		xe = 115.0;
		ye = 10;
		QuadCurve2D.Double quad3 = new QuadCurve2D.Double(xs, ys, cx, cy, xe, ye);
		gwspm = new GWLayerShapePC(quad3);
		gwspm.setPaint(Color.blue);

		gwspm.setStroke(shapeStroke);

		// Add to GraphicsWindow layers
		gw.addGWLayer(gwspm);

		// Quad curve with the WaveStroke
		xs = 90.0;
		ys = 10;
		cx = 100.0;
		cy = 250;
		xe = 110.0;
		ye = 10;
		QuadCurve2D.Double quad4 = new QuadCurve2D.Double(xs, ys, cx, cy, xe, ye);
		gwspm = new GWLayerShapePC(quad4);
		gwspm.setPaint(Color.blue);
		gwspm.setStroke(waveStroke);

		// Add to GraphicsWindow layers
		gw.addGWLayer(gwspm);

		frame.getContentPane().add(panel, BorderLayout.CENTER);
		frame.getContentPane().setBackground(Color.white);

		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				System.exit(0);
			}
		});

		// pack sizes the frame to its contents before it is shown.
		frame.pack();
		frame.setVisible(true);
	}

	public static void main(String[] args) {
		// The constructor builds and shows the frame; closing it ends the process through
		// System.exit.
		GLFStrokeExample2 app = new GLFStrokeExample2();
	}
}
