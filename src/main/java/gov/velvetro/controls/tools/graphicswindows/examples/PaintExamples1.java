/*
 * Builds a Swing window that shows six filled shapes, each painted with a different kind of Paint,
 * in a grid above red axes. The constructor first loads an image resource into a BufferedImage for
 * the texture example. It then adds two graphics windows to one GWJPanel: a title strip with a
 * centered title and the current date, and a plot area scaled 0..200 on both axes. Each shape is a
 * layer given in user units. Its paint geometry and caption positions are converted to drawing
 * coordinates with getDrawingX/getDrawingY, so each window's plot scale is set before any
 * conversion.
 */
package gov.velvetro.controls.tools.graphicswindows.examples;

import gov.velvetro.controls.tools.graphicswindows.GWBufferedImage;
import gov.velvetro.controls.tools.graphicswindows.GWJPanel;
import gov.velvetro.controls.tools.graphicswindows.GWLayer;
import gov.velvetro.controls.tools.graphicswindows.GWLayerShapePC;
import gov.velvetro.controls.tools.graphicswindows.GWLayerStringDC;
import gov.velvetro.controls.tools.graphicswindows.GraphicsWindow;
import gov.velvetro.controls.tools.graphicswindows.axis.GWAxisLayer;
import gov.velvetro.controls.tools.graphicswindows.axis.GWHorzAxisLayer;
import gov.velvetro.controls.tools.graphicswindows.axis.GWVertAxisLayer;
import gov.velvetro.controls.tools.graphicswindows.glf.GradientPaintExt;
import gov.velvetro.controls.tools.graphicswindows.glf.RadialGradientPaint;
import gov.velvetro.controls.tools.graphicswindows.glf.RadialGradientPaintExt;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.TexturePaint;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.font.TextLayout;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.Date;

import javax.swing.JFrame;

public class PaintExamples1 {

  // ----------------------------------------------------------------------------------------------------------------

