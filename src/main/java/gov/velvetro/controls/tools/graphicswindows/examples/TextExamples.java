package gov.velvetro.controls.tools.graphicswindows.examples;

import gov.velvetro.controls.tools.graphicswindows.GWBufferedImage;
import gov.velvetro.controls.tools.graphicswindows.GWJPanel;
import gov.velvetro.controls.tools.graphicswindows.GWLayer;
import gov.velvetro.controls.tools.graphicswindows.GWLayerShapeDC;
import gov.velvetro.controls.tools.graphicswindows.GWLayerShapePC;
import gov.velvetro.controls.tools.graphicswindows.GWLayerStringDC;
import gov.velvetro.controls.tools.graphicswindows.GWLayerStringPC;
import gov.velvetro.controls.tools.graphicswindows.GraphicsWindow;
import gov.velvetro.controls.tools.graphicswindows.axis.GWAxisLayer;
import gov.velvetro.controls.tools.graphicswindows.axis.GWHorzAxisLayer;
import gov.velvetro.controls.tools.graphicswindows.axis.GWVertAxisLayer;
import gov.velvetro.controls.tools.graphicswindows.glf.BumpTransform;
import gov.velvetro.controls.tools.graphicswindows.glf.TextStroke;
import gov.velvetro.controls.tools.graphicswindows.glf.WaveTransform;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Shape;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.geom.QuadCurve2D;
import java.awt.geom.Rectangle2D;
import java.text.AttributedString;
import java.util.Date;

import javax.swing.JFrame;

/**
 * Examples of string, attributed string and GLF text layers in a graphics window.
 */
public class TextExamples {

