/*
 * Builds a fixed status display inside a frame. One graphics window is placed on an 800 by 600
 * panel, and the constructor creates text layers, a grid of label strings, filled green diamond
 * markers and cyan rectangles, adding each to that window. All positions, strings and colours are
 * literals, and nothing is changed after construction. One extra filled diamond goes onto the
 * panel's background rather than the window, and the panel is then placed in the frame's content
 * pane and the frame validated.
 */
package gov.velvetro.controls.applications.TevPowStat;

import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.tools.graphicswindows.GWJPanel;
import gov.velvetro.controls.tools.graphicswindows.GWLayer;
import gov.velvetro.controls.tools.graphicswindows.GWLayerShapeDC;
import gov.velvetro.controls.tools.graphicswindows.GWLayerStringDC;
import gov.velvetro.controls.tools.graphicswindows.GWPlotShape;
import gov.velvetro.controls.tools.graphicswindows.GraphicsWindow;

import java.awt.Color;
import java.awt.Font;
import java.awt.Shape;
import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;

public class PSControl extends JControlsFrame {
  private static final long serialVersionUID = 1L;
  /**
   * The single panel that holds the graphics window; it is added to the content pane only at the
   * end of the constructor.
   */
  private GWJPanel basePanel = new GWJPanel(800, 600);

