/*
 * Draws multi-device traces into an off-screen image laid over a pre-drawn grid, and lets the user
 * zoom, undo, move a marker and add text with the mouse. drawGrid(PlotAdapter) must run first: it
 * creates the grid-only blankImage and the working bufferedImage with their Graphics, and
 * drawGrid() computes the grid geometry and paints the lines. The draw methods paint at the shared
 * cursor xValue, advance it by hspace (from setHSpace) and keep per-device lastPoints, while
 * paintComponent copies the buffer to the screen and overlays the marker and zoom band. A zoom or
 * undo goes through rescalePlot, which stores ranges in static undo arrays indexed by undoLevel
 * and asks jobControl to rescale and replay the saved data. Many fields are static, so every
 * GridPanel instance shares the geometry, cursor, stroke and undo history.
 */
package gov.velvetro.controls.fe.irm.FastTimePlot;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;

/**
 *  Title: FTP
 *  Description: Display graphics
 */
public class GridPanel extends JPanel implements FTPConstants {

  private final static long serialVersionUID = 1L;

  /**
   * Supplies the saved sample arrays and the redraw and rescale calls; set by setThread, and only
   * redrawData checks it for null.
   */
  JobControl jobControl;
  /**
   * Set by drawGrid(PlotAdapter); supplies the background, foreground and per-device initial and
   * final scales.
   */
  Plot plot = null;
  /**
   * Timestamp strings per device, read by mouseMoved for DATALOG plots using the current
   * deviceIndex.
   */
  Vector<String>[] deviceTimes;
  /**
   * Colors are indexed by device; persisColors is allocated only by the two-array constructor and
   * is used when a draw call passes persist true.
   */
  Color drawColors[], persisColors[], blinkColor, textColor, backgroundColor, markerColor;

  /**
   * Side of the marker square and height of the bottom strip where a press moves the marker
   * instead of starting a zoom.
   */
  static final int MARKERBOX = 10;
  /**
   * Upper limit that setStrokeWidth(Float) applies to the line width.
   */
  static final int MAXWIDESTROKE = 5;
  /**
   * Static, so one stroke width is shared by every panel; setStrokeWidth replaces both values.
   */
  static float strokeWidth = 1.0f;
  static BasicStroke wideStroke = new BasicStroke(strokeWidth);
  Vector<String> units;

  /**
   * Strip-chart history: scrollX and scrollY hold pixel positions per device, index 0 is the
   * newest y, and scrollIndex counts the stored points up to scrollSize + 1.
   */
  int scrollIndex = 0;
  int scrollX[][], scrollY[][];
  
  int x, symbolCount, deviceCount, count, deviceIndex;
  /**
   * Number of grid rows drawn after the top line: 8 normally, 10 once setLog(true) is called.
   */
  int yLines = 8;
  /**
   * Count of committed annotations; textPoint and textStrings hold at most 10.
   */
  int textIndex = 0;
  /**
   * Pixel width given to each device in BAR plots, computed by setHSpace and used by setBox.
   */
  int barSpace = 0;
  /**
   * Compared with the plot-type constants to pick the hspace formula, the hash marks and the
   * cursor readout.
   */
  int plotType;

  int colorIndex[];
  /**
   * markerX is the marker's pixel column; markerY is the top of the bottom strip, height minus
   * MARKERBOX after drawGrid.
   */
  int markerX = 0, markerY = 0;

  //undo
  static int undoLevel = 0;
  /**
   * Undo arrays have MAXUNDO + 1 rows, so undoLevel == MAXUNDO is still a valid index.
   */
  static final int MAXUNDO = 32;
  
  //static
  static final int MULTITIME = 5;
  /**
   * Half the size of a symbol, so symbols span 6 pixels, and the inset used when joining symbols
   * with lines.
   */
  static final int SYMBOLOFFSET = 3;
  /**
   * Static geometry written by drawGrid(): xStart is the left margin, offset is half the vertical
   * slack, gridWidth is ten columns of space pixels.
   */
  static int offset, xStart, gridWidth, gridHeight;
  /**
   * Static pixel column where the next sample is drawn; shared by all panels.
   */
  static double xValue;

  //paint
  Image bufferedImage, blankImage;
  Graphics2D bufferedGraphics, blankGraphics, rectangleGraphics;
  /**
   * Size cached by drawGrid; getWidth and getHeight return this value, not the live component
   * size.
   */
  Dimension dimension;

  /**
   * Last drawn pixel of each device, the start of that device's next line segment.
   */
  Point lastPoints[], lastPoint = new Point(), startPoint = new Point();
  /**
   * Up to 10 annotation positions and strings, redrawn on each paint while redrawText is true.
   */
  Point textPoint[] = new Point[10];
  String textStrings[] = new String[10];
  String event = "";

  //Rectangles
  Rectangle currentRect = null;
  Rectangle rectToDraw = null;
  Rectangle previousRectDrawn = new Rectangle();
  /**
   * Event that opened the popup, translated to screen coordinates; addText translates it back.
   */
  MouseEvent mouseEvent;

  //boolean
  boolean done, once, onceComplete = false, blink = false, oncePlus = false, redrawText = false;
  /**
   * hashMarks and logMarks select minor ticks; logGrid spaces the rows on a log scale.
   */
  boolean oncePlusState = oncePlus, hashMarks = true, logMarks = false, logGrid = false;
  boolean scrollData = false, zoomEnable = true, resizing = false;
  boolean drawData[], marker = false;
  public boolean solidBox = false;

  /**
   * block is the pixel height of one grid row, hspace the pixels per sample, maxWidth the limit
   * used by step() when resetting lastPoints.
   */
  double maxWidth, block, hspace;
  /**
   * Static start and end of the time window in microseconds, advanced by oncePlus() for FTP plots.
   */
  public static long xMinMicro, xMaxMicro;
  double xMin, xMax, scrollMin, scrollMax, scrollSize = 0, scrollPos = 0, xoffset = 0;
  /**
   * Static undo stacks, one row per undo level with one column per entry of colors; slot 0 also
   * receives the scales replaced by scaleDevice and seperateData.
   */
  static double oldInitScale[][] = new double[MAXUNDO + 1][colors.length];
  static double oldFinalScale[][] = new double[MAXUNDO + 1][colors.length];
  static double oldxMin[] = new double[MAXUNDO + 1];
  static double oldxMax[] = new double[MAXUNDO + 1];
  /**
   * oncePlusJump is the fraction of the window span that oncePlus() shifts by, 0.25 or 0.75.
   */
  double oncePlusJump = .25, rate, xInit, xFinal, yInit, yFinal;

  /**
   * Pixel width of one of the ten vertical grid divisions.
   */
  int space;
  FTPFrame ftpFrame;
  JPopupMenu popup = null;
  JTextField xField, yField;
  /**
   * format1 gives two decimals for the readouts; sbuf and status are reused on every mouse move.
   */
  DecimalFormat format1, format2;
  StringBuffer sbuf;
  java.text.FieldPosition status;

  /**
   * Copies the colors and enables drawing for every device; persisColors stays null with this
   * constructor.
   */
  public GridPanel(Color colors[]) {
    if (ClassBugs.isClassBugs()) {
      ClassBugs.printTrace(this.getClass(), "GridPanel");
    }
    int length = colors.length;
    drawColors = new Color[length];
    drawData = new boolean[length];
    for (int i = 0; i < length; i++) {
      drawColors[i] = colors[i];
      drawData[i] = true;
    }
    init();
  }
  /**
   * pColors must be at least as long as colors, since it is read with the same indices.
   */
  public GridPanel(Color colors[], Color pColors[]) {
    if (ClassBugs.isClassBugs()) {
      ClassBugs.printTrace(this.getClass(), "GridPanel");
    }
    int length = colors.length;
    drawColors = new Color[length];
    drawData = new boolean[length];
    persisColors = new Color[length];
    for (int i = 0; i < length; i++) {
      drawColors[i] = colors[i];
      persisColors[i] = pColors[i];
      drawData[i] = true;
    }
    init();
  }
  /**
   * Builds the per-device point and color tables and registers the mouse listeners; the images are
   * not created until drawGrid(PlotAdapter).
   */
  void init() {
    if (ClassBugs.isClassBugs()) {
      ClassBugs.printTrace(this.getClass(), "init");
    }
    format1 = new DecimalFormat("#####0.00");
    format2 = new DecimalFormat("###0.0E0");
    sbuf = new StringBuffer("");
    status = new FieldPosition(DecimalFormat.FRACTION_FIELD);
    lastPoints = new Point[drawColors.length];
    maxWidth = 0;
    done = false;
    colorIndex = new int[drawColors.length];
    for (int i = 0; i < drawColors.length; i++) {
      lastPoints[i] = new Point(0, 0);
    }
    clearDrawData();
    dimension = new Dimension();
    addMouseListener();
  }

  /**
   * Draw methods return at once for a device whose drawData entry is false; this re-enables all
   * devices.
   */
  public void clearDrawData() {
    for (int i = 0; i < drawColors.length; i++) {
      drawData[i] = true;
    }
  }

