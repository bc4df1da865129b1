/*
 * Shows a static plot in which rectangles, ellipses and quadratic curves are outlined with the
 * three stroke types from the glf package: TextStroke, ShapeStroke and WaveStroke. The constructor
 * first builds a title window with a centred title and a right-aligned date. It then builds a plot
 * window with bottom and left axes over data 0..150 by 0..200. Each shape is placed by turning
 * data values into drawing coordinates through getDrawingX/Y and getDeltaX/YDrawing, wrapping the
 * shape in a GWLayerShapeDC, and setting its stroke and paint before adding it. Nothing is added
 * after the frame is shown.
 */
package gov.velvetro.controls.tools.graphicswindows.examples;

import gov.velvetro.controls.tools.graphicswindows.GWBufferedImage;
import gov.velvetro.controls.tools.graphicswindows.GWJPanel;
import gov.velvetro.controls.tools.graphicswindows.GWLayer;
import gov.velvetro.controls.tools.graphicswindows.GWLayerShapeDC;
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
import java.awt.font.TextLayout;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.QuadCurve2D;
import java.awt.geom.Rectangle2D;
import java.util.Date;

import javax.swing.JFrame;

public class GLFStrokeExample1 {
	public GLFStrokeExample1() {
		GraphicsWindow gw;
		JFrame frame = new JFrame("GLF Stroke Examples using Drawing Coordinate Shapes");
		GWJPanel panel;
		double dxLeft;
		TextLayout tl;
		Font gwImageFont1, gwImageFont2;
		double dy2;
		Rectangle2D bounds2D;


		frame.getContentPane().setLayout(new BorderLayout());
		panel = new GWJPanel();
		// Panel default font, used with the panel's font render context for the text strokes; the
		// title uses the image owner's default font instead.
		Font font = panel.getGWImageDefaultFont();
		gw = new GraphicsWindow("label", .0, 0.94, 1.0, 1.0, 0., 0.94, 1., 1.);
		panel.addGraphicsWindow(gw);
		gw.setPlotScale(0., 0., 1., 1.); // set to non-element scale.

		// Add title to gw
		GWBufferedImage owner = gw.getOwner();
		gwImageFont1 = owner.getDefaultFont();
		gwImageFont2 = gwImageFont1.deriveFont(gwImageFont1.getSize2D() + 4f);
		tl = new TextLayout("GLF Stroke Example 1 (Using GWLayerShapeDC)", gwImageFont2,
		 owner.getFontRenderContext(gwImageFont2));
		bounds2D = tl.getBounds();
		// Baseline of the title: window top plus leading plus text height; the next line centres
		// it in the window's width.
		dy2 = gw.getDyTop() + tl.getLeading() + bounds2D.getHeight();
		dxLeft = gw.getDxLeft() + (gw.getDxRight() - gw.getDxLeft() - bounds2D.getWidth()) / 2.;
		gw.addGWLayer(new GWLayerStringDC(tl, dxLeft, dy2));

		// Moves past the title's leading and descent before placing the date line.
		dy2 = dy2 + (tl.getLeading() + tl.getDescent());

		String dateString = new Date().toString();
		tl = new TextLayout(dateString, gwImageFont1, owner.getFontRenderContext(gwImageFont1));
		bounds2D = tl.getBounds();
		dy2 = dy2 + bounds2D.getHeight();
		// Right-aligns the date with one average character width of margin: a string 200 units
		// wide over 20 characters leaves 10.
		dxLeft = gw.getDxRight() - bounds2D.getWidth() - (bounds2D.getWidth() / (double)tl.getCharacterCount());
		gw.addGWLayer(new GWLayerStringDC(tl, dxLeft, dy2));

		gw = new GraphicsWindow("one", .1, .1, .95, .9, 0., 0., 1., 0.94);
		panel.addGraphicsWindow(gw);
		// Data range 0..150 by 0..200; every shape position below is given in these units and then
		// converted.
		gw.setPlotScale(0., 0., 150., 200.);

		GWAxisLayer gwAxisLayer;

		// xaxis
		gwAxisLayer = new GWHorzAxisLayer(gw); // Bottom horizontal axis
		gwAxisLayer.setPaint(Color.red);
		gwAxisLayer.getAxisLabelLayer().setLabel("Horizontal Bottom");
		gwAxisLayer.getAxisLabelLayer().setPaint(Color.blue);
		gwAxisLayer.getAxisMinorTickLayer().setNTicks(3);
		gw.addGWLayer(gwAxisLayer);

		// yaxis
		gwAxisLayer = new GWVertAxisLayer(gw); // Left vertical axis
		gwAxisLayer.setPaint(Color.red);
		gwAxisLayer.getAxisLabelLayer().setLabel("Vertical Left");
		gwAxisLayer.getAxisLabelLayer().setPaint(Color.blue);
		gwAxisLayer.getAxisMinorTickLayer().setNTicks(4);
		gw.addGWLayer(gwAxisLayer);

		// Position and size of each shape, in drawing units derived from the data values.
		double drawingX, drawingY, deltaXDrawing, deltaYDrawing, absHeight;

		drawingX = gw.getDrawingX(10.);
		drawingY = gw.getDrawingY(80.);
		deltaXDrawing = gw.getDeltaXDrawing(40.);
		deltaYDrawing = gw.getDeltaYDrawing(70.);
		// Rectangle2D and Ellipse2D are empty when their height is negative, so the converted
		// height is made positive whatever sign getDeltaYDrawing returns.
		absHeight = Math.abs(deltaYDrawing);
		// Three 12-unit tiles for ShapeStroke: a circle, a square, and a triangle with its apex at
		// (6, 0) and its base along y = 12.
		Ellipse2D ellipse = new Ellipse2D.Float(0f, 0f, 12f, 12f);
		Rectangle rectangle = new Rectangle(0, 0, 12, 12);

		GeneralPath generalPath = new GeneralPath();
		generalPath.moveTo(6f, 0f);
		generalPath.lineTo(12f, 12f);
		generalPath.lineTo(0f, 12f);
		generalPath.closePath();

		Shape shapeArray[] = { ellipse, rectangle, generalPath };
		// shapeStroke and waveStroke are built once, and each is shared by one rectangle, one
		// ellipse and one curve.
		ShapeStroke shapeStroke = new ShapeStroke(shapeArray, 20f);
		WaveStroke waveStroke = new WaveStroke(3f, 10f, 4f);

		// Draw rectangle with text stroke.
		Rectangle2D.Double rectangle2D = new Rectangle2D.Double(drawingX, drawingY, deltaXDrawing, absHeight);
		GWLayer gwLayerShape = new GWLayerShapeDC(rectangle2D);
		gwLayerShape.setStroke(new TextStroke("This is a Text Stroked Rectangle.", font, panel
		 .getFontRenderContext(font), true, 10f));
		gwLayerShape.setPaint(Color.red);
		gw.addGWLayer(gwLayerShape);

		// Draw ellipse with text stroke.
		drawingY = gw.getDrawingY(180.);
		Ellipse2D.Double ellipse2D = new Ellipse2D.Double(drawingX, drawingY, deltaXDrawing, absHeight);
		gwLayerShape = new GWLayerShapeDC(ellipse2D);
		gwLayerShape.setStroke(new TextStroke("This is a Text Stroked Ellipse.", font, panel
		 .getFontRenderContext(font), true, 10f));
		gwLayerShape.setPaint(Color.blue);
		gw.addGWLayer(gwLayerShape);

		// Draw rectangle with shape stroke.
		drawingX = gw.getDrawingX(15.);
		drawingY = gw.getDrawingY(70.);
		deltaXDrawing = gw.getDeltaXDrawing(30.);
		deltaYDrawing = gw.getDeltaYDrawing(50.);
		absHeight = Math.abs(deltaYDrawing);

		rectangle2D = new Rectangle2D.Double(drawingX, drawingY, deltaXDrawing, absHeight);
		gwLayerShape = new GWLayerShapeDC(rectangle2D);
		gwLayerShape.setPaint(Color.red);
		gwLayerShape.setStroke(shapeStroke);
		gw.addGWLayer(gwLayerShape);

		// Draw ellipse with shape stroke.
		drawingY = gw.getDrawingY(170.);
		ellipse2D = new Ellipse2D.Double(drawingX, drawingY, deltaXDrawing, absHeight);
		gwLayerShape = new GWLayerShapeDC(ellipse2D);
		gwLayerShape.setStroke(shapeStroke);
		gwLayerShape.setPaint(Color.blue);
		gw.addGWLayer(gwLayerShape);

		// Draw rectangle with wave stroke.
		drawingX = gw.getDrawingX(20.);
		drawingY = gw.getDrawingY(60.);
		deltaXDrawing = gw.getDeltaXDrawing(20.);
		deltaYDrawing = gw.getDeltaYDrawing(30.);
		absHeight = Math.abs(deltaYDrawing);

		rectangle2D = new Rectangle2D.Double(drawingX, drawingY, deltaXDrawing, absHeight);
		gwLayerShape = new GWLayerShapeDC(rectangle2D);
		gwLayerShape.setPaint(Color.red);
		gwLayerShape.setStroke(waveStroke);
		gw.addGWLayer(gwLayerShape);

		// Draw ellipse with wave stroke.
		drawingY = gw.getDrawingY(160.);
		ellipse2D = new Ellipse2D.Double(drawingX, drawingY, deltaXDrawing, absHeight);
		gwLayerShape = new GWLayerShapeDC(ellipse2D);
		gwLayerShape.setStroke(waveStroke);
		gwLayerShape.setPaint(Color.blue);
		gw.addGWLayer(gwLayerShape);

		// Draw quad curve with non-repeated text.
		double x1 = gw.getDrawingX(75.), y1 = gw.getDrawingY(10.), x2 = gw.getDrawingX(100.), y2 = gw
		 .getDrawingY(320.), xEnd = gw.getDrawingX(125.), yEnd = gw.getDrawingY(10.);
		QuadCurve2D quadCurve = new QuadCurve2D.Double(x1, y1, x2, y2, xEnd, yEnd);
		gwLayerShape = new GWLayerShapeDC(quadCurve);
		gwLayerShape.setPaint(Color.blue);
		// Six points larger than the panel font, for the single non-repeated pass of text.
		Font font2 = font.deriveFont(font.getSize2D() + 6f);
		// Unlike the other TextStroke calls, which pass true and 10f, this one passes false and
		// 0f.
		gwLayerShape.setStroke(new TextStroke("This is a NonRepeating Text Stroked Quad Curve.", font2, panel
		 .getFontRenderContext(font2), false, 0f));
		gw.addGWLayer(gwLayerShape);

		// Draw quad curve with text.
		x1 = gw.getDrawingX(80.);
		y1 = gw.getDrawingY(10.);
		x2 = gw.getDrawingX(100.);
		y2 = gw.getDrawingY(300.);
		xEnd = gw.getDrawingX(120.);
		yEnd = gw.getDrawingY(10.);

		quadCurve = new QuadCurve2D.Double(x1, y1, x2, y2, xEnd, yEnd);
		gwLayerShape = new GWLayerShapeDC(quadCurve);
		gwLayerShape.setPaint(Color.blue);
		gwLayerShape.setStroke(new TextStroke("This is a Text Stroked Quad Curve.", font, panel
		 .getFontRenderContext(font), true, 10f));
		gw.addGWLayer(gwLayerShape);

		// Draw quad curve with shape stroke.
		x1 = gw.getDrawingX(85.);
		y1 = gw.getDrawingY(10.);
		x2 = gw.getDrawingX(100.);
		y2 = gw.getDrawingY(275.);
		xEnd = gw.getDrawingX(115.);
		yEnd = gw.getDrawingY(10.);

		quadCurve = new QuadCurve2D.Double(x1, y1, x2, y2, xEnd, yEnd);
		gwLayerShape = new GWLayerShapeDC(quadCurve);
		gwLayerShape.setPaint(Color.blue);
		gwLayerShape.setStroke(shapeStroke);
		gw.addGWLayer(gwLayerShape);

		// Draw quad curve with wave stroke.
		x1 = gw.getDrawingX(90.);
		y1 = gw.getDrawingY(10.);
		x2 = gw.getDrawingX(100.);
		y2 = gw.getDrawingY(250.);
		xEnd = gw.getDrawingX(110.);
		yEnd = gw.getDrawingY(10.);

		quadCurve = new QuadCurve2D.Double(x1, y1, x2, y2, xEnd, yEnd);
		gwLayerShape = new GWLayerShapeDC(quadCurve);
		gwLayerShape.setPaint(Color.blue);
		gwLayerShape.setStroke(waveStroke);
		gw.addGWLayer(gwLayerShape);

		// pack sizes the frame from the panel's preferred size before it is shown, and closing the
		// window ends the program through System.exit(0).
		frame.getContentPane().add(panel, BorderLayout.CENTER);
		frame.getContentPane().setBackground(Color.white);
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				System.exit(0);
			}
		});
		frame.pack();
		frame.setVisible(true);
	}



	public static void main(String[] args) {
		new GLFStrokeExample1();
	}
}
