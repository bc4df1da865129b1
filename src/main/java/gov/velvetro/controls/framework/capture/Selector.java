/*
 * Lets the user pick one component of a window for export, with a scaled outline map of visible
 * components on the left and a scaled image of the selection on the right. capturePaint recomputes
 * x0, y0 and cf on each paint. A click is mapped back through them to source pixels, resolved to
 * the deepest shown component and checked against the format. setSelection hands the choice to a
 * background runnable that renders the image and fires "selection". Format changes fire "format"
 * and can drop or seed the selection.
 */
package gov.velvetro.controls.framework.capture;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.text.DecimalFormat;

import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.JViewport;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;
import javax.swing.text.JTextComponent;

/**
 *  <CODE>Selector</CODE> lists a window components and shows a preview for the current selection.
 */
public class Selector extends JPanel {

  // Colors
  private static final Color  COLOR_BACKGROUND      = UIManager.getColor("controlDkShadow");                  // Content panel background
  /**
   * Map fills: an active subtree is yellow, other exportable components white, non-exportable ones
   * light grey, and every box is outlined in blue.
   */
  private static final Color  COLOR_ACTIVE_FRAME    = Color.YELLOW;                                           // Selected component outline
  private static final Color  COLOR_INACTIVE_FRAME  = Color.WHITE;                                            // Hierarchy outline
  private static final Color  COLOR_DISABLED_FRAME  = Color.LIGHT_GRAY;                                       // Hierarchy outline when component can not be captured
  private static final Color  COLOR_FRAME_BORDER    = Color.BLUE;                                             // Hierarchy border line

  private static final Dimension PANEL_SIZE         = new Dimension(100, 100);                                // Panel size. Minimum size
  private static final Dimension SELECTOR_SIZE      = new Dimension(400, 200);                                // Total selector size
  /**
   * Pixel margin on each side of both panels; a 210-pixel-wide panel leaves a 200-pixel drawing
   * area.
   */
  private static final int    OFFSET                = 5;                                                      // Drawing margin inside the panels
  private static final DecimalFormat DEC_FRMT       = new DecimalFormat("##0%");                              // Used to display visual scale

  // Controls
  private final JPanel        paCapture;                                                                      // Shows frame and its components
  private final JPanel        paPreview;                                                                      // Shows material selected for export preview
  private final JLabel        headLeft = new JLabel("Frame Structure", SwingConstants.CENTER);                // Left panel, frame components tree
  private final JLabel        headRight = new JLabel("Preview", SwingConstants.CENTER);                       // Right panel, material selected

  // Utilities
  private final ImageSelectRunnable imageSelectRunnable = new ImageSelectRunnable();                          // Creates preview image

  // State
  private Container           source         = null;                                                          // Root component
  /**
   * Set only by the runnable once the image exists, so it stays null while a render is in
   * progress.
   */
  private Component           selection      = null;                                                          // Save component
  /**
   * Component waiting to be rendered; the map highlights it like the selection until the runnable
   * adopts it.
   */
  private Component           preSelection   = null;                                                          // Preliminary save component
  private BufferedImage       image          = null;                                                          // Image of the saved component
  /**
   * x0, y0 and cf are written by capturePaint and read by areaSelected, so a click is mapped with
   * the scale of the last paint; cf is source pixels per map pixel.
   */
  private double              x0             = 0;                                                             // Frame representation x offset
  private double              y0             = 0;                                                             // Frame representation y offset
  private double              cf             = 1;                                                             // Frame representation zoom coefficient
  /**
   * -1 means no format chosen yet; setFormat handles the first change away from -1 specially.
   */
  private int                 format         = -1;                                                            // Components must be able to be exported to this format