  PSControl() {
    GraphicsWindow window =
      new GraphicsWindow("TEST", -100, -100, 100, 100);
    basePanel.addGraphicsWindow(window);
    // The background colour and default font are taken from the window's owner, after the window
    // has been added to the panel.
    window.getOwner().setBackground(Color.black);
    Font defaultFont = window.getOwner().getDefaultFont();
    // Sixteen string layers hold the left-hand headings and tree text; index 16 is reserved for
    // the asterisk built below.
    GWLayer[] text = new GWLayerStringDC[17];
    text[0] = new GWLayerStringDC("HARDWARE", 75, 52);
    text[1] = new GWLayerStringDC("STATUS", 75, 65);
    text[2] = new GWLayerStringDC("QPM-----DUMP", 80, 95);
    text[3] = new GWLayerStringDC("     |  ", 95, 100);
    text[4] = new GWLayerStringDC("     | ", 95, 108);
    text[5] = new GWLayerStringDC("      ---PS", 95, 115);
    text[6] = new GWLayerStringDC("HW------DUMP", 80, 135);
    text[7] = new GWLayerStringDC("     |  ", 95, 140);
    text[8] = new GWLayerStringDC("     | ", 95, 147);
    text[9] = new GWLayerStringDC("      ---PS", 95, 155);
    text[10] = new GWLayerStringDC("SOFTWARE", 75, 228);
    text[11] = new GWLayerStringDC("STATUS", 85, 245);
    text[12] = new GWLayerStringDC("dI/dt ", 88, 275);
    text[13] = new GWLayerStringDC("ACTIVE", 88, 295);
    text[14] = new GWLayerStringDC("HOLDING", 88, 315);
    text[15] = new GWLayerStringDC("HW REG", 88, 335);

    // The asterisk uses a font 10 points larger than the owner's default, so it is built from a
    // TextLayout rather than a plain string.
    Font fLabelTitle = defaultFont.deriveFont(defaultFont.getSize2D() + 10.0f);
    TextLayout asteric = new TextLayout("*", fLabelTitle, window.getOwner().getFontRenderContext(fLabelTitle));
    text[16] = new GWLayerStringDC(asteric, 78.0, 342.0);
    int i;
    // The bound of 16 stops before the asterisk, so it gets red paint below instead of cyan.
    for (i = 0; i < 16; i++) {
      text[i].setPaint(Color.cyan);
      window.addGWLayer(text[i]);
    }
    text[16].setPaint(Color.red);
    window.addGWLayer(text[16]);

    // Rows 0 and 2 hold the letter pairs and rows 1 and 3 the "2    3" line under them; columns
    // sit 100 apart from x 218. For i = 2 the letter row is at y 52 + 176 = 228 and its number row
    // at 241.
    GWLayer[][] labels = new GWLayerStringDC[4][6];
    int j;
    for (i = 0; i < 4; i += 2) {
      labels[i][0] = new GWLayerStringDC("A    A", 218, 52 + i * 88);
      labels[i + 1][0] = new GWLayerStringDC("2    3", 218, 65 + i * 88);
      labels[i][1] = new GWLayerStringDC("B    B", 318, 52 + i * 88);
      labels[i + 1][1] = new GWLayerStringDC("2    3", 318, 65 + i * 88);
      labels[i][2] = new GWLayerStringDC("C   C", 418, 52 + i * 88);
      labels[i + 1][2] = new GWLayerStringDC("2    3", 418, 65 + i * 88);
      labels[i][3] = new GWLayerStringDC("D   D", 518, 52 + i * 88);
      labels[i + 1][3] = new GWLayerStringDC("2    3", 518, 65 + i * 88);
      labels[i][4] = new GWLayerStringDC("E    E", 618, 52 + i * 88);
      labels[i + 1][4] = new GWLayerStringDC("2    3", 618, 65 + i * 88);
      labels[i][5] = new GWLayerStringDC("F    F", 718, 52 + i * 88);
      labels[i+1][5] = new GWLayerStringDC("2    3", 718, 65 + i * 88);
    }
    for (i = 0; i < 4; i++) {
      for (j = 0; j < 6; j++) {
        labels[i][j].setPaint(Color.cyan);
        window.addGWLayer(labels[i][j]);
      }
    }
    // The diamond shape is shared by every diamond layer below, each giving its own position.
    Shape diamond = GWPlotShape.createShape(3, 1.5);
    GWLayerShapeDC filledDiamond = new GWLayerShapeDC(diamond, 0.275, 0.55);
    filledDiamond.setFill(new Boolean(true));
    filledDiamond.setPaint(Color.green);

    Shape nextShape;
    nextShape = new Rectangle2D.Double(-10, -5, 20, 80);

    Shape shortShape, anotherShape;
    anotherShape = new Rectangle2D.Double(-10, -5, 20, 60);
    shortShape = new Rectangle2D.Double(-10, -5, 20, 40);
    Shape square = new Rectangle2D.Double(-10, -10, 90, 80);
    GWLayerShapeDC[] tallRect = new GWLayerShapeDC[13];
    GWLayerShapeDC[] openRect = new GWLayerShapeDC[6];
    GWLayerShapeDC[] shortRect = new GWLayerShapeDC[5];
    GWLayerShapeDC[][] diamonds = new GWLayerShapeDC[5][12];
    GWLayerShapeDC[] squares = new GWLayerShapeDC[2];
    GWLayerShapeDC holdDiamond = new GWLayerShapeDC(diamond, 0.3, 0.4875);
    GWLayerShapeDC regDiamond = new GWLayerShapeDC(diamond,0.275, 0.45);
    holdDiamond.setFill(new Boolean(true));
    regDiamond.setFill(new Boolean(true));
    holdDiamond.setPaint(Color.green);
    regDiamond.setPaint(Color.green);
    squares[0] = new GWLayerShapeDC(square, 0.15, 0.8);
    squares[1] = new GWLayerShapeDC(square, 0.15, 0.5);
    squares[0].setPaint(Color.cyan);
    squares[1].setPaint(Color.cyan);
    // Each even j makes a pair of diamonds 0.025 apart, and pairs are 2/16 = 0.125 apart. For i =
    // 1, j = 2 the pair sits at x 0.4 and 0.425, y 0.85 - 1/30 ≈ 0.8167.
    for(i = 0; i < 5; i++){
      for(j = 0; j < 12; j += 2 ){       
        // Rows 0 to 3 step down by 1/30. Row 4 is reassigned on every pass at y 0.5175, but it is
        // painted and added only when i is 4.
        if (i<4) {
          diamonds[i][j+1] = new GWLayerShapeDC(diamond, j/16.0 + 0.3, 0.85 - i/30.0);
          diamonds[i][j] = new GWLayerShapeDC(diamond, j/16.0 + 0.275, 0.85 - i/30.0);
        }
        diamonds[4][j+1] = new GWLayerShapeDC(diamond, j/16.0 + 0.3, 0.5175);
        diamonds[4][j] = new GWLayerShapeDC(diamond, j/16.0 + 0.275, 0.5175);
        diamonds[i][j].setPaint(Color.green);
        diamonds[i][j+1].setPaint(Color.green);
        diamonds[i][j].setFill(new Boolean(true));
        diamonds[i][j+1].setFill(new Boolean(true));
        window.addGWLayer(diamonds[i][j]);
        window.addGWLayer(diamonds[i][j+1]);
      }
    }
    // With i = 0, 2, 4 this fills odd openRect slots at x 0.425, 0.675, 0.925 and even shortRect
    // slots at x 0.4, 0.65, 0.9. The remaining slots are set by hand just after.
    for ( i = 0; i<6; i+=2 ) {
      openRect[i+1] = new GWLayerShapeDC(anotherShape, 0.30+((i+1)/8.0), 0.5175);
      shortRect[i] = new GWLayerShapeDC(shortShape, 0.4+(i/8.0), 0.50125);
    }
    openRect[0] = new GWLayerShapeDC(anotherShape, 0.3, 0.4825);
    openRect[2] = new GWLayerShapeDC(anotherShape, 0.525, 0.5175);    
    openRect[4] = new GWLayerShapeDC(anotherShape, 0.775, 0.5175);   
    shortRect[1] = new GWLayerShapeDC(shortShape, 0.55, 0.50125);
    shortRect[3] = new GWLayerShapeDC(shortShape, 0.8, 0.50125);
    // Each pass adds one tall rectangle at 0.3 + i/8 and one 0.025 to its left, both at y 0.8.
    for ( i = 0; i < 6; i ++ ) {
      tallRect[i] = new GWLayerShapeDC(nextShape, 0.3+(i/8.0), 0.8);      
      tallRect[i+6] = new GWLayerShapeDC(nextShape, 0.275+(i/8.0), 0.8);
      openRect[i].setPaint(Color.cyan);
      tallRect[i].setPaint(Color.cyan);
      tallRect[i+6].setPaint(Color.cyan);
      // shortRect has only five entries, so index 5 is skipped here.
      if (i<5) {
        shortRect[i].setPaint(Color.cyan);
        window.addGWLayer(shortRect[i]);
      }
      window.addGWLayer(openRect[i]);
      window.addGWLayer(tallRect[i+6]);
      window.addGWLayer(tallRect[i]);

    }
      // A thirteenth tall rectangle stands alone at x 0.275, y 0.5, outside the pattern of the
      // loop.
      tallRect[12] = new GWLayerShapeDC(nextShape, 0.275, 0.5);
      tallRect[12].setPaint(Color.cyan);
      window.addGWLayer(tallRect[12]);
    window.addGWLayer(squares[0]);
    window.addGWLayer(squares[1]);
    window.addGWLayer(holdDiamond);
    window.addGWLayer(regDiamond);

    // This diamond is drawn on the panel background instead of the window, with the same shape and
    // green fill as the others.
    basePanel.getGWBackground().addGWLayer(filledDiamond);
    // The panel is attached only after all layers are set, then validate lays out the frame.
    getContentPane().add(basePanel);
    validate();
  }
}
