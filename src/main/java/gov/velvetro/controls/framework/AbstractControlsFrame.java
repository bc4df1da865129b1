/*
 * Base window class for the application: the constructor builds the frame from XML GUI
 * descriptors, runs the subclass's jbInit, then assembles the bars and wires the frame to shared
 * framework services. The constructor walks the class hierarchy up to this class and merges one
 * descriptor per class, root first, into a GUIDescriptor that is cached per concrete class. jbInit
 * must set the bar IDs and the startup flags, because initInternal reads them right after it
 * returns. Close requests, whether from the window or from close(), go through
 * ControlsFrameWindowAdapter, which saves the window and then acts on the stored close operation.
 * Inner listeners on DAE status, the message viewer and the global focus owner keep the status,
 * message and clipboard widgets enabled in line with shared state until dispose detaches them.
 */
package gov.velvetro.controls.framework;

import gov.velvetro.controls.framework.dialogs.MessageViewer;
import gov.velvetro.controls.framework.dialogs.SplashScreen;
import gov.velvetro.controls.framework.helpers.AbstractDaeSupport;
import gov.velvetro.controls.framework.helpers.ControlsFrameAction;
import gov.velvetro.controls.framework.helpers.ControlsWidget;
import gov.velvetro.controls.framework.helpers.GUIDescriptor;
import gov.velvetro.controls.framework.helpers.GUIPersistencyManager;
import gov.velvetro.controls.framework.helpers.PersistentWindow;
import gov.velvetro.controls.framework.helpers.ThinletHelper;
import gov.velvetro.controls.framework.helpers.WidgetFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.KeyboardFocusManager;
import java.awt.MenuItem;
import java.awt.Point;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.help.CSH;
import javax.help.HelpBroker;
import javax.help.HelpSet;
import javax.swing.ActionMap;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.TransferHandler;
import javax.swing.text.JTextComponent;

