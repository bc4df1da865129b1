package gov.velvetro.controls.tools.graphicswindows;

import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.JPanel;
import javax.swing.event.EventListenerList;
import javax.swing.event.MouseInputAdapter;

/**
 * GWJPanel is a Swing JPanel component that displays a GWBufferedImage and notifies
 * GWCursorListeners and GWCursorClickedListeners of cursor activity over the image.
 *
 */
public class GWJPanel extends JPanel implements GWBufferedImageOwner {
  private static final long serialVersionUID = 1L;
  private GWBufferedImage gwImage = null;
  private RenderingHints jPanelHints = new RenderingHints(null);
  private int xImage = 0;
  private int yImage = 0;
  private double xImageScale = 1.0;
  private double yImageScale = 1.0;
  private CursorMouseListener cursorMouseListener = new CursorMouseListener();
  /**
   * Written by the mouse listener on the event thread and read by the timer thread; -1 means the
   * cursor is outside the panel.
   */
  private volatile int cursorX = -1;
  private volatile int cursorY = -1;
  private volatile int cursorXClicked = -1;
  private volatile int cursorYClicked = -1;
  private volatile boolean cursorClicked = false;
  private volatile int cursorButton = 0;
  /**
   * Read and written only by the timer thread.
   */
  private int lastSentX = -1;
  private int lastSentY = -1;
  private volatile boolean doSendCursorUpdate;
  private EventListenerList gwCursorListenerList = new EventListenerList();
  private EventListenerList gwCursorClickedListenerList = new EventListenerList();
  private ArrayList<GWCursorListener> gwCursor1stUpdateList = new ArrayList<GWCursorListener>();
  Timer cursorUpdateTimer = new Timer();
  private int minCursorUpdateTime = 67;
  private boolean runningCursorUpdateTimer = false;
  private boolean scaleImage = true;
  private ReentrantLock cursorLock = new ReentrantLock();

  /**
   * Constructs a new JPanel used to view a default sized GWBufferedImage.
   */
  public GWJPanel() {
    gwImage = new GWBufferedImage();
    init();
  }

  /**
   * Constructs a new JPanel used to view a GWBufferedImage using the specified supplied width.
   * 
   * @param width the width of the GWBufferedImage used by this panel.
   */
  public GWJPanel(int width) {
    gwImage = new GWBufferedImage(width);
    init();
  }

  /**
   * Constructs a new JPanel used to view a GWBufferedImage using the specified supplied width and
   * height.
   * 
   * @param width the width of the GWBufferedImage used by this panel.
   * @param height the height of the GWBufferedImage used by this panel.
   */
  public GWJPanel(int width, int height) {
    gwImage = new GWBufferedImage(width, height);
    init();
  }

  /**
   * Creates a new JPanel used to view a GWBufferedImage using the specified supplied width, height
   * and image type.
   * 
   * @param width the width of the GWBufferedImage used by this panel.
   * @param height the height of the GWBufferedImage used by this panel.
   * @param type the type of GWBufferedImage used by this panel.
   */
  public GWJPanel(int width, int height, int type) {
    gwImage = new GWBufferedImage(width, height, type);
    init();
  }

  /**
   * Creates a new JPanel used to view a GWBufferedImage using the specified supplied background
   * paint.
   * 
   * @param paint a Paint object supplied the background color of this viewer.
   */
  public GWJPanel(Paint paint) {
    gwImage = new GWBufferedImage(paint);
    init();
  }

  /**
   * Creates a new JPanel used to view a GWBufferedImage using the specified supplied width and
   * background paint.
   * 
   * @param width the width of the GWBufferedImage used by this viewer.
   * @param paint a Paint object supplied the background color of this viewer.
   */
  public GWJPanel(int width, Paint paint) {
    gwImage = new GWBufferedImage(width, paint);
    init();
  }

  /**
   * Creates a new JPanel used to view a GWBufferedImage using the specified supplied width, height and
   * background paint.
   * 
   * @param width the width of the GWBufferedImage used by this viewer.
   * @param height the height of the GWBufferedImage used by this viewer.
   * @param paint a Paint object supplied the background color of this viewer.
   */
  public GWJPanel(int width, int height, Paint paint) {
    gwImage = new GWBufferedImage(width, height, paint);
    init();
  }

