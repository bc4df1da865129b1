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
 * Used GraphicsWindows to demo Axis layer with grid and minor ticks.
 */

public class AxisWithGrid
{
    /**
     * The slope starts at .3 and rises by deltaSlope per line. Steeper lines are clipped at the
     * top of the 0..200 window.
     */
    private double slopeStart = .3;
    private double slope = slopeStart;
    private double deltaSlope = .3;
    private double intercept = 0.;

    private int colorIndex = 0;
    private int shapeIndex = 0;
    /**
     * For 0..100 with 30 points, dx = 100/29 ≈ 3.448, so the last point lands on 100.
     */
    private int numPoints = 30;
    /**
     * Both arrays have five entries and wrap together, keeping shape i paired with color i.
     */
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

    private GraphicsWindow gwSave;
    private int plotCount = 0;

   
    /**
     * Constructor.
     */
    public AxisWithGrid()
    {
        JFrame jFrame = new JFrame("Axis With Grid Example");
        jFrame.getContentPane().setLayout(new BorderLayout());
        // The panel stays local here because initPlot does not need its font render context.
        GWJPanel gwPanel = new GWJPanel();
        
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
        TextLayout tlTitle = new TextLayout("Axis With Grid Example", titleFont, bi.getFontRenderContext(titleFont));
        Rectangle2D r2d = tlTitle.getBounds();
        // Centers the title horizontally within the title window.
        double xO = gwTitle.getDxLeft() + (gwTitle.getDxRight() - gwTitle.getDxLeft() - r2d.getWidth()) / 2.;
        double yO = gwTitle.getDyTop() + tlTitle.getLeading() + r2d.getHeight();
        gwTitle.addGWLayer(new GWLayerStringDC(tlTitle, xO, yO));
        
        // Create date string in plain font to demo a TextLayout string.
        yO += (tlTitle.getLeading() + tlTitle.getDescent());
        TextLayout tlDate = new TextLayout(new Date().toString(), fontPlain, bi.getFontRenderContext(fontPlain));
        r2d = tlDate.getBounds();
        yO += r2d.getHeight();
        // Right-aligns the date, inset by one average character width of the date string.
        xO = gwTitle.getDxRight() - r2d.getWidth() - r2d.getWidth() / tlDate.getCharacterCount();
        gwTitle.addGWLayer(new GWLayerStringDC(tlDate, xO, yO));
        
        // Now the main gw for data.
        double wLeft = 0.;
        double wRight = 100.;
        double wBottom = 0.;
        double wTop = 200.;
        GraphicsWindow gwMain = new GraphicsWindow("one", 0.1, .1, 0.95, 0.9, wLeft, wBottom, wRight, wTop);
        gwPanel.addGraphicsWindow(gwMain);
        gwMain.setPlotScale(0., 0., 100., 200.);   //* Might add a layer specifically to labelling axis.

        // Updater draws into gwSave, so it must be set before the timer starts.
        gwSave = gwMain;

        initPlot(gwMain);
        
        jFrame.getContentPane().add(gwPanel, BorderLayout.CENTER);    
        jFrame.getContentPane().setBackground(Color.white);
        jFrame.addWindowListener(new WindowAdapter() {
            // The timer's non-daemon thread would keep the JVM alive without this exit.
            public void windowClosing(WindowEvent event) {System.exit(0);}       // close the app      
        });

        jFrame.pack();
        jFrame.setVisible(true);

        // Schedule plot updater.
        Timer timer = new Timer();
        // The first line is drawn after 3 s, then one every 33 ms on the timer thread.
        timer.schedule(new Updater(), 3000, 33);
    }


