/*
 * Opens a window that plots three straight lines of 100 points each, drawn in different ways, with
 * each line captioned by text laid along a slanted path above it. The constructor builds a title
 * strip with a centered title and the current date, then a plot window scaled 0..100 in x and
 * 0..200 in y. initPlot adds the axes and calls plotLine. plotLine reads slope, intercept and
 * numPoints and raises intercept by 20 after the first and second lines, so each line sits above
 * the previous one.
 */
package gov.velvetro.controls.tools.graphicswindows.examples;

import gov.velvetro.controls.tools.graphicswindows.GWBufferedImage;
import gov.velvetro.controls.tools.graphicswindows.GWJPanel;
import gov.velvetro.controls.tools.graphicswindows.GWLayer;
import gov.velvetro.controls.tools.graphicswindows.GWLayerShapeDC;
import gov.velvetro.controls.tools.graphicswindows.GWLayerShapePC;
import gov.velvetro.controls.tools.graphicswindows.GWLayerStringDC;
import gov.velvetro.controls.tools.graphicswindows.GWLayers;
import gov.velvetro.controls.tools.graphicswindows.GWPlotShape;
import gov.velvetro.controls.tools.graphicswindows.GraphicsWindow;
import gov.velvetro.controls.tools.graphicswindows.axis.GWAxisLayer;
import gov.velvetro.controls.tools.graphicswindows.axis.GWHorzAxisLayer;
import gov.velvetro.controls.tools.graphicswindows.axis.GWVertAxisLayer;
import gov.velvetro.controls.tools.graphicswindows.glf.TextStroke;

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

/**
 * Plotting examples.
 */

public class PlottingPointsExample {
  /**
   * Every plotted point and caption path follows y = slope * x + intercept.
   */
  private double   slope         = 0.3;
  /**
   * plotLine changes this field (0, then 20, then 40), so calling plotLine again would keep
   * stacking lines higher.
   */
  private double   intercept     = 0;
  /**
   * Number of points in each line; the spacing is (xMax - xMin) / (numPoints - 1).
   */
  private int      numPoints     = 100;
  private GWJPanel gwPanel;

  // ----------------------------------------------------------------------------------------------------------------

