/*
 * Opens a Swing frame around a GWJPanel holding two graphics windows: a title strip with a
 * centered title and a right-aligned date, and a data window whose axes use explicit tick
 * positions and mixed-style AttributedString and TextLayout labels. After three seconds a
 * java.util.Timer thread calls plotLine every 33 ms. Each call adds one straight line of markers,
 * steeper than the last, with the next shape and color. On the call after the 61st line the window
 * is erased and initPlot rebuilds the axes and starts over. The instance fields slope, plotCount,
 * shapeIndex, colorIndex and gwSave carry that state between calls, and initGW must set gwPanel
 * before it calls initPlot.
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
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.text.AttributedString;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JFrame;

/**
 * Used GraphicsWindows to demo AttributedString axis and tick labeling
 */

public class AttributedStringAxisLabelExample
{
    /**
     * Each reset restores slope to this value, and each plotted line adds deltaSlope, giving .3,
     * .6, .9 and so on; at x = 100 the nth line reaches y = 30n, so from the 7th line (210) the
     * line passes the window top of 200.
     */
    private double slopeStart = .3;
    private double slope = slopeStart;
    private double deltaSlope = .3;
    private double intercept = 0.;

    /**
     * Both indices wrap over arrays of five entries, so a shape and color pair repeats every five
     * lines.
     */
    private int colorIndex = 0;
    private int shapeIndex = 0;
    /**
     * With xStart 0 and xEnd 100, the spacing is 100 / 29, about 3.448, so the 30th point lands on
     * x = 100.
     */
    private int numPoints = 30;
    private Shape[] plotShapeA =
        {GWPlotShape.SQUARE
        ,GWPlotShape.CIRCLE
        ,GWPlotShape.DIAMOND
        ,GWPlotShape.TRIANGLE_UP
        ,GWPlotShape.RECTANGLE_HORZ};
        
    private Color[] colorA = 
        {Color.red
        ,Color.green
        ,Color.cyan
        ,Color.blue
        ,Color.orange};

    /**
     * Holds the main data window so the Updater task can reach it on every timer tick.
     */
    private GraphicsWindow gwSave;
    /**
     * Counts lines drawn since the last reset; plotLine compares it with 60.
     */
    private int plotCount = 0;
    
    /**
     * Tick positions are in data units inside the 0..100 and 0..200 world ranges, and each label
     * pairs with the tick at the same index, so each array must match its partner's length: 6
     * horizontal, 7 vertical (the trailing comma adds no element).
     */
    private double[] horzTicks = {10.,24.55, 50., 63.345, 90., 100.};
    private String[] horzTickLabels = {"Q1","Q2","Q10","Q12","Q15","Q17"}; 
    private double[] vertTicks = {23.456, 75.234, 100., 140., 180., 190., 200.};
    private String[] vertTickLabels = {"J","J15", "J56", "J7890", "JI87","Zz","Dp",}; 


