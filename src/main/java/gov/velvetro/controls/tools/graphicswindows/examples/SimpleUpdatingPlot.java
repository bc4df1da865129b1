/*
 * Shows a plot that keeps growing: after the frame appears, a java.util.Timer calls plotLine
 * through Updater every 33 ms, each call adding one more line with a steeper slope. plotCount
 * counts lines since the last reset; when it passes 60, the window is erased and initPlot re-adds
 * the axes and the first line. The timer reaches the plot window through gwSave, and the shared
 * slope, plotCount, marker and color fields carry state from one tick to the next.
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

/** A plot to which a timer keeps adding lines; after 60 lines it is erased and started again.
 */
public class SimpleUpdatingPlot {

    private double slopeStart = 0.3, slope = 0.3, deltaSlope = 0.3, intercept = 0.0;
    private int colorIndex = 0, shapeIndex = 0, numPoints = 30;
    private Shape [] plotShapeA = {GWPlotShape.SQUARE,GWPlotShape.CIRCLE,GWPlotShape.DIAMOND,GWPlotShape.TRIANGLE_UP,GWPlotShape.RECTANGLE_HORZ};
    private Color[] colorA = {Color.red,Color.green,Color.cyan,Color.blue,Color.orange};
    /**
     * The timer task takes no arguments, so it reads the plot window from this field.
     */
    private GraphicsWindow gwSave;
    /**
     * Counts lines drawn since the last reset; it is checked before it is incremented.
     */
    private int plotCount = 0;
    
    public SimpleUpdatingPlot() {
        JFrame frame = new JFrame("Simple Updating Plot");
        frame.getContentPane().setLayout(new BorderLayout());
        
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
        TextLayout stlBigText = new TextLayout("Simple Updating Plot", fontTitle, bi.getFontRenderContext(fontTitle));
        Rectangle2D r2dBigText = stlBigText.getBounds();
        double yDC = labelStrip.getDyTop() + stlBigText.getLeading() + r2dBigText.getHeight();
        // center the big title
        double xDC = labelStrip.getDxLeft() + ((labelStrip.getDxRight() - labelStrip.getDxLeft()) - r2dBigText.getWidth()) / 2;
        labelStrip.addGWLayer(new GWLayerStringDC(stlBigText, xDC, yDC));

        // add a time/date stamp in a normal font followng the title
        yDC += (stlBigText.getLeading() + stlBigText.getDescent());
        Date today = new Date();
        String dateText = today.toString();
        TextLayout stlTime = new TextLayout(dateText, font, bi.getFontRenderContext(font));
        Rectangle2D r2dTime = stlTime.getBounds();
        yDC += r2dTime.getHeight();
        xDC = labelStrip.getDxRight() - r2dTime.getWidth() - (r2dTime.getWidth() / stlTime.getCharacterCount());
        labelStrip.addGWLayer(new GWLayerStringDC(stlTime, xDC, yDC));

        GraphicsWindow oneWindow = new GraphicsWindow("one", 0.10, 0.1, 0.95, 0.9, 0.0, 0.0, 1.0, 0.94);
        cp.addGraphicsWindow(oneWindow);
        oneWindow.setPlotScale(0,0,100,200);
        // Assigned before the timer is created below, so Updater never reads it unset.
        gwSave = oneWindow;
        initPlot(oneWindow);
        
        frame.getContentPane().add(cp,BorderLayout.CENTER);
        frame.getContentPane().setBackground(Color.white);
        
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                System.exit(0);
            }
        });
        frame.pack();
        frame.setVisible(true);
        // A Timer built with no arguments runs on a non-daemon thread, so it keeps ticking until
        // the close handler calls System.exit.
        Timer ourTimer = new Timer();
        // First run after 3000 ms, then every 33 ms with fixed delay: about 30 lines a second, so
        // one 61-line cycle takes roughly 2 s.
        ourTimer.schedule(new Updater(), 3000, 33);
    }
    private void initPlot(GraphicsWindow oneWindow) {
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
        
        slope = slopeStart;
        // shapeIndex and colorIndex are not reset here, so after an erase the marker and color
        // cycle continues from where it stopped.
        plotCount = 0;
        // Only one line is drawn here; the timer supplies the rest.
        plotLine(oneWindow, 0.0, 100.0);
    }
    private void plotLine(GraphicsWindow oneWindow, double xStart, double xEnd) {
        // after 60 lines erase the window and start over
        if(plotCount > 60) {
            // Trace: the count reaches 61 after the 61st line, so the 62nd call erases instead of
            // drawing, and initPlot then draws one line, leaving the count at 1.
            oneWindow.erase(false);
            slope = slopeStart;
            plotCount = 0;
            initPlot(oneWindow);
            return;
        }
        plotCount ++;
        GWLayers lineA = new GWLayers();
        GWLayers pointA = new GWLayers();
        pointA.setFill(new Boolean(true));
        lineA.setCliptoDataArea();
        pointA.setCliptoDataArea();
        double y, xt, dx, yt;
        double x = xStart;
        double xTick;
        double xStop = xEnd;
        double delta0 = 0.0;
        // For 30 samples from 0 to 100, the step is 100 / 29 ≈ 3.448.
        dx = (xStop - x) / (numPoints - 1);
        Shape plotShape = plotShapeA[shapeIndex];
        Color lineColor = colorA[colorIndex];
        // No segment is drawn at i == 0, so these zeros are never used as line ends.
        xt = 0.0; yt = 0.0;
        lineA.setPaint(lineColor);
        pointA.setPaint(lineColor);
        for(int i=0; i<numPoints; i++) {
            // delta0 stays 0.0, so xTick is x.
            xTick = x + delta0;
            y = (slope * xTick) + intercept;
            pointA.addGWLayer(new GWLayerShapeDC(plotShape, xTick, y));
            // Skipping the first sample gives 29 segments for 30 markers.
            if(i != 0) {
                lineA.addGWLayer(new GWLayerShapePC(new Line2D.Double(xt, yt, xTick, y)));                    
            }
            xt = xTick; yt = y;
            x = x + dx;
        }
        oneWindow.addGWLayer(lineA, false);
        oneWindow.addGWLayer(pointA);
        // The marker and color arrays both have five entries, so each repeats every five lines.
        shapeIndex++;
        if(shapeIndex >= plotShapeA.length) shapeIndex = 0;
        colorIndex++;
        if(colorIndex >= colorA.length) colorIndex = 0;
        slope += deltaSlope;
    }
    public static void main(String[] args) {
        new SimpleUpdatingPlot();
    }
    /**
     * An inner class, so run can call the enclosing instance's plotLine and read gwSave; each tick
     * runs on the timer's own thread and either adds one line or resets the plot.
     */
    class Updater extends TimerTask {
        Updater() {}
        public void run() {
            plotLine(gwSave, 0.0, 100.0);
        }
    }
}