  /**
   * Creates a new JPanel used to view a GWBufferedImage using the specified supplied width, height,
   * image type, and background paint.
   * 
   * @param width the width of the GWBufferedImage used by this viewer.
   * @param height the height of the GWBufferedImage used by this viewer.
   * @param type the type of GWBufferedImage used by this viewer.
   * @param paint a Paint object supplied the background color of this viewer.
   */
  public GWJPanel(int width, int height, int type, Paint paint) {
    gwImage = new GWBufferedImage(width, height, type, paint);
    init();
  }

  /**
   * Construct a new Image viewer using the specified gwBufferedImage. If gwBufferedImage is null, a
   * default sized GWBufferedImage will be created.
   * 
   * @param gwImage the GWBufferedImage used for this viewer.
   */
  public GWJPanel(GWBufferedImage gwImage) {
    // A null image is replaced by a default sized one, so gwImage is never null after
    // construction.
    if (gwImage == null) gwImage = new GWBufferedImage();
    this.gwImage = gwImage;
    init();
  }

  private void init() {
    setBackground(Color.white);
    // Preferred size equals the image size, so with no insets the scale factor at that size is
    // 1.0.
    setPreferredSize(new Dimension(gwImage.getWidth(), gwImage.getHeight()));
    gwImage.addOwner(this);
    jPanelHints.put(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    jPanelHints.put(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
    addMouseListener(cursorMouseListener);
    addMouseMotionListener(cursorMouseListener);
    setCursor(new Cursor(Cursor.CROSSHAIR_CURSOR));
  }

  /**
   * Set the GWBufferedImage's background paint.
   */
  public void setGWImageBackground(Paint paint) {
    gwImage.setBackground(paint);
  }

  /**
   * Get the background Paint being used by the GWBufferedImage.
   */
  public Paint getGWImageBackground() {
    return gwImage.getBackground();
  }

  /**
   * Erases the GWBufferedImage using the background Paint of the image (GWBufferedImage.setBackground(Paint)).
   */
  public void eraseGWImage() {
    gwImage.erase();
  }

  /**
   * Returns the gwBufferedImage of this viewer.
   * 
   * @return the gwBufferedImage of this viewer.
   */
  public GWBufferedImage getGWBufferedImage() {
    return gwImage;
  }

// ****  The following methods are forwarded directly to the GWBufferedImage.

  public void addGraphicsWindow(GraphicsWindow gw) {
    gwImage.addGraphicsWindow(gw);
  }

  public void removeGraphicsWindow(GraphicsWindow gw) {
    gwImage.removeGraphicsWindow(gw);
  }

  public void removeGraphicsWindow(String gwName) {
    gwImage.removeGraphicsWindow(gwName);
  }

  public void removeGraphicsWindow(int gwIndex) {
    gwImage.removeGraphicsWindow(gwIndex);
  }

  public int numGraphicsWindows() {
    return gwImage.numGraphicsWindows();
  }

  public GraphicsWindow getGraphicsWindow(int gwIndex) {
    return gwImage.getGraphicsWindow(gwIndex);
  }

  public GraphicsWindow getGraphicsWindow(String gwName) {
    return gwImage.getGraphicsWindow(gwName);
  }

  public ArrayList<GraphicsWindow> getGraphicsWindows(String gwName) {
    return gwImage.getGraphicsWindows(gwName);
  }

  public ArrayList<GraphicsWindow> getGraphicsWindows() {
    return gwImage.getGraphicsWindows();
  }

  public GraphicsWindow getGWBackground() {
    return gwImage.getGWBackground();
  }

  public Paint getGWImageDefaultPaint() {
    return gwImage.getDefaultPaint();
  }

  public void setGWImageDefaultPaint(Paint paint) {
    gwImage.setDefaultPaint(paint);
  }

  public Stroke getGWImageDefaultStroke() {
    return gwImage.getDefaultStroke();
  }

  public void setGWImageDefaultStroke(Stroke stroke) {
    gwImage.setDefaultStroke(stroke);
  }

  public Font getGWImageDefaultFont() {
    return gwImage.getDefaultFont();
  }

  public void setGWImageDefaultFont(Font font) {
    gwImage.setDefaultFont(font);
  }

  public Composite getGWImageDefaultComposite() {
    return gwImage.getDefaultComposite();
  }

  public void setGWImageDefaultComposite(Composite composite) {
    gwImage.setDefaultComposite(composite);
  }

  public RenderingHints getGWImageDefaultRenderingHints() {
    return gwImage.getDefaultRenderingHints();
  }

  public void setGWImageDefaultRenderingHints(RenderingHints hints) {
    gwImage.setDefaultRenderingHints(hints);
  }

  public void setGWImageDefaultRenderingHint(RenderingHints.Key key, Object value) {
    gwImage.setDefaultRenderingHint(key, value);
  }

  public Boolean getGWImageDefaultFill() {
    return gwImage.getDefaultFill();
  }

  public void setGWImageDefaultFill(Boolean fill) {
    gwImage.setDefaultFill(fill);
  }

  public FontRenderContext getFontRenderContext(Font font) {
    return gwImage.getFontRenderContext(font);
  }

  public FontMetrics getFontMetrics(Font font) {
    return gwImage.getFontMetrics(font);
  }

// ****  The following are rendering hints used to render the GWBufferedImage on this GWJPanel.

  /**
   * Gets this GWJPanel's RenderingHints object.
   */
  public RenderingHints getGWJPanelRenderingHints() {
    return jPanelHints;
  }

  /**
   * Sets this GWJPanel's RenderingHints object.
   *
   * @param hints the RenderingHints to use for this GWJPanel.
   */
  public void setGWJPanelRenderingHints(RenderingHints hints) {
    this.jPanelHints = hints;
  }

  /**
   * Sets a RenderingHint for this GWJPanel.
   * 
   * @param key the RenderHints.Key to identify this hint, a null value is ignored.
   * @param value the RenderingHint value, a null value will remove this key from the set of RenderingHints
   * of this GWJPanel.
   */
  public void setJPanelRenderingHint(RenderingHints.Key key, Object value) {
    if (key == null) return;
    // Removing first means a null value clears the key; the hints object is created again if it
    // had been set to null.
    if (jPanelHints != null) jPanelHints.remove(key);
    if (value != null) {
      if (jPanelHints == null) jPanelHints = new RenderingHints(null);
      jPanelHints.put(key, value);
    }
  }

  /**
   * Called by the image as one of its owners; repaint only queues a paint request, so it can be
   * called from any thread.
   */
  public void imageChanged(GWBufferedImage gwImage) {
    repaint();
  }

  /**
   * Inverse of the paint transform. With offsets 0, 50 and scale 2, panel point 100, 150 maps to
   * image point 50, 50.
   */
  public double getGWBufferedImageX(double xPanel) {
    return (xPanel - xImage)/xImageScale;
  }

  public double getGWBufferedImageY(double yPanel) {
    return (yPanel - yImage)/yImageScale;
  }

  /**
   * Returns a list of mapped GraphicsWindows in the underlying GWBufferedImage that are found at the
   * specified cursor pixel coordinates.
   *
   */
  public ArrayList<GWLocationData> getGraphicsWindowList(double cursorX, double cursorY) {
    double xbi = getGWBufferedImageX(cursorX);
    double ybi = getGWBufferedImageY(cursorY);
    return gwImage.getGraphicsWindowList(xbi, ybi);
  }
  /**
   * Returns a list of mapped GraphicsWindows (including external windows) in the underlying GWBufferedImage
   * that are found at the specified cursor pixel coordinates.
   *
   */
  public ArrayList<GWLocationData> getExtGraphicsWindowList(double cursorX, double cursorY) {
    double xbi = getGWBufferedImageX(cursorX);
    double ybi = getGWBufferedImageY(cursorY);
    return gwImage.getExtGraphicsWindowList(xbi, ybi);
  }

  public void setScaleImage(boolean scale) {
    scaleImage = scale;
  }

  public boolean getScaleImage (boolean scale) {
    return scaleImage;
  }

  /**
   * After this, image changes no longer repaint this panel; the cursor timer is not stopped here.
   */
  public void removeNotification() {
    gwImage.removeOwner(this);
  }

  public double getXImageScale() {
    return xImageScale;
  }

  public double getYImageScale() {
    return yImageScale;
  }

  protected void paintComponent(Graphics g) {
    super.paintComponent(g);
    // Works on a copy so the hints set here do not leak into the Graphics passed in by Swing.
    Graphics2D g2 = (Graphics2D)g.create();
    g2.setRenderingHints(jPanelHints);
    Insets insets = getInsets();
    double x = insets.left;
    double y = insets.top;
    double xSpace = getWidth() - insets.left - insets.right;
    double ySpace = getHeight() - insets.top - insets.bottom;
    double swidth = gwImage.getWidth();
    double sheight = gwImage.getHeight();
    AffineTransform t;
    if (scaleImage) {
      // Both axes use the smaller ratio so the aspect ratio is kept. Example: 400x300 space and a
      // 200x100 image give xs 2, ys 3, both become 2; the image fills 400x200, centered with a y
      // offset of 50.
      double xs = xSpace/swidth;
      double ys = ySpace/sheight;
      if (xs<ys) {
        ys = xs;
      } else if (xs>ys){
        xs = ys;
      }
      // Stored for getGWBufferedImageX and getGWBufferedImageY; before the first paint they stay
      // 1.0 and the offsets 0.
      xImageScale = xs;
      yImageScale = ys;
      swidth = xs*swidth;
      sheight = ys*sheight;
      if (swidth < xSpace) {
        x = x + (xSpace - swidth)/2d;
      }
      if (sheight < ySpace) {
        y = y + (ySpace - sheight)/2d;
      }
      // Offsets are truncated to whole pixels, and the coordinate mapping uses the same truncated
      // values, so cursor lookups match what was drawn.
      xImage = (int)x;
      yImage = (int)y;
      t = AffineTransform.getTranslateInstance(xImage, yImage);
      t.scale(xs, ys);
    } else {
      // Without scaling, an image larger than the available space is not centered; it stays at the
      // top-left inset and is clipped on the right and bottom.
      if (xSpace > swidth) {
        x = x + (xSpace - swidth)/2d;
      }
      if (ySpace > sheight) {
        y = y + (ySpace - sheight)/2d;
      }
      xImage = (int)x;
      yImage = (int)y;
      t = AffineTransform.getTranslateInstance(xImage, yImage);
    }
    g2.drawImage(gwImage,t,null);
  }

  /**
   * Child components are never added: these overrides return or drop them without touching the
   * container.
   */
  public Component add (Component comp) { return comp;}

  public Component add(String name, Component comp) {return comp;}

  public Component add(Component comp, int index) {return comp;}

  public void add(Component comp, Object constraints) {}

  public void add(Component comp, Object constraints, int index) { }

// *****  The following handle GWCursorListeners.

  /**
   * Adds a GWCursorListener to the list of GWCursorListeners of this panel.
   *
   */
  public void addGWCursorListener(GWCursorListener listener) {
    gwCursorListenerList.add(GWCursorListener.class, listener);
    // Queued so the new listener gets an initial event on the next tick even if the cursor is
    // still.
    gwCursor1stUpdateList.add(listener);
    if (!runningCursorUpdateTimer) {
      // Starts after 1 ms and repeats every minCursorUpdateTime ms; the default 67 gives about 15
      // updates per second. Only one updater runs however many listeners are added.
      cursorUpdateTimer.schedule(new GWCursorUpdater(), 1, minCursorUpdateTime);
      runningCursorUpdateTimer = true;
    }
  }

  /**
   * Removes a GWCursorListener from the list of GWCursorListeners of this panel.
   *
   * @param listener the GWCursorListener to remove.
   */
  public void removeGWCursorListener(GWCursorListener listener) {
      gwCursorListenerList.remove(GWCursorListener.class, listener);
    // The timer keeps running while either list still holds a listener.
    if (gwCursorListenerList.getListenerCount() <= 0 && gwCursorClickedListenerList.getListenerCount() <= 0) {
      cursorUpdateTimer.cancel();
      // A cancelled Timer cannot schedule again
      cursorUpdateTimer = new Timer();
      runningCursorUpdateTimer = false;
    }
  }

  /**
   * Adds a GWCursorClickedListener to the list of GWCursorClickedListeners of this panel.
   *
   * @param listener the GWCursorClickedListener to maintain.
   */
  public void addGWCursorClickedListener(GWCursorClickedListener listener) {
      gwCursorClickedListenerList.add(GWCursorClickedListener.class, listener);
      // Shares the single updater with cursor listeners; click listeners get no first-update
      // event.
      if (!runningCursorUpdateTimer) {
          cursorUpdateTimer.schedule(new GWCursorUpdater(), 1, minCursorUpdateTime);
          runningCursorUpdateTimer = true;
      }
  }

  /**
   * Removes a GWCursorClickedListener from the list of GWCursorClickedListeners of this panel.
   *
   * @param listener the GWCursorClickedListener to remove.
   */
  public void removeGWCursorClickedListener(GWCursorClickedListener listener) {
    gwCursorClickedListenerList.remove(GWCursorClickedListener.class, listener);
    if (gwCursorListenerList.getListenerCount() <= 0 && gwCursorClickedListenerList.getListenerCount() <= 0) {
      cursorUpdateTimer.cancel();
      // A cancelled Timer cannot schedule again
      cursorUpdateTimer = new Timer();
      runningCursorUpdateTimer = false;
    }
  }

  /*
   * Task to update the GWCursorListeners.
   */
  private void gwCursorListenerUpdate() {
    // Called every minCursorUpdateTime milliseconds by GWCursorUpdater, so all listener callbacks
    // run on the Timer thread rather than the Swing event thread.
    int x = 0;
    int y = 0;
    int xCl = 0;
    int yCl = 0;
    int button = 0;
    boolean updateCursor;
    boolean clicked;
    ArrayList<GWLocationData> gwList;
    ArrayList<GWLocationData> gwExtList;
    // The lock makes position, click and button a consistent set, since the mouse listener writes
    // them together on another thread.
    cursorLock.lock();
    try {
      x = cursorX;
      y = cursorY;
      updateCursor = doSendCursorUpdate;
      xCl = cursorXClicked;
      yCl = cursorYClicked;
      clicked = cursorClicked;
      // A pending click overrides the latest move position, so the event reports where the click
      // happened even if the mouse has moved since.
      if (cursorClicked) {
        x = xCl;
        y = yCl;
        button = cursorButton;
      }
      // Flags are reset inside the lock, so a click recorded after this snapshot stays pending for
      // the next tick instead of being lost.
      doSendCursorUpdate = false;
      cursorClicked = false;
      cursorButton = 0;
    } finally {
      cursorLock.unlock();
    }
    if (!clicked) button = 0;
    boolean first = false;
    boolean doWeHaveToSendAFirst = false;
    // True when the live cursor position differs from the one last delivered to the regular
    // listeners; the snapshot x, y is still what gets sent.
    boolean sendUpdate = ((cursorX == lastSentX) && (cursorY == lastSentY))? false : true;
    // Listeners added since the previous tick must get one event even if nothing moved. When
    // nothing else changed, first routes the event only to those new listeners, so existing
    // listeners see no repeat.
    if (gwCursor1stUpdateList.size()>0) {
      doWeHaveToSendAFirst = true;
      if (!sendUpdate) sendUpdate = first = true;
    }
    if (sendUpdate || updateCursor || clicked) {
      gwList = new ArrayList<GWLocationData>();
      gwExtList = new ArrayList<GWLocationData>();
      // Negative coordinates mean the cursor left the panel (mouseExited sets -1), so listeners
      // receive empty window lists.
      if (x>=0 && y>=0) {
        double xImageBuf = getGWBufferedImageX(x);
        double yImageBuf = getGWBufferedImageY(y);
        gwList = gwImage.getGraphicsWindowList(xImageBuf, yImageBuf);
        gwExtList = gwImage.getExtGraphicsWindowList(xImageBuf, yImageBuf);
      }
      // Click listeners are notified before cursor listeners within the same tick.
      if (clicked) {
        Object[] listeners = gwCursorClickedListenerList.getListenerList();
        // EventListenerList stores class and listener pairs; walking back from the end notifies
        // the most recently added listener first.
        for (int i = listeners.length-2; i>=0; i-=2) {
          if (listeners[i] == GWCursorClickedListener.class) {
            GWCursorEvent event1 = new GWCursorEvent(this, gwList, gwExtList, clicked, button);
            ((GWCursorClickedListener)listeners[i+1]).gwCursorClicked(event1);
          }
        }
      }
      // A first-only pass leaves lastSentX and lastSentY untouched; otherwise every registered
      // listener, new ones included, gets the event and the sent position is recorded.
      if (first) {
        for (int i = 0; i<gwCursor1stUpdateList.size(); i++) {
          GWCursorEvent event1 = new GWCursorEvent(this, gwList, gwExtList, clicked, button);
          gwCursor1stUpdateList.get(i).gwCursorUpdate(event1);
        }
      } else {
        Object[] listeners = gwCursorListenerList.getListenerList();
        for (int i = listeners.length-2; i>=0; i-=2) {
          if (listeners[i] == GWCursorListener.class) {
            GWCursorEvent event1 = new GWCursorEvent(this, gwList, gwExtList, clicked, button);
            ((GWCursorListener)listeners[i+1]).gwCursorUpdate(event1);
          }
        }
        lastSentX = x;
        lastSentY = y;
      }
    }
    // Cleared on every tick that found new listeners, including ticks where they were reached
    // through the regular list instead of the first-only pass.
    if (doWeHaveToSendAFirst) gwCursor1stUpdateList.clear();
  }

  class CursorMouseListener extends MouseInputAdapter {
    // Records the cursor position and clicks for the cursor update timer.
    public void mouseEntered(MouseEvent e) {
      cursorLock.lock();
      try {
        cursorX = e.getX();
        cursorY = e.getY();
      } finally {
        cursorLock.unlock();
      }
    }

    public void mouseExited(MouseEvent e) {
      cursorLock.lock();
      try {
        cursorX = -1;
        cursorY = -1;
      } finally {
        cursorLock.unlock();
      }
    }


    public void mouseMoved(MouseEvent e) {
      cursorLock.lock();
      try {
        cursorX = e.getX();
        cursorY = e.getY();
      } finally {
        cursorLock.unlock();
      }
    }

    public void mouseClicked(MouseEvent e) {
      cursorLock.lock();
      try {
        cursorX = e.getX();
        cursorY = e.getY();
        // Records the click position and forces an update so the click is delivered even when the
        // position has not changed.
        cursorXClicked = cursorX;
        cursorYClicked = cursorY;
        cursorButton = e.getButton();
        cursorClicked = true;
        doSendCursorUpdate = true;
      } finally {
        cursorLock.unlock();
      }
    }

    public void mouseReleased(MouseEvent e) {
      cursorLock.lock();
      try {
        cursorX = e.getX();
        cursorY = e.getY();
        // A release forces one update at the release position without marking a click.
        doSendCursorUpdate = true;
      } finally {
        cursorLock.unlock();
      }
    }
  }

  /**
   * Sets the minimum time in milliseconds between cursor listener updates.
   * 
   * @param milliseconds minimum time between listener updates in milliseconds.
   */
  public void setMinCursorUpdateTime(int milliseconds) {
    minCursorUpdateTime = milliseconds;
    // If no timer is running, the new period takes effect when a listener is next added.
    if (runningCursorUpdateTimer) {
      cursorUpdateTimer.cancel();
      // A cancelled Timer cannot schedule again
      cursorUpdateTimer = new Timer();
      cursorUpdateTimer.schedule(new GWCursorUpdater(), 1, milliseconds);
      runningCursorUpdateTimer = true;
    }
  }

  class GWCursorUpdater extends TimerTask {
    public void run() {
      gwCursorListenerUpdate();
    }
  }

}