    /**
     * Constructor.
     */
    public AttributedStringAxisLabelExample()
    {
        JFrame jFrame = new JFrame("AttributedString Axis and Tick Labels Example");
        jFrame.getContentPane().setLayout(new BorderLayout());
        
        gwPanel = initGW();
                
        jFrame.getContentPane().add(gwPanel, BorderLayout.CENTER);    
        jFrame.getContentPane().setBackground(Color.white);
        jFrame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent event) {System.exit(0);}       // close the app      
        });

        jFrame.pack();
        jFrame.setVisible(true);

        // Schedule plot updater.
        Timer timer = new Timer();
        // The first run comes after 3000 ms, then every 33 ms (about 30 lines a second); the timer
        // thread is not a daemon, so exit happens through windowClosing.
        timer.schedule(new Updater(), 3000, 33);
    }


    /**
     * Package-private field that initPlot reads for font render contexts.
     */
    GWJPanel gwPanel;

    /**
     * Setup GraphicsWindows.
     */
    private GWJPanel initGW()
    {
        // Assigned to the field before initPlot, which uses it for font render contexts.
        gwPanel = new GWJPanel();

        // Title.  Need a window scale that is easy to work with from title/label string positioning.
        GraphicsWindow gwTitle = new GraphicsWindow("label", 0., .94, 1., 1., 0., .94, 1., 1.);
        gwPanel.addGraphicsWindow(gwTitle);
        gwTitle.setPlotScale(0., 0., 1., 1.);   //* Could use 100 linear scale for data positioning... windows size dependent.

        // Label should be centered horizontally and near top of gwTitle window.
        // Givens/Knowns:
        // window height and width of title string's bounding box.
        GWBufferedImage bi = gwTitle.getOwner();
        Font fontPlain = bi.getDefaultFont();
        Font titleFont = fontPlain.deriveFont(fontPlain.getSize2D() + 4f);
        TextLayout tlTitle = new TextLayout("Attributed String Axis Label Example", titleFont, bi.getFontRenderContext(titleFont));
        Rectangle2D r2d = tlTitle.getBounds();
        // Centers the title by adding half of the leftover width to the left edge; for example, a
        // 400-wide window and a 200-wide string give an offset of 100.
        double xO = gwTitle.getDxLeft() + (gwTitle.getDxRight() - gwTitle.getDxLeft() - r2d.getWidth()) / 2.;
        // Places the baseline one leading plus one bounding-box height from the window top.
        double yO = gwTitle.getDyTop() + tlTitle.getLeading() + r2d.getHeight();
        gwTitle.addGWLayer(new GWLayerStringDC(tlTitle, xO, yO));

        // Create date string in plain font to demo a TextLayout string.
        yO += (tlTitle.getLeading() + tlTitle.getDescent());
        TextLayout tlDate = new TextLayout(new Date().toString(), fontPlain, bi.getFontRenderContext(fontPlain));
        r2d = tlDate.getBounds();
        yO += r2d.getHeight();
        // Right-aligns the date, leaving a gap of one average character width; for example, a
        // 180-wide string of 30 characters ends 6 units short of the right edge.
        xO = gwTitle.getDxRight() - r2d.getWidth() - r2d.getWidth() / tlDate.getCharacterCount();
        gwTitle.addGWLayer(new GWLayerStringDC(tlDate, xO, yO));

        // Now the main gw for data.
        double wLeft = 0.;
        double wRight = 100.;
        double wBottom = 0.;
        double wTop = 200.;
        GraphicsWindow gwMain = new GraphicsWindow("one", 0.15, .15, 0.95, 0.9, wLeft, wBottom, wRight, wTop);
        gwPanel.addGraphicsWindow(gwMain);
        gwMain.setPlotScale(0., 0., 100., 200.);   //* Might add a layer specifically for labelling axis.

        gwSave = gwMain;

        // Runs after gwSave is set, and gwPanel is already assigned above.
        initPlot(gwMain);

        return gwPanel;
    }


    /**
     * Initialize the plotting window.
     */
    private void initPlot(GraphicsWindow gw)
    {
        // Every label size below is derived from this default font's size.
        Font fontPlain = gw.getOwner().getDefaultFont();

        // Create horizontal axis tick label AttributedString.
        AttributedString[] horzasa = new AttributedString[horzTickLabels.length];
        for (int i=0; i<horzTickLabels.length; i++)
        {
            horzasa[i] = new AttributedString(horzTickLabels[i]);
            horzasa[i].addAttribute(TextAttribute.FAMILY, "Monospaced");
            // TextAttribute.SIZE takes a Float; the whole label is first set to base size + 8 in
            // red, and later ranges override part of it.
            horzasa[i].addAttribute(TextAttribute.SIZE, new Float(fontPlain.getSize()+8));
            horzasa[i].addAttribute(TextAttribute.FOREGROUND, Color.red);
            
            // Single-character labels skip the range override, because
            // AttributedString.addAttribute throws IllegalArgumentException when the begin index
            // is not less than the end index (1..1 here).
            if (horzTickLabels[i].length() > 1)
            {
                // For "Q10" this leaves a large red Q followed by a small blue "10".
                horzasa[i].addAttribute(TextAttribute.FOREGROUND, Color.blue, 1, horzTickLabels[i].length());
                horzasa[i].addAttribute(TextAttribute.SIZE, new Float(fontPlain.getSize()), 1, horzTickLabels[i].length());
            }
        }
        
        AttributedString asAxis = new AttributedString("Horizontal Axis");
        asAxis.addAttribute(TextAttribute.FAMILY, "Monospaced");
        asAxis.addAttribute(TextAttribute.SIZE, new Float(fontPlain.getSize()+4));
        asAxis.addAttribute(TextAttribute.FOREGROUND, Color.red);
        // Indices 11 to 15 cover "Axis" in the 15-character "Horizontal Axis".
        asAxis.addAttribute(TextAttribute.FOREGROUND, Color.blue, 11, 15);
        asAxis.addAttribute(TextAttribute.SIZE, new Float(fontPlain.getSize()), 11, 15);
        
        GWAxisLayer axis;
        
        axis = new GWHorzAxisLayer(gw);
        axis.setPaint(Color.red);
        axis.getAxisLabelLayer().setLabel(asAxis);
        axis.getAxisLabelLayer().setPaint(Color.blue);
        axis.getAxisTickLayer().setTickPositions(horzTicks);
        // Horizontal tick labels go in as AttributedStrings and are rotated, while the vertical
        // ones below are first turned into TextLayouts, so the tick label layer takes both forms.
        axis.getAxisTickLabelLayer().setTickLabels(horzasa);
        axis.getAxisTickLabelLayer().setTickLabelRotate(true);
        gw.addGWLayer(axis);

        // Vertical Axis.
        AttributedString[] vertasa = new AttributedString[vertTickLabels.length];
        TextLayout[] vertasl = new TextLayout[vertTickLabels.length];
        for (int i=0; i<vertTickLabels.length; i++)
        {
            vertasa[i] = new AttributedString(vertTickLabels[i]);
            vertasa[i].addAttribute(TextAttribute.FAMILY, "Monospaced");
            vertasa[i].addAttribute(TextAttribute.SIZE, new Float(fontPlain.getSize()+4));
            vertasa[i].addAttribute(TextAttribute.FOREGROUND, Color.red);
            
            if (vertTickLabels[i].length() > 1)
            {
                vertasa[i].addAttribute(TextAttribute.FOREGROUND, Color.blue, 1, vertTickLabels[i].length());
                // The red background applies only from the second character on, so it shows behind
                // the blue part.
                vertasa[i].addAttribute(TextAttribute.BACKGROUND, Color.red, 1, vertTickLabels[i].length());
            }
            // TextLayout throws IllegalArgumentException on empty text, so every entry in
            // vertTickLabels must be non-empty.
            vertasl[i] = new TextLayout(vertasa[i].getIterator(), gwPanel.getFontRenderContext(fontPlain));
        }
        
        AttributedString vasAxis = new AttributedString("Vertical Axis");
        vasAxis.addAttribute(TextAttribute.FAMILY, "Serif");
        vasAxis.addAttribute(TextAttribute.SIZE, new Float(fontPlain.getSize()+4));
        vasAxis.addAttribute(TextAttribute.FOREGROUND, Color.red);
        // Indices 9 to 13 cover "Axis" in the 13-character "Vertical Axis", which is shown blue,
        // underlined, on green, at the smaller base size.
        vasAxis.addAttribute(TextAttribute.FOREGROUND, Color.blue, 9, 13);
        vasAxis.addAttribute(TextAttribute.BACKGROUND, Color.green, 9, 13);
        vasAxis.addAttribute(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON, 9, 13);
        vasAxis.addAttribute(TextAttribute.SIZE, new Float(fontPlain.getSize()), 9, 13);
        TextLayout vasTL = new TextLayout(vasAxis.getIterator(), gwPanel.getFontRenderContext(fontPlain));
        
        axis = new GWVertAxisLayer(gw);
        axis.setPaint(Color.red);
        axis.getAxisLabelLayer().setLabel(vasTL);
        axis.getAxisLabelLayer().setPaint(Color.blue);
        axis.getAxisTickLayer().setTickPositions(vertTicks);
        axis.getAxisTickLabelLayer().setTickLabels(vertasl);
        gw.addGWLayer(axis);

        // The reset lives here so that the first start and every later restart begin from the same
        // slope and count.
        slope = slopeStart;
        plotCount = 0;
        plotLine(gw, 0., 100.);
    }


    /**
     * Plot auxliary line.
     */
    private void plotLine(GraphicsWindow gw, double xStart, double xEnd)
    {
        // At 61 lines the window is erased, and initPlot re-adds both axes and draws a fresh first
        // line. Returning keeps this call from also drawing a line, and the nested plotLine call
        // does not recurse again because plotCount is back to 0.
        if (plotCount > 60)
        {
            gw.erase(false);
            slope = slopeStart;
            plotCount = 0;
            initPlot(gw);
            return;      // Avoids nested if block by initializing plot.
        }
        plotCount++;

        GWLayers gwLinesLayer = new GWLayers();   //* Painted line layers with fill set true are not useful yet.
        GWLayers gwShapesLayer = new GWLayers();
        // Only the marker layer is filled; the segment layer stays unfilled.
        gwShapesLayer.setFill(new Boolean(true));

        // Setup GW layers for clipping to the data area.
        gwLinesLayer.setCliptoDataArea();
        // Clipping keeps the steep later lines and their markers from drawing outside the data
        // area.
        gwShapesLayer.setCliptoDataArea();

        double x = xStart;
        double y = 0.;
        // Dividing by numPoints - 1 makes the last sample fall on xEnd instead of one step past
        // it.
        double dx = (xEnd - xStart) / (numPoints-1);
        double xPrevious = 0.;
        double yPrevious = 0.;
        Shape shape;

        shape = plotShapeA[shapeIndex];
        Color color = colorA[colorIndex];

        gwLinesLayer.setPaint(color);
        gwShapesLayer.setPaint(color);

        // Markers go on all 30 points, but segments start at i = 1, giving 29 segments that join
        // neighbouring points.
        for (int i=0; i<numPoints; i++)
        {
            y = slope * x + intercept;
            // Place shapes at each point on the line.            
            gwShapesLayer.addGWLayer(new GWLayerShapeDC(shape, x, y));
            
            // Draw the line between consecutive points.
            if (i != 0)
                gwLinesLayer.addGWLayer(new GWLayerShapePC(new Line2D.Double(xPrevious, yPrevious, x, y)));
                
            // The initial 0 values of xPrevious and yPrevious are never drawn, because the segment
            // is skipped when i is 0.
            xPrevious = x;
            yPrevious = y;
            x += dx;
        }

        // Plot this line on top of those previously plotted.
        gw.addGWLayer(gwLinesLayer, false);
        // The segment layer is added before the marker layer so that markers draw on top of the
        // line.
        gw.addGWLayer(gwShapesLayer);

        // Shape and color advance after the line is built, so the next call uses the next pair.
        shapeIndex++;
        if (shapeIndex >= plotShapeA.length)
              shapeIndex = 0;

        colorIndex++;
        if (colorIndex >= colorA.length)
              colorIndex = 0;

        // The slope grows only after plotting, so the next call draws a steeper line.
        slope += deltaSlope;
    }


    /**
     * Plot scheduler.
     */
    class Updater extends TimerTask
    {
        /**
         * Runs on the Timer thread and draws into the window held in gwSave.
         */
        public void run()
        {
            plotLine(gwSave, 0., 100.);
        }
    }


    /**
     * Main for example.
     */
    public static void main(String[] args) {new AttributedStringAxisLabelExample();}
}
