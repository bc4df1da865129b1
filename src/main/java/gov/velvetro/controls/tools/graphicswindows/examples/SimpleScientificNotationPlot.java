/*
 * Draws a plot whose horizontal and vertical tick labels use label mode 2 with up to 8 characters,
 * under a title strip with a centered title and right-aligned date. The constructor places the
 * strip, then the plot window scaled 0 to 100 by 0 to 200, then calls initPlot. initPlot
 * configures both axes, resets slope and calls plotLine four times. Each plotLine call samples y =
 * slope * x at 30 points, adds a segment group and a marker group to the window, then advances the
 * shared slope, marker and color fields for the next call.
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

import javax.swing.JFrame;

/** This program creates a simple generically scaled plot with tick labels in scientific notation.
 */
public class SimpleScientificNotationPlot {

    /**
     * Slopes step by 0.3 per line, giving 0.3, 0.6, 0.9 and 1.2 for the four lines, so the highest
     * y reached is 120 at x = 100.
     */
    private double slopeStart = 0.3, slope = 0.3, deltaSlope = 0.3, intercept = 0.0;
    /**
     * The two indexes select the next marker and color and wrap to 0 at the end of their arrays.
     */
    private int colorIndex = 0, shapeIndex = 0, numPoints = 30;
    private Shape [] plotShapeA = {GWPlotShape.SQUARE,GWPlotShape.CIRCLE,GWPlotShape.DIAMOND,GWPlotShape.TRIANGLE_UP,GWPlotShape.RECTANGLE_HORZ};
    private Color[] colorA = {Color.red,Color.green,Color.cyan,Color.blue,Color.orange};
    