  /**
   * Builds one frame holding a title window above a single plot window, then shows examples of
   * plain, rotated, pixel-placed, transformed, stroked and attributed text.
   */
  public TextExamples() {

    // Create a JFrame.
    JFrame jFrame = new JFrame("Text Examples");

    // Get JFrame's content pane and set a BorderLayout.
    jFrame.getContentPane().setLayout(new BorderLayout());

    // Create a new GWJPanel.
    GWJPanel gwJPanel = new GWJPanel();

    // Get gwImage's default font.
    Font dFont = gwJPanel.getGWImageDefaultFont();

    // Create the title graphics window.
    GraphicsWindow tGW = new GraphicsWindow(
        "label", 0.0, 0.94, 1.0, 1.0,   // window 0 desired normalized bounds.
        0.0, 0.94, 1.0, 1.0);   // window 0 clipping normalized bounds.

    // Add the window to the gwJPanel.
    gwJPanel.addGraphicsWindow(tGW);

    // Set the size of the drawing space. 
    // This is equivalent to setting axis limits.
    tGW.setPlotScale(0., 0., 1., 1.);

    // Create an example GWLayerStringDC:
    // This layer presents a string in the data coordinate
    // space of its graphics window.

    // Get the output window's GWBufferedImage to acquire the
    // proper font.
    GWBufferedImage vGWImage = tGW.getOwner();
    // The title font and its render context both come from the window's image, so the text is
    // measured with the same context it is drawn with.
    Font defFont = vGWImage.getDefaultFont();
    // The title is drawn 4 points larger than the image's default font.
    Font ltFont = defFont.deriveFont(defFont.getSize2D() + 4.f);

    // Create a text layout.
    TextLayout tl = new TextLayout(
        "Text Examples",
        ltFont,
        vGWImage.getFontRenderContext(ltFont)
    );
    // These bounds drive both the centering below and the vertical spacing to the date line.
    Rectangle2D r2D = tl.getBounds();

    // Set the string's position.
    double yPos = tGW.getDyTop() + tl.getLeading() + r2D.getHeight();
    // Centers the title: left + (right - left - textWidth) / 2. For example, with left 0, right
    // 800 and a 200-wide title, x is 300.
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
    // The date uses the unenlarged default font and the matching render context.
    tl = new TextLayout(dateS, defFont, vGWImage.getFontRenderContext(defFont));
    r2D = tl.getBounds();
    // Adding the leading, the title's descent and then the date's height puts the date's baseline
    // fully below the title.
    yPos += r2D.getHeight();
    // Right-aligns the date with a margin of one average character width. A 280-wide, 28-character
    // date gives a 10 margin, so x = right - 290. Date.toString never returns an empty string, so
    // the divisor is never zero.
    xPos = tGW.getDxRight() - r2D.getWidth() - r2D.getWidth() / tl.getCharacterCount();

    // Construct the gwStringDC layer and add it to the graphics window.
    gwStringDC = new GWLayerStringDC(tl, xPos, yPos);
    tGW.addGWLayer(gwStringDC);

    // The second graphics window instance.
    GraphicsWindow GW = new GraphicsWindow(
        "one", 0.1, 0.1, 0.95, 0.90,   // window 0 desired normalized bounds.
        0.0, 0.0, 1.0, 0.94);   // window 0 clipping normalized bounds.

    // Add the second window to the GWJPanel.
    gwJPanel.addGraphicsWindow(GW);

    // Set the size of the drawing space.
    // This is equivalent to setting axis limits.
    GW.setPlotScale(0., 0., 100., 200.);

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

    // Create a gwStringDC addition. This layer presents a baseline-left
    // positioned string in the data coordinate space of its graphics
    // window. The passed-in location will be converted into the
    // device (raster) coordinate space. The string layer will
    // continue to point in the same screen direction no matter
    // how the window is rotated, scaled, or offset.

    // Get the x position in data units.
    double xPM = 10.;
    // Convert the xPM value into a pixel value.
    double xPPos = GW.getDrawingX(xPM);
    // Get the y position in data units.
    double yPM = 10.;
    // Convert the yPM value into a pixel value.
    double yPPos = GW.getDrawingY(yPM);

    // The constructor gets the drawing position from getDrawingX/getDrawingY, not the data values
    // 10 and 10.
    gwStringDC =
        new GWLayerStringDC(
            "GWLayerStringDC String",
            xPPos,
            yPPos);
    gwStringDC.setPaint(Color.blue);
    GW.addGWLayer(gwStringDC);

    // Create a straight rotated string, for comparison.

    // Create a gwStringDC addition. This layer presents a string
    // in the data coordinate space of its graphics window. The passed-in
    // location will be converted into the device (raster) coordinate
    // space. The string layer will continue to rotate in the screen
    // direction proportionately with the parent window on some desired
    // axis (but preferably not rotation axis) no matter different
    // aspect ratios at the parent window level.

    // Get the x position in data units.
    xPM = 10.;
    // Convert the xPM value into a pixel value.
    xPPos = GW.getDrawingX(xPM);
    // Get the y position in data units.
    yPM = 30.;
    // Convert the yPM value into a pixel value.
    yPPos = GW.getDrawingY(yPM);

    gwStringDC =
        new GWLayerStringDC(
            "GWLayerStringDC String",
            xPPos,
            yPPos);
    gwStringDC.setPaint(Color.blue);

    // Rotate the string 90 degrees about the positioning coordinates.
    gwStringDC.rotate(-Math.PI / 2., xPPos, yPPos);
    GW.addGWLayer(gwStringDC);

    // Create a straight rotated string, for comparison.

    // Create a gwStringDC addition. This layer presents a string
    // in the data coordinate space of its graphics window. The passed-in
    // location will be converted into the device (raster) coordinate
    // space. The string layer will continue to rotate in the screen
    // direction proportionately with the parent window on some desired
    // axis (but preferably not rotation axis) no matter different
    // aspect ratios at the parent window level.

    // Get the x position in data units.
    xPM = 10.;
    // Convert the xPM value into a pixel value.
    xPPos = GW.getDrawingX(xPM);
    // Get the y position in data units.
    yPM = 20.;
    // Convert the yPM value into a pixel value.
    yPPos = GW.getDrawingY(yPM);

    gwStringDC =
        new GWLayerStringDC(
            "GWLayerStringDC String",
            xPPos,
            yPPos);
    gwStringDC.setPaint(Color.blue);

    // Rotate the string 45 degrees about the positioning coordinates.
    gwStringDC.rotate(-Math.PI / 4., xPPos, yPPos);
    GW.addGWLayer(gwStringDC);

    // Create a "mono-spaced" font for the two GWLayerStringPC examples.

    Font ftrl = new Font(
        "Monospaced",
        dFont.getStyle(),
        dFont.getSize() + 2
    );

    // Create a gwStringPC addition. This layer presents a baseline-left
    // string in the device coordinate space of its graphics
    // window. The passed-in location must be in pixel units
    // into the image.

    GWLayer gwStringPC =
        new GWLayerStringPC(
            "GWLayerStringPC String",
            35.,
            10.);
    gwStringPC.setPaint(Color.blue);
    gwStringPC.setFont(ftrl);
    GW.addGWLayer(gwStringPC);

    // Create a gwStringPC addition. This layer presents a baseline-left
    // string in the device coordinate space of its graphics
    // window. The passed-in location must be in pixel units
    // into the image. The string layer will not deform or shear when
    // the window is rotated or scaled.

    gwStringPC =
        new GWLayerStringPC(
            "GWLayerStringPC String",
            35.,
            30.);
    gwStringPC.setPaint(Color.blue);
    gwStringPC.setFont(ftrl);

    // Rotate the string 90 degrees about the positioning coordinates.
    ((GWLayerStringPC) gwStringPC).nonDeformingRotate(
        -Math.PI / 2.,
        35.,
        30.,
        GW);
    GW.addGWLayer(gwStringPC);

    // Rotate the string 45 degrees about the positioning coordinates.
    gwStringPC =
        new GWLayerStringPC(
            "GWLayerStringPC String",
            35.,
            20.);
    gwStringPC.setPaint(Color.blue);
    gwStringPC.setFont(ftrl);
    ((GWLayerStringPC) gwStringPC).nonDeformingRotate(
        -Math.PI / 4.,
        35.,
        20.,
        GW);
    GW.addGWLayer(gwStringPC);

    // Example GLF bump font addition.

    // Create a Shape from the mono-spaced font.
    String s = "GLF Bump Transform String";

    TextLayout glfTransformTextLayout =
        new TextLayout(
            s,
            ftrl,
            gwJPanel.getFontRenderContext(dFont));
    // With a null transform, the outline is built at the origin, with its baseline at y = 0. The
    // shape layer must therefore be translated to its target position afterward.
    Shape textShape = glfTransformTextLayout.getOutline(null);

    // Transform the text shape using a GLF transformer.
    float bLL = (float) (Math.PI / 2.);

    // Cause the text to be deformed.
    BumpTransform bT = new BumpTransform(bLL);
    // The bump is applied to the outline shape, so the result is drawn as a filled shape rather
    // than as text.
    Shape transformedShape = bT.transform(textShape);

    // Get the x position in data units.
    xPM = 10.;
    // Convert the xPM value into a pixel value.
    xPPos = GW.getDrawingX(xPM);
    // Get the y position in data units.
    yPM = 130.;
    // Convert the yPM value into a pixel value.
    yPPos = GW.getDrawingY(yPM);

    // Create a gwShape layer from transformedShape. This layer presents 
    // a shape in device coordinates.

    GWLayer gwShape = new GWLayerShapeDC(transformedShape);
    gwShape.setPaint(Color.red);
    // Moves the origin-based outline to the pixel position computed above.
    gwShape.translate(xPPos, yPPos);

    GW.addGWLayer(gwShape);

    // Wave transform.

    // Get the device space shape representation of the string.
    s = "GLF Wave Tranform String";

    TextLayout cTextLayout =
        new TextLayout(
            s,
            ftrl,
            gwJPanel.getFontRenderContext(dFont));
    // Again an origin-based outline, positioned by the translate further down.
    textShape = cTextLayout.getOutline(null);

    int islc = 2;
    float wL = 10.f;

    // Cause the text to be changed.
    WaveTransform wT = new WaveTransform(islc, wL);
    // The wave is applied to the origin-based outline before it is positioned.
    transformedShape = wT.transform(textShape);

    // Get the x position in data units.
    xPM = 10.;
    // Convert the xPM value into a pixel value.
    xPPos = GW.getDrawingX(xPM);
    // Get the y position in data units.
    yPM = 150.;
    // Convert the yPM value into a pixel value.
    yPPos = GW.getDrawingY(yPM);

    // Create a gwShape layer from transformedShape. This layer presents 
    // the gwShape's shape in device coordinates.

    gwShape = new GWLayerShapeDC(transformedShape);
    gwShape.setPaint(Color.red);
    // Moves the wave-transformed outline to the pixel position computed above.
    gwShape.translate(xPPos, yPPos);

    GW.addGWLayer(gwShape);

    // Show a stroked string shape on a Shape.

    // Create the Shape.

    QuadCurve2D.Double qC = new QuadCurve2D.Double(
        70.,   // ex: x srt pt in data units
        10.,   // ex: y srt pt in data units
        80.,   // ex: x ctrl pt in data units
        320.,   // ex: y ctrl pt in data units
        110.,   // ex: x end pt in data units
        10.);   // ex: y end pt in data units

    // Create a gwShapePC layer from the qc Shape.

    gwShape = new GWLayerShapePC(qC);
    gwShape.setPaint(Color.blue);

    // Stroke the qC Shape with a text string.

    Font sFont = dFont.deriveFont(dFont.getSize2D() + 6.f);

    // The curve is painted with the string laid along its path instead of a plain line, using a
    // font 6 points larger than the default.
    gwShape.setStroke(
        new TextStroke(
            "This is a GLF TextStroked Quad Curve Shape.",
            sFont,
            gwJPanel.getFontRenderContext(sFont),
            false,   // set to true for ccw stroke.
            0.f));   // advance from initial Shape position pt.

    GW.addGWLayer(gwShape);

    // Attributed string example.

    AttributedString aS =
        new AttributedString(
            "GWLayerStringDC Attributed String");
    // The whole string first gets size default + 2 and red; the ranged attributes below override
    // part of it.
    aS.addAttribute(
        TextAttribute.SIZE,
        new Float(dFont.getSize() + 2));
    aS.addAttribute(TextAttribute.FOREGROUND, Color.red);

    // Change some of the characteristics of the string.
    aS.addAttribute(TextAttribute.FOREGROUND, Color.blue, 16, 33);
    // The range 16 to 33 (end exclusive) is exactly "Attributed String". The full text is 33
    // characters long, so 33 is its end; a larger end index would make addAttribute throw.
    aS.addAttribute(
        TextAttribute.SIZE, new Float(dFont.getSize() + 8), 16, 33);

    // Get the x position to put the gwStringDC layer.
    xPM = 10.;
    // Convert the xPM value into a pixel value.
    xPPos = GW.getDrawingX(xPM);
    // Get the y position in data units.
    yPM = 170.;
    // Convert the yPM value into a pixel value.
    yPPos = GW.getDrawingY(yPM);

    // Create an gwStringDC layer.

    gwStringDC =
        new GWLayerStringDC(aS, xPPos, yPPos);

    // Now add the gwStringDC Layer.
    GW.addGWLayer(gwStringDC);

    // Attributed string example.

    AttributedString gwAS =
        new AttributedString(
            "GWLayerStringPC Attributed String");
    gwAS.addAttribute(
        TextAttribute.SIZE,
        new Float(dFont.getSize() + 2));
    gwAS.addAttribute(TextAttribute.FOREGROUND, Color.red);

    // Change some of the characteristics of the string.
    gwAS.addAttribute(TextAttribute.FOREGROUND, Color.blue, 16, 33);
    // Same 16 to 33 range. This text is also 33 characters long, so the range again covers
    // "Attributed String".
    gwAS.addAttribute(
        TextAttribute.SIZE, new Float(dFont.getSize() + 8), 16, 33);

    // Create an gwStringPC layer.

    gwStringPC =
        new GWLayerStringPC(gwAS, 10., 185.);

    // Now add the gwStringPC Layer.
    GW.addGWLayer(gwStringPC);

    // Get JFrame's content pane and add the graphics panel to the
    // center of the layout.
    jFrame.getContentPane().add(gwJPanel, BorderLayout.CENTER);

    //Set the background color of the frame to white.
    jFrame.getContentPane().setBackground(Color.white);

    // Add listener to handle the close event.
    jFrame.addWindowListener(new java.awt.event.WindowAdapter() {
      // Closing the window ends the whole JVM.
      public void windowClosing(WindowEvent e) {
        System.exit(0);
      }
    }
    );
    // pack sizes the frame from its contents before it becomes visible.
    jFrame.pack();
    jFrame.setVisible(true);
  }

  /**
   * Everything is built and shown inside the constructor, so the instance needs no further use.
   */
  public static void main(String[] args) {

    // Instantiate a class instance.
    TextExamples textExamples = new TextExamples();
  }

}