  /**
   * A left press in the bottom strip moves the marker; elsewhere it starts a zoom band that a drag
   * grows and a release applies.
   */
  void addMouseListener() {
    addMouseListener(new MouseAdapter() {
      public void mousePressed(MouseEvent e) {
        if (e.getButton() == MouseEvent.BUTTON1) {
          int x = e.getX();
          int y = e.getY();
          //marker
          if (y >= markerY && marker && x >= xStart) {
            markerX = (int) (x + hspace);
            currentRect = null;
          }

          //rectangle
          else if (zoomEnable) {
            // A zero-size band at the press point; mouseDragged gives it a size.
            currentRect = new Rectangle(x, y, 0, 0);
            updateDrawableRect(getWidth(), getHeight());
            repaint();
          }
        }
        // The popup trigger is checked on both press and release because Swing platforms differ on
        // which event reports it.
        if (e.isPopupTrigger())
          openPopup(e);
      }

      public void mouseReleased(MouseEvent e) {
        if (e.isPopupTrigger())
          openPopup(e);

        //updateRect
        else {
          int x = e.getX();
          //use marker
          if (e.getY() >= markerY && marker && x < dimension.width && x > xStart && currentRect == null) {
            redrawData();
            drawMarker();
            markerX = x;
          }
          //rectangle
          else if (zoomEnable && currentRect != null) {
            // Before the first zoom, remember oncePlus so an undo back to level 0 can restore it;
            // setOncePlus(false) also sets once to true.
            if (undoLevel == 0 && !oncePlusState) {
              oncePlusState = oncePlus;
            }
            setOncePlus(false);
            // Only a band wider than 10 pixels zooms, so a plain click does not change the scales.
            if (previousRectDrawn.width > 10) {
              rescalePlot(previousRectDrawn, true, false, false);
            }
            // Zero bounds shrink rectToDraw to nothing and copy the last band into
            // previousRectDrawn; clearing currentRect stops paintComponent drawing the band.
            updateDrawableRect(0, 0);
            currentRect = null;
            redrawText = false;
          }
        }
      }
    });
    addMouseMotionListener(new MouseMotionAdapter() {
      public void mouseDragged(MouseEvent e) {
        // Equality with BUTTON1_MASK means a left drag with Shift, Ctrl or another modifier held
        // is ignored.
        if (e.getModifiers() == MouseEvent.BUTTON1_MASK) {

          int x = e.getX();
          int y = e.getY();
          //use marker
          if (y > markerY && marker && x < dimension.width && x >= xStart && currentRect == null) {
            markerX = x;
            redrawData();
            drawMarker();
            repaint();
            double dataIndex = 0;
            // Sample index from the pixel: pixels past the margin divided by hspace, plus the
            // first sample xMin * rate; for example 200 / 0.8 + 2 * 100 = 450.
            if (plotType == TIME || plotType == MEMORY) {
              dataIndex = (double) (x - xStart) / hspace + ftpFrame.xMin * rate;
            }
            if (plotType == FTP) {
              // The pixel is mapped onto the horizontal scale in seconds and multiplied by rate;
              // with width 800, xStart 0, scale 0 to 10 and rate 100, x = 400 gives 5 s and index
              // 500.
              dataIndex = (int) (((x - xStart) * (ftpFrame.hScalePanel.finalVal - ftpFrame.hScalePanel.initVal) / (getWidth() - xStart) + ftpFrame.hScalePanel.initVal) / (1 / rate));
            }
            // Each device's text field shows its name and its saved value at that index.
            for (int i = 0; i < ftpFrame.deviceCount; i++) {
              double value = 0.0;
              if (plotType == TIME || plotType == FTP)
                value = jobControl.savedDataA[i][(int) dataIndex];
              if (plotType == MEMORY)
                value = jobControl.savedWaveA[i][0][(int) dataIndex];
              ftpFrame.deviceTextField[i].setText(jobControl.names.get(i) + "  " + format1.format(value));
            }
            // The 30 ms sleep runs on the event thread and slows the rate of drag updates.
            try {
              Thread.sleep(30);
            } catch (Exception ex) {
            }
          }
          //rectangle
          else if (zoomEnable && currentRect != null) {
            // Width and height turn negative when dragging up or left; updateDrawableRect
            // normalizes them.
            currentRect.setSize(x - currentRect.x, y - currentRect.y);
            updateDrawableRect(getWidth(), getHeight());
            // Repainting the union of the new and old bands erases the old outline.
            Rectangle totalRepaint = rectToDraw.union(previousRectDrawn);
            repaint(totalRepaint.x, totalRepaint.y, totalRepaint.width, totalRepaint.height);
          }
        }
      }
      // Converts the cursor to data coordinates for the x and y readouts; any exception, for
      // example before the scales or fields are set, is swallowed.
      public void mouseMoved(MouseEvent e) {
        try {
          double xValue, yValue;
          // Linear map from pixel to horizontal scale; with xStart 0, width 800 and scale 0 to 10,
          // x = 200 gives 2.5.
          xValue = ((e.getX() - xStart) * (ftpFrame.hScalePanel.finalVal - ftpFrame.hScalePanel.initVal) / (getWidth() - xStart)
              + ftpFrame.hScalePanel.initVal);

          sbuf.setLength(0);
          //data log: show the time stamp under the cursor
          if (plotType == DATALOG) {
            double xPoint = e.getX();
            // With fewer steps than pixels, a timestamp is shown only when the cursor column
            // equals a step position exactly; otherwise the column itself indexes the timestamps.
            if (DataLogPlot.stepValues.length < dimension.width) {
              for (int i = 0; i < DataLogPlot.stepValues.length; i++) {
                if (DataLogPlot.stepValues[i] == xPoint) {
                  xField.setText(deviceTimes[deviceIndex].elementAt(i));
                }
              }
            }
            else {
              xField.setText(deviceTimes[deviceIndex].elementAt((int) xPoint));
            }
          }
          //other plots
          else {
            xField.setText(format1.format(xValue, sbuf, status).toString());

          }
          // Screen y grows downward, so it is flipped; with gridHeight 400, offset 1, y 101 and
          // scale 0 to 10, (400 - 100) / 400 * 10 = 7.5.
          yValue = ((gridHeight - (e.getY() - offset)) * (yFinal - yInit) / gridHeight + yInit);
          sbuf.setLength(0);
          yField.setText(format1.format(yValue, sbuf, status).toString());
          try {
            Thread.sleep(50);
          } catch (Exception ex) {
          }
        } catch (Exception ex) {
        }
      }
    });
  }

  public void setDeviceTimes(Vector<String>[] y) {
    deviceTimes = y;
  }

  /**
   * setBackground
   *
   */
  public void setBackground(Color color) {
    if (ClassBugs.isClassBugs()) {
      ClassBugs.printTrace(this.getClass(), "setBackground");
    }
    // Keeps the color so getBackground returns this value instead of the component's own.
    backgroundColor = color;
    super.setBackground(backgroundColor);

  }

  //return background
  public Color getBackground() {
    return backgroundColor;
  }