public abstract class AbstractControlsFrame extends JFrame
                                            implements SwingConstants,
                                                       PersistentWindow,
                                                       ControlsWindowInterface {
  /**
   * Static and shared by all frames: raised in each constructor and lowered in each handled close
   * request.
   */
  private static int FRAME_COUNT = 0;
  /**
   * Upper bound of the class hierarchy walk in the constructor.
   */
  private static final Class BASE_CLASS = AbstractControlsFrame.class;
  /**
   * Static cache from concrete frame class to its merged GUIDescriptor, so each class's XML files
   * are parsed only once per JVM.
   */
  private static Hashtable guiPool = new Hashtable();
  private GUIDescriptor gui = null;
  /**
   * Classes from the concrete class (index 0) up to and including AbstractControlsFrame; this list
   * sets the order for descriptor loading and resource lookup.
   */
  private ArrayList hierarchy = new ArrayList();
  private String menuBarID = null;
  private String toolBarID = null;
  private String statusBarID = null;
  private WidgetFactory widgetFactory;
  private boolean visibleOnStartup = true;
  private boolean restoreSize = true;
  private boolean restoreLocation = true;
  private String helpTopic = null;
  private String helpURL = null;
  /**
   * Holds the subclass's own content; getContentPane returns it instead of the JFrame's real
   * content pane, and initInternal places it in the center of panel1.
   */
  private Container contentPane = new JPanel();
  /**
   * Wraps the user content pane (center) and the toolbar (north), so the status bar can sit below
   * both.
   */
  private final JPanel panel1 = new JPanel(new BorderLayout());
  private ActionMap actionMap = null;
  private ControlsFrameAction standardAction = null;
  private WindowListener windowAdapter = new ControlsFrameWindowAdapter();
  private PropertyChangeListener messageViewerAdapter = new MessageViewerAdapter();
  private  CSH.DisplayHelpFromSource helpListener = null;
  private SplashScreen splashScreen;
  /**
   * The close operation that is actually applied; see the overridden setDefaultCloseOperation and
   * ControlsFrameWindowAdapter.
   */
  private int dco = DISPOSE_ON_CLOSE; //default close operation
  private AbstractDaeSupport daeSupport = ApplicationManager.getDaeSupport();
  private DaeConnectionListener daeConnectionAdapter = new DaeConnectionAdapter();
  /**
   * These widgets are looked up by key in initInternal and stay null when the descriptor does not
   * define the key, so every use checks for null.
   */
  private ControlsWidget wgDaeConnection = null;
  private ControlsWidget wgStatus = null;
  private ControlsWidget wgMAButton = null;
  private ControlsWidget wgDaeStatusButton = null;
  private ControlsWidget wgCut = null;
  private ControlsWidget wgCopy = null;
  private ControlsWidget wgPaste = null;
  private ControlsWidget wgSelectAll = null;
  private JMenuBar menuBar = null;
  private JToolBar toolBar = null;
  private JComponent statusBar = null;
  /**
   * Never lowered, so instance number 0 marks the first frame constructed in the JVM, even after
   * that frame is closed.
   */
  private static int instanceCount = 0;
  private int instanceNumber = -1;
  private PFOAdapter pfo = new PFOAdapter();
  private Logger logger = Logger.getLogger("gov.velvetro.controls.framework");

  /**
   * Subclass hook called from the constructor after the widget factory exists and before
   * initInternal; any exception it throws ends the process.
   */
  protected abstract void jbInit() throws Exception;

  /**
   * Fixed construction order: load descriptors, create actions and the widget factory, run jbInit,
   * then initInternal. The splash screen tracks progress throughout.
   */
  public AbstractControlsFrame() {
    super();
    FRAME_COUNT++;
    // Without an initialized ApplicationManager the process exits with status -1 before any GUI is
    // built.
    if (!ApplicationManager.isInitialized()) {
      System.err.println("*** FATAL ERROR IN APPLICATION FRAMEWORK ***");
      System.err.println("*** APPLICATION MANAGER NOT INITIALIZED!");
      System.exit(-1);
    }
    instanceNumber = instanceCount++;
    splashScreen = new SplashScreen();
    // Only the first frame shows the splash screen and becomes exit-on-close, the default message
    // box owner and the MessageViewer owner.
    if (getInstanceNumber() == 0) {
      splashScreen.setVisible(true);
      setDefaultCloseOperation(EXIT_ON_CLOSE);
      JControlsMessageBox.setDefaultOwner(this);
      MessageViewer.init(this);
      // Held true while the first frame is constructed and reset to false at the end of the
      // constructor.
      ApplicationManager.doNotKillApp = true;
    }
    // The real JFrame never closes itself; every close request goes to ControlsFrameWindowAdapter,
    // which acts on the value kept in dco. The EXIT_ON_CLOSE call above goes to the override below,
    // so it only sets dco.
    super.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    MessageViewer.addViewerListener(messageViewerAdapter);
    long t0 = System.currentTimeMillis();
    Class cl = this.getClass();
    // Example: MyFrame extends BaseFrame extends AbstractControlsFrame gives [MyFrame, BaseFrame,
    // AbstractControlsFrame]. The null check ends the walk if BASE_CLASS is never reached.
    while (cl != null) {
      hierarchy.add(cl);
      if (cl.equals(BASE_CLASS))
        break;
      cl = cl.getSuperclass();
    }
    // The total matches every progress step when the descriptor is not cached: setProgress(1), one
    // step per class, four more here, two in initInternal and one at the end. With three classes
    // the maximum is 11.
    splashScreen.setMaximum(8 + hierarchy.size());
    splashScreen.setProgress(1);
    try {
      gui = (GUIDescriptor) guiPool.get(getClass());
      if (gui == null) {
        gui = new GUIDescriptor();
        // Goes from the base class down to the concrete class, so each subclass's XML is appended
        // after its superclasses' data.
        for (int i = hierarchy.size() - 1; i >= 0; i--) {
          cl = (Class) hierarchy.get(i);
          // Looks for a file named after the short class name, e.g. MyFrame.xml, in that class's
          // own package.
          java.net.URL url = cl.getResource(getShortClassName(cl) + "." + "xml");
          if (url != null) {
            logger.log(Level.INFO, "GUI descriptor " + url + " loaded");
            gui.appendData(url);
          }
          splashScreen.incProgress();
        }
        guiPool.put(getClass(), gui);
      }
      splashScreen.incProgress();
      // standardAction must exist first, because setActionMap(null) passes the new map to its
      // fillActionMap.
      standardAction = new ControlsFrameAction(this);
      setActionMap(null);
      addWindowListener(windowAdapter);
      splashScreen.incProgress();
      widgetFactory = new WidgetFactory(this);
      widgetFactory.setComponentAttributes(this, "frame", gui.getAttributes());
      splashScreen.incProgress();
      long t1 = System.currentTimeMillis();
      jbInit();
      logger.log(Level.FINE, "User's initialization completed", Long.valueOf(System.currentTimeMillis() - t1));
      splashScreen.incProgress();
      long t_2 = System.currentTimeMillis();
      // Runs after jbInit because it reads the bar IDs and visibleOnStartup that jbInit sets.
      initInternal();
      logger.log(Level.FINE, "Generic initialization completed", Long.valueOf(System.currentTimeMillis() - t_2));
    }
    catch (Exception e) {
      System.err.println("*** FATAL ERROR IN APPLICATION FRAMEWORK ***");
      System.err.println("*** BAD FRAME INITIALIZATION!");
      logger.log(Level.SEVERE, "Bad frame initialization", e);
      System.exit( -1);
    }
    splashScreen.incProgress();
    logger.log(Level.CONFIG, "Initialization completed", Long.valueOf(System.currentTimeMillis() - t0));
    splashScreen.dispose();
    ApplicationManager.doNotKillApp = false;
    // Brings the message button up to date with messages posted before this frame registered its
    // viewer listener.
    if (wgMAButton != null)
      wgMAButton.setEnabled(MessageViewer.hasMessages());
    System.out.println(" ");
  }

  /**
   * Fallback size passed to GUIPersistencyManager.restoreSize in restoreWindow.
   */
  public abstract Dimension getDefaultSize();

  private void initInternal() throws Exception {
    KeyboardFocusManager fm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
    // The listener sits on the global KeyboardFocusManager, so it sees focus changes in every
    // window until dispose removes it.
    fm.addPropertyChangeListener("permanentFocusOwner", pfo);
    if (menuBarID != null) {
      menuBar = (JMenuBar)createComponent(menuBarID);
      setJMenuBar(menuBar);
    }
    // Uses super.getContentPane because this class's override returns the user pane. The result is
    // status bar south, panel1 center, and inside panel1 the toolbar north and the user pane
    // center.
    super.getContentPane().setLayout(new BorderLayout());
    super.getContentPane().add(panel1, BorderLayout.CENTER);
    if (statusBarID != null) {
      statusBar = (JComponent)createComponent(statusBarID);
      super.getContentPane().add(statusBar, BorderLayout.SOUTH);
    }
    panel1.add(contentPane, BorderLayout.CENTER);
    if (toolBarID != null) {
      toolBar = (JToolBar)createComponent(toolBarID);
      panel1.add(toolBar, BorderLayout.NORTH);
    }
    splashScreen.incProgress();
    // Looked up only after the bars are created, so widgets defined inside the bars can be found.
    wgDaeConnection = widgetFactory.getWidget("DaeConnection");
    wgStatus = widgetFactory.getWidget("Status");
    wgDaeStatusButton = widgetFactory.getWidget("DaeStatusButton");
    wgMAButton = widgetFactory.getWidget("MAButton");
    wgCut = widgetFactory.getWidget("Cut");
    wgCopy = widgetFactory.getWidget("Copy");
    wgPaste = widgetFactory.getWidget("Paste");
    wgSelectAll = widgetFactory.getWidget("SelectAll");
    daeSupport.addDaeConnectionListener(daeConnectionAdapter);
    // Sets the initial DAE display instead of waiting for the first status change event.
    showDaeStatus();
    // Restores after the toolbar exists so a saved toolbar location can be applied.
    GUIPersistencyManager.restore(this);
    splashScreen.incProgress();
    Properties props = ApplicationManager.getProperties();
    setHelp(props.getProperty("application.help.url"),
            props.getProperty("application.help.topic"));
    // Shown last, once layout, persisted geometry and help are in place.
    if (isVisibleOnStartup())
      setVisible(true);
  }

  public ActionMap getActionMap() {
    return actionMap;
  }

  /**
   * A null argument is replaced by a fresh ActionMap. Either way the map goes to
   * standardAction.fillActionMap, so this must not run before standardAction is set.
   */
  public void setActionMap(ActionMap actionMap) {
    if (actionMap == null)
      this.actionMap = new ActionMap();
    else
      this.actionMap = actionMap;
    standardAction.fillActionMap(this.actionMap);
  }

  public boolean isVisibleOnStartup() {
    return visibleOnStartup;
  }

  /**
   * Takes effect only if set during jbInit, since initInternal reads it once.
   */
  public void setVisibleOnStartup(boolean visibleOnStartup) {
    this.visibleOnStartup = visibleOnStartup;
  }

  public String getMenuBarID() {
    return menuBarID;
  }

  /**
   * The bar ID setters take effect only during jbInit, because initInternal reads the IDs once to
   * create the bars.
   */
  public void setMenuBarID(String menuBarID) {
    this.menuBarID = menuBarID;
  }

  public String getToolBarID() {
    return toolBarID;
  }

  public void setToolBarID(String toolBarID) {
    this.toolBarID = toolBarID;
  }

  public String getStatusBarID() {
    return statusBarID;
  }

  public void setStatusBarID(String statusBarID) {
    this.statusBarID = statusBarID;
  }

  public boolean isRestoreSize() {
    return restoreSize;
  }

  /**
   * The restore flags are read by both saveWindow and restoreWindow.
   */
  public void setRestoreSize(boolean restoreSize) {
    this.restoreSize = restoreSize;
  }

  public boolean isRestoreLocation() {
    return restoreLocation;
  }

  public void setRestoreLocation(boolean restoreLocation) {
    this.restoreLocation = restoreLocation;
  }

  /**
   * A path that getImageIcon cannot resolve leaves the current icon unchanged.
   */
  public void setIcon(String iconPath) {
    ImageIcon icon = getImageIcon(iconPath);
    if (icon != null)
      setIconImage(icon.getImage());
  }

  /**
   * A URL without an "http" prefix is resolved as a class resource. If that resource is missing,
   * the exception is logged and helpURL keeps the raw string.
   */
  private void setHelp(String helpURL, String helpTopic) {
    this.helpTopic = helpTopic;
    this.helpURL = helpURL;
    if (helpURL != null)
      try {
        if (!helpURL.startsWith("http") && !helpURL.startsWith("https"))
          this.helpURL = getClass().getResource(this.helpURL).toString();
        logger.log(Level.FINE, "Help URL set to " + this.helpURL);
      }
      catch (Exception e) {
        logger.log(Level.WARNING, "Bad help URL", e);
      }
    ControlsWidget cw = widgetFactory.getWidget("HelpTopics");
    if (cw != null) {
      // The HelpTopics widget is enabled only when both the topic and the URL arguments are
      // non-null. Its Swing components and AWT menu items all get the same help ID.
      cw.setEnabled(helpTopic != null && helpURL != null);
      if (helpTopic != null) {
        Object[] hcs = cw.getComponents();
        for (int i = 0; i < hcs.length; i++) {
          Object item = hcs[i];
          if (item instanceof Component)
            CSH.setHelpIDString((Component)item, helpTopic);
          else if (item instanceof MenuItem)
            CSH.setHelpIDString((MenuItem)item, helpTopic);
        }
      }
    }
  }

  private String getFrameName() {
    return getClass().getName();
  }

  /**
   * Searches the hierarchy from the concrete class upward, and the first match wins.
   * "toolbar/bullet.gif" is tried in MyFrame's package first, then in each superclass's package;
   * null if none match.
   */
  public URL getResource(String name) {
    URL result = null;
    for (int i = 0; i < hierarchy.size(); i++) {
      Class cl = (Class)hierarchy.get(i);
      result = cl.getResource(name);
      if (result != null)
        break;
    }
    return result;
  }

  /**
   * ImageIcon can be:
   * 1. Relative name (e.g. "toolbar/bullet.gif")
   * 2. Absolute in package (e.g. "/pcgldb/qt/toolbar/bullet.gif")
   * 3. URL (e.g. "http://icons.example/icons/bio.gif")
   * @param path String
   * @return ImageIcon
   */
  public ImageIcon getImageIcon(String path) {
    // The URL prefix check ignores case. A malformed URL, or a resource that is not found, yields
    // null rather than an exception.
    if (path == null)
      return null;
    URL url = null;
    if (path.toLowerCase().startsWith("http://") || path.toLowerCase().startsWith("https://"))
      try {
        url = new URL(path);
      }
      catch (Exception ex) {
      ; // ignore
    }
    else
      url = getResource(path);
    if (url == null)
      return null;
    return new ImageIcon(url);
  }

  public ControlsWidget getWidget(String key) {
    return widgetFactory.getWidget(key);
  }

  protected Component createComponent(String guiKey) throws Exception {
    return widgetFactory.createComponent(guiKey);
  }

  /**
   * Adds to the user content pane through the overridden getContentPane.
   */
  public void addComponent(String guiKey, Object constraints) throws Exception {
    getContentPane().add(createComponent(guiKey), constraints);
  }

  public Container getContentPane() {
    return contentPane;
  }

  /**
   * Swaps the user pane in the center of panel1; a null pane throws NullPointerException.
   */
  public void setContentPane(Container contentPane) {
    if (contentPane == null)
      throw new NullPointerException();
    panel1.remove(this.contentPane);
    this.contentPane = contentPane;
    panel1.add(this.contentPane, BorderLayout.CENTER);
  }

  /**
   * "a.b.MyFrame" gives "MyFrame"; a nested "a.b.Outer$Inner" gives "Outer$Inner".
   */
  public static String getShortClassName(Class cl) {
    String result = cl.getName();
    int pos = result.lastIndexOf(".");
    if (pos >= 0)
      result = result.substring(pos + 1);
    return result;
  }

  public GUIDescriptor getGUIDescriptor() {
    return gui;
  }

  /**
   * Without a help URL and topic it returns quietly, with no error pane. The HelpSet and broker
   * are built once and cached in helpListener. Any exception, or no listener, shows "Help not
   * found".
   */
  public void showHelp(ActionEvent e) {
    boolean ok = false;
    try {
      if (helpURL == null || helpTopic == null)
        return;
      if (helpListener == null) {
        HelpSet hs = new HelpSet(getClass().getClassLoader(), new URL(helpURL));
        HelpBroker hb = hs.createHelpBroker();
        Dimension screen = getToolkit().getScreenSize();
        // Centers the broker on a half-size area: on a 1920x1080 screen that is 960x540, so the
        // location is (480, 270).
        Dimension sz = new Dimension(screen.width / 2, screen.height / 2);
        int x = (screen.width - sz.width) / 2;
        int y = (screen.height - sz.height) / 2;
        hb.setLocation(new Point(x, y));
        helpListener = new CSH.DisplayHelpFromSource(hb);
      }
      if (helpListener != null) {
        helpListener.actionPerformed(e);
        ok = true;
      }
    }
    catch (Exception ex) {
      logger.log(Level.INFO, "Could not open help file", ex);
    }
    if (!ok) {
      ControlsException ce = new ControlsException("Help not found");
      ce.showErrorPane();
    }
  }

  public void close() {
    // Takes the same path as the window's close button; windowClosing does not read the null
    // event.
    windowAdapter.windowClosing(null);
  }

  /**
   * Only records the operation; the real frame stays DO_NOTHING_ON_CLOSE, and the adapter applies
   * dco.
   */
  public void setDefaultCloseOperation(int operation) {
    dco = operation;
  }

  public int getDefaultCloseOperation() {
    return dco;
  }

  /**
   * Save failures are swallowed so closing always goes on.
   */
  private void saveFrame() {
    try {
      GUIPersistencyManager.save(this);
    }
    catch (Exception ignore) {;
    }
  }

  /**
   * Saves every window's state, ignoring failures, and then hands off to ApplicationManager.quit.
   */
  protected void safeClose() {
    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    try {
      GUIPersistencyManager.saveAll();
    }
    catch (Exception ignore) {;
    }
    ApplicationManager.quit();
  }

  /**
   * Reads the status once. The status button is visible only when DAE support is enabled, and its
   * text is chosen per status. A status outside the five cases leaves the text unchanged.
   */
  private void showDaeStatus() {
    short status = daeSupport.getDaeStatus();
    if (wgDaeStatusButton != null) {
      if (daeSupport.isEnabled()) {
        wgDaeStatusButton.setVisible(true);
        switch (status) {
          case AbstractDaeSupport.DAE_UNAVAILABLE:
            wgDaeStatusButton.setText(null);
            break;
          case AbstractDaeSupport.DAE_CONNECTING:
            wgDaeStatusButton.setText("1");
            break;
          case AbstractDaeSupport.DAE_CONNECTED:
            wgDaeStatusButton.setText((daeSupport.isUnlocked() ? "3" : "2") + daeSupport.getDaeName());
            break;
          case AbstractDaeSupport.DAE_DISCONNECTING:
            wgDaeStatusButton.setText("4");
            break;
          case AbstractDaeSupport.DAE_DISCONNECTED:
            wgDaeStatusButton.setText("0");
            break;
        }
      }
      else {
        wgDaeStatusButton.setVisible(false);
        wgDaeStatusButton.setText(null);
      }
    }
    if (wgDaeConnection != null)
      wgDaeConnection.setEnabled(status != AbstractDaeSupport.DAE_UNAVAILABLE && daeSupport.isEnabled());
  }

  /**
   * Derives the side from the toolbar position against half the frame. A horizontal bar at y=0 in
   * a 600-high frame gives NORTH; a vertical bar at x=700 in an 800-wide frame gives EAST.
   */
  protected String getToolBarLocation() {
    if (toolBar == null)
      return null;
    Point toolLocation = toolBar.getLocation();
    if (toolBar.getOrientation() == HORIZONTAL) {
      if (toolLocation.y < getHeight() / 2)
        return BorderLayout.NORTH;
      else
        return BorderLayout.SOUTH;
    }
    // Orientation is vertical
    if (toolLocation.x < getWidth() / 2)
      return BorderLayout.WEST;
    else
      return BorderLayout.EAST;
  }

  /**
   * Ignores a missing toolbar, null and unknown sides. Otherwise it re-adds the bar to the same
   * parent, horizontal for NORTH or SOUTH and vertical for WEST or EAST.
   */
  protected void setToolBarLocation(String location) {
    if (toolBar == null || location == null)
      return;
    if (!location.equals(BorderLayout.NORTH) &&
        !location.equals(BorderLayout.SOUTH) &&
        !location.equals(BorderLayout.WEST) &&
        !location.equals(BorderLayout.EAST))
      return;
    Container parent = toolBar.getParent();
    parent.remove(toolBar);
    toolBar.setOrientation(location.equals(BorderLayout.NORTH) || location.equals(BorderLayout.SOUTH) ?
                           HORIZONTAL : VERTICAL);
    parent.add(toolBar, location);
  }

  public void saveWindow() {
    if (isRestoreSize())
      GUIPersistencyManager.saveSize(this);
    if (isRestoreLocation())
      GUIPersistencyManager.saveLocation(this);
    // The toolbar side is saved only for frames that declared a toolbar ID.
    if (getToolBarID() != null)
      GUIPersistencyManager.saveParameter(this, "toolBar.location", getToolBarLocation());
  }

  public void restoreWindow() {
    if (isRestoreSize())
      GUIPersistencyManager.restoreSize(this, getDefaultSize());
    if (isRestoreLocation())
      GUIPersistencyManager.restoreLocation(this);
    // A missing or unreadable saved side is ignored, leaving the toolbar where initInternal put
    // it.
    if (getToolBarID() != null)
      try {
        String s = GUIPersistencyManager.restoreParameter(this, "toolBar.location");
        setToolBarLocation(s);
      }
      catch (Exception ex) {
        ; // ignore
      }

  }

  public int getInstanceNumber() {
    return instanceNumber;
  }

  /**
   * Detaches from the shared DAE support, MessageViewer and focus manager before disposing;
   * otherwise those static registries would keep this frame reachable and keep updating its
   * widgets.
   */
  public void dispose() {
    setVisible(false);
    daeSupport.removeDaeConnectionListener(daeConnectionAdapter);
    MessageViewer.removeViewerListener(messageViewerAdapter);
    KeyboardFocusManager fm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
    fm.removePropertyChangeListener("permanentFocusOwner", pfo);
    super.dispose();
  }

  public static int getFrameCount() {
    return FRAME_COUNT;
  }

  /**
   * Both change events redraw the whole display from the current state and ignore their arguments;
   * DAE exceptions are ignored.
   */
  class DaeConnectionAdapter implements DaeConnectionListener {

    public DaeConnectionAdapter() {
      super();
    }

    public void daeStatusChange(short oldStatus, short newStatus) {
      showDaeStatus();
    }

    public void settingsLockChange(boolean unlocked) {
      showDaeStatus();
    }

    public void daeException(Exception e) {
    }
  }

  class ControlsFrameWindowAdapter extends WindowAdapter {

    public ControlsFrameWindowAdapter() {
      super();
    }

    /**
     * Saves the frame first, then applies dco. EXIT hides the frame before the global save and
     * quit. For DO_NOTHING only the save and the counter change happen. The counter is lowered for
     * every close operation.
     */
    public void windowClosing(WindowEvent e) {
      saveFrame();
      switch (dco) {
        case HIDE_ON_CLOSE:
          setVisible(false);
          break;
        case DISPOSE_ON_CLOSE:
          dispose();
          break;
        case EXIT_ON_CLOSE:
          setVisible(false);
          safeClose();
          break;
      }
      FRAME_COUNT--;
    }
  }

  class MessageViewerAdapter implements PropertyChangeListener {

    public MessageViewerAdapter() {
      super();
    }

    /**
     * Expects the new value to be a Boolean holding whether messages exist.
     */
    public void propertyChange(PropertyChangeEvent e) {
      if (wgMAButton != null)
        wgMAButton.setEnabled( ( (Boolean) e.getNewValue()).booleanValue());
    }
  }

  class PFOAdapter implements PropertyChangeListener {
    public PFOAdapter() {
      super();
    }

    /**
     * Thinlet focus enables all four edit widgets. A JComponent in the active frame sets them from
     * its TransferHandler; any other focus disables them. Because the listener is global, inactive
     * frames fall into the disabling branch.
     */
    public void propertyChange(PropertyChangeEvent e) {
      Object focus = e.getNewValue();
      if (ThinletHelper.isThinlet(focus)) {
        if (wgCut != null)
          wgCut.setEnabled(true);
        if (wgCopy != null)
          wgCopy.setEnabled(true);
        if (wgPaste != null)
          wgPaste.setEnabled(true);
        if (wgSelectAll != null)
          wgSelectAll.setEnabled(true);
      }
      else if (focus != null && focus instanceof JComponent && isActive()) {
        TransferHandler mod = ( (JComponent)focus).getTransferHandler();
        // A component without a TransferHandler leaves the widgets as they were.
        if (mod == null)
          return;
        // Cut follows the MOVE bit and Copy the COPY bit: COPY_OR_MOVE (3) enables both, while
        // COPY (1) enables only Copy.
        int actions = mod.getSourceActions( (JComponent)focus);
        if (wgCut != null)
          wgCut.setEnabled( (actions & DnDConstants.ACTION_MOVE) != 0);
        if (wgCopy != null)
          wgCopy.setEnabled( (actions & DnDConstants.ACTION_COPY) != 0);
        if (wgPaste != null) {
          Clipboard cb = getToolkit().getSystemClipboard();
          DataFlavor[] flavors = cb.getContents(cb).getTransferDataFlavors();
          // Paste is enabled only if the focused component can import one of the clipboard's
          // current data flavors.
          wgPaste.setEnabled(mod.canImport( (JComponent)focus, flavors));
        }
        if (wgSelectAll != null) {
          wgSelectAll.setEnabled(focus instanceof JTextComponent || focus instanceof JTable);
        }
      }
      else {
        if (wgCut != null)
          wgCut.setEnabled(false);
        if (wgCopy != null)
          wgCopy.setEnabled(false);
        if (wgPaste != null)
          wgPaste.setEnabled(false);
        if (wgSelectAll != null)
          wgSelectAll.setEnabled(false);
      }
    }
  }
}
