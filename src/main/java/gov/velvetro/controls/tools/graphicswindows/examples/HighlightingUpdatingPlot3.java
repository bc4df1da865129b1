/*
 * Animates a series of straight lines y = slope * x + intercept in one plot window. Each new line
 * is shown with a dashed black overlay, while earlier lines stay in plain color. The constructor
 * builds a title strip and the plot window, then initPlot draws the axes and the first line. From
 * then on a java.util.Timer runs Updater, which counts ticks down and calls plotLine. plotLine
 * shares the slope, the plot counter, the color and shape indices and the previous line's saved
 * layers with the other methods. It strips the overlay from the previous line, adds the next line,
 * and after more than 20 lines erases the window and starts a new cycle at the other update pace.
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

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;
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

public class HighlightingUpdatingPlot3
{
    
    /**
     * Slope of the first line in each cycle; initPlot and the reset branch of plotLine both
     * restore slope to it.
     */
    private double slopeStart = .3;
    
    private double slope = slopeStart;
    
    /**
     * Added to slope after every line, so the k-th line of a cycle has slope 0.3 * k. The 7th line
     * (slope 2.1) reaches y = 210 at x = 100, above the 200 top of the scale, and the data-area
     * clip cuts it off.
     */
    private double deltaSlope = .3;
    
    private double intercept = 0.;
    
    /**
     * Indices into colorA and plotShapeA. Both arrays have 5 entries and both indices advance
     * together, so each color always goes with the same shape. They are not reset when a cycle
     * restarts, so a new cycle begins with whatever color comes next.
     */
    private int colorIndex = 0;
    
    private int shapeIndex = 0;
    
    /**
     * Points per line; over x 0..100 the 30 points are 100 / 29, about 3.45, apart.
     */
    private int numPoints = 30;
    
    private Shape[] plotShapeA = 
        {
            GWPlotShape.SQUARE,
            GWPlotShape.CIRCLE,
            GWPlotShape.DIAMOND,
            GWPlotShape.TRIANGLE_UP,
            GWPlotShape.RECTANGLE_HORZ
            };
    
    private Color[] colorA =
        {
            Color.red,
            Color.green,
            Color.cyan,
            Color.blue,
            Color.orange
        };
    
    private GraphicsWindow gwSave;
    
    /**
     * Lines drawn in the current cycle. plotLine restarts the cycle once this exceeds 20, so each
     * cycle shows 21 lines.
     */
    private int plotCount = 0;
    
    /**
     * The three layers of the most recent line, kept so the next plotLine call can redraw that
     * line. They are set together, and null means no line has been drawn since the last reset.
     */
    private GWLayers lineLayerSave = null;
    
    private GWLayers shapeLayerSave = null;
    
    private GWLayers lineLayerHighlightSave = null;
    
    /**
     * Marker drawn in black on every data point; it covers a 3 by 3 box from -1 to 2 on each axis
     * around the point.
     */
    private Shape smallCircle = new Ellipse2D.Double(-1., -1., 3., 3.);
    
    private Stroke dashStroke;
    
    /**
     * Timer task that adds a line only on every updateCount-th tick, using the current pace from
     * updateCountStart. With a pace of 8 and a 66 ms period, a line is added about every 528 ms;
     * with a pace of 1, one is added on every tick.
     */
    class Updater extends TimerTask
    {
        
        public void run()
        {
            updateCount--;
            if (updateCount > 0)
                return;
            // Reload the countdown before plotLine runs, because a cycle reset inside plotLine
            // replaces it with the other pace.
            updateCount = updateCountStart[updateCountStartIndex];
            plotLine(gwSave, 0., 100.);
        }
    }
    
    /**
     * Ticks left until the next line. It is reloaded from updateCountStart, whose index alternates
     * between the paces 8 and 1 each time a cycle restarts.
     */
    private int updateCount = 1;
    
    private int[] updateCountStart = {8, 1};
    
    private int updateCountStartIndex = 0;
    
    public HighlightingUpdatingPlot3()
    {
        // Dash pattern for the highlight: 1 unit drawn, then 5 skipped, starting at phase 0.
        float[] dash = new float[2];
        dash[0] = 1f;
        dash[1] = 5f;
        dashStroke = new BasicStroke(1f, BasicStroke.CAP_SQUARE,
            BasicStroke.JOIN_MITER, 1f, dash, 0f);
        
        JFrame frame = new JFrame("Highlighting Updating plot 3");
        
        frame.getContentPane().setLayout(new BorderLayout());
        
        GWJPanel gwjPanel = new GWJPanel();
        // Top strip of the frame, holding only the title and the date, with a unit plot scale.
        GraphicsWindow gw1 = new GraphicsWindow("label", 0., .94, 1., 1., 0.,
            .94, 1., 1.);
        gwjPanel.addGraphicsWindow(gw1);
        gw1.setPlotScale(0., 0., 1., 1.);
        
        GWBufferedImage owner = gw1.getOwner();
        Font font1 = owner.getDefaultFont();
        Font newFont = font1.deriveFont(font1.getSize2D() + 4.0f);
        TextLayout textLayout1 = new TextLayout("Highlighting Updating plot 3",
            newFont, owner.getFontRenderContext(newFont));
        
        Rectangle2D rect1 = textLayout1.getBounds();
        
        // The title's y adds leading and text height to the strip's top. Its x centers it between
        // the strip's edges: a 200-wide title in a 600-wide strip starts (600 - 200) / 2 = 200
        // from the left.
        double y1 = gw1.getDyTop() + textLayout1.getLeading() + rect1.getHeight();
        double x1 = gw1.getDxLeft() + (gw1.getDxRight() - gw1.getDxLeft() -
            rect1.getWidth())/2.0;
        gw1.addGWLayer(new GWLayerStringDC(textLayout1, x1, y1));
        
        // Move down by the title's leading and descent, then by the date's height, so the date
        // sits on the next line.
        y1 += textLayout1.getLeading()+textLayout1.getDescent();
        
        String todaysDate = new Date().toString();;
        
        TextLayout textLayout2 = new TextLayout(todaysDate, font1,
            owner.getFontRenderContext(font1));
        
        rect1 = textLayout2.getBounds();
        
        y1 += rect1.getHeight();
        
        // Right-align the date, leaving a gap of one average character width (bounds width divided
        // by character count).
        x1 = gw1.getDxRight() - rect1.getWidth() - rect1.getWidth()/
            textLayout2.getCharacterCount();
        gw1.addGWLayer(new GWLayerStringDC(textLayout2, x1, y1));
        
        // Plot window for the lines, scaled to x 0..100 and y 0..200. It is kept in gwSave because
        // the timer task plots into it.
        gw1 = new GraphicsWindow("one", .1, .1, .95, .90, 0., 0., 1., 0.94);
        
        gwjPanel.addGraphicsWindow(gw1);
        
        gw1.setPlotScale(0., 0., 100., 200.);
        
        gwSave = gw1;
        
        initPlot(gw1);
        
        frame.getContentPane().add(gwjPanel, BorderLayout.CENTER);
        
        frame.getContentPane().setBackground(Color.white);
        
        frame.addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                System.exit(0);
            }
        });
        
        frame.pack();
        frame.setVisible(true);
        
        // Arm the countdown before the timer starts. The first tick comes 3000 ms after
        // construction, then one every 66 ms.
        updateCount = updateCountStart[updateCountStartIndex];
        
        new Timer().schedule(new Updater(), 3000L, 66L);
    }
    
    /**
     * Adds red axes with blue labels and four minor ticks, then resets slope and plotCount and
     * draws the first line of a cycle. It is called from the constructor and from the reset branch
     * of plotLine.
     */
    private void initPlot(GraphicsWindow gw)
    {
        GWAxisLayer horzLayer1 = new GWHorzAxisLayer(gw);
        horzLayer1.setPaint(Color.red);
        horzLayer1.getAxisLabelLayer().setLabel("Horizontal Bottom");
        horzLayer1.getAxisLabelLayer().setPaint(Color.blue);
        horzLayer1.getAxisMinorTickLayer().setNTicks(4);
        gw.addGWLayer(horzLayer1);
        
        GWAxisLayer vertLayer1 = new GWVertAxisLayer(gw);
        vertLayer1.setPaint(Color.red);
        vertLayer1.getAxisLabelLayer().setLabel("Vertical Left");
        vertLayer1.getAxisLabelLayer().setPaint(Color.blue);
        vertLayer1.getAxisMinorTickLayer().setNTicks(4);
        gw.addGWLayer(vertLayer1);
        
        slope = slopeStart;
        plotCount = 0;
        plotLine(gw, 0., 100.);
    }
    
    private void plotLine(GraphicsWindow gw, double xStart, double xEnd)
    {
        // After 21 lines: switch to the other pace, erase the window, drop the saved layers and
        // start a new cycle. initPlot already draws that cycle's first line, so this call returns
        // without drawing another.
        if (plotCount > 20)
        {
            updateCountStartIndex++;
            if (updateCountStartIndex >= updateCountStart.length)
                updateCountStartIndex = 0;
            updateCount = updateCountStart[updateCountStartIndex];
            gw.erase(false);
            shapeLayerSave = null;
            lineLayerSave = null;
            lineLayerHighlightSave = null;
            slope = slopeStart;
            plotCount = 0;
            initPlot(gw);
            return;
        }
        
        // Redraw the previous line without its overlay. First its highlight, line and shapes are
        // drawn in white, then the line and shapes are drawn again in their own color, leaving
        // that line plain.
        if (shapeLayerSave != null && lineLayerSave != null &&
            lineLayerHighlightSave != null)
        {
            // The line and its shapes were given the same color, so the shapes' paint is enough to
            // restore both.
            Paint savePaint = shapeLayerSave.getPaint();
            shapeLayerSave.setPaint(Color.white);
            lineLayerSave.setPaint(Color.white);
            lineLayerHighlightSave.setClearOnDraw(true);
            lineLayerHighlightSave.setPaint(Color.white);
            gw.addGWLayer(lineLayerHighlightSave, false);
            gw.addGWLayer(lineLayerSave, false);
            gw.addGWLayer(shapeLayerSave, false);
            shapeLayerSave.setClearOnDraw(true);
            lineLayerSave.setClearOnDraw(true);
            shapeLayerSave.setPaint(savePaint);
            lineLayerSave.setPaint(savePaint);
            gw.addGWLayer(lineLayerSave, false);
            gw.addGWLayer(shapeLayerSave, false);
        }
        
        plotCount++;
        GWLayers lineLayer = new GWLayers();
        GWLayers shapeLayer = new GWLayers();
        GWLayers circleLayer = new GWLayers();
        GWLayers lineLayerHighlight = new GWLayers();
        // Shapes and markers are filled, and all four layers draw only inside the data area.
        shapeLayer.setFill(new Boolean(true));
        circleLayer.setFill(new Boolean(true));
        lineLayer.setCliptoDataArea();
        shapeLayer.setCliptoDataArea();
        circleLayer.setCliptoDataArea();
        lineLayerHighlight.setCliptoDataArea();
        
        double x = xStart;
        double y = 0.;
        // Step between points: (100 - 0) / (30 - 1) = about 3.45.
        double xDelta = (xEnd-xStart) / (numPoints-1);
        
        Shape shape = plotShapeA[shapeIndex];
        Color color = colorA[colorIndex];
        double xSave = 0.;
        double ySave = 0.;
        lineLayer.setPaint(color);
        shapeLayer.setPaint(color);
        circleLayer.setPaint(Color.black);
        lineLayerHighlight.setPaint(Color.black);
        lineLayerHighlight.setStroke(dashStroke);
        lineLayer.setClearOnDraw(false);
        shapeLayer.setClearOnDraw(false);
        lineLayerHighlight.setClearOnDraw(false);
        for (int ii = 0; ii < numPoints; ii++)
        {
            // Value of the current line at this x; for example, slope 0.6 at x = 3.45 gives y =
            // 2.07.
            y = slope * x + intercept;
            GWLayerShapeDC shapeLayer1 = new GWLayerShapeDC(shape, x, y);
            shapeLayer.addGWLayer(shapeLayer1);
            circleLayer.addGWLayer(new GWLayerShapeDC(smallCircle, x, y));
            // Each segment joins a point to the one before it, so 30 points give 29 segments in
            // both the solid layer and the dashed layer.
            if (ii != 0)
            {
                lineLayer.addGWLayer(new GWLayerShapePC(new Line2D.Double(xSave,
                    ySave, x, y)));
                lineLayerHighlight.addGWLayer(new GWLayerShapePC(
                    new Line2D.Double(xSave, ySave, x, y)));
            }
            xSave = x;
            ySave = y;
            x += xDelta;
        }
        // Draw order is solid line, dashed highlight, shapes, then markers on top. Only the last
        // add uses the one-argument form.
        gw.addGWLayer(lineLayer, false);
        gw.addGWLayer(lineLayerHighlight, false);
        gw.addGWLayer(shapeLayer, false);
        gw.addGWLayer(circleLayer);
        // Keep this line's layers so the next call can redraw the line without its overlay.
        shapeLayerSave = shapeLayer;
        lineLayerSave = lineLayer;
        lineLayerHighlightSave = lineLayerHighlight;
        // The highlight takes the line's color only after it has been added; the next call paints
        // it white before it uses it again.
        lineLayerHighlight.setPaint(color);
        
        // Advance color, shape and slope for the next line; the indices wrap to 0 after the last
        // entry.
        shapeIndex++;
        if (shapeIndex >= plotShapeA.length)
            shapeIndex = 0;
        colorIndex++;
        if (colorIndex >= colorA.length)
            colorIndex = 0;
        slope += deltaSlope;
    }
    
    /**
     * Constructing the example shows the frame and starts the timer.
     */
    public static void main(String[] args)
    {
        new HighlightingUpdatingPlot3();
    }
}