  /**
   *  Creates a new instance of <CODE>Selector</CODE> object.
   */
  public Selector(Container source) {
    super(new BorderLayout());
    setPreferredSize(SELECTOR_SIZE);
    setMinimumSize(SELECTOR_SIZE);

    // For a JFrame the root pane becomes the root, so the window decorations are not part of the
    // map or hit tests.
    this.source = source instanceof JFrame ? ((JFrame)source).getRootPane() : source;

    // Preview
    paPreview = new JPanel() {
      public void paint(Graphics g) {
        super.paint(g);
        previewPaint(g);
      }
    };
    paPreview.setBackground(COLOR_BACKGROUND);

    // Component chooser
    paCapture = new JPanel() {
      public void paint(Graphics g) {
        super.paint(g);
        capturePaint(g);
      }
    };
    paCapture.setBackground(COLOR_BACKGROUND);
    paCapture.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    paCapture.setToolTipText("Select frame component");
    paCapture.addMouseListener(new MouseAdapter() {
      public void mousePressed(MouseEvent e) {
        // Only left-button presses select; holding Shift selects the hit component's parent
        // instead.
        if ((e.getModifiers() & InputEvent.BUTTON1_MASK) == 0) return;
        areaSelected(e.getPoint(), ((e.getModifiers() & InputEvent.SHIFT_MASK) != 0));
      }
    });

    // Layout components
    JPanel leftPanel = new JPanel(new GridBagLayout());
    leftPanel.setMinimumSize(PANEL_SIZE);
    leftPanel.add(headLeft , new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(6, 6, 6, 6), 0, 0));
    leftPanel.add(paCapture, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH      , new Insets(0, 0, 0, 0), 0, 0));

    JPanel rightPanel = new JPanel(new GridBagLayout());
    rightPanel.setMinimumSize(PANEL_SIZE);
    rightPanel.add(headRight, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(6, 6, 6, 6), 0, 0));
    rightPanel.add(paPreview, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH      , new Insets(0, 0, 0, 0), 0, 0));

    JSplitPane mainSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, leftPanel, rightPanel);
    mainSplit.setBorder(new EtchedBorder(EtchedBorder.LOWERED));
    mainSplit.setDividerLocation(200);
    add(mainSplit, BorderLayout.CENTER);
  }

  /**
   * Fires "format" before adjusting the selection. A selection that can no longer be exported is
   * cleared; on the first choice (old == -1) the focused component is preselected if exportable.
   * Otherwise repaint refreshes the map, whose colours depend on format.
   */
  public void setFormat(int format) {
    if(format != this.format) {
      int old = this.format;
      this.format = format;
      firePropertyChange("format", old, this.format);
      boolean changed = false;
      if ((selection != null) && (!CaptureHandler.canExport(selection, this.format))) {
        // This component can not be exported any more. Remove selection.
        setSelection(null);
        changed = true;
      } else if (old == -1) {
        // Format has been selected for the first time. Select focused component.
        Component focused = getFocusedComponent(source);
        if ((focused != null) && (CaptureHandler.canExport(focused, this.format))) {
          setSelection(focused);
          changed = true;
        }
      }
      if (!changed) repaint();
    }
  }

  public int getFormat() {
    return format;
  }

  public Component getSelection() {
    return selection;
  }

  /**
   * Offsets are in map pixels, parent sizes in source pixels. Example: with cf 2, a 100x60 child
   * at (40,20) under a parent drawn at (10,10) is drawn at (30,20), size 50x30.
   */
  private void drawComponent(Graphics2D g, Component c, double offsetX, double offsetY, int parentW, int parentH, boolean isActive) {
    int componentX = c.getLocation().x;
    int componentY = c.getLocation().y;
    int componentW = c.getWidth();
    int componentH = c.getHeight();

    // Positions are pinned to 0 and sizes cut at the parent's edge, so no box extends past its
    // parent's box.
    if (componentX < 0) componentX = 0;
    if (componentY < 0) componentY = 0;
    if (componentX + componentW > parentW) componentW = parentW - componentX;
    if (componentY + componentH > parentH) componentH = parentH - componentY;

    int x = new Double(offsetX + (double)componentX / cf).intValue();
    int y = new Double(offsetY + (double)componentY / cf).intValue();
    int w = new Double(componentW / cf).intValue();
    int h = new Double(componentH / cf).intValue();

    // isActive is passed down, so the whole subtree of a selected component is filled as active.
    boolean isActiveComponent = isActive || ((c != null) && ((c == selection) || (c == preSelection)));

    // Boxes 2 map pixels or less in either direction are skipped together with all their children.
    if ((w > 2) && (h > 2)) {
      g.setStroke(new BasicStroke(1.0f));
      g.setColor(COLOR_FRAME_BORDER);
      g.drawRect(x, y, w, h);
      g.setColor(CaptureHandler.canExport(c, format) ? (isActiveComponent ? COLOR_ACTIVE_FRAME : COLOR_INACTIVE_FRAME) : COLOR_DISABLED_FRAME);
      g.fillRect(x + 1, y + 1, w - 1, h - 1);

      if (c instanceof Container) {
        int cnt = ((Container)c).getComponentCount();
        for (int i=0; i<cnt; i++) {
          Component child = ((Container)c).getComponent(i);
          if (toBeShown(child)) drawComponent(g, child, x, y, componentW, componentH, isActiveComponent);
        }
      }
    }
  }

  /**
   * Only visible panels, views, panes, frames and Capturable components appear in the map or can
   * be hit; NonCapturable excludes a component even if it matches another type.
   */
  private boolean toBeShown(Component c) {
    if (!c.isVisible()) return false;
    return ((c instanceof JPanel) || (c instanceof JTree) || (c instanceof JTable) || (c instanceof JTextComponent) || (c instanceof JViewport) || (c instanceof JSplitPane) || (c instanceof JScrollPane) || (c instanceof JLayeredPane) || (c instanceof JInternalFrame) || (c instanceof JTabbedPane) || (c instanceof Capturable)) && (!(c instanceof NonCapturable));
  }

  /**
   * cf is the larger ratio, so the whole source fits, and x0, y0 centre it. Example: an 800x400
   * source in a 200x200 area gives cf 4, a 200x100 drawing, x0 5 and y0 55.
   */
  private void capturePaint(Graphics g) {
    JPanel panel = paCapture;
    Container container = source;
    double panelW = panel.getWidth() - OFFSET * 2;
    double panelH = panel.getHeight() - OFFSET * 2;
    // A panel no larger than twice OFFSET paints nothing and keeps the previous x0, y0 and cf.
    if ((panelW < 0) || (panelH < 0)) return;
    double contW = container.getWidth();
    double contH = container.getHeight();

    double coefX = contW / panelW;
    double coefY = contH / panelH;
    cf = coefX > coefY ? coefX : coefY;
    x0 = OFFSET + (panelW - contW / cf) / 2;
    y0 = OFFSET + (panelH - contH / cf) / 2;
    // Subtracting the root's location cancels the location drawComponent adds back, so the root
    // lands at (x0, y0). The parent bounds are widened by that location so the root is not
    // clamped.
    double offsetX = x0 - container.getLocation().getX() / cf;
    double offsetY = y0 - container.getLocation().getY() / cf;
    drawComponent((Graphics2D)g, container, offsetX, offsetY, container.getWidth() + container.getX(), container.getHeight() + container.getY(), false);
  }

  /**
   * Scales the image to fit but never enlarges it. Example: a 400x100 image in a 200x200 area gets
   * zoom 0.5, is drawn 200x50 at (5,80) and the header reads "Preview (50%)".
   */
  private void previewPaint(Graphics g) {
    if (image == null) {
      headRight.setText("No selection");
      return;
    }

    double panelW = paPreview.getWidth() - OFFSET * 2;
    double panelH = paPreview.getHeight() - OFFSET * 2;
    if ((panelW < 0) || (panelH < 0)) return;
    double imageW = image.getWidth();
    double imageH = image.getHeight();

    double coefX = panelW / imageW;
    double coefY = panelH / imageH;
    double zoom = coefX < coefY ? coefX : coefY;
    if (zoom > 1) zoom = 1;
    int x = new Double((panelW - imageW * zoom) / 2 + OFFSET).intValue();
    int y = new Double((panelH - imageH * zoom) / 2 + OFFSET).intValue();

    AffineTransform aft = AffineTransform.getScaleInstance(zoom, zoom);
    RenderingHints hints = new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    AffineTransformOp ftop = new AffineTransformOp(aft, hints);
    ((Graphics2D)g).drawImage(image, ftop, x, y);

    headRight.setText("Preview (" + DEC_FRMT.format(zoom) + ")");
  }

  /**
   * Ignored while a render runs, so clicks made during it are dropped. running is set here, before
   * the thread starts, so a second call cannot slip in first. Passing null clears the selection
   * and preview.
   */
  public synchronized void setSelection(Component component) {
    if (imageSelectRunnable.isRunning()) return;
    imageSelectRunnable.running = true;
    selection = null;
    preSelection = component;
    paCapture.repaint();
    (new Thread(imageSelectRunnable)).start();
  }

  /**
   * Returns null outside the container. Otherwise it descends into the first shown child
   * containing the point, shifted into that child's coordinates, and falls back to the container
   * itself. With overlapping children the lowest index wins.
   */
  private Component getSrcComponent(Container container, int x, int y) {
    if (!container.contains(x, y)) return null;

    Component exactMatch = container;
    for (int i=0; i<container.getComponentCount(); i++) {
      Component component = container.getComponent(i);
      if (component == null) continue;
      if ((component.contains(x - component.getX(), y - component.getY())) && (toBeShown(component))) {
        exactMatch = component;
        break;
      }
    }
    if ((!exactMatch.equals(container)) && (exactMatch instanceof Container)) {
      int shiftX = x - exactMatch.getLocation().x;
      int shiftY = y - exactMatch.getLocation().y;
      if ((shiftX >= 0) && (shiftY >= 0) && (shiftX <= exactMatch.getWidth()) && (shiftY <= exactMatch.getHeight())) {
        exactMatch = getSrcComponent((Container)exactMatch, shiftX, shiftY);
      }
    }
    return exactMatch;
  }

  /**
   * Maps a panel click to source pixels: with x0 5, y0 55 and cf 4, a click at (105,105) becomes
   * (400,200). A hit that cannot be exported is replaced by null, which clears the selection.
   */
  private void areaSelected(Point point, boolean selectParent) {
    int x = (int)((point.getX() - x0) * cf);
    int y = (int)((point.getY() - y0) * cf);
    Component resource = getSrcComponent(source, x, y);
    if (selectParent && (resource != null)) {
      Container p = resource.getParent();
      if (p != null) resource = p;
    }
    if (!CaptureHandler.canExport(resource, format)) resource = null;
    setSelection(resource);
  }

  /**
   * Depth-first search in index order: a focused descendant is returned before the component
   * itself, and the result is null if nothing has focus.
   */
  private Component getFocusedComponent(Component component) {
    Component focusedChild = null;
    if (component instanceof Container) {
      int cnt = ((Container)component).getComponentCount();
      for (int i=0; i<cnt; i++) {
        Component child = ((Container)component).getComponent(i);
        focusedChild = getFocusedComponent(child);
        if (focusedChild != null) break;
      }
    }
    if ((focusedChild == null) && (component.hasFocus())) return component;
    return focusedChild;
  }

  /**
   *  <CODE>ImageSelectRunnable</CODE> creates a preview image in background.
   */
  class ImageSelectRunnable implements Runnable {
    /**
     * Written on the worker thread and read by setSelection on the calling thread.
     */
    private volatile boolean running = false;
    /**
     * Clears selection and image and fires "selection" first, so listeners see no selection during
     * the render. The pre-selected component then becomes the selection and "selection" fires
     * again. With no preSelection it only clears and resets running.
     */
    public void run() {
      selection = null;
      image = null;
      paPreview.repaint();
      firePropertyChange("selection", null, null);
      if (preSelection != null) {
        running = true;
        headRight.setText("Wait...");
        paCapture.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        image = CaptureHandler.componentToImage(preSelection);
        selection = preSelection;
        preSelection = null;
        paCapture.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        setCursor(Cursor.getDefaultCursor());
        running = false;
        paPreview.repaint();
        firePropertyChange("selection", null, selection);
      } else {
        running = false;
      }
    }
    public boolean isRunning() {
      return running;
    }
  }
}
