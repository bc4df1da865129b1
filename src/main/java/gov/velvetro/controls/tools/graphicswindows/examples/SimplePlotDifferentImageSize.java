/*
 * Builds a frame whose 500-by-500 panel holds two graphics windows: a title strip with a centered
 * title and a right-aligned date stamp, and a plot area with red axes and four straight lines. The
 * constructor lays out the strip, then the plot window, then calls initPlot, which adds both axes
 * and calls plotLine four times. plotLine reads and then advances the shared slope, shapeIndex and
 * colorIndex fields, so each call draws a steeper line with the next marker and color.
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

/** This program creates a simple generically scaled plot in a panel with a fixed image size.
 */
public class SimplePlotDifferentImageSize {

    /**
     * Line k gets slope slopeStart + (k-1) * deltaSlope, so the four lines get 0.3, 0.6, 0.9 and
     * 1.2 and reach y = 30, 60, 90 and 120 at x = 100.
     */
    private double slopeStart = 0.3, slope = 0.3, deltaSlope = 0.3, intercept = 0.0;
    /**
     * shapeIndex and colorIndex pick the marker and color for the next line and wrap to 0 at the
     * end of their arrays; numPoints is the number of samples per line.
     */
    private int colorIndex = 0, shapeIndex = 0, numPoints = 30;
    private Shape [] plotShapeA = {GWPlotShape.SQUARE,GWPlotShape.CIRCLE,GWPlotShape.DIAMOND,GWPlotShape.TRIANGLE_UP,GWPlotShape.RECTANGLE_HORZ};
    private Color[] colorA = {Color.red,Color.green,Color.cyan,Color.blue,Color.orange};
    
