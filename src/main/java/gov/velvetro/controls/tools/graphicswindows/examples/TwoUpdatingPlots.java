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

/**
 * Example using two simultaneously updating plots, each in its own GraphicsWindow.
 *
 */

public class TwoUpdatingPlots {

  private double slopeStart = 0.3;
  /**
   * A cycle draws numLines + 1 lines, 21 here. The next call then erases the window and starts
   * over.
   */
  private int numLines = 20; // number of lines (transitions) before reset
  private double[] slope = {slopeStart, slopeStart};
  /**
   * Plot 0 counts its slope down and plot 1 counts up, both in steps of slopeStart.
   */
  private double[] deltaSlope = {-slopeStart, slopeStart};
  private double intercept = 0.;
  /**
   * The shape and color indices are not reset on restart. Both arrays have 5 entries, so they stay
   * in step.
   */
  private int[] colorIndex = {0, 0};
  private int[] shapeIndex = {0, 0};
  /**
   * With 30 points over 0 to 100, the step is 100 / 29, about 3.45.
   */
  private int numPoints = 30;
  private Shape[] plotShapeA = {
      GWPlotShape.SQUARE, GWPlotShape.CIRCLE,
      GWPlotShape.DIAMOND, GWPlotShape.TRIANGLE_UP, GWPlotShape.RECTANGLE_HORZ};
  private Color[] colorA = {
      Color.red, Color.green, Color.cyan, Color.blue, Color.orange};
  private GraphicsWindow[] gwSave = new GraphicsWindow[2];
  private int[] plotCount = {0, 0};
  /**
   * Kept as a field so the Updater can repaint the panel.
   */
  private GWJPanel gwPanel ;

