/*
 * Base Swing frame for data pages. The constructor fills the theme and source menus from named
 * widgets, subscribes one listener to properties of the shared DataManager, and starts a clock
 * timer. jbInit counts the frame, installs the close handler, creates the clock label the timer
 * writes to, and registers the new-page, reload and redirect actions. Closing a window
 * unsubscribes, stops the timer and frees the page. When the last frame closes, the data manager
 * is destroyed. Subclasses supply themes, redirection, reload and page cleanup.
 */
package gov.velvetro.controls.applications.jpp;

import gov.velvetro.controls.applications.jpp.acquire.DataManager;
import gov.velvetro.controls.applications.jpp.acquire.RedirectDescriptor;
import gov.velvetro.controls.applications.jpp.swing.RedirectPanel;
import gov.velvetro.controls.applications.jpp.themes.DataTheme;
import gov.velvetro.controls.applications.jpp.themes.DataThemeManager;
import gov.velvetro.controls.framework.JControlsFrame;
import gov.velvetro.controls.framework.JControlsMessageBox;
import gov.velvetro.controls.framework.helpers.ControlsWidget;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.WindowConstants;

public abstract class AbstractPageFrame
  extends JControlsFrame
  implements ActionListener {
  
  /**
   * Formats day, abbreviated month, four-digit year and 24-hour time for the clock label.
   */
  private static final DateFormat DATE_FORMAT = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
  private static final Dimension DEFAULT_SIZE = new Dimension(930, 700);
  /**
   * Open-frame count, raised in jbInit and lowered on window closing; reaching 0 triggers
   * safeClose.
   */
  private static int FRAME_COUNTER = 0;
  /**
   * Position for the next frame, set by updateLastPoint; while null, the saved window location is
   * restored instead.
   */
  private static Point lastPoint = null;

  /**
   * Theme selection menu
   */
  protected JMenu mnuTheme;
  /**
   * Source selection menu
   */
  protected JMenu mnuSource;
  /**
   * Shared data manager
   */
   protected DataManager dataManager;
  /**
   * Clock label for animating
   */
  protected JLabel clock;
  
  protected String baseTitle;
  
  protected Logger log = Logger.getLogger("gov.velvetro.controls.applications.jpp.index");
  
  /**
   * One listener instance is kept so the same object that was added can be removed on close.
   */
  private DataManagerListener dataManagerListener = new DataManagerListener();

  /**
   * Clock timer.
   */
  private Timer clockTimer = new Timer();

  class FrameWindowAdapter extends WindowAdapter {
    public void windowClosing(WindowEvent e) {
      // Listeners are removed before the counter drops, so a closed frame gets no more DataManager
      // events while the shared manager may still live.
      JControlsMessageBox.setDefaultOwner(null);

      dataManager.removePropertyChangeListener("ClientIndex", dataManagerListener);
      dataManager.removePropertyChangeListener("Writable", dataManagerListener);
      dataManager.removePropertyChangeListener("Redirect", dataManagerListener);
      dataManager.removePropertyChangeListener("Waiting", dataManagerListener);

      clockTimer.cancel();
      clockTimer = null;
      
      freePage();
     
      // Only the last closing frame shuts down the shared data manager.
      FRAME_COUNTER--;
      if (FRAME_COUNTER == 0)
        safeClose();
    }
  }

  /**
   * Constructs the frame
   */
  public AbstractPageFrame() {
    baseTitle = getTitle();
    
    ControlsWidget cw = getWidget("Theme");
    if (cw != null) {
      mnuTheme = (JMenu)cw.getComponents()[0];
      
      // Theme items are not in a ButtonGroup; themeChanged keeps only the matching one selected.
      Enumeration e = DataThemeManager.getAvailableThemes();
      while (e.hasMoreElements()) {
        String s = (String)e.nextElement();
        
        JRadioButtonMenuItem mi = new JRadioButtonMenuItem(s);
        mnuTheme.add(mi);
        mi.addActionListener(this);
        mi.setActionCommand("_theme");
        
        // Runs after each item is added, so when the loop ends the item matching the current theme
        // is selected.
        themeChanged(null);
      }
    } else
      mnuTheme = null;
    
    if (lastPoint != null)
      setLocation(lastPoint);
    setRestoreLocation(true);
    
    // Data source handling
    dataManager = DataManager.getSharedInstance();
    dataManager.addPropertyChangeListener("ClientIndex", dataManagerListener);
    dataManager.addPropertyChangeListener("Writable", dataManagerListener);
    dataManager.addPropertyChangeListener("Redirect", dataManagerListener);
    dataManager.addPropertyChangeListener("Waiting", dataManagerListener);
    cw = getWidget("DataSource");
    
    if (cw != null) {
      
      /**
       * Listener for source client selection
       */
      AbstractAction actSelect = new AbstractAction() {
        private static final long serialVersionUID = 1L;

        public void actionPerformed(ActionEvent e) {
          // The action command holds the client's position in the options list, set below when the
          // menu is built.
          int index = Integer.parseInt(((JMenuItem)e.getSource()).getActionCommand());
          dataManager.setClientIndex(index);
          // −1 makes showCurrentClient read the index back from the data manager.
          showCurrentClient(-1);
        }
      };
      mnuSource = (JMenu) cw.getComponents()[0];
      
      // Getting available clients options and building the source menu
      List<String> opts = DataManager.getAvailableClients();
      JMenuItem mi;
      ButtonGroup bg = new ButtonGroup();
      for (int i = 0, imax = opts.size(); i < imax; i++) {
        mi = new JRadioButtonMenuItem(opts.get(i));
        // Disabled clients are listed but cannot be chosen.
        mi.setEnabled(dataManager.isClientEnabled(i));
        mi.setActionCommand(Integer.toString(i));
        mi.addActionListener(actSelect);
        mnuSource.add(mi);
        bg.add(mi);
      }
    } else
      mnuSource = null;
    showCurrentClient(-1);
    showWritable(DataManager.getSharedInstance().isWritable());
    
    // Starting timer
    clockTimer.schedule(new TimerTask() {
      public void run() {
        clock.setText(DATE_FORMAT.format(new Date()));
      }
    }, 100L, 300L);
  }

  /**
   * Component initialization.
   * 
   * @throws Exception
   *           on initialization error
   */

  protected void jbInit()
    throws Exception {
    
    // A frame is counted only once jbInit runs, not in the constructor.
    FRAME_COUNTER++;
    
    // The window is disposed on close; whether the application shuts down is decided by the frame
    // counter.
    setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    addWindowListener(new FrameWindowAdapter());
    
    // Creating the clock
    clock = new JLabel("CLOCK");
    clock.setHorizontalAlignment(JLabel.RIGHT);
    
    // Creating and attaching actions
    getActionMap().put("NewPPAction", new AbstractAction() {
      private static final long serialVersionUID = 1L;

      public void actionPerformed(ActionEvent e) {
        // The offset position is stored before the new page is built, so its constructor places it
        // next to this frame.
        updateLastPoint();
        saveWindow();
        new ParameterPageFrame(null);
      }
    });
    getActionMap().put("ReloadAction", new AbstractAction() {
      private static final long serialVersionUID = 1L;

      public void actionPerformed(ActionEvent e) {
        reload();
      }
    });
    getActionMap().put("RedirectAction", new AbstractAction() {
      private static final long serialVersionUID = 1L;

      public void actionPerformed(ActionEvent e) {
        RedirectPanel dlg = new RedirectPanel(getCurrentRedirection());
        // Only OK applies the new redirection; cancel or closing the dialog leaves it unchanged.
        if (JOptionPane.showConfirmDialog(AbstractPageFrame.this, dlg,
            "Redirection", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE)==JOptionPane.OK_OPTION) {
          setCurrentRedirection(dlg.getRedirection());
        }
      }
    });

    // A saved location is restored only for the first frame; later frames use the cascaded
    // position.
    setRestoreLocation(lastPoint == null);
    setTheme(getCurrentTheme());
  }

  /**
   * Sets current theme
   * 
   * @param theme
   */
  protected abstract void setTheme(DataTheme theme);
  
  /**
   * Reloads the page.
   */
  protected abstract void reload();
  
  /**
   * Reacts on theme name change
   */
  protected void themeChanged(String name) {

    // A null name means the name of the current theme is looked up.
    String s = name == null ? DataThemeManager.getThemeName(getCurrentTheme()) : name;
    if (s == null || mnuTheme == null)
      return;

    // Selects the item whose text equals s and deselects the rest; components that are not menu
    // items, such as separators, are skipped.
    for (int i = 0; i < mnuTheme.getMenuComponentCount(); i++) {
      Component c = mnuTheme.getMenuComponent(i);
      if (c instanceof JMenuItem)
        ((JMenuItem)c).setSelected(((JMenuItem)c).getText().equals(s));
    }
  }

  /**
   * Handles only theme items; source items use their own action. The event source must be a
   * JMenuItem or the cast throws.
   */
  public void actionPerformed(ActionEvent e) {
    
    JMenuItem mi = (JMenuItem)e.getSource();
    if ("_theme".equals(mi.getActionCommand())) {
      // Stores the chosen theme, then applies it to this page.
      setCurrentTheme(DataThemeManager.getTheme(mi.getText()));
      setTheme(DataThemeManager.getTheme(mi.getText()));
      repaint();
    }
  }
  
  /**
   * The index is used both as a menu position and as a position in the client list, which works
   * because the menu was built from that list in order.
   */
  private void showCurrentClient(int index) {
    
    int mnuindex = index;
    if (mnuindex < 0)
      mnuindex = dataManager.getClientIndex();
    
    if (mnuSource != null)
      ((JMenuItem)mnuSource.getMenuComponent(mnuindex)).setSelected(true);
    
    ControlsWidget cw = getWidget("SourceInfo");
    if (cw != null)
      cw.setText("Source: " + DataManager.getAvailableClients().get(mnuindex));
  }
  
  /**
   * Destroys the shared data manager before the framework closes.
   */
  public void safeClose() {
    dataManager.destroy();    
    super.safeClose();
  }
  
  public Dimension getDefaultSize() {
    return DEFAULT_SIZE;
  }

  private void showWritable(boolean yes) {
    
    ControlsWidget cw = getWidget("WritableInfo");
    if (cw != null)
      cw.setText(yes ? "Writable" : "Read Only");
  }  
  
  protected abstract DataTheme getCurrentTheme();
  
  protected abstract void setCurrentTheme(DataTheme theme);
  
  protected abstract RedirectDescriptor getCurrentRedirection();
  
  protected abstract void setCurrentRedirection(RedirectDescriptor rd);
  
  /**
   * Deallocates page resources
   */
  protected abstract void freePage();  

  private void updateLastPoint() {

    // d is the root pane's vertical offset inside the frame. For example, with d = 25, a frame at
    // (100, 200) gives (125, 225). On a 1920×1080 screen the point resets to (0, 0) once x exceeds
    // 1845 or y exceeds 1005.
    int d = getRootPane().getLocation().y;
    lastPoint = new Point(getX() + d, getY() + d);
    
    Dimension screen = getToolkit().getScreenSize();
    if (lastPoint.x > screen.width - 3 * d  || lastPoint.y > screen.height - 3 * d)
      lastPoint = new Point(0, 0);
  }
  
  class DataManagerListener implements PropertyChangeListener {

    public void propertyChange(PropertyChangeEvent evt) {
      
      String propName = evt.getPropertyName();

      // A ClientIndex event carries an Integer and a Writable event a Boolean; Redirect events
      // match no branch here.
      if ("ClientIndex".equals(propName))
        showCurrentClient((Integer)evt.getNewValue());
      else if ("Writable".equals(propName))
        showWritable((Boolean)evt.getNewValue());
      else if ("Waiting".equals(propName)) {
        ControlsWidget cw = getWidget("Status");
        if (cw != null)
          cw.setText(Boolean.TRUE.equals(evt.getNewValue()) ? "Waiting for data..." : " ");
      }
    }
  }
}