    public SimplePlotDifferentImageSize() {
        JFrame frame = new JFrame("Simple Plot");
        frame.getContentPane().setLayout(new BorderLayout());
        
        // The 500 by 500 arguments give the fixed image size named in the class description; the
        // other two examples use the no-argument constructor.
        GWJPanel cp = new GWJPanel(500,500);
        
        // This GraphicsWindow will be the title strip upon which we will display the title and current date.
        // See the rest of the example for the plotting area
        GraphicsWindow labelStrip = new GraphicsWindow("label", 0.0, 0.90, 1.0, 1.0, 0.0, 0.90, 1.0, 1.0);
        cp.addGraphicsWindow(labelStrip);
        labelStrip.setPlotScale(0.0, 0.0, 1.0, 1.0);

        // create a stretchable title label for the plot
        GWBufferedImage bi = labelStrip.getOwner();
        Font font = bi.getDefaultFont();
        Font fontTitle = font.deriveFont(font.getSize2D()+4);
        TextLayout stlBigText = new TextLayout("Simple Plot With Different Image Size", fontTitle, bi.getFontRenderContext(fontTitle));
        Rectangle2D r2dBigText = stlBigText.getBounds();
        // Offsets the title baseline from the strip's top edge by the title's leading plus its
        // bounds height.
        double yDC = labelStrip.getDyTop() + stlBigText.getLeading() + r2dBigText.getHeight();
        // center the big title
        double xDC = labelStrip.getDxLeft() + ((labelStrip.getDxRight() - labelStrip.getDxLeft()) - r2dBigText.getWidth()) / 2;
        // xDC leaves equal space on both sides: in a strip 500 wide, a title 300 wide starts 100
        // from the left edge.
        labelStrip.addGWLayer(new GWLayerStringDC(stlBigText, xDC, yDC));

        // add a time/date stamp in a normal font followng the title
        yDC += (stlBigText.getLeading() + stlBigText.getDescent());
        Date today = new Date();
        String dateText = today.toString();
        TextLayout stlTime = new TextLayout(dateText, font, bi.getFontRenderContext(font));
        Rectangle2D r2dTime = stlTime.getBounds();
        // With the step above, the date baseline lies leading + 2 × title descent + date height
        // past the title baseline; the other examples add the descent once.
        yDC += r2dTime.getHeight() + stlBigText.getDescent();
        // Right-aligns the date with a margin of one average character width: a date 196 wide with
        // 28 characters ends 7 short of the right edge.
        xDC = labelStrip.getDxRight() - r2dTime.getWidth() - (r2dTime.getWidth() / stlTime.getCharacterCount());
        labelStrip.addGWLayer(new GWLayerStringDC(stlTime, xDC, yDC));

        // The last four values stop at 0.90, the value at which the title strip's last four begin;
        // the 0 to 200 vertical scale leaves room for the steepest line, which reaches 120.
        GraphicsWindow oneWindow = new GraphicsWindow("one", 0.10, 0.1, 0.95, 0.85, 0.0, 0.0, 1.0, 0.90);
        cp.addGraphicsWindow(oneWindow);
        oneWindow.setPlotScale(0,0,100,200);
        
        initPlot(oneWindow);
        
        frame.getContentPane().add(cp,BorderLayout.CENTER);
        frame.getContentPane().setBackground(Color.white);
        
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                // Closing the frame ends the whole JVM, not just this window.
                System.exit(0);
            }
        });
        frame.pack();
        frame.setVisible(true);
    }
    private void initPlot(GraphicsWindow oneWindow) {
        // The axes are added before any line, so they are the window's first layers.
        GWAxisLayer xAxis = new GWHorzAxisLayer(oneWindow);
        xAxis.setPaint(Color.red);
        xAxis.getAxisLabelLayer().setLabel("Horizontal Bottom");
        xAxis.getAxisLabelLayer().setPaint(Color.blue);
        xAxis.getAxisMinorTickLayer().setNTicks(4);
        oneWindow.addGWLayer(xAxis);
        
        GWAxisLayer yAxis = new GWVertAxisLayer(oneWindow);
        yAxis.setPaint(Color.red);
        yAxis.getAxisLabelLayer().setLabel("Vertical Left");
        yAxis.getAxisLabelLayer().setPaint(Color.blue);
        yAxis.getAxisMinorTickLayer().setNTicks(4);
        oneWindow.addGWLayer(yAxis);
        
        // Resetting slope makes the four calls below start from slopeStart whatever an earlier
        // plotLine left behind.
        slope = slopeStart;
        plotLine(oneWindow, 0.0, 100.0);
        plotLine(oneWindow, 0.0, 100.0);
        plotLine(oneWindow, 0.0, 100.0);
        plotLine(oneWindow, 0.0, 100.0);
    }
    private void plotLine(GraphicsWindow oneWindow, double xStart, double xEnd) {
        // lineA collects the connecting segments and pointA the filled markers; each group is
        // added to the window only after the loop.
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
        // Spacing that includes both ends: (100 - 0) / 29 ≈ 3.448, so the 30th sample lands at x ≈
        // 100.
        dx = (xStop - x) / (numPoints - 1);
        Shape plotShape = plotShapeA[shapeIndex];
        Color lineColor = colorA[colorIndex];
        // xt and yt hold the previous sample; these zeros are only starting values, because the i
        // == 0 pass draws no segment.
        xt = 0.0; yt = 0.0;
        lineA.setPaint(lineColor);
        pointA.setPaint(lineColor);
        for(int i=0; i<numPoints; i++) {
            // delta is never changed from 0, so xTick equals x.
            xTick = x + delta;
            y = (slope * xTick) + intercept;
            pointA.addGWLayer(new GWLayerShapeDC(plotShape, xTick, y));
            // The first sample has no predecessor, so 30 samples give 29 segments.
            if(i != 0) {
                lineA.addGWLayer(new GWLayerShapePC(new Line2D.Double(xt, yt, xTick, y)));                    
            }
            xt = xTick; yt = y;
            x = x + dx;
        }
        oneWindow.addGWLayer(lineA);
        oneWindow.addGWLayer(pointA);
        // Both arrays have five entries, so the four lines use the first four markers and colors.
        shapeIndex++;
        if(shapeIndex >= plotShapeA.length) shapeIndex = 0;
        colorIndex++;
        if(colorIndex >= colorA.length) colorIndex = 0;
        slope += deltaSlope;
    }
    public static void main(String[] args) {
        new SimplePlotDifferentImageSize();
    }
}