  public TwoUpdatingPlots() {

    //Create a JFrame
    JFrame jFrame = new JFrame("Two Updating Plots");

    // Get JFrame's content pane and set a BorderLayout.
    jFrame.getContentPane().setLayout(new BorderLayout());

    // Create a GWJPanel.
    gwPanel = new GWJPanel();

    // Create the title graphics window.
    GraphicsWindow tGW = new GraphicsWindow(
        "label", 0.0, 0.94, 1.0, 1.0,   // window desired normalized bounds.
        0.0, 0.94, 1.0, 1.0);   // window clipping normalized bounds.

    // Add the window to the gwPanel.
    gwPanel.addGraphicsWindow(tGW);

    // Set the size of the drawing space. 
    // This is equivalent to setting axis limits.
    tGW.setPlotScale(0., 0., 1., 1.);

    // Create an example GWLayerStringDC: This layer presents a string in the 
    // the data coordinate space of its graphics window.

    // Get the output window's GWBufferedImage to acquire the
    // proper font.
    GWBufferedImage vGWImage = tGW.getOwner();
    Font defFont = vGWImage.getDefaultFont();
    Font ltFont = defFont.deriveFont(defFont.getSize2D() + 4.f);

    // Create a text layout.
    TextLayout tl = new TextLayout(
        "Two Updating Plots",
        ltFont,
        vGWImage.getFontRenderContext(ltFont)
    );
    Rectangle2D r2D = tl.getBounds();

    // Set the string's position.
    double yPos = tGW.getDyTop() + tl.getLeading() + r2D.getHeight();
    double xPos = tGW.getDxLeft() +
        (tGW.getDxRight() - tGW.getDxLeft() - r2D.getWidth()) / 2.;

    // Construct the string layer and add it to the graphics window.
    GWLayerStringDC gwStringDC = new GWLayerStringDC(tl, xPos, yPos);
    tGW.addGWLayer(gwStringDC);

    // Add a date below the title.

    // Set the string's position.
    yPos += tl.getLeading() + tl.getDescent();

    // Create a text layout whose content is the date.
    String dateS = new Date().toString();
    tl = new TextLayout(dateS, defFont, vGWImage.getFontRenderContext(defFont));
    r2D = tl.getBounds();
    yPos += r2D.getHeight();
    xPos = tGW.getDxRight() - r2D.getWidth() - r2D.getWidth() / tl.getCharacterCount();

    // Construct the gwStringDC layer and add it to the graphics window.
    gwStringDC = new GWLayerStringDC(tl, xPos, yPos);
    tGW.addGWLayer(gwStringDC);

    // The two graphics window instances.
    GraphicsWindow GW0 = new GraphicsWindow(
        "one", 0.1, 0.1, 0.95, 0.45,   // window 0 desired normalized bounds.
        0., 0., 1., 0.49);   // window 0 clipping normalized bounds.
    GraphicsWindow GW1 = new GraphicsWindow(
        "two", 0.1, 0.55, 0.95, 0.90,   // window 1 desired normalized bounds.
        0., 0.51, 1., 0.94);   // window 1 clipping normalized bounds.

    // Add the first window to the gwPanel.
    gwPanel.addGraphicsWindow(GW0);

    // Set the size of the drawing space.
    // This is equivalent to setting axis limits.
    GW0.setPlotScale(0., 0., 100., 200.);
    gwSave[0] = GW0;

    // Add the second window to the gwPanel.
    gwPanel.addGraphicsWindow(GW1);

    // Set the size of the drawing space.
    // This is equivalent to setting axis limits.
    GW1.setPlotScale(0., 0., 100., 200.);
    gwSave[1] = GW1;

    // Initialize the plots.

    initPlot(0);
    initPlot(1);

    // Get JFrame's content pane and add the graphics panel to the
    // center of the layout.
    jFrame.getContentPane().add(gwPanel, BorderLayout.CENTER);

    //Set the background color of the frame to white.
    jFrame.getContentPane().setBackground(Color.white);

    // Add listener to handle the close event.
    jFrame.addWindowListener(new java.awt.event.WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        System.exit(0);
      }
    }
    );
    jFrame.pack();
    jFrame.setVisible(true);

    // Create a TimerTask object for the plot updator.
    TimerTask plotUpdator = new Updater();

    // Create a Timer object for the plot updator.
    Timer timer = new Timer();

    // Start the plotUpdator.
    timer.schedule(plotUpdator, 3000, 22 * 3);
  }

  /**
   * Adds the axes, sets the starting slope and count, and draws the first line of a cycle. Called
   * at startup and again after each reset.
   */
  private void initPlot(int PN) {

    // Initialize a plot,
    // presumming that the GraphicsWindow
    // has already been properly initialized. Scaling is 
    // assumed to be X: 0. to 100., and Y: 0. to 200.
    // and to be otherwise non-zooming.

    // PN = plot number (0 or 1).

    GraphicsWindow GW = gwSave[PN];

    // Add axis layers to the graphics window.
    GWAxisLayer gwAxisH = new GWHorzAxisLayer(GW);
    gwAxisH.setPaint(Color.red);
    gwAxisH.getAxisLabelLayer().setLabel("Horizontal Bottom");
    gwAxisH.getAxisLabelLayer().setPaint(Color.blue);
    gwAxisH.getAxisMinorTickLayer().setNTicks(4);
    GW.addGWLayer(gwAxisH);

    GWAxisLayer gwAxisV = new GWVertAxisLayer(GW);
    gwAxisV.setPaint(Color.red);
    gwAxisV.getAxisLabelLayer().setLabel("Vertical Left");
    gwAxisV.getAxisLabelLayer().setPaint(Color.blue);
    gwAxisV.getAxisMinorTickLayer().setNTicks(4);
    GW.addGWLayer(gwAxisV);

    if (deltaSlope[PN] < 0.) {
      // For a falling plot, the start is chosen so the slope climbs back down toward zero: 0.3 +
      // 0.3 * 19 = 6.0. After 20 more steps the last line has slope 0.0.
      slope[PN] = slopeStart - deltaSlope[PN] * (numLines - 1);
    } else {
      // A rising plot starts at 0.3 and reaches 6.3 on its 21st line. Its steep lines run past y =
      // 200 and rely on the clipping set in plotLine.
      slope[PN] = slopeStart;
    }
    plotCount[PN] = 0;

    // This draw raises plotCount to 1.
    plotLine(PN, 0., 100.);
  }

  private void plotLine(int PN, double StartX, double EndX) {

    double t;

    double xI, yI, xSv = 0., ySv = 0.;

    GraphicsWindow GW = gwSave[PN];

    // Allows plotCount values 0 through numLines to draw; only the call after that resets.
    if (plotCount[PN] > numLines) {
      // restart graph
      GW.erase(false);
      initPlot(PN);
      // A reset call adds no extra line; the first line of the new cycle comes from initPlot.
      return;
    } else {
      plotCount[PN]++;
    }

    // Connecting lines and point markers are kept in separate groups so that only the markers are
    // filled.
    GWLayers gwLayers = new GWLayers();
    GWLayers gwPlotShapes = new GWLayers();
    Boolean bx = new Boolean(true);
    gwPlotShapes.setFill(bx);
    gwLayers.setCliptoDataArea();
    gwPlotShapes.setCliptoDataArea();

    t = StartX;
    xI = 0.;
    // numPoints must be greater than 1, or this divides by zero.
    double dt = (EndX - StartX) / (numPoints - 1);
    Shape pShape = plotShapeA[shapeIndex[PN]];
    Color color = colorA[colorIndex[PN]];

    gwLayers.setPaint(color);
    gwPlotShapes.setPaint(color);

    for (int i = 0; i < numPoints; i++) {
      xI = t;
      yI = slope[PN] * xI + intercept;
      GWLayerShapeDC gwShapeLine;
      gwShapeLine = new GWLayerShapeDC(pShape, xI, yI);
      gwPlotShapes.addGWLayer(gwShapeLine);
      // The first point has no predecessor, so it gets a marker but no connecting segment.
      if (i != 0) {
        GWLayerShapePC gwLineFromLast = new GWLayerShapePC(
            new Line2D.Double(xSv, ySv, xI, yI));
        gwLayers.addGWLayer(gwLineFromLast);
      }
      xSv = xI;
      ySv = yI;
      t += dt;
    }
    GW.addGWLayer(gwLayers, false);
    GW.addGWLayer(gwPlotShapes, false);
    shapeIndex[PN]++;
    // Wraps the shape index so it cycles through plotShapeA.
    if (shapeIndex[PN] >= plotShapeA.length) {
      shapeIndex[PN] = 0;
    }
    colorIndex[PN]++;
    // Wraps the color index so it cycles through colorA.
    if (colorIndex[PN] >= colorA.length) {
      colorIndex[PN] = 0;
    }
    // The slope is advanced after drawing, so the next call draws with the new value.
    slope[PN] += deltaSlope[PN];
  }

  public static void main(String[] args) {
    TwoUpdatingPlots twoUpdatingPlots = new TwoUpdatingPlots();
  }

  /**
   * Each tick advances both plots, then repaints the panel once.
   */
  class Updater extends TimerTask {

    /**
     * Adds the next line to both plots and repaints the panel.
     */
    public void run() {

      plotLine(0, 0., 100.);
      plotLine(1, 0., 100.);
      gwPanel.repaint();
    }
  }
}
