/*
 * Builds a Swing window with two graphics windows: a top strip showing a centered title and the
 * current date, and a plot whose axes put text labels at fixed tick positions. The constructor
 * lays out both windows, then initPlot adds the two axes and draws the first line. A
 * java.util.Timer then runs Updater every 33 ms after a 3 s delay, and each run calls plotLine on
 * the plot window saved in gwSave. Each plotLine call adds one straight line of markers with a
 * steeper slope and the next color and shape. The fields slope, plotCount, shapeIndex and
 * colorIndex carry that progression from call to call.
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
import java.awt.Container;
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

public class UserDefinedTickLabels  {

  /**
   * Line n after a reset has slope 0.3*n, so the 61st line reaches 18.3 and would hit y=1830 at
   * x=100. Only the part inside the 0–200 data area shows.
   */
  private double slopeStart = 0.3;
  private double slope = 0.3;
  private double deltaSlope = 0.3;
  private double intercept = 0;
  private int colorIndex = 0;
  private int shapeIndex = 0;
  private int numPoints = 30;
  /**
   * Both arrays have five entries and their indices advance and wrap together, so a shape always
   * appears in the same color, e.g. SQUARE in red.
   */
  private Shape[] plotShapeA = {GWPlotShape.SQUARE, GWPlotShape.CIRCLE, GWPlotShape.DIAMOND, 
                                GWPlotShape.TRIANGLE_UP,  GWPlotShape.RECTANGLE_HORZ};
  private Color[] colorA   = {Color.red, Color.green, Color.cyan, Color.blue, Color.orange};
  private GraphicsWindow gwSave;
  private int plotCount = 0;

  /**
   * Each tick array is as long as its label array (six horizontal, seven vertical), so position i
   * and label i line up, e.g. 24.55 with "Q2".
   */
  private double[] horzTicks = new double[] { 10.0, 24.55, 50.0, 63.345, 90.0, 100.0};
  private String[] horzTickLabels = new String[] { "Q1", "Q2", "Q10", "Q12", "Q15", "Q17"};
  private double[] vertTicks = new double[] { 23.456, 75.234, 100.0, 140.0, 180.0, 190.0, 200.0};
  private String[] vertTickLabels = new String[] { "J", "J15", "J56", "J7890", "JI87", "Zz", "Dp"};


  public UserDefinedTickLabels() {

    JFrame jframe = new JFrame("User Defined Tick Labels");
    Container container = jframe.getContentPane();
    container.setLayout(new BorderLayout());

    // Grahics Window JPanel
    GWJPanel gwjp = new GWJPanel();
    
    // Create Top Label GW

    GraphicsWindow gwLabel = new GraphicsWindow("label", 0.0, 0.94, 1.0, 1.0, 0.0, 0.94, 1.0, 1.0);
    gwjp.addGraphicsWindow(gwLabel);
    gwLabel.setPlotScale(0,0,1,1);

    // Title
    GWBufferedImage gwbi = gwLabel.getOwner();
    Font defaultFont = gwbi.getDefaultFont();
    Font font = defaultFont.deriveFont(defaultFont.getSize2D()+4);
    String title = "Plot With User Defined Tick Labels";
    TextLayout tlTitle = new TextLayout(title, font, gwbi.getFontRenderContext(font));
    Rectangle2D r2D = tlTitle.getBounds();
    // Starting from the strip's top, adding the leading and the text height puts the title's
    // baseline just below the top edge. xPos centers the title as left + (width - textWidth)/2.
    double yBaseline = gwLabel.getDyTop() + tlTitle.getLeading() + r2D.getHeight();
    double xPos = gwLabel.getDxLeft() + (gwLabel.getDxRight() - gwLabel.getDxLeft() - r2D.getWidth())/2;
    gwLabel.addGWLayer( new GWLayerStringDC(tlTitle, xPos, yBaseline));

    // Date
    Font font1 = defaultFont;
    // Moves below the title by its leading and descent, and then by the date's own height.
    yBaseline = yBaseline + (tlTitle.getLeading() + tlTitle.getDescent());
    TextLayout tlDate = new TextLayout(new Date().toString(), font1, gwbi.getFontRenderContext(font1));
    r2D = tlDate.getBounds();
    yBaseline = yBaseline + r2D.getHeight();
    // Right-aligns the date and leaves a margin of one average character width, which is the
    // bounds width divided by the character count.
    xPos = gwLabel.getDxRight() - r2D.getWidth() - r2D.getWidth()/tlDate.getCharacterCount();
    gwLabel.addGWLayer( new GWLayerStringDC(tlDate, xPos, yBaseline));

    // Create Plot GW
    
    GraphicsWindow gw = new GraphicsWindow("one", 0.1, 0.1, 0.95, 0.9, 0.0, 0.0, 1.0, 0.94);
    gwjp.addGraphicsWindow(gw);
    // The 0–100 by 0–200 range matches the largest tick values, 100 and 200.
    gw.setPlotScale(0,0,100,200);
    // Saved for Updater, which has no other reference to the plot window; it is set before the
    // timer starts.
    gwSave = gw;
    initPlot(gwSave);

    //  JFrame packing
    container.add(gwjp, BorderLayout.CENTER);
    container.setBackground(Color.white);
    jframe.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        System.exit(0);
      }});
    jframe.pack();
    jframe.setVisible(true);

    // Start Timers
    Timer updateTimer = new Timer();
    // java.util.Timer runs Updater on its own background thread, not on the Swing event thread.
    updateTimer.schedule(new Updater(),  3000, 33 );

  }




  // Initialize the Plot Window 
  private void initPlot(GraphicsWindow gwt) {

    // Horizontal Axis
    GWAxisLayer gwal = new GWHorzAxisLayer(gwt);
    // Red sets the axis paint, and the axis label is then painted blue.
    gwal.setPaint(Color.red);

    gwal.getAxisLabelLayer().setLabel("Horizontal Bottom");
    gwal.getAxisLabelLayer().setPaint(Color.blue);

    gwal.getAxisTickLayer().setTickPositions(horzTicks);

    gwal.getAxisTickLabelLayer().setTickLabels(horzTickLabels);
    // Only the horizontal tick labels are rotated; the vertical axis keeps the default.
    gwal.getAxisTickLabelLayer().setTickLabelRotate(true);

    gwt.addGWLayer(gwal);

    // Vertical Axis
    gwal = new GWVertAxisLayer(gwt);
    gwal.setPaint(Color.red);

    gwal.getAxisLabelLayer().setLabel("Vertical Left");
    gwal.getAxisLabelLayer().setPaint(Color.blue);

    gwal.getAxisTickLayer().setTickPositions(vertTicks);

    gwal.getAxisTickLabelLayer().setTickLabels(vertTickLabels);

    gwt.addGWLayer(gwal);

    // Add a line to the plot
    slope = slopeStart;
    // The count must be 0 here so that the plotLine call below draws a line instead of taking the
    // reset path again. This is what stops initPlot and plotLine from calling each other
    // endlessly.
    plotCount = 0;
    plotLine(gwt, 0.0, 100.0);

  }


  // Plot A Line
  private void plotLine(GraphicsWindow gwt, double xstart, double xend) {

    // Erase and start over
    if( plotCount > 60 ) {
      // After the 61st line the next timer call lands here. It erases the window, rebuilds the
      // axes and first line through initPlot, and returns so a second line is not drawn in the
      // same call. shapeIndex and colorIndex are not reset, so the color sequence continues across
      // resets.
      gwt.erase(false);
      slope = slopeStart;
      plotCount = 0;
      initPlot(gwt);
      return;
    }
    plotCount ++;

    // Line
    GWLayers gwlLine = new GWLayers();
    GWLayers gwlShape = new GWLayers();
    gwlShape.setFill(Boolean.valueOf(true));

    // Clipping to the data area keeps steep lines and markers from drawing outside the axes.
    gwlLine.setCliptoDataArea();
    gwlShape.setCliptoDataArea();

    // Line and Shapes

    double x = xstart;
    double y = 0.0;

    double xlast = 0.0;
    double ylast = 0.0;

    // With 30 points between 0 and 100, dx is 100/29 ≈ 3.448, so the last point falls at x=100
    // apart from rounding.
    double dx = (xend-xstart)/(numPoints - 1);

    Shape plotShape = plotShapeA[shapeIndex];
    Color lineColor = colorA[colorIndex];

    gwlLine.setPaint(lineColor);
    gwlShape.setPaint(lineColor);

    for( int i = 0; i < numPoints; i++ ) {
      y = slope * x + intercept;
      gwlShape.addGWLayer( new GWLayerShapeDC( plotShape, x, y));
      // The first point only records a start position. Each later point adds a segment from the
      // previous point, giving 29 segments and 30 markers.
      if( i == 0 ) {
        xlast = x;
        ylast = y;
      }
      else {
        gwlLine.addGWLayer( new GWLayerShapePC(new Line2D.Double(xlast, ylast, x, y)));
        xlast = x;
        ylast = y;
      }
      x += dx;
    }

    gwt.addGWLayer(gwlLine, false);
    gwt.addGWLayer(gwlShape);

    // modify for next plot
    shapeIndex++;
    // Wraps at 5, so the sixth line reuses the first shape.
    if( shapeIndex >= plotShapeA.length ) {
      shapeIndex = 0;
    }
    colorIndex++;
    if( colorIndex >= colorA.length ) {
      colorIndex = 0;
    }

    slope += deltaSlope;

  }



  /**
   * Main routine
   */
  static public void main(String args[]) {

    // The constructor does all the setup and starts the timer, so main keeps no reference.
    UserDefinedTickLabels pt = new UserDefinedTickLabels();

  }

  /**
   * Timer task that adds a line to the plot.
   */
  class Updater extends TimerTask {
    public void run() {
      // Every run draws across the full 0–100 x range of the plot.
      plotLine(gwSave, 0.0, 100.0);
    }
  }

}