  public PaintExamples1() {

    JFrame mw = new JFrame("Paint Examples");
    mw.getContentPane().setLayout(new BorderLayout());

    BufferedImage biGrainy = null;
    // GL Texture information
    URL urlImage = getClass().getResource("Grainy.jpg");
    Image iGrainy = Toolkit.getDefaultToolkit().getImage(urlImage);
    MediaTracker medTrack = new MediaTracker(mw);
    medTrack.addImage(iGrainy, 1);
    // waitForAll blocks until the image has loaded; before that, getWidth/getHeight can still
    // return -1 and the BufferedImage constructor would throw. If the wait throws, the image is
    // discarded, biGrainy stays null and the texture shape is skipped.
    try {
      medTrack.waitForAll();
    } catch (Exception ex) {
      System.out.println("error getting image");
      iGrainy = null;
    }
    if (iGrainy != null) {
      // The loaded Image is copied into a BufferedImage because TexturePaint only accepts a
      // BufferedImage.
      biGrainy = new BufferedImage(iGrainy.getWidth(null), iGrainy.getHeight(null), BufferedImage.TYPE_INT_RGB);
      Graphics2D g2 = biGrainy.createGraphics();
      g2.drawImage(iGrainy, 0, 0, null);
    }

    GWJPanel gwj = new GWJPanel();
 
    //-----
    
    GraphicsWindow gw = new GraphicsWindow("label", 0.0, .94, 1.0, 1.0, 0.0, .94, 1.0, 1.0);
    gwj.addGraphicsWindow(gw);
    // The title strip uses a unit scale; its text is placed in drawing coordinates, so this scale
    // only matters for the layer transforms.
    gw.setPlotScale(0.0, 0.0, 1.0, 1.0);
    
    GWBufferedImage img = gw.getOwner();
    
    Font f      = img.getDefaultFont();
    Font newFont = f.deriveFont(f.getSize2D() + 4);
     
    TextLayout tlDate   = new TextLayout("Paint Examples 1", newFont, img.getFontRenderContext(newFont));
    Rectangle2D textRect = tlDate.getBounds();
    // The baseline sits one leading plus one text height below the strip's top edge, so the glyphs
    // fit just inside the top of the strip.
    double strDyDrawing = gw.getDyTop() + tlDate.getLeading() + textRect.getHeight();
    // Centers the title: for example, a left edge of 0, a right edge of 800 and a text width of
    // 200 give x = 300.
    double strDxDrawing = gw.getDxLeft() + (gw.getDxRight() - gw.getDxLeft() - textRect.getWidth()) / 2.0;
    gw.addGWLayer(new GWLayerStringDC(tlDate, strDxDrawing, strDyDrawing));
    
    // The date line's baseline goes below the title's descent plus leading, then down by the date
    // text's own height.
    strDyDrawing += tlDate.getLeading() + tlDate.getDescent(); 
    TextLayout tlLabel = new TextLayout((new Date()).toString(), f, img.getFontRenderContext(f));
    Rectangle2D textlabelRect = tlLabel.getBounds();
    strDyDrawing += textlabelRect.getHeight();
    // Right-aligns the date and leaves a gap of one average character width; for example, a width
    // of 180 over 30 characters leaves 6 px.
    strDxDrawing = gw.getDxRight() - textlabelRect.getWidth() - textlabelRect.getWidth()/tlLabel.getCharacterCount();
    gw.addGWLayer(new GWLayerStringDC(tlLabel, strDxDrawing, strDyDrawing));
    
    //-----
    
    gw = new GraphicsWindow("one", 0.1, 0.1, 0.95, .9, 0.0, 0.00, 1.0, .94);
    gwj.addGraphicsWindow(gw);
    
    // User range 0..200 on both axes; the shapes sit at x 10, 70, 130 and y 30, 120 with size
    // 40x60, so all stay inside it.
    gw.setPlotScale(0.0, 0.0, 200.0, 200.0);

    //-----
    
    Font defaultFont = gwj.getGWImageDefaultFont();
    
    GWAxisLayer layer = new GWHorzAxisLayer(gw);
    layer.setPaint(Color.red);
    layer.getAxisLabelLayer().setLabel("Horizontal Bottom");
    layer.getAxisLabelLayer().setPaint(Color.blue);
    layer.getAxisMinorTickLayer().setNTicks(4);
    gw.addGWLayer(layer);

    layer = new GWVertAxisLayer(gw);
    layer.setPaint(Color.red);
    layer.getAxisLabelLayer().setLabel("Vertical Left");
    layer.getAxisLabelLayer().setPaint(Color.blue);
    layer.getAxisMinorTickLayer().setNTicks(4);
    gw.addGWLayer(layer);
    
    // Solid Color Java2D Paint
    
    double xShape      = 10;
    double yShape      = 30;
    double shapeWidth  = 40;
    double shapeHeight = 60;
    
    img = gw.getOwner();
    
    Rectangle2D rect = new Rectangle2D.Double(xShape, yShape, shapeWidth, shapeHeight);
    double xCenterUser = rect.getCenterX();
    double yCenterUser = rect.getCenterY();
    
    // The rectangle is given in user units, while the paints in later sections are built in
    // drawing units, which is why those sections convert coordinates.
    GWLayer gwl = new GWLayerShapePC(rect);
    gwl.setPaint(Color.red);
    gwl.setFill(new Boolean(true));
    gw.addGWLayer(gwl);
    
    TextLayout tl = new TextLayout("Java2D Solid Color Paint", defaultFont, img.getFontRenderContext(defaultFont));
    Rectangle2D tlRect = tl.getBounds();
    double xOffset = gw.getDrawingX(xCenterUser) - (tlRect.getWidth()/2);
    // The caption is centered on the shape's center x, and its y starts at the drawing position of
    // the shape's lower user-y edge, moved 1.5 text heights further down.
    double yOffset = gw.getDrawingY(yShape) + (tlRect.getHeight()*1.5);       
    gw.addGWLayer(new GWLayerStringDC(tl, xOffset, yOffset));
    
    // Java2D Texture Paint
    
    if (biGrainy != null) {

      xShape = 10;
      yShape = 120;
      Ellipse2D.Double ellipse = new Ellipse2D.Double(xShape, yShape, shapeWidth, shapeHeight);
      xCenterUser = ellipse.getCenterX();
      yCenterUser = ellipse.getCenterY();
      gwl = new GWLayerShapePC(ellipse);
      double w = 50;
      double h = 50;
      // TexturePaint tiles in drawing space, so the 50x50 tile is anchored with its lower-right
      // corner at the shape's drawing center; this keeps the grain aligned with the ellipse
      // wherever it is placed.
      double anchorX = gw.getDrawingX(xCenterUser) - w; 
      double anchorY = gw.getDrawingY(yCenterUser) - h; 
      gwl.setPaint(new TexturePaint(biGrainy, new Rectangle2D.Double(anchorX, anchorY, w, h)));
      gwl.setFill(new Boolean(true));
      gw.addGWLayer(gwl);

      tl = new TextLayout("Java2D Texture Paint", defaultFont, img.getFontRenderContext(defaultFont));
      tlRect = tl.getBounds();
      xOffset = gw.getDrawingX(xCenterUser) - (tlRect.getWidth()/2);
      yOffset = gw.getDrawingY(yShape) + (tlRect.getHeight()*1.5);       
      gw.addGWLayer(new GWLayerStringDC(tl, xOffset, yOffset));      
    }
    
    // Java2D Gradient Paint
    
    xShape = 70;
    yShape = 30;
    rect = new Rectangle2D.Double(xShape, yShape, shapeWidth, shapeHeight);
    xCenterUser = rect.getCenterX();
    yCenterUser = rect.getCenterY();    
    gwl = new GWLayerShapePC(rect);
    // The gradient runs from the shape's corner at (xShape, yShape) to its center. With cyclic set
    // to true it repeats red-blue-red over the rest of the rectangle instead of staying blue.
    float startx = (float) gw.getDrawingX(xShape);
    float starty = (float) gw.getDrawingY(yShape);
    float endx   = (float) gw.getDrawingX(xCenterUser);
    float endy   = (float) gw.getDrawingY(yCenterUser);
    gwl.setPaint(new GradientPaint(startx, starty, Color.red, endx, endy, Color.blue, true));
    gwl.setFill(new Boolean(true));
    gw.addGWLayer(gwl);
    
    tl = new TextLayout("Java2D Gradient Paint", defaultFont, img.getFontRenderContext(defaultFont));
    tlRect = tl.getBounds();
    xOffset = gw.getDrawingX(xCenterUser) - (tlRect.getWidth()/2);
    yOffset = gw.getDrawingY(yShape) + (tlRect.getHeight()*1.5);       
    gw.addGWLayer(new GWLayerStringDC(tl, xOffset, yOffset));
    
    // GLF Ext Gradient Paint
    
    xShape = 70;
    yShape = 120;
    Ellipse2D.Double ellipse = new Ellipse2D.Double(xShape, yShape, shapeWidth, shapeHeight);
    xCenterUser = ellipse.getCenterX();
    yCenterUser = ellipse.getCenterY();
    gwl = new GWLayerShapePC(ellipse);
    // Both end points lie at the center height and span the full shape width, so the bands run
    // horizontally across the ellipse.
    startx = (float) gw.getDrawingX(xShape);
    starty = (float) gw.getDrawingY(yCenterUser);
    endx   = (float) gw.getDrawingX(xShape + shapeWidth);
    endy   = (float) gw.getDrawingY(yCenterUser);
    Color[] colors = new Color[] {Color.red, Color.blue, Color.yellow, Color.green};
    float[] fractions = new float[] {3,3,1}; // we will have three partitions; split the proportions 3:3:1
    gwl.setPaint(new GradientPaintExt(startx, starty, endx, endy, fractions, colors, true));
    gwl.setFill(new Boolean(true));
    gw.addGWLayer(gwl);
    
    tl = new TextLayout("GLF Ext Gradient Paint", defaultFont, img.getFontRenderContext(defaultFont));
    tlRect = tl.getBounds();
    xOffset = gw.getDrawingX(xCenterUser) - (tlRect.getWidth()/2);
    yOffset = gw.getDrawingY(yShape) + (tlRect.getHeight()*1.5);       
    gw.addGWLayer(new GWLayerStringDC(tl, xOffset, yOffset));    
    
    // GLF Radial Paint
    
    xShape = 130;
    yShape = 30;
    rect = new Rectangle2D.Double(xShape, yShape, shapeWidth, shapeHeight);
    xCenterUser = rect.getCenterX();
    yCenterUser = rect.getCenterY();
    gwl = new GWLayerShapePC(rect);
    
    // The paint bounds must be in drawing units. The top edge is taken at yShape + shapeHeight:
    // for example, 30 + 60 = 90 is the largest user y, which maps to the smallest drawing y.
    double xd = gw.getDrawingX(xShape);
    double yd = gw.getDrawingY(yShape + shapeHeight);
    // The deltas convert sizes only, without an offset; the y delta can come out negative, so its
    // absolute value is used.
    double wd = gw.getDeltaXDrawing(shapeWidth);
    double hd = Math.abs(gw.getDeltaYDrawing(shapeHeight));  // because of flipped axes
    Rectangle2D.Double bounds = new Rectangle2D.Double(xd, yd, wd, hd);
    gwl.setPaint(new RadialGradientPaint(bounds, Color.red, Color.blue));
    gwl.setFill(new Boolean(true));
    gw.addGWLayer(gwl);
    
    tl = new TextLayout("GLF Radial Paint", defaultFont, img.getFontRenderContext(defaultFont));
    tlRect = tl.getBounds();
    xOffset = gw.getDrawingX(xCenterUser) - (tlRect.getWidth()/2);
    yOffset = gw.getDrawingY(yShape) + (tlRect.getHeight()*1.5);       
    gw.addGWLayer(new GWLayerStringDC(tl, xOffset, yOffset));    
    
    // GLF Ext Radial Paint
    
    xShape = 130;
    yShape = 120;
    ellipse = new Ellipse2D.Double(xShape, yShape, shapeWidth, shapeHeight);
    xCenterUser = ellipse.getCenterX();
    yCenterUser = ellipse.getCenterY();
    gwl = new GWLayerShapePC(ellipse);
    // transformShapeToDrawing yields the same kind of drawing-space bounds as the manual
    // conversion above, taken directly from the ellipse.
    Rectangle2D drawingBounds = gw.transformShapeToDrawing(ellipse).getBounds2D();
    colors = new Color[] {Color.red, Color.blue, Color.yellow, Color.green};
    fractions = new float[] {3,3,1}; // we will have three partitions; split the proportions 3:3:1
    gwl.setPaint(new RadialGradientPaintExt(drawingBounds, colors, fractions));
    gwl.setFill(new Boolean(true));
    gw.addGWLayer(gwl);
    
    tl = new TextLayout("GLF Ext Radial Paint", defaultFont, img.getFontRenderContext(defaultFont));
    tlRect = tl.getBounds();
    xOffset = gw.getDrawingX(xCenterUser) - (tlRect.getWidth()/2);
    yOffset = gw.getDrawingY(yShape) + (tlRect.getHeight()*1.5);       
    gw.addGWLayer(new GWLayerStringDC(tl, xOffset, yOffset));    
    
    
    //-----

    mw.getContentPane().add(gwj, BorderLayout.CENTER);
    mw.getContentPane().setBackground(Color.white);

    mw.addWindowListener(new WindowAdapter() {
      // Closing the frame ends the whole JVM, because this class is a standalone example.
      public void windowClosing(WindowEvent e) { System.exit(0); }
    });

    // pack sizes the frame from the panel's preferred size; it has to run before setVisible so the
    // window opens at that size.
    mw.pack();
    mw.setVisible(true);
  }

  // ----------------------------------------------------------------------------------------------------------------

  public static void main(String[] args) {
    new PaintExamples1();
  }

  // ----------------------------------------------------------------------------------------------------------------
}
