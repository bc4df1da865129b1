/*
 * Opens a Swing frame with a title-and-date strip above a plot window whose four axes draw rotated
 * tick labels, then keeps adding straight lines to that plot. The constructor builds both windows,
 * keeps the plot window in gwSave and calls initPlot, which adds the axes and draws the first
 * line. A java.util.Timer then runs Updater, which calls plotLine every 33 ms after a 3 s delay.
 * Each call adds one line with the next slope, shape and colour; once plotCount passes 60 the
 * window is erased and initPlot starts the cycle again. The fields slope, plotCount, shapeIndex
 * and colorIndex are changed on the timer's thread.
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

public class RotatedTickLabelsAxisExample {

    /**
     * Line n of a cycle has slope slopeStart + (n-1)*deltaSlope, so 0.3, 0.6, 0.9 and so on; with
     * the y scale topping out at 200, from the seventh line on (y = 210 at x = 100) the lines
     * leave the data area and are clipped.
     */
    private double slopeStart = 0.3;
    private double slope = slopeStart;
    private double deltaSlope = 0.3;
    private double intercept = 0.0;

    private int colorIndex = 0;
    private int shapeIndex = 0;
    /**
     * Must be at least 2, because plotLine divides the x range by numPoints - 1.
     */
    private int numPoints = 30;

    /**
     * Shapes and colours both hold five entries and advance together, so the same shape-colour
     * pair comes back every five lines.
     */
    private Shape plotShapeA[] = {GWPlotShape.SQUARE, GWPlotShape.CIRCLE,
        GWPlotShape.DIAMOND, GWPlotShape.TRIANGLE_UP, GWPlotShape.RECTANGLE_HORZ};

    private Color colorA[] = {Color.red, Color.green, Color.cyan, Color.blue, Color.orange};

    /**
     * Kept so that Updater, which gets no arguments, can reach the plot window.
     */
    private GraphicsWindow gwSave;

    /**
     * Lines drawn since the last reset; initPlot sets it to 0 and plotLine reads it to decide when
     * to start over.
     */
    private int plotCount = 0;

    public RotatedTickLabelsAxisExample() {
        JFrame f = new JFrame("Rotated Tick Labels Axis Example");
        f.getContentPane().setLayout(new BorderLayout());
        // Create a graphics canvas
        GWJPanel pn = new GWJPanel();
        // Create a graphics window child of pn for the label
        GraphicsWindow gwLabel = new GraphicsWindow("label", 0, 0.94, 1, 1, 0, 0.94, 1, 1);
        pn.addGraphicsWindow(gwLabel);
        // Set the problem coordinates of the label window
        gwLabel.setPlotScale(0, 0, 1, 1);
        // Add title
        GWBufferedImage de = gwLabel.getOwner();
        Font f0 = de.getDefaultFont();
        // The title font is the default font made 4 points larger.
        Font f1 = f0.deriveFont(f0.getSize2D() + 4.0f);
        TextLayout tl1 = new TextLayout("Rotated Tick Labels Example", f1, de.getFontRenderContext(f1));
        Rectangle2D rect2D = tl1.getBounds();
        // The baseline sits one leading plus the text height below the window's top edge.
        double baseline0 = gwLabel.getDyTop() + tl1.getLeading() + rect2D.getHeight();
        // The title is centred: for example, with edges at 0 and 600 and a text width of 200, x =
        // 0 + (600 - 0 - 200) / 2 = 200.
        double x = gwLabel.getDxLeft() + (gwLabel.getDxRight() - gwLabel.getDxLeft() - rect2D.getWidth()) / 2.0;

        GWLayerStringDC gwLayerStringDC = new GWLayerStringDC(tl1, x, baseline0);
        gwLabel.addGWLayer(gwLayerStringDC);
        // Add date
        baseline0 = baseline0 + (tl1.getLeading() + tl1.getDescent());
        // The date line starts one leading plus one descent below the title baseline, then moves
        // down by its own height.
        tl1 = new TextLayout((new Date()).toString(), f0, de.getFontRenderContext(f0));
        rect2D = tl1.getBounds();
        baseline0 = baseline0 + rect2D.getHeight();
        // The date is right-aligned, with a gap of one average character width: a text 180 wide
        // with 30 characters gets x = right - 180 - 6.
        x = gwLabel.getDxRight() - rect2D.getWidth() - rect2D.getWidth() / tl1.getCharacterCount();
        gwLayerStringDC = new GWLayerStringDC(tl1, x, baseline0);
        gwLabel.addGWLayer(gwLayerStringDC);
        // Create a graphicswindow child of pn for the graph.
        GraphicsWindow gwOne = new GraphicsWindow("one", 0.2, 0.2, 0.8, 0.8, 0, 0, 1, 0.94);
        pn.addGraphicsWindow(gwOne);
        // Set the problem coordinates of gwOne
        gwOne.setPlotScale(0, 0, 100, 200);
        // Must be set before the timer starts, because Updater calls plotLine with this window.
        gwSave = gwOne;
        initPlot(gwOne);
        f.getContentPane().add(pn, BorderLayout.CENTER);
        f.getContentPane().setBackground(Color.white);
        f.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                // System.exit also stops the timer: new Timer() creates a non-daemon thread, and
                // that thread alone would keep the JVM running.
                System.exit(0);
            }
        });
        f.pack();
        f.setVisible(true);
        // Schedule periodic plot line updates.
        new Timer().schedule(new Updater(), 3000, 33);
    }

    /**
     * Adds four axes: a bottom axis and a left axis as created, and a second horizontal and a
     * second vertical axis with setPosition(1) and tick labels switched on explicitly. All four
     * rotate their tick labels. It then resets slope and plotCount, so each cycle begins with the
     * same line.
     */
    private void initPlot(GraphicsWindow gw) {
        GWAxisLayer ha = new GWHorzAxisLayer(gw);
        ha.setPaint(Color.red);
        ha.getAxisLabelLayer().setLabel("Horizontal Bottom");
        ha.getAxisLabelLayer().setPaint(Color.blue);
        ha.getAxisTickLabelLayer().setTickLabelRotate(true);
        gw.addGWLayer(ha);
        ha = new GWHorzAxisLayer(gw);
        ha.setPaint(Color.red);
        ha.setPosition(1);
        ha.getAxisLabelLayer().setLabel("Horizontal Top");
        ha.getAxisLabelLayer().setPaint(Color.blue);
        ha.getAxisTickLabelLayer().setWriteTickLabels(true);
        ha.getAxisTickLabelLayer().setTickLabelRotate(true);
        gw.addGWLayer(ha);

        GWAxisLayer va = new GWVertAxisLayer(gw);
        va.setPaint(Color.red);
        va.getAxisLabelLayer().setLabel("Vertical Left");
        va.getAxisLabelLayer().setPaint(Color.blue);
        va.getAxisTickLabelLayer().setTickLabelRotate(true);
        gw.addGWLayer(va);
        va = new GWVertAxisLayer(gw);
        va.setPaint(Color.red);
        va.setPosition(1);
        va.getAxisLabelLayer().setLabel("Vertical Right");
        va.getAxisLabelLayer().setPaint(Color.blue);
        va.getAxisTickLabelLayer().setWriteTickLabels(true);
        va.getAxisTickLabelLayer().setTickLabelRotate(true);
        gw.addGWLayer(va);

        slope = slopeStart;
        plotCount = 0;
        plotLine(gw, 0.0, 100.0);
    }

    private void plotLine(GraphicsWindow gw, double x0, double x1) {
        // On the 62nd call after a reset, 61 lines have been drawn; this call erases the window
        // and rebuilds it instead of drawing. initPlot calls plotLine again with plotCount at 0,
        // so the recursion stops after one level.
        if (plotCount > 60) {
            gw.erase(false);
            slope = slopeStart;
            plotCount = 0;
            initPlot(gw);
            return;
        } else {
            plotCount++;
        }
        // Group layer for the connecting lines.
        GWLayers gwLayers = new GWLayers();
        // Group layer for the filled point shapes.
        GWLayers gwLayers1 = new GWLayers();
        // Only the point markers are filled; the connecting segments stay unfilled.
        gwLayers1.setFill(new Boolean(true));

        // Clip both groups to the data area.
        gwLayers.setCliptoDataArea();
        gwLayers1.setCliptoDataArea();

        double y, xStart, x, dXlin, plotPCX0, plotPCY0;
        int j;

        xStart = x0;
        y = 0.0;
        // The step puts the last point exactly on x1: (100 - 0) / 29 ≈ 3.448.
        dXlin = (x1 - x0) / (numPoints - 1);

        Shape shape = plotShapeA[shapeIndex];
        Color color = colorA[colorIndex];
        plotPCX0 = 0;
        plotPCY0 = 0;

        gwLayers.setPaint(color);
        gwLayers1.setPaint(color);

        x = xStart;
        for (j = 0; j < numPoints; j++) {
            y = slope * x + intercept;
            gwLayers1.addGWLayer(new GWLayerShapeDC(shape, x, y));
            // A segment needs a previous point, so the first point gets none; each later one joins
            // to the point saved in plotPCX0 and plotPCY0.
            if (j != 0) {
                gwLayers.addGWLayer(new GWLayerShapePC(new Line2D.Double(plotPCX0, plotPCY0, x, y)));
            }
            plotPCX0 = x;
            plotPCY0 = y;
            x = x + dXlin;
        }
        // The segment group is added with the two-argument form and false, while the marker group
        // uses the one-argument form and is added after the segments.
        gw.addGWLayer(gwLayers, false);
        gw.addGWLayer(gwLayers1);
        // The shape and colour indices wrap back to 0 at the end of their arrays.
        shapeIndex++;
        if (shapeIndex >= plotShapeA.length) {
            shapeIndex = 0;
        }
        colorIndex++;
        if (colorIndex >= colorA.length) {
            colorIndex = 0;
        }
        // Raises the slope for the next call; only initPlot brings it back to slopeStart.
        slope += deltaSlope;
    }

    public static void main(String argv[]) {
        // Here we do all Swing so that we can do a simple example
        // of a graphics window child of a Swing canvas.
        new RotatedTickLabelsAxisExample();
    }

    /**
     * Runs on the Timer's thread and adds one line per tick over the same x range, 0 to 100.
     */
    class Updater extends TimerTask {

        @Override
        public void run() {
            plotLine(gwSave, 0.0, 100.0);

        }
    }
}