  public PlottingPointsExample() {
    JFrame frame = new JFrame("Various Ways of Plotting Points");
    
    frame.getContentPane().setLayout(new BorderLayout());
    
    gwPanel = new GWJPanel();
  
    // create a title strip for graphicsWindow
    GraphicsWindow graphicsWindow = new GraphicsWindow("label", 0.0, 0.94, 1.0, 1.0, 0.0, 0.94, 1.0, 1.0);
    gwPanel.addGraphicsWindow(graphicsWindow);
    graphicsWindow.setPlotScale(0.0, 0.0, 1.0, 1.0);
    
    String plotTitle =  "Point Plotting Example";
    
    // plot centered title and current date right justified
    GWBufferedImage img= graphicsWindow.getOwner();
    
    Font f      = img.getDefaultFont();
    Font newFont = f.deriveFont(f.getSize2D() + 4);
     
    TextLayout tl   = new TextLayout(plotTitle, newFont, img.getFontRenderContext(newFont));
    Rectangle2D textRect = tl.getBounds();
    // The title baseline is one leading plus one text height below the strip's top edge, and x
    // centers the text between the left and right edges.
    double strDyDrawing = graphicsWindow.getDyTop() + tl.getLeading() + textRect.getHeight();
    double strDxDrawing = graphicsWindow.getDxLeft() + 
      (graphicsWindow.getDxRight() - graphicsWindow.getDxLeft() - textRect.getWidth()) / 2.0;
    graphicsWindow.addGWLayer(new GWLayerStringDC(tl, strDxDrawing, strDyDrawing));
    
    // The date goes under the title and is right-aligned with a gap of about one average character
    // width.
    strDyDrawing += tl.getLeading() + tl.getDescent(); 
    TextLayout tl2   = new TextLayout((new Date()).toString(), f, img.getFontRenderContext(f));
    Rectangle2D textRect2 = tl2.getBounds();
    strDyDrawing += textRect2.getHeight();
    strDxDrawing = graphicsWindow.getDxRight() - textRect2.getWidth() - textRect2.getWidth()/tl2.getCharacterCount();
    graphicsWindow.addGWLayer(new GWLayerStringDC(tl2, strDxDrawing, strDyDrawing));
    
    //create the plot area window
    GraphicsWindow graphicsWindow2 = new GraphicsWindow("one", 0.1, 0.1, 0.95, .9, 0.0, 0.00, 1.0, .94);
    gwPanel.addGraphicsWindow(graphicsWindow2);
    
    //set size of plot
    graphicsWindow2.setPlotScale(0.0, 0.0, 100.0, 200.0);
    
    // initPlot converts user coordinates, so the plot scale has to be set before it runs.
    initPlot(graphicsWindow2);

    frame.getContentPane().add(gwPanel, BorderLayout.CENTER);
    
    frame.getContentPane().setBackground(Color.white);

    frame.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) { System.exit(0); }
    });

    frame.pack();
    frame.setVisible(true);
  }
  
  /**
   * Adds the horizontal and vertical axes and plots the example lines.
   */
  private void initPlot(GraphicsWindow graphicsWindow) {

    GWAxisLayer layer = new GWHorzAxisLayer(graphicsWindow);
    layer.setPaint(Color.red);
    layer.getAxisLabelLayer().setLabel("Horizontal Bottom");
    layer.getAxisLabelLayer().setPaint(Color.blue);
    layer.getAxisMinorTickLayer().setNTicks(4);
    graphicsWindow.addGWLayer(layer);

    layer = new GWVertAxisLayer(graphicsWindow);
    layer.setPaint(Color.red);
    layer.getAxisLabelLayer().setLabel("Vertical Left");
    layer.getAxisLabelLayer().setPaint(Color.blue);
    layer.getAxisMinorTickLayer().setNTicks(4);
    graphicsWindow.addGWLayer(layer);
    
    double xMin = 0;
    double xMax = 100.0;
      
    plotLine(graphicsWindow, xMin, xMax);
  }

  /**
   * plot three straight lines of points, each labelled with text drawn along a line above it
   */
  private void plotLine(GraphicsWindow graphicsWindow, double xMin, double xMax) {
    
  Font defaultFont = gwPanel.getGWImageDefaultFont();
  GWLayers layers;
  GWLayer gwl;
  double xUser, yUser;
  double xInc;
  Shape glfShape;
  Color color;
  double xValues;
  TextStroke tStroke;  
    
  // Add points on a line to the graphics wndow in arrays
  layers = new GWLayers();
  // Only this first group is filled; the other two groups leave fill unset.
  layers.setFill(new Boolean(true));
  layers.setCliptoDataArea();
  
  xUser = xMin;
  double yMin = 0;
  // With xMin 0, xMax 100 and 100 points, xInc = 100/99 ≈ 1.0101, so the last point lands exactly
  // on xMax. With numPoints 1 the increment is infinite, but only xMin is plotted.
  xInc     = (xMax - xMin) / (double) (numPoints - 1);
  glfShape = GWPlotShape.POINT;
  color    = Color.blue;
  layers.setPaint(color);
      
  for (int j = 0; j < numPoints; j++) {
    // For example, at x = 50 with intercept 0 this gives y = 0.3 * 50 = 15.
    yUser = slope * xUser + intercept;
    layers.addGWLayer(new GWLayerShapeDC(glfShape, xUser, yUser));
    xUser += xInc;
   }
      
   graphicsWindow.addGWLayer(layers);
      
   xValues = xMin + 20.0;
   double yBase  = 5.0;
   // The caption path runs parallel to the data, 5 units above it, from x = 20 to x = xMax. With
   // intercept 0 its y goes from 0.3 * 20 + 5 = 11 to 0.3 * 100 + 5 = 35, so yMax holds the left
   // end and yMin the right end.
   double yMax   = (slope * xValues) + intercept + yBase;
   xValues = xMax;
   yMin    = (slope * xValues) + intercept + yBase;
   tStroke = new TextStroke("Rectangle of length and width 1 with fill", defaultFont, null, false, 0.0f);
   Line2D.Double line = new Line2D.Double(xMin + 20.0, yMax, xValues, yMin);
   gwl = new GWLayerShapePC(line);
   gwl.setPaint(color);
   // The text stroke is applied when the line is stroked, so the caption text is drawn along the
   // path.
   gwl.setStroke(tStroke);
   graphicsWindow.addGWLayer(gwl);
   
     // Moves the next line up by 20 user units so the three lines do not overlap.
     intercept+=20; 
      
// create 2 more lines in the same manner 

   // Add points on a line to the graphics wndow in arrays
   layers = new GWLayers();
   layers.setCliptoDataArea();
  
   xUser = xMin;
   yMin = 0;
   xInc     = (xMax - xMin) / (double) (numPoints - 1);
   glfShape = GWPlotShape.POINT;
   color    = Color.blue;
   layers.setPaint(color);
      
   for (int j = 0; j < numPoints; j++) {
     yUser = slope * xUser + intercept;
     layers.addGWLayer(new GWLayerShapeDC(glfShape, xUser, yUser));
     xUser += xInc;
    }
      
    graphicsWindow.addGWLayer(layers);
      
    xValues = xMin + 20.0;
    yBase  = 5.0;
    yMax   = (slope * xValues) + intercept + yBase;
    xValues = xMax;
    yMin    = (slope * xValues) + intercept + yBase;
    tStroke = new TextStroke("Rectangle of length and width 1 with no fill", defaultFont, null, false, 0.0f);
    Line2D.Double line2 = new Line2D.Double(xMin + 20.0, yMax, xValues, yMin);
    gwl = new GWLayerShapePC(line2);
    gwl.setPaint(color);

    gwl.setStroke(tStroke);
    graphicsWindow.addGWLayer(gwl);     
    
    intercept+=20;       
   // Add points on a line to the graphics wndow in arrays
      
    layers = new GWLayers();
    layers.setCliptoDataArea();
      
    xUser = xMin;
    yMin = 0;
    xInc     = (xMax - xMin) / (double) (numPoints - 1);
    color    = Color.blue;
    layers.setPaint(color);
    
    for (int j = 0; j < numPoints; j++) {
      yUser = slope * xUser + intercept;
      // Each point is a zero-length Line2D, so what appears comes only from the layer's stroke,
      // not from any fill.
      layers.addGWLayer(new GWLayerShapePC(new Line2D.Double(xUser, yUser, xUser, yUser)));
      xUser += xInc;
    }
      
    graphicsWindow.addGWLayer(layers);
      
    xValues = xMin + 20.0;
    yBase  = 5.0;
    // With intercept now 40, the caption path runs from y = 0.3 * 20 + 45 = 51 to 0.3 * 100 + 45 =
    // 75.
    yMax   = slope * xValues + intercept + yBase;
    xValues = xMax;
    yMin    = (slope * xValues) + intercept + yBase;
    tStroke = new TextStroke("Line2D with equal beginning and ending points", defaultFont, null, false, 0.0f);
    Line2D.Double line3 = new Line2D.Double(xMin + 20.0, yMax, xValues, yMin);
    gwl = new GWLayerShapePC(line3);
       
    gwl.setPaint(color);
    gwl.setStroke(tStroke);
    graphicsWindow.addGWLayer(gwl);

  }//plotLine

  // ----------------------------------------------------------------------------------------------------------------

  public static void main(String[] args) {
    new PlottingPointsExample();
  }

  // ----------------------------------------------------------------------------------------------------------------
}