    public SimpleScientificNotationPlot() {
        JFrame frame = new JFrame("Simple Plot with tick labels in scientific notation");
        frame.getContentPane().setLayout(new BorderLayout());
        
        // Unlike the fixed-size example, the panel is built with no image size.
        GWJPanel cp = new GWJPanel();
        
        // This GraphicsWindow will be the title strip upon which we will display the title and current date.
        // See the rest of the example for the plotting area
        GraphicsWindow labelStrip = new GraphicsWindow("label", 0.0, 0.94, 1.0, 1.0, 0.0, 0.94, 1.0, 1.0);
        cp.addGraphicsWindow(labelStrip);
        labelStrip.setPlotScale(0.0, 0.0, 1.0, 1.0);

        // create a stretchable title label for the plot
        GWBufferedImage bi = labelStrip.getOwner();
        Font font = bi.getDefaultFont();
        Font fontTitle = font.deriveFont(font.getSize2D()+4);
        TextLayout stlBigText = new TextLayout("Simple Plot With Scientific Notation", fontTitle, bi.getFontRenderContext(fontTitle));
        Rectangle2D r2dBigText = stlBigText.getBounds();
        // The title baseline is offset from the strip's top by leading plus the title's bounds
        // height.
        double yDC = labelStrip.getDyTop() + stlBigText.getLeading() + r2dBigText.getHeight();
        // center the big title
        double xDC = labelStrip.getDxLeft() + ((labelStrip.getDxRight() - labelStrip.getDxLeft()) - r2dBigText.getWidth()) / 2;
        // Centering: for a strip 600 wide and a title 350 wide, xDC is left + 125.
        labelStrip.addGWLayer(new GWLayerStringDC(stlBigText, xDC, yDC));

        // add a time/date stamp in a normal font followng the title
        yDC += (stlBigText.getLeading() + stlBigText.getDescent());
        Date today = new Date();
        String dateText = today.toString();
        TextLayout stlTime = new TextLayout(dateText, font, bi.getFontRenderContext(font));
        Rectangle2D r2dTime = stlTime.getBounds();
        // The date baseline sits leading + title descent + date height past the title baseline.
        yDC += r2dTime.getHeight();
        // The right margin is the date's width divided by its character count: 210 wide over 30
        // characters leaves 7.
        xDC = labelStrip.getDxRight() - r2dTime.getWidth() - (r2dTime.getWidth() / stlTime.getCharacterCount());
        labelStrip.addGWLayer(new GWLayerStringDC(stlTime, xDC, yDC));

        // The last four values end at 0.94, where the title strip's begin.
        GraphicsWindow oneWindow = new GraphicsWindow("one", 0.10, 0.1, 0.95, 0.9, 0.0, 0.0, 1.0, 0.94);
        cp.addGraphicsWindow(oneWindow);
        oneWindow.setPlotScale(0,0,100,200);
        
        initPlot(oneWindow);
        
        frame.getContentPane().add(cp,BorderLayout.CENTER);
        frame.getContentPane().setBackground(Color.white);
        
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                // Closing the frame exits the JVM.
                System.exit(0);
            }
        });
        frame.pack();
        frame.setVisible(true);
    }
    private void initPlot(GraphicsWindow oneWindow) {
        GWAxisLayer xAxis = new GWHorzAxisLayer(oneWindow);
        xAxis.setPaint(Color.red);
        xAxis.getAxisLabelLayer().setLabel("Horizontal Bottom");
        xAxis.getAxisLabelLayer().setPaint(Color.blue);
        xAxis.getAxisMinorTickLayer().setNTicks(4);
        // show most of the digits and use scientific notation mode
        xAxis.getAxisTickLabelLayer().setNcharTickLabel(8);
        // Both axes get the same 8-character limit and mode, so the 0 to 100 and 0 to 200 ticks
        // are labeled the same way.
        xAxis.getAxisTickLabelLayer().setLabelMode(2);        
        oneWindow.addGWLayer(xAxis);
        
        // The vertical axis asks for 10 major and 2 minor ticks, whereas the horizontal axis keeps
        // its default major count and asks for 4 minor ticks.
        GWAxisLayer yAxis = new GWVertAxisLayer(oneWindow);
        yAxis.setPaint(Color.red);
        yAxis.getAxisLabelLayer().setLabel("Vertical Left");
        yAxis.getAxisLabelLayer().setPaint(Color.blue);
        // use the next line to show more ticks and decimals
        yAxis.getAxisTickLayer().setNTicks(10);
        // minor ticks
        yAxis.getAxisMinorTickLayer().setNTicks(2);
        // show most of the digits and use scientific notation mode
        yAxis.getAxisTickLabelLayer().setNcharTickLabel(8);
        yAxis.getAxisTickLabelLayer().setLabelMode(2);
        oneWindow.addGWLayer(yAxis);
        
        // Resetting slope ensures the four lines start at slopeStart.
        slope = slopeStart;
        plotLine(oneWindow, 0.0, 100.0);
        plotLine(oneWindow, 0.0, 100.0);
        plotLine(oneWindow, 0.0, 100.0);
        plotLine(oneWindow, 0.0, 100.0);
    }
    private void plotLine(GraphicsWindow oneWindow, double xStart, double xEnd) {
        // Segments and markers go into separate groups, both painted in this line's color, with
        // markers filled.
        GWLayers lineA = new GWLayers();
        GWLayers pointA = new GWLayers();
        pointA.setFill(new Boolean(true));
        lineA.setCliptoDataArea();
        pointA.setCliptoDataArea();
        double y, xt, dx, yt;
        double x = xStart;
        double xTick;
        double xStop = xEnd;
        double delta = 0.0;
        // For 30 points over 0 to 100 the step is 100 / 29 ≈ 3.448; the last sample is at x ≈ 100.
        dx = (xStop - x) / (numPoints - 1);
        Shape plotShape = plotShapeA[shapeIndex];
        Color lineColor = colorA[colorIndex];
        // The previous-point holders need starting values only for definite assignment, because no
        // segment is drawn at i == 0.
        xt = 0.0; yt = 0.0;
        lineA.setPaint(lineColor);
        pointA.setPaint(lineColor);
        for(int i=0; i<numPoints; i++) {
            // delta stays 0.0, so xTick is x.
            xTick = x + delta;
            y = (slope * xTick) + intercept;
            pointA.addGWLayer(new GWLayerShapeDC(plotShape, xTick, y));
            if(i != 0) {
                // Each segment joins the previous sample to this one, so 30 samples make 29
                // segments.
                lineA.addGWLayer(new GWLayerShapePC(new Line2D.Double(xt, yt, xTick, y)));                    
            }
            xt = xTick; yt = y;
            x = x + dx;
        }
        oneWindow.addGWLayer(lineA);
        oneWindow.addGWLayer(pointA);
        // Advancing after drawing hands the next call the next marker, color and a slope 0.3
        // higher; with five entries per array, four calls never wrap.
        shapeIndex++;
        if(shapeIndex >= plotShapeA.length) shapeIndex = 0;
        colorIndex++;
        if(colorIndex >= colorA.length) colorIndex = 0;
        slope += deltaSlope;
    }
    public static void main(String[] args) {
        new SimpleScientificNotationPlot();
    }
}