  /**
   * openPopup
   *
   */
  void openPopup(MouseEvent e) {
    // A new menu is built on each trigger, and only when none is showing.
    if (popup == null || !popup.isVisible()) {
      mouseEvent = e;
      Point p = getLocationOnScreen();
      // JPopupMenu.setLocation takes screen coordinates, so the event point is moved by the
      // panel's screen origin.
      mouseEvent.translatePoint(p.x, p.y);
      popup = new JPopupMenu();
      popup.setBorderPainted(true);

      //Undo
      JMenuItem menuItem = new JMenuItem("Undo");
      menuItem.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          // Each action hides the popup and drops it, so the next trigger builds a fresh one.
          popup.setVisible(false);
          popup = null;
          undoScale();
        }
      });
      popup.add(menuItem);

      //Zoom in
      menuItem = new JMenuItem("Zoom In");
      menuItem.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          popup.setVisible(false);
          popup = null;
          // No rectangle and z true: setScale multiplies each device's bounds by 0.9, and the time
          // range stays as it is.
          rescalePlot(null, true, false, true);
        }
      });
      popup.add(menuItem);

      //add text
      menuItem = new JMenuItem("Add Text");
      menuItem.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          popup.setVisible(false);
          popup = null;
          // showInputDialog returns null on cancel, and addText returns on null.
          String textString = JOptionPane.showInputDialog(getParent(),
              "Enter Text");
          // The panel's screen origin lets addText translate the saved popup event back to panel
          // coordinates.
          Point p = getLocationOnScreen();
          addText(textString, p);
        }
      });
      popup.add(menuItem);

      //clear text
      menuItem = new JMenuItem("Clear Text");
      menuItem.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          popup.setVisible(false);
          popup = null;
          clearText();
        }
      });
      popup.add(menuItem);

      //clear screen
      menuItem = new JMenuItem("Clear Screen");
      menuItem.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          popup.setVisible(false);
          popup = null;
          // Redrawing wipes the buffer back to the grid, which also removes annotations drawn into
          // it.
          redrawData();
        }
      });
      popup.add(menuItem);

      //Cancel
      menuItem = new JMenuItem("Cancel");
      menuItem.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          popup.setVisible(false);
          popup = null;
        }
      });
      popup.add(menuItem);
      // Placed at the trigger point, already in screen coordinates.
      popup.setLocation(mouseEvent.getPoint());
      popup.setVisible(true);
    }
  }

  /**
   * reset
   */
  public void reset() {
    if (ClassBugs.isClassBugs()) {
      ClassBugs.printTrace(this.getClass(), "reset");
    }
    // Clears the undo depth and scroll offset and restores the quarter-window jump.
    undoLevel = 0;
    xoffset = 0;
    setOncePlusJump(true);
  }

  /**
   * addText
   *
   */
  public void addText(String textString, Point p) {
    //dialog cancelled
    if (textString == null)
      return;
    // The popup event was moved to screen coordinates, so subtracting the origin restores panel
    // coordinates; without an event the text goes at p and textIndex is not advanced, so the next
    // call reuses the slot.
    if (mouseEvent != null) {
      mouseEvent.translatePoint( -p.x, -p.y);
      try {
        // An eleventh annotation makes textIndex 10, the array access throws, and the method
        // returns without drawing.
        textPoint[textIndex] = mouseEvent.getPoint();
      }
      catch (Exception ex) {
        return;
      }
    }
    else {
      textPoint[textIndex] = p;
    }
    // Drawn into the buffer at once; redrawText makes paintComponent draw all committed strings
    // again on every paint.
    bufferedGraphics.setColor(textColor);
    bufferedGraphics.drawString(textString, textPoint[textIndex].x, textPoint[textIndex].y);
    textStrings[textIndex] = new String(textString);
    if (mouseEvent != null)
      textIndex++;
    redrawText = true;
  }

  /**
  * clearText
  *
  */
  void clearText() {
    if (ClassBugs.isClassBugs()) {
      ClassBugs.printTrace(this.getClass(), "clearText");
    }
    // Resetting the count drops the annotations, and redrawData wipes them from the buffer.
    textIndex = 0;
    redrawText = false;
    redrawData();
  }

  /**
   * undoScale
   */
  public void undoScale() {
    if (ClassBugs.isClassBugs()) {
      ClassBugs.printTrace(this.getClass(), "undoScale");
    }
    // Steps back one level and restores that level's scales and time range; at level 0 it restores
    // oncePlus and turns text redrawing back on.
    if (undoLevel > 0) {
      undoLevel--;
      // Strip charts and data logs disable zoom, so for them undo only lowers the level.
      if (zoomEnable)
        rescalePlot(currentRect, false, true, false);
    }
    //reset
    if (undoLevel == 0) {
      redrawText = true;
      oncePlus = oncePlusState;
    }
    else {
      redrawText = false;
    }
  }

  /**
   * updateDrawableRect
   */
  void updateDrawableRect(int compWidth, int compHeight) {
    // Normalizes currentRect to a positive size clipped to the given bounds and keeps the prior
    // band in previousRectDrawn.
    int x = currentRect.x;
    int y = currentRect.y;
    int width = currentRect.width;
    int height = currentRect.height;

    //set proper rectange points
    if (width < 0) {
      // A press at x = 100 dragged to x = 60 has width -40, which becomes width 40 at x = 61.
      width = 0 - width;
      x = x - width + 1;
      if (x < 0) {
        width += x;
        x = 0;
      }
    }
    if (height < 0) {
      height = 0 - height;
      y = y - height + 1;
      if (y < 0) {
        height += y;
        y = 0;
      }
    }

    // Clip to the right and bottom bounds; with zero bounds the size becomes zero or negative.
    if ( (x + width) > compWidth) {
      width = compWidth - x;
    }
    if ( (y + height) > compHeight) {
      height = compHeight - y;
    }

    // The first call creates rectToDraw; later calls keep the old bounds so the repaint covers
    // both.
    if (rectToDraw != null) {
      previousRectDrawn.setBounds(rectToDraw.x, rectToDraw.y, rectToDraw.width, rectToDraw.height);
      rectToDraw.setBounds(x, y, width, height);
    }
    else {
      rectToDraw = new Rectangle(x, y, width, height);
    }
  }
  /**
   * paintComponent
   */

  public void paintComponent(Graphics g) {
    // Annotations go into the buffer, the buffer is copied to the screen, and the marker and zoom
    // band are drawn only on the screen graphics, so they never enter the buffer.
    if (g != null) {
      if (redrawText) {
        bufferedGraphics.setColor(textColor);
        for (int i = 0; i < textIndex; i++) {
          bufferedGraphics.drawString(textStrings[i], textPoint[i].x, textPoint[i].y);
        }
      }
      g.drawImage(bufferedImage, 0, 0, this);
      if (marker)
        drawMarker(g);
      //Draw rectangle
      if (currentRect != null) {

        g.setColor(Color.red);
        // Two nested outlines form a 2-pixel red band inside rectToDraw's bounds.
        g.drawRect(rectToDraw.x, rectToDraw.y, rectToDraw.width - 1, rectToDraw.height - 1);
        g.drawRect(rectToDraw.x + 1, rectToDraw.y + 1, rectToDraw.width - 3, rectToDraw.height - 3);
      }
    }
  }

  public void redrawData() {
    if (ClassBugs.isClassBugs()) {
      ClassBugs.printTrace(this.getClass(), "redrawData");
    }
    // Does nothing before setThread; otherwise it resets the buffer to the grid and has jobControl
    // replay the saved data for the current rate and window.
    if (jobControl != null) {
      clearGrid();
      jobControl.redrawData(deviceCount, rate, xMax, xMin);
    }
  }

  public void firstPoint(int yVl, int deviceIndex) {
    if (ClassBugs.isClassBugs()) {
      ClassBugs.arguments = new Object[2];
      ClassBugs.arguments[0] = (new Integer(yVl)).toString();
      ClassBugs.arguments[1] = (new Integer(deviceIndex)).toString();
      ClassBugs.printTrace(this.getClass(), "firstPoint");
    }
    // Samples arrive in grid coordinates; adding offset moves them into panel pixels.
    yVl = yVl + offset;
    if (plotType == FTP || plotType == XY) {
      lastPoints[deviceIndex].x = xStart;
      lastPoints[deviceIndex].y = yVl;
    }
    else {
      xoffset = 0; xValue = xStart;
      // A strip chart seeds its history at the right edge and sets the scroll range to one window
      // span ending at 0.
      if (plot instanceof StripChartPlot) {
        if (scrollX != null) {
          scrollX[deviceIndex][0] = dimension.width;
          scrollY[deviceIndex][0] = yVl;
        }
        scrollIndex = 1;
        scrollPos = 0;
        // A window of 0 to 10 gives a scroll range of -10 to 0.
        scrollMin = - (xMax - xMin);
        scrollMax = 0;
        ftpFrame.hScalePanel.setScroll(scrollMin, scrollMax);
      }
      else {
        lastPoints[deviceIndex].x = xStart;
        lastPoints[deviceIndex].y = yVl;
      }
    }
  }

  public void clearGrid() {
    if (ClassBugs.isClassBugs()) {
      ClassBugs.printTrace(this.getClass(), "clearGrid");
    }
    // Copying the grid-only image erases every trace and annotation but keeps the grid.
    bufferedGraphics.drawImage(blankImage, 0, 0, this);
  }

  public void drawGrid(PlotAdapter plot) {
    if (ClassBugs.isClassBugs()) {
      ClassBugs.arguments = new Object[1];
      if (plot != null) {
        ClassBugs.arguments[0] = plot.toString();
      }
      else {
        ClassBugs.arguments[0] = "null";
      }
      ClassBugs.printTrace(this.getClass(), "drawGrid");
    }
    // Must run before any draw call, since it creates both images and their Graphics.
    this.plot = plot;

    //size
    dimension = getSize();
    markerY = dimension.height - MARKERBOX;
    // Returns while the panel has no width, leaving the images as they were.
    if (dimension.width == 0)
      return;

    setDoubleBuffered(true);

    //scrollData
    if (plot instanceof StripChartPlot || plot instanceof DataLogPlot) {
      scrollData = true;
      zoomEnable = false;
    }
    else {
      scrollData = false;
    }
    //set all the points to the beginning of the draw area
    for (int i = 0; i < lastPoints.length; i++) {
      // Every device's next segment starts 3 pixels from the left edge.
      lastPoints[i].x = 3;
    }

    // Component.createImage returns null while the panel is not displayable, so this needs a shown
    // panel.
    bufferedImage = createImage(dimension.width, dimension.height);
    blankImage = createImage(dimension.width, dimension.height);
    blankGraphics = (Graphics2D)blankImage.getGraphics();
    bufferedGraphics = (Graphics2D)bufferedImage.getGraphics();
    bufferedGraphics.setStroke(wideStroke);
    this.drawGrid();
    repaint();
  }

  public void drawGrid() {
    if (ClassBugs.isClassBugs()) {
      ClassBugs.printTrace(this.getClass(), "drawGrid");
    }
    // For an 805 by 403 panel: space 80, gridWidth 800, xStart 2, slack 3, gridHeight 400, block
    // 50, offset 1.
    dimension = this.getSize();
    space = dimension.width / 10;
    gridWidth = space * 10;
    // Half the pixels left over after ten whole divisions center the grid horizontally.
    xStart = (dimension.width % 10) / 2;
    offset = Math.abs(dimension.height % 8);
    if (offset == 0) {
      offset = 2;
    }
    gridHeight = dimension.height - offset;
    // Integer division: a 400-pixel height has slack 0, which becomes 2, so gridHeight is 398 and
    // block is 49.
    block = gridHeight / 8;
    offset = offset / 2;
    plot.setHeight(gridHeight);
    setBlinkColor(Color.white);
    //set the grid background
    Color bgc = plot.getBackground();
    blankGraphics.setColor(bgc);
    // A background whose channels sum below 400 counts as dark and gets white text.
    if (bgc.getRed() + bgc.getBlue() + bgc.getGreen() < 400) {
      this.setTextColor(Color.white);
    }
    else {
      this.setTextColor(Color.black);
    }
    blankGraphics.fillRect(0, 0, dimension.width, dimension.height);
    //set the foreground for grid
    blankGraphics.setColor(plot.getForeground());
    int y = 0;
    double offset2 = xStart;
    // Eleven vertical lines, i from 0 to 10, and horizontal lines only while i is within yLines.
    for (int i = 0; i <= 10; i++) {
      if (i <= this.yLines) {
        y = i * (int) block + offset;
        // Log rows: i = 0 lands at the top, and i = 5 at height * (1 - log10 5), about 0.30 of the
        // height.
        if (logGrid) {
          y = (int) (dimension.height - dimension.height * (Math.log10(
              (10 - i))));
        }
        blankGraphics.drawLine(xStart, y, dimension.width, y);
        if (hashMarks) {
          this.drawHashMarks(i);
        }
      }
      // Vertical lines move left by xoffset, which is how the strip chart's grid scrolls.
      offset2 = i * space + xStart;
      blankGraphics.drawLine( (int) (offset2 - xoffset), 0, (int) (offset2 -
                              xoffset), dimension.height);
    }
    bufferedGraphics.drawImage(blankImage, 0, 0, this);
    this.setBlank();
  }

  void drawHashMarks(int i) {
    int x;
    int xo = 0;
    // Minor ticks are drawn only for TIME, FTP and MEMORY plots.
    if ( !(plotType == TIME || plotType == FTP || plotType == MEMORY)) {
      return;
    }

    // On the middle row, short vertical ticks every gridWidth / 50 pixels, skipping each fifth,
    // which falls on a major line; with space 80 that is every 16 pixels.
    if (i == 4) {
      int index = 0;
      for (float j = 0; j < dimension.width; j += (space * 10 / 50.0)) {
        if (index++ % 5 > 0)
          blankGraphics.drawLine( (int) j + xStart, (int) (i * block + offset -
              5), (int) j + xStart, (int) (i * block + offset + 5));
      }
    }
    // On the middle column, short horizontal ticks every gridHeight / 40 pixels, again skipping
    // each fifth.
    if (i == 5) {
      int index = 0;
      x = i * space + xStart;
      for (float j = 0; j < dimension.height; j += (block * 8 / 40.)) {
        if (index++ % 5 > 0)
          blankGraphics.drawLine(x - 4, (int) j + offset, x + 4,
                                 (int) j + offset);
      }
    }
    // Log ticks on columns 2 and 8: per row, nine ticks at block - block * log10(10 - k), which
    // bunch toward the bottom of the row.
    if (logMarks && (i == 2 || i == 8) && ftpFrame != null) {
      x = i * space + xStart;
      int yv = 0;
      double yvl = 0;
      for (int j = 0; j < 8; j++) {
        for (int k = 0; k < 9; k++) {
          yvl = yv + (int) ( (block) - (block) * (Math.log10((10 - k))));
          blankGraphics.drawLine(x - 4, (int) yvl + offset, x + 4,
                                 (int) yvl + offset);
        }
        yv = (int) (block * j);
      }
    }
  }

  public void drawPoint(int yVl, int deviceIndex) {
    // Draws one pixel at xValue without advancing it; past the right edge, once mode drops the
    // sample, and otherwise the traces are wiped and the cursor returns to the margin.
    if (!drawData[deviceIndex])
      return;
    if (xValue > dimension.width) {
      if (once)
        return;
      else {
        clearGrid();
        xValue = xStart;
        return;
      }
    }
    int yb = yVl + offset;
    bufferedGraphics.setColor(drawColors[deviceIndex]);
    bufferedGraphics.drawLine( (int) xValue, yb, (int) xValue, yb);
    lastPoints[deviceIndex].x = (int) xValue;
    lastPoints[deviceIndex].y = yb;
    // While scrolling, scroll() repaints once after all devices are drawn.
    if (!scrollData)
      repaint();

  }
  public void drawLine(int yVl2, int deviceIndex) {
    if (ClassBugs.isClassBugs()) {
      ClassBugs.arguments = new Object[2];
      ClassBugs.arguments[0] = (new Integer(yVl2));
      ClassBugs.arguments[1] = (new Integer(deviceIndex));
      ClassBugs.printTrace(this.getClass(), "drawLine");
    }
    // Joins the device's last point to (xValue, y) and makes that the new last point; samples past
    // the right edge are dropped.
    if (!drawData[deviceIndex])
      return;
    if (xValue > dimension.width)
      return;
    // Shifted from grid to panel pixels.
    int yb = yVl2 + offset;
    bufferedGraphics.setColor(drawColors[deviceIndex]);
    bufferedGraphics.drawLine(lastPoints[deviceIndex].x,
                              lastPoints[deviceIndex].y, (int) xValue, yb);
    lastPoints[deviceIndex].x = (int) xValue;
    lastPoints[deviceIndex].y = yb;
    if (!scrollData)
      repaint();
  }
  public void drawSymbol(int yVl2, int deviceIndex, boolean persist) {
    if (!drawData[deviceIndex])
      return;

    if (xValue > dimension.width) {
      return;
    }

    // Symbols are raised by SYMBOLOFFSET on top of the grid offset; the color is blink first, then
    // persistence, then the device color.
    int yb = yVl2 + (offset - SYMBOLOFFSET);
    if (blink) {
      bufferedGraphics.setColor(blinkColor);
    }
    else if (persist) {
      bufferedGraphics.setColor(persisColors[deviceIndex]);
    }
    else {
      bufferedGraphics.setColor(drawColors[deviceIndex]);
    }
    lastPoints[deviceIndex].x = (int) xValue;
    lastPoints[deviceIndex].y = yb;
    // The shape repeats every six devices, so devices 0 and 6 both use circles.
    switch (deviceIndex % 6) {
      //circle
      case 0:
        bufferedGraphics.drawOval( (int) xValue - SYMBOLOFFSET,
                                  yb - SYMBOLOFFSET, SYMBOLOFFSET * 2,
                                  SYMBOLOFFSET * 2);
        break;
        //box
      case 1:
        bufferedGraphics.drawRect( (int) xValue - SYMBOLOFFSET,
                                  yb - SYMBOLOFFSET, SYMBOLOFFSET * 2,
                                  SYMBOLOFFSET * 2);
        break;
        //hash
      case 2:
        bufferedGraphics.drawLine( (int) xValue - SYMBOLOFFSET,
                                  yb + SYMBOLOFFSET, (int) xValue + SYMBOLOFFSET,
                                  yb + SYMBOLOFFSET);
        bufferedGraphics.drawLine( (int) xValue, yb - SYMBOLOFFSET, (int)
                                  xValue, yb + SYMBOLOFFSET);
        break;
        //X
      case 3:
        bufferedGraphics.drawLine( (int) xValue - SYMBOLOFFSET,
                                  yb - SYMBOLOFFSET, (int) xValue + SYMBOLOFFSET,
                                  yb + SYMBOLOFFSET);
        bufferedGraphics.drawLine( (int) xValue + SYMBOLOFFSET,
                                  yb - SYMBOLOFFSET, (int) xValue - SYMBOLOFFSET,
                                  yb + SYMBOLOFFSET);
        break;
        //-
      case 4:
        bufferedGraphics.drawLine( (int) xValue - SYMBOLOFFSET,
                                  yb - SYMBOLOFFSET, (int) xValue + SYMBOLOFFSET,
                                  yb - SYMBOLOFFSET);
        bufferedGraphics.drawLine( (int) xValue, yb - SYMBOLOFFSET, (int)
                                  xValue, yb + SYMBOLOFFSET);
        break;
        //+
      case 5:
        bufferedGraphics.drawLine( (int) xValue - SYMBOLOFFSET, yb, (int)
                                  xValue + SYMBOLOFFSET, yb);
        bufferedGraphics.drawLine( (int) xValue, yb - SYMBOLOFFSET, (int)
                                  xValue, yb + SYMBOLOFFSET);
        break;
      default:
    }
    if (!scrollData)
      repaint();
  }
  public void drawSymbolLine(int yVl2, int deviceIndex, boolean persist) {
    if (!drawData[deviceIndex])
      return;

    // The joining line is inset by SYMBOLOFFSET at both ends so it meets the symbol edges, not
    // their centers.
    int yb = yVl2 + offset;
    if (xValue > dimension.width) {
      return;
    }
    if (blink) {
      bufferedGraphics.setColor(blinkColor);
    }
    else if (persist) {
      bufferedGraphics.setColor(persisColors[deviceIndex]);
    }
    else {
      bufferedGraphics.setColor(drawColors[deviceIndex]);
    }
    // Runs from the last point to the new one; drawSymbol then records the new point as the last.
    bufferedGraphics.drawLine(lastPoints[deviceIndex].x + SYMBOLOFFSET,
                              lastPoints[deviceIndex].y, (int) xValue - SYMBOLOFFSET,
                              yb - SYMBOLOFFSET);

    this.drawSymbol(yb, deviceIndex, persist);
    if (!scrollData)
      repaint();
  }

  public void drawPoints(int yVl2[], int deviceIndex, boolean persist) {

    // Draws the whole array from the left margin, one sample per hspace; the caller's array is
    // changed in place by adding offset.
    if (!drawData[deviceIndex])
      return;
    //set the color
    if (blink) {
      bufferedGraphics.setColor(blinkColor);
    }
    else if (persist) {
      bufferedGraphics.setColor(persisColors[deviceIndex]);
    }
    else {
      bufferedGraphics.setColor(drawColors[deviceIndex]);
    }

    // Every call restarts at the margin regardless of the previous cursor.
    xValue = xStart;
    lastPoint.x = 0;
    lastPoint.y = yVl2[0];
    for (int i = 0; i < yVl2.length; i++) {
      yVl2[i] += offset;
      bufferedGraphics.drawLine( (int) xValue, yVl2[i], (int) xValue, yVl2[i]);
      xValue += hspace;
    }
    repaint();
  }

  public void drawPoints(int yVl2[], int xValues[], int deviceIndex) {
    if (!drawData[deviceIndex])
      return;
    if (blink) {
      bufferedGraphics.setColor(blinkColor);
    }
    else {
      bufferedGraphics.setColor(drawColors[deviceIndex]);
    }
    // xValues are relative to xStart; in oncePlus mode, a last x past gridWidth shifts the window
    // forward.
    for (int i = 0; i < yVl2.length; i++) {
      yVl2[i] += offset;
      bufferedGraphics.drawLine(xValues[i] + xStart, yVl2[i],
                                xValues[i] + xStart, yVl2[i]);
    }
    repaint();
    if (oncePlus && xValues[xValues.length - 1] > gridWidth) {
      this.oncePlus();
    }
  }

  public void drawLines(int yVl2[], int deviceIndex, boolean persist) {
    // Entry 0 is the starting point, used without the offset; the later entries are offset in
    // place and joined in turn, with step() advancing the cursor after each segment.
    if (!drawData[deviceIndex])
      return;
    //set the color
    if (blink) {
      bufferedGraphics.setColor(blinkColor);
    }
    else if (persist) {
      bufferedGraphics.setColor(persisColors[deviceIndex]);
    }
    else {
      bufferedGraphics.setColor(drawColors[deviceIndex]);
    }

    // The first segment ends at xStart, and segment i ends at xStart + (i - 1) * hspace.
    xValue = xStart;
    lastPoints[deviceIndex].x = xStart;
    lastPoints[deviceIndex].y = yVl2[0];
    // step() may shift the window in oncePlus mode or end the run in once mode while this loop
    // runs.
    for (int i = 1; i < yVl2.length; i++) {
      yVl2[i] += offset;
      int tempx = (int) xValue;
      bufferedGraphics.drawLine(lastPoints[deviceIndex].x,
                                lastPoints[deviceIndex].y, tempx, yVl2[i]);
      lastPoints[deviceIndex].x = tempx;
      lastPoints[deviceIndex].y = yVl2[i];
      this.step();
    }
    repaint();
  }

  public void drawLines(int yVl2[], int xValues[], int deviceIndex) {
    if (!drawData[deviceIndex])
      return;

    if (blink) {
      bufferedGraphics.setColor(blinkColor);
    }
    else if (deviceIndex != -1) {
      bufferedGraphics.setColor(drawColors[deviceIndex]);
    }
    // Starts from the existing lastPoints, so firstPoint or an earlier call must have set them;
    // entry 0 is skipped.
    for (int i = 1; i < yVl2.length; i++) {
      yVl2[i] += offset;
      bufferedGraphics.drawLine(lastPoints[deviceIndex].x,
                                lastPoints[deviceIndex].y, xValues[i] + xStart, yVl2[i]);
      lastPoints[deviceIndex].x = xValues[i] + xStart;
      lastPoints[deviceIndex].y = yVl2[i];
    }
    repaint();
    if (oncePlus && xValues[xValues.length - 1] > gridWidth) {
      this.oncePlus();
    }
  }

  public void drawSymbols(int yVl2[], int deviceIndex, boolean persist) {
    // One symbol per entry at xStart + i * hspace, with each entry offset in place.
    if (!drawData[deviceIndex])
      return;
    xValue = xStart;
    lastPoints[deviceIndex].x = xStart;
    lastPoints[deviceIndex].y = yVl2[0];

    for (int i = 0; i < yVl2.length; i++) {
      yVl2[i] += offset;
      drawSymbol(yVl2[i], deviceIndex, persist);
      xValue += hspace;
    }
    repaint();
  }

  public void drawSymbols(int yvl2[], int xValues[], int deviceIndex) {
    if (!drawData[deviceIndex])
      return;

    // The caller's array is offset in place, and xValue ends at the last given x.
    for (int i = 0; i < yvl2.length; i++) {
      yvl2[i] += offset;
      this.drawSymbol(yvl2[i], deviceIndex, false);
      xValue = xValues[i] + xStart;
    }
    repaint();
    if (oncePlus && xValues[xValues.length - 1] > gridWidth) {
      this.oncePlus();
    }
  }

  public void drawSymbolsLines(int yVl2[], int deviceIndex) {
    if (!drawData[deviceIndex])
      return;

    // FTP plots continue from the current cursor instead of restarting at the margin.
    if (plotType != FTP)
      xValue = xStart;
    lastPoints[deviceIndex].x = xStart;
    lastPoints[deviceIndex].y = yVl2[0];
    for (int i = 1; i < yVl2.length; i++) {
      yVl2[i] += offset;
      this.drawSymbolLine(yVl2[i], deviceIndex, false);
      this.step();
    }
  }

  public void drawSymbolsLines(int yVl2[], int deviceIndex, boolean persist) {
    if (!drawData[deviceIndex])
      return;

    // Same as the two-argument form, but persist picks the persistence color.
    if (plotType != FTP)
      xValue = xStart;
    lastPoints[deviceIndex].x = xStart;
    lastPoints[deviceIndex].y = yVl2[0];

    for (int i = 1; i < yVl2.length; i++) {
      yVl2[i] += offset;
      this.drawSymbolLine(yVl2[i], deviceIndex, persist);
      this.step();
    }
  }

  public void drawSymbolsLines(int yVl2[], int xValues[], int deviceIndex) {
    if (!drawData[deviceIndex])
      return;

    // xValue takes the given x without adding xStart, unlike the other xValues overloads.
    for (int i = 1; i < yVl2.length; i++) {
      yVl2[i] += offset;
      this.drawSymbolLine(yVl2[i], deviceIndex, false);
      xValue = xValues[i];
    }
    if (oncePlus && xValues[xValues.length - 1] > gridWidth) {
      this.oncePlus();
    }
  }

  public void setBox(int yvl, int deviceIndex) {

    // Bar display: the previous box at the device's last y is painted over in light gray, then the
    // new box is drawn in the device color.
    if (!drawData[deviceIndex])
      return;
    else {
      double xValue2;
      if (deviceIndex == 0) {
        xValue2 = 0;
      }
      else {
        // Devices sit side by side, barSpace pixels apart; device 0 is at the left edge.
        xValue2 = barSpace * deviceIndex;
      }
      // The boxes are 6 pixels square, filled when solidBox is set and outlined otherwise.
      if (solidBox) {
        bufferedGraphics.setColor(lightGray);
        bufferedGraphics.fillRect( (int) xValue2, lastPoints[deviceIndex].y -
                                  SYMBOLOFFSET, MARKERBOX - 4, MARKERBOX - 4);
        bufferedGraphics.setColor(drawColors[deviceIndex]);
        bufferedGraphics.fillRect( (int) xValue2, yvl - SYMBOLOFFSET,
                                  MARKERBOX - 4, MARKERBOX - 4);
      }
      else {
        bufferedGraphics.setColor(lightGray);
        bufferedGraphics.drawRect( (int) xValue2, lastPoints[deviceIndex].y -
                                  SYMBOLOFFSET, MARKERBOX - 4, MARKERBOX - 4);
        bufferedGraphics.setColor(drawColors[deviceIndex]);
        bufferedGraphics.drawRect( (int) xValue2, yvl - SYMBOLOFFSET,
                                  MARKERBOX - 4, MARKERBOX - 4);
      }
      lastPoints[deviceIndex].y = yvl;
      repaint();
    }
  }

  public void setEvent(String ev) {
    // Upper-cases the event name; a null argument throws.
    event = ev.toUpperCase();
  }

  public void setLog(boolean isLog) {
    if (ClassBugs.isClassBugs()) {
      ClassBugs.arguments = new Object[1];
      ClassBugs.arguments[0] = (new Boolean(isLog));
      ClassBugs.printTrace(this.getClass(), "setLog");
    }
    // Takes effect at the next drawGrid: log rows, 10 lines and no linear hash marks.
    logGrid = isLog;
    if (logGrid) {
      hashMarks = false;
      yLines = 10;
    }
    else {
      hashMarks = true;
      yLines = 8;
    }
  }

  public void setLogMarks(boolean isLog) {
    if (ClassBugs.isClassBugs()) {
      ClassBugs.arguments = new Object[1];
      ClassBugs.arguments[0] = (new Boolean(isLog));
      ClassBugs.printTrace(this.getClass(), "setLogMarks");
    }
    logMarks = isLog;
  }

  /**
  * Ask the user for a stroke width, asking again on invalid input.
  */
  public void setStrokeWidth() {
    // Opens the prompt again on input that does not parse; cancel keeps the current width.
    String valueString = JOptionPane.showInputDialog(this,
        "Enter value Max(10)",
        (new Float(strokeWidth)).toString());
    if (valueString != null) {
      try {
        // new Float(String) throws NumberFormatException on bad text, which leads to the prompt
        // again.
        strokeWidth = (new Float(valueString)).floatValue();
        // The float is boxed, so this calls the Float overload, which caps and applies the width.
        setStrokeWidth(strokeWidth);
      }
      catch (Exception ex) {
        setStrokeWidth();
      }

    }
  }

  /**
    * setStrokeWidth
    *
    */
  public void setStrokeWidth(Float strokeWidthValue) {

    strokeWidth = strokeWidthValue.floatValue();
    // Caps at MAXWIDESTROKE; a negative width makes BasicStroke throw IllegalArgumentException.
    if (strokeWidth > MAXWIDESTROKE) {
      strokeWidth = (float) MAXWIDESTROKE;
    }
    // The new shared stroke applies to this buffer at once, and the data is redrawn with it.
    wideStroke = new BasicStroke(strokeWidth);
    bufferedGraphics.setStroke(wideStroke);
    clearGrid();
    redrawData();
  }

  /**
  * setTextColor
  *
  */
  public void setTextColor(Color color) {
    textColor = color;
  }

  public void setUpdate(boolean update) {
  }

  public int setHSpace(int deviceCount, double rate, double max, double min) {
    if (ClassBugs.isClassBugs()) {
      ClassBugs.arguments = new Object[4];
      ClassBugs.arguments[0] = (new Integer(deviceCount));
      ClassBugs.arguments[1] = (new Double(rate));
      ClassBugs.arguments[2] = (new Double(max));
      ClassBugs.arguments[3] = (new Double(min));
      ClassBugs.printTrace(this.getClass(), "setHSpace");
    }
    // Stores the window and rate and sets hspace for the plot type; the return value is hspace
    // truncated to int.
    xMax = max;
    xMin = min;
    this.deviceCount = deviceCount;
    this.rate = rate;
    //horizontal pixels per sample, depending on the plot type
    switch (plotType) {
      case TIME:
      case LOG10:
        // With space 80, rate 100 and a window of 0 to 10: (80 / 100) * (10 / 10) = 0.8 pixels per
        // sample.
        hspace = ( (double) space / rate) * (10 / (max - min));
        break;
      case FTP:
        // (width / 10) * 10 is gridWidth, and span / (1 / rate) is the sample count, so this
        // matches case TIME. For example 800 / (10 * 100) = 0.8.
        hspace = ( (double) (dimension.width / 10) * 10) / ( (max - min) / (1 /
            rate));
        break;
      case STRIPCHART:
        hspace = ( (double) space / rate) * (10 / (max - min));
        // Enough history for a full screen plus 3 points; 800 / 0.8 + 3 = 1003.
        scrollSize = ( (double) dimension.width / hspace) + 3;
        break;
      case SNAPSHOT:
        // Snapshot spacing spreads (max - min) * 10 entries over the full width.
        hspace = (double) dimension.width / ( (max - min) * 10);
        break;
      case XY:
      case MEMORY:
      case DATALOG:
        // One unit of the range per width / span pixels; a width of 800 over a span of 100 gives
        // 8.
        hspace = ( (double) dimension.width / (max - min));
        break;
      case BAR:
        // Only the bar width changes; a device count of 0 leaves barSpace unchanged.
        if (deviceCount > 0) barSpace = dimension.width / deviceCount;
        break;
      default:
        break;
    }
    // Set only once, from the width at that time.
    if (maxWidth == 0) {
      maxWidth = MULTITIME * dimension.width;
    }
    // Each new spacing restarts the cursor at the margin.
    xValue = xStart;
    return (int) hspace;
  }

  public double setHSpace(double hspace) {
    this.hspace = hspace;
    return this.hspace;
  }

  public void setXStart(double xStart) {
    // xStart is static, so this moves the margin for every panel.
    this.xStart = (int) xStart;
    xValue = this.xStart;
  }

  public static void setXValue(double xv) {
    // Places the cursor xv pixels right of the margin.
    xValue = xv + xStart;
  }

  /**
  * setXMicros
  *
  *@param xMinM
  *@param xMaxM
  */
  public void setXMicros(long xMinM, long xMaxM){
    if (ClassBugs.isClassBugs()) {
      ClassBugs.arguments = new Object[2];
      ClassBugs.arguments[0] = (new Long(xMinM)).toString();
      ClassBugs.arguments[1] = (new Long(xMaxM)).toString();
      ClassBugs.printTrace(this.getClass(), "setXMicros");
    }
    // A start of zero also returns the single-point cursor to the margin.
    if (xMinM == 0){
      lastPoint.x = xStart;
    }
    xMinMicro = xMinM;
    xMaxMicro = xMaxM;
  }

  public void setftpFrame(FTPFrame ftpFrame) {
    this.ftpFrame = ftpFrame;
  }

  public void setThread(JobControl jobControl) {
    if (ClassBugs.isClassBugs()) {
      ClassBugs.arguments = new Object[1];
      ClassBugs.arguments[0] = jobControl;
      ClassBugs.printTrace(this.getClass(), "setThread");
    }
    this.jobControl = jobControl;

  }

  public void setHashMarks(boolean hashMarks) {
    this.hashMarks = hashMarks;
  }

  public void setBlinkColor(Color color) {
    blinkColor = color;
  }

  public void setScales(double ixv, double fxv, double iyv, double fyv) {
    if (ClassBugs.isClassBugs()) {
      ClassBugs.arguments = new Object[4];
      ClassBugs.arguments[0] = new Double(ixv);
      ClassBugs.arguments[1] = new Double(fxv);
      ClassBugs.arguments[2] = new Double(iyv);
      ClassBugs.arguments[3] = new Double(fyv);
      ClassBugs.printTrace(this.getClass(), "setScales");
    }
    // These ranges drive the mouse readouts; rescalePlot and oncePlus later update xInit and
    // xFinal.
    xInit = ixv;
    xFinal = fxv;
    yInit = iyv;
    yFinal = fyv;
  }

  /**
  * setScale
  *
  */
  void setScale(Rectangle r, boolean s, boolean ud, boolean z) {
    if (ClassBugs.isClassBugs()) {
      ClassBugs.arguments = new Object[4];
      ClassBugs.arguments[0] = r;
      ClassBugs.arguments[1] = new Boolean(s);
      ClassBugs.arguments[2] = new Boolean(ud);
      ClassBugs.arguments[3] = new Boolean(z);
      ClassBugs.printTrace(this.getClass(), "setScale");
    }
    // For each device: optionally save its scales at undoLevel, then apply restored, rectangle,
    // zoomed or unchanged bounds.
    double fvl, ivl, fsc, isc;
    for (int i = 0; i < this.deviceCount; i++) {
      isc = plot.getInitScale(i);
      fsc = plot.getFinalScale(i);
      fvl = 0;
      ivl = 0;
      // s saves the current scales into the undo slot before they change.
      if (s) {
        //save old device scales
        oldInitScale[undoLevel][i] = isc;
        oldFinalScale[undoLevel][i] = fsc;
      }
      //undo scales
      if (ud) {
        // Both saved bounds zero means nothing was stored, and return stops the loop for this
        // device and all later ones.
        if (oldFinalScale[undoLevel][i] != 0 || oldInitScale[undoLevel][i] != 0) {
          fvl = oldFinalScale[undoLevel][i];
          ivl = oldInitScale[undoLevel][i];
        }
        else
          return;
      }
      //zoom rectangle
      else if (r != null) {
        double spanv = fsc - isc;
        // A rectangle's vertical extent becomes value bounds; with scale 0 to 100, height 400, r.y
        // 100 and r.height 200: final 100 - 25 = 75, initial 0 + 100 - 75 = 25.
        fvl = fsc - r.y * spanv / dimension.height;
        ivl = spanv - (r.y + r.height) * spanv / dimension.height;
        ivl = isc + ivl;
      }
      //zoom in
      else if (z) {
        // Scales both bounds toward zero: -10 to 10 becomes -9 to 9, but 10 to 20 becomes 9 to 18.
        fvl = fsc * .9;
        ivl = isc * .9;
      }
      //restore scales
      else {
        // Reapplies the current bounds.
        fvl = plot.getFinalScale(i);
        ivl = plot.getInitScale(i);
      }
      plot.setScale(fvl, ivl, i);
    }
  }

  public void setOnce(boolean once) {
    if (ClassBugs.isClassBugs()) {
      ClassBugs.arguments = new Object[1];
      ClassBugs.arguments[0] = once;
      ClassBugs.printTrace(this.getClass(), "setOnce");
    }
    // Turning once on also turns oncePlus off.
    this.once = once;
    if (this.once) {
      setOncePlus(false);
    }
  }

  /**
    * setOncePlus
    */
  public void setOncePlus(boolean oncePlus) {
    if (ClassBugs.isClassBugs()) {
      ClassBugs.arguments = new Object[1];
      ClassBugs.arguments[0] = oncePlus;
      ClassBugs.printTrace(this.getClass(), "setOncePlus");
    }
    // After this call once and oncePlus are always opposite; oncePlusState latches true the first
    // time oncePlus is enabled.
    this.oncePlus = oncePlus;
    if (this.oncePlus && !oncePlusState) {
      oncePlusState = this.oncePlus;
    }
    if (this.oncePlus) {
      once = false;
    }
    else {
      once = true;
    }
  }

  public void setOncePlusJump(boolean step) {
    // true shifts by a quarter window, false by three quarters.
    if (step) {
      oncePlusJump = .25;
    }
    else {
      oncePlusJump = .75;
    }
  }

  void setPersistenceColor(int deviceIndex, int RGB) {
    // RGB 0 restores the default colors from colors and pColors.
    if (RGB == 0) {
      drawColors[deviceIndex] = colors[deviceIndex];
      persisColors[deviceIndex] = pColors[deviceIndex];
    }
    else {
      // Choosing the default color again restores only the default persistence color.
      if (RGB == colors[deviceIndex].getRGB()) {
        persisColors[deviceIndex] = pColors[deviceIndex];
      }
      else {
        Color tmp = new Color(RGB);
        drawColors[deviceIndex] = tmp;
        // Each nonzero channel becomes 100 and zero stays 0, so (200, 0, 50) gives a persistence
        // color of (100, 0, 100).
        double red = (tmp.getRed() * 1.6);
        double green = (tmp.getGreen() * 1.6);
        double blue = (tmp.getBlue() * 1.6);
        if (red > 0) {
          red = 100;
        }
        if (green > 0) {
          green = 100;
        }
        if (blue > 0) {
          blue = 100;
        }
        if (red > 255) {
          red = 255;
        }
        if (green > 255) {
          green = 255;
        }
        if (blue > 255) {
          blue = 255;
        }
        persisColors[deviceIndex] = new Color( (int) red, (int) green, (int) blue);
      }
    }
  }

  public void setBlank() {
    if (ClassBugs.isClassBugs()) {
      ClassBugs.printTrace(this.getClass(), "setBlank");
    }
    // Same copy as clearGrid: the buffer becomes the grid alone.
    bufferedGraphics.drawImage(blankImage, 0, 0, this);
  }

  public void setDeviceIndex(int deviceIndex) {
    this.deviceIndex = deviceIndex;
  }

  public void setPositionFields(JTextField xFiled, JTextField yFiled) {
    if (ClassBugs.isClassBugs()) {
      ClassBugs.printTrace(this.getClass(), "setPositionFields");
    }
    this.xField = xFiled;
    this.yField = yFiled;
  }

  /**
  *scale to data
  */
  public void scaleToData() {
    if (ClassBugs.isClassBugs()) {
      ClassBugs.printTrace(this.getClass(), "scaleToData");
    }
    // Autoscales every device, then sets the frame's newData flag.
    for (int i = 0; i < deviceCount; i++) {
      this.scaleDevice(i);
    }
    ftpFrame.newData = true;
  }

  public double getXValue() {
    return xValue;
  }
  public Plot getPlot() {
    return plot;
  }
  public int getHeight() {
    // Overrides JComponent and returns the size cached at the last drawGrid, so Swing code calling
    // it sees that size, and 0 before the first drawGrid.
    return dimension.height;
  }

  public int getWidth() {
    return dimension.width;
  }
  public double getHSpace() {
    return hspace;
  }

  public void scaleDevice(int deviceIndex) {
    if (ClassBugs.isClassBugs()) {
      ClassBugs.arguments = new Object[1];
      ClassBugs.arguments[0] = new Integer(deviceIndex);
      ClassBugs.printTrace(this.getClass(), "scaleDevice");
    }
    // Finds the device's min and max, pads them, avoids a zero bound, saves the old scale in undo
    // slot 0, applies the new one and redraws.
    double max = 0, min = 0;
    oldxMin[0] = xMin;
    oldxMax[0] = xMax;
    // Memory plots scan the whole first waveform, using device 0's length; the others scan the
    // first dataIndex samples.
    if (plot instanceof MemoryPlot) {
      min = jobControl.savedWaveA[deviceIndex][0][0];
      max = jobControl.savedWaveA[deviceIndex][0][0];
      for (int i = 1; i < jobControl.savedWaveA[0][0].length; i++) {
        if (jobControl.savedWaveA[deviceIndex][0][i] > max) {
          max = jobControl.savedWaveA[deviceIndex][0][i];
        }
        if (jobControl.savedWaveA[deviceIndex][0][i] < min) {
          min = jobControl.savedWaveA[deviceIndex][0][i];
        }
      }
    }
    else {
      min = jobControl.savedDataA[deviceIndex][0];
      max = jobControl.savedDataA[deviceIndex][0];
      for (int i = 1; i < jobControl.dataIndex; i++) {
        if (jobControl.savedDataA[deviceIndex][i] > max) {
          max = jobControl.savedDataA[deviceIndex][i];
        }
        if (jobControl.savedDataA[deviceIndex][i] < min) {
          min = jobControl.savedDataA[deviceIndex][i];
        }
      }
    }

    // Padding: min 10 becomes 8 and min -10 becomes -12; max 50 becomes 55 and max -10 becomes -8.
    if (min < 0) {
      min = min + min * .20;
    }
    else {
      min = min * 0.8;
    }
    if (max < 0) {
      max = max + Math.abs(max * .20);
    }
    else {
      max = max * 1.10;
    }

//Avoid a zero scale bound

    if (min == 0) {
      // A zero min becomes 5% of the rounded max, negated when max is positive: max 55 gives min
      // -2.75.
      min = Math.round(max) * .05;
      if (max > 0) {
        min = -min;
      }
    }
    // A zero max becomes 5% of the rounded min, made positive when min is negative: min -12 gives
    // max 0.6.
    if (max == 0) {
      max = Math.round(min) * .05;
      if (min < 0) {
        max = Math.abs(max);
      }
    }
    // Only undo slot 0 receives the previous scale, whatever the current undoLevel.
    oldInitScale[0][deviceIndex] = plot.getInitScale(deviceIndex);
    oldFinalScale[0][deviceIndex] = plot.getFinalScale(deviceIndex);
    plot.setScale(max, min, deviceIndex);
    jobControl.redrawData(deviceIndex, rate, xMax, xMin);
  }

  /**
   * seperateData
   */
  public void seperateData() {
    if (ClassBugs.isClassBugs()) {
      ClassBugs.printTrace(this.getClass(), "seperateData");
    }
    // Gives each device its own horizontal band by widening its scale below and above its data
    // range.
    double max = 0, min = 0;
    double maxVl[] = new double[drawColors.length];
    double minVl[] = new double[drawColors.length];
    oldxMin[0] = xMin;
    oldxMax[0] = xMax;
    for (int j = 0; j < this.deviceCount; j++) {
      if (plot instanceof MemoryPlot) {
        min = jobControl.savedWaveA[j][0][0];
        max = jobControl.savedWaveA[j][0][0];
        for (int i = 1; i < jobControl.savedWaveA[0][0].length; i++) {
          if (jobControl.savedWaveA[j][0][i] > max) {
            max = jobControl.savedWaveA[j][0][i];
          }
          if (jobControl.savedWaveA[j][0][i] < min) {
            min = jobControl.savedWaveA[j][0][i];
          }
        }
      }
      else {
        min = jobControl.savedDataA[j][0];
        max = jobControl.savedDataA[j][0];
        // Non-memory plots scan indices 1 to dataIndex - 2; data logs scan the whole saved array.
        int dataIndex = jobControl.dataIndex - 1;
        if (plot instanceof DataLogPlot) {
          dataIndex = jobControl.savedDataA[j].length;
        }
        for (int i = 1; i < dataIndex; i++) {
          if (jobControl.savedDataA[j][i] < 0) {
            if (jobControl.savedDataA[j][i] > max) {
              max = jobControl.savedDataA[j][i];
            }
            if (jobControl.savedDataA[j][i] < min) {
              min = jobControl.savedDataA[j][i];
            }
          }
          else {
            if (jobControl.savedDataA[j][i] > max) {
              max = jobControl.savedDataA[j][i];
            }
            if (jobControl.savedDataA[j][i] < min) {
              min = jobControl.savedDataA[j][i];
            }
          }
        }
      }
      oldInitScale[0][j] = plot.getInitScale(j);
      oldFinalScale[0][j] = plot.getFinalScale(j);
      minVl[j] = min;
      maxVl[j] = max;
    }
    //stack the device scales so each trace gets its own band
    for (int i = 0; i < deviceCount; i++) {
      double minv, maxv;
      // Max padded by 5%; min shrunk toward zero by 5%, or made 5% more negative.
      maxv = maxVl[i] * 1.05;
      if (minVl[i] < 0) {
        minv = minVl[i] * 1.05;
      }
      else {
        minv = minVl[i] * .95;
      }
      // Two devices both spanning 0 to 10.5: device 0 gets -21 to 10.5, so its data fills the top
      // third, and device 1 gets -10.5 to 21, the middle third.
      double span = maxv - minv;
      double max1 = maxv + span * i;
      double min1 = minv - span * (deviceCount - i);
      plot.setScale(max1, min1, i);
    }
    // Turns off autoscale on the datalog dialog when one exists.
    if (ftpFrame.datalogDialog != null) {
      ftpFrame.datalogDialog.setAutoScale(false);
    }
    // Replays all devices with the new scales.
    jobControl.redrawData(deviceCount, rate, xMax, xMin);
  }

  /**
   * rescale the plot using scale settings
   */
  void rescalePlot(Rectangle r, boolean s, boolean ud, boolean z) {
    if (ClassBugs.isClassBugs()) {
      ClassBugs.arguments = new Object[4];
      ClassBugs.arguments[0] = r;
      ClassBugs.arguments[1] = new Boolean(s);
      ClassBugs.arguments[2] = new Boolean(ud);
      ClassBugs.arguments[3] = new Boolean(z);
      ClassBugs.printTrace(this.getClass(), "rescalePlot");
    }
    // s saves for undo, ud restores, z zooms in; in oncePlus mode nothing is saved.
    if (oncePlus) {
      s = false;
    }

    //set
    this.setScale(r, s, ud, z);
    //do same for time
    double xvl1 = xMin;
    double xvl2 = xMax;
    //undo
    if (ud) {
      // Undo reads back the time range stored at the restored level.
      xvl1 = oldxMin[undoLevel];
      xvl2 = oldxMax[undoLevel];
    }
    //rescale rectangle
    else {
      if (r != null) {
        // The band's horizontal extent becomes a time range; width 800, window 0 to 10, r.x 200
        // and width 400 give 2.5 to 7.5.
        xvl1 = (r.x * (xMax - xMin) / dimension.width) + xMin;
        xvl2 = ( (r.x + r.width) * (xMax - xMin) / dimension.width) + xMin;
      }
      //store data
      if (oldxMin != null) {
        // The new range is written to the current slot first.
        oldxMin[undoLevel] = xvl1;
        oldxMax[undoLevel] = xvl2;
        // When saving, saveScale overwrites that slot with the current xMin and xMax and raises
        // undoLevel, so the slot holds the range in effect before this change, matching the scales
        // setScale saved there.
        saveScale(s);
      }
    }

    if (jobControl != null) {
      if (plot instanceof MemoryPlot) {
        // Memory plots also take the new start, truncated to int, as their static offset.
        MemoryPlot.offset = (int) xvl1;
      }
      // jobControl applies the range and rescales; xInit and xFinal follow for the readout.
      jobControl.setXMinXMax(xvl1, xvl2);
      jobControl.scalePlot();
      xInit = xvl1;
      xFinal = xvl2;
    }
  }

  void saveScale(boolean saveScales) {
    if (ClassBugs.isClassBugs()) {
      ClassBugs.arguments = new Object[1];
      ClassBugs.arguments[0] = new Boolean(saveScales);
      ClassBugs.printTrace(this.getClass(), "saveScale");
    }
    // Only saves when asked; without a save the slot keeps the newly applied range.
    if (saveScales) {
      oldxMin[undoLevel] = xMin;
      oldxMax[undoLevel] = xMax;
      // The level stops at MAXUNDO, after which every save overwrites the last slot.
      if (undoLevel < MAXUNDO)
        undoLevel++;
    }
  }
  public int step() {
    // Advances the shared cursor by one sample and returns the new column truncated to int, or -1
    // when a once run ends.
    xValue += hspace;
    // In oncePlus mode, passing the grid's right edge shifts the window forward.
    if (xValue > gridWidth && oncePlus) {
      this.oncePlus();
      return (int) xValue;
    }
    // When done is set, once mode cancels the job and reports completion; otherwise the traces are
    // wiped.
    if (done) {
      if (once) {
        jobControl.cancel();
        onceComplete = true;
        done = false;
        return -1;
      }
      else {
        setBlank();
        // Lines restart at the margin only while the cursor is within maxWidth.
        if (xValue <= maxWidth) {
          for (int i = 0; i < this.drawColors.length; i++) {
            lastPoints[i].x = xStart;
          }
        }
      }
    }
    return (int) xValue;
  }

  public void step(int step) {
    // Sets the cursor to an absolute pixel column, without adding xStart.
    xValue = step;
    return;
  }

  public void scroll(int[] yVl) {
    // Redraws the grid shifted by xoffset, shifts each device's y history by one and redraws every
    // stored segment with the frame's chosen style.
    this.drawGrid();
    xoffset += hspace;
    // After one full division of shift, the offset wraps and the scroll range moves by a tenth of
    // xMax; with hspace 0.8 and space 80 that is the 101st call, leaving an offset of 0.8.
    if (xoffset > space) {
      xoffset -= space;
      scrollMin += xMax / 10;
      scrollMax += xMax / 10;
      ftpFrame.hScalePanel.setScroll(scrollMin, scrollMax);
      ftpFrame.setXMinXMax(scrollMin, scrollMax);
    }
    // While filling, each new history slot sits one hspace further left of the right edge.
    if (scrollIndex <= scrollSize) {
      scrollPos += hspace;
    }
    // Only the history is drawn; the loop sets the cursor per segment.
    xValue = gridWidth;
    for (int j = 0; j < yVl.length; j++) {

      //set Xv
      if (scrollIndex <= scrollSize) {
        // A slot's x is fixed when first filled; after that the y values move through the fixed
        // columns.
        scrollX[j][scrollIndex] = (int) (dimension.width - scrollPos);
      }
      //shift array
      for (int i = 0; i <= scrollIndex - 1; i++) {
        // Moves every y one slot toward older history so slot 0 is free for the newest value.
        scrollY[j][scrollIndex - i] = scrollY[j][scrollIndex - (i + 1)];
      }
      //add the current point y value
      scrollY[j][0] = yVl[j];

      // Per device color; each draw call below uses it.
      bufferedGraphics.setColor(drawColors[j]);
      if (ClassBugs.isClassBugs()) System.out.println("yVl = " + yVl.length +
                                     " scrollIndex = " + scrollIndex +
                                     " scrollSize = " + scrollSize);
      for (int i = 0; i < (scrollIndex); i++) {
        if (ClassBugs.isClassBugs())
          System.out.println("j =\t" + (scrollIndex - i) + "\ty1 = " +
                             scrollY[j][scrollIndex - i] + "\tx1 = " +
                             scrollX[j][scrollIndex - i] + "\ty2 = " +
                             scrollY[j][scrollIndex - 1 - i] + "\tx2 = " +
                             scrollX[j][scrollIndex - 1 - i]);

        // The older point becomes the segment start and the cursor moves to the newer point, so
        // the draw call joins each consecutive pair.
        lastPoints[j].x = scrollX[j][scrollIndex - i];
        lastPoints[j].y = scrollY[j][scrollIndex - i];
        xValue = scrollX[j][scrollIndex - 1 - i];
        // plotOptionType picks the style: 0 point, 1 line, 2 symbol, 3 symbol with line.
        switch (ftpFrame.plotOptionType) {
          case 0:
            this.drawPoint(scrollY[j][scrollIndex - 1 - i], j);
            break;
          case 1:
            this.drawLine(scrollY[j][scrollIndex - 1 - i], j);
            break;
          case 2:
            this.drawSymbol(scrollY[j][scrollIndex - 1 - i], j, false);
            break;
          case 3:
            this.drawSymbolLine(scrollY[j][scrollIndex - 1 - i], j, false);
            break;
          default:
            break;
        }
      }
    }
    // The count grows until the history holds scrollSize + 1 points.
    if (scrollIndex <= scrollSize) {
      scrollIndex++;
    }
    repaint();
  }

  public void oncePlus() {
    if (ClassBugs.isClassBugs()) {
      ClassBugs.printTrace(this.getClass(), "oncePlus");
    }
    // Skipped while a resize is in progress.
    if (resizing) {
      return;
    }
    // Without a frame, the private version shifts by a fixed quarter.
    if (ftpFrame == null) {
      this.oncePlus(xMin, xMax);
      return;
    }
    // Reads the window from the frame's text fields; text that does not parse as a number throws
    // here.
    double xvlMax = (new Double(ftpFrame.xMaxTextField.getText()));
    double xvlMin = (new Double(ftpFrame.xMinTextField.getText()));
    // Both ends move forward by span * oncePlusJump: 0 to 10 with 0.25 becomes 2.5 to 12.5.
    double span = (xvlMax - xvlMin) * oncePlusJump;
    xvlMax += span;
    xvlMin += span;
    jobControl.ftpFrame.setXMinXMax(xvlMin, xvlMax);
    if (plotType == FTP){
      // FTP plots also advance the microsecond window by the same span: 2.5 s is 2,500,000.
      xMinMicro =  xMinMicro + (long)(span * 1000000);
      this.setXMicros(xMinMicro, (long)(xMinMicro + (xvlMax - xvlMin)*1000000));
      if (ClassBugs.isClassBugs()) System.out.println("xMinMicro = " + xMinMicro + " xMaxMicro =" + (xMaxMicro + (span * 1000000)));
    }

    // The frame rescales the plot; xInit and xFinal follow for the readout.
    jobControl.ftpFrame.scalePlot();
    xInit = xvlMin;
    xFinal = xvlMax;
  }

  private void oncePlus(double min, double max) {
    // A window of 0 to 8 moves to 2 to 10; the grid, spacing and data are then redrawn for it.
    double span = (max - min) / 4;
    double maxVl = max + span;
    double minVl = min + span;
    xInit = minVl;
    xFinal = maxVl;
    drawGrid();
    // Resets hspace and the cursor for the shifted window.
    setHSpace(deviceCount, rate, maxVl, minVl);
    redrawData();
  }

  /**
   * gridMarker
   */
  public void gridMarker(boolean markSpan) {
    // Turns the marker on at column 100 or off.
    if (markSpan) {
      // Yellow marker, or blue when the absolute packed RGB value of the plot background is under
      // 1000.
      int rgb = Math.abs(plot.getBackground().getRGB());
      markerColor = Color.yellow;
      if (rgb < 1000) {
        markerColor = Color.blue;
      }
      markerX = 100;
      markerY = this.getHeight() - MARKERBOX;
      // Drawn straight onto the screen graphics, not into the buffer, so later paints show it only
      // while marker is true.
      this.drawMarker(this.getGraphics());
      this.repaint();
    }
    else {
      redrawData();
    }
    // Set last, so turning the marker off first redraws the data with the flag still on.
    marker = markSpan;
  }

  public void drawMarker() {
    // getGraphics returns the panel's current screen graphics, so this draw bypasses the buffer.
    this.drawMarker(this.getGraphics());
  }

  private void drawMarker(Graphics g) {
    // A vertical line from the top down to the bottom strip, plus the marker square.
    g.setColor(markerColor);
    g.drawLine(markerX, 0, markerX, this.getHeight() - MARKERBOX);
    // Starts 5 pixels left of the line, which centers the 10-pixel square on it.
    g.drawRect(markerX - 5, this.getHeight() - MARKERBOX, MARKERBOX, MARKERBOX);
  }
}