    /**
     * Initialize the plotting window.
     */
    private void initPlot(GraphicsWindow gw)
    {
        // Dash pattern of 5 on and 5 off, starting at phase 0.
        float[] dash = {5.f, 5.f};
        float phase = 0.f;

        GWAxisLayer axis = new GWHorzAxisLayer(gw);
        axis.setPaint(Color.red);
        axis.getAxisLabelLayer().setLabel("Horizontal Bottom");
        axis.getAxisLabelLayer().setPaint(Color.blue);
        axis.getAxisTickLayer().setTickInsideLength(1.);  // Major ticks inside
        axis.getAxisTickLayer().setStroke(new BasicStroke(2.f));  // 2 point line
        axis.getAxisMinorTickLayer().setNTicks(4);
        axis.getAxisMinorTickLayer().setTickInsideLength(1.);  // Minor ticks inside
        // A join of 0 is BasicStroke.JOIN_MITER. The miter limit must be at least 1, or
        // BasicStroke throws IllegalArgumentException.
        axis.getAxisMinorTickLayer().setStroke(new BasicStroke(1.f, BasicStroke.CAP_SQUARE, 0, 1.f, dash, phase));
        gw.addGWLayer(axis);

        axis = new GWVertAxisLayer(gw);
        axis.setPaint(Color.red);
        axis.getAxisLabelLayer().setLabel("Vertical Left");
        axis.getAxisLabelLayer().setPaint(Color.blue);
        axis.getAxisTickLayer().setTickInsideLength(1.);  // Major ticks inside
        axis.getAxisTickLayer().setStroke(new BasicStroke(2.f));  // 2 point line
        axis.getAxisMinorTickLayer().setNTicks(4);
        axis.getAxisMinorTickLayer().setTickInsideLength(1.);  // Minor ticks inside
        axis.getAxisMinorTickLayer().setStroke(new BasicStroke(1.f, BasicStroke.CAP_SQUARE, 0, 1.f, dash, phase));
        gw.addGWLayer(axis);

        // Restarts the slope sequence whether this is called from the constructor or from the
        // reset in plotLine.
        slope = slopeStart;
        plotCount = 0;
        plotLine(gw, 0., 100.);
    }


    /**
     * Plot auxliary line.
     */
    private void plotLine(GraphicsWindow gw, double xStart, double xEnd)
    {
        // After 61 lines, the window is erased and initPlot re-adds both axes and the first new
        // line. The return skips drawing a second line here.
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
        gwShapesLayer.setFill(new Boolean(true));

        // Setup GW layers for clipping to the data area.
        gwLinesLayer.setCliptoDataArea();
        gwShapesLayer.setCliptoDataArea();

        double x = xStart;
        double y = 0.;
        double dx = (xEnd - xStart) / (numPoints-1);
        double xPrevious = 0.;
        double yPrevious = 0.;
        Shape shape;

        shape = plotShapeA[shapeIndex];
        Color color = colorA[colorIndex];

        gwLinesLayer.setPaint(color);
        gwShapesLayer.setPaint(color);

        for (int i=0; i<numPoints; i++)
        {
            y = slope * x + intercept;
            // Place shapes at each point on the line.            
            gwShapesLayer.addGWLayer(new GWLayerShapeDC(shape, x, y));
            
            // Draw the line between consecutive points.
            if (i != 0)
                gwLinesLayer.addGWLayer(new GWLayerShapePC(new Line2D.Double(xPrevious, yPrevious, x, y)));
                
            xPrevious = x;
            yPrevious = y;
            x += dx;
        }

        // Plot this line on top of those previously plotted.
        gw.addGWLayer(gwLinesLayer, false);
        // Shapes are added after segments so markers paint over their own line.
        gw.addGWLayer(gwShapesLayer);

        shapeIndex++;
        if (shapeIndex >= plotShapeA.length)
              shapeIndex = 0;

        colorIndex++;
        if (colorIndex >= colorA.length)
              colorIndex = 0;

        // The next line is .3 steeper than this one.
        slope += deltaSlope;
    }


    /**
     * Plot scheduler.
     */
    class Updater extends TimerTask
    {
           public void run()
          {
              plotLine(gwSave, 0., 100.);
          }
    }


    /**
     * Main for example.
     */
    public static void main(String[] args) {new AxisWithGrid();}
}
