package gov.velvetro.controls.framework.helpers;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;

/**
 * The <code>GUIPersistencyManager</code> is intended to provide a simple
 * generic persistency support mechanism for Java application GUI objects like
 * frames (windows). Using this class, applications and applets can store and
 * restore window location and size as well as any other window-related
 * parameters. This implementation of state persistency is completely
 * self-contained and may be used without any GUI framework, design pattern or
 * Java bean infrastructure support.
 * 
 */
public final class GUIPersistencyManager {
  // static members
  private static final String PROPS_FILENAME = "ControlsFrames.properties";

  private static final String PROPS_FILENAME_KEY = "frame.property.file";

  private static final int MARGIN = 50;

  private static String propsFilename;

  private static Properties props;

  private static Logger logger = Logger.getLogger("gov.velvetro.controls.framework");
  
  // static block
  static {
    // Read the properties file (if it is present)
    propsFilename = System.getProperty(PROPS_FILENAME_KEY);
    if (propsFilename == null) {
      propsFilename = System.getProperty("user.home")
          + System.getProperty("file.separator") + PROPS_FILENAME;
    }
    props = new Properties();
    InputStream stream = null;
    try {
      stream = new FileInputStream(propsFilename);
      props.load(stream);
    } catch (Exception exc) {
      logger.log(Level.INFO, "Could not open frame config file",
          propsFilename);
    } finally {
      try {
        stream.close();
      } catch (Exception exc) {
      }
    }
  }

  // helper class
  private GUIPersistencyManager() {
  }

  // Serialization facilities

  /**
   * Saves the state of the persistency manager to the backup persistent medium.
   */
  public static void saveAll() {
    // Save properties
    synchronized (props) {
      OutputStream output = null;
      try {
        output = new FileOutputStream(propsFilename);
        props.store(output,
            "Controls Frames Properties from the FramePersistencyManager");
      } catch (Exception exc) {
        logger.log(Level.WARNING, "Could not save frame config file",
            propsFilename);
      } finally {
        try {
          output.close();
        } catch (Exception exc) {
        }
      }
    }
  }

  /**
   * Restores the size and position of the specified window. The
   * <code>PersistentWindow</code> interface is checked first. A generic method
   * is used in case the window does not implement this interface.
   * 
   * @param window
   *          the <code> Window</code> to be managed
   */
  public static void restore(Window window) {
    restore(window, null);
  }

  /**
   * Restores the size and position of the specified window. The
   * <code>PersistentWindow</code> interface is checked first. A generic method
   * is used in case the window does not implement this interface.
   * 
   * @param window
   *          the <code> Window</code> to be managed
   * @param size
   *          default size to be used if persisten size is not available
   */
  public static void restore(Window window, Dimension size) {
    if (window instanceof PersistentWindow) {
      ((PersistentWindow) window).restoreWindow();
    } else {
      // Restore the window position and size
      boolean resizable = true;
      if (window instanceof Frame) {
        resizable = ((Frame) window).isResizable();
      } else if (window instanceof Dialog) {
        resizable = ((Dialog) window).isResizable();
      }
      if (resizable) {
        restoreSize(window, size);
      }
      restoreLocation(window);
    }
  }

  /**
   * Saves the properties of the specified window. The <code>
   * PersistentWindow</code> interface is checked first. A generic method
   * handles the case when the application window does not implement it.
   * 
   * @param window
   *          the <code> Window</code> to be managed
   */
  public static void save(Window window) {
    if (window instanceof PersistentWindow) {
      ((PersistentWindow) window).saveWindow();
    } else {
      // Save the window position and size
      boolean resizable = true;
      if (window instanceof Frame) {
        resizable = ((Frame) window).isResizable();
      } else if (window instanceof Dialog) {
        resizable = ((Dialog) window).isResizable();
      }
      if (resizable) {
        saveSize(window);
      }
      saveLocation(window);
    }
  }

  /**
   * @param window the window, dialog or frame to be saved
   */
  public static void saveSize(Window window) {
    synchronized (props) {
      props.setProperty(getParmName(window, "width"), Integer
          .toString(window.getWidth()));
      props.setProperty(getParmName(window, "height"), Integer
          .toString(window.getHeight()));
    }
  }

  /**
   * @param window
   *          the window, dialog or frame to be saved
   */
  public static void saveLocation(Window window) {
    saveLocation(window, null);
  }

  /**
   * @param window
   *          the window, dialog or frame to be saved
   * @param parent
   *          the actual parent frame or a null for screen
   */
  public static void saveLocation(Window window, Component parent) {
    Point location = window.getLocation();
    if (parent != null) {
      Point screen = parent.getLocationOnScreen();
      location.translate(-screen.x, -screen.y);
    }
    synchronized (props) {
      props.setProperty(getParmName(window, "x"), Integer.toString(location.x));
      props.setProperty(getParmName(window, "y"), Integer.toString(location.y));
    }
  }

  /**
   * Saves the state of a user-defined parameter of the specified window.
   * 
   * @param window
   *          the persistent window
   * @param key
   *          the parameter key (name)
   * @param value
   *          the parameter value
   */
  public static void saveParameter(Window window, String key, String value) {
    synchronized (props) {
      props.setProperty(getParmName(window, key), value);
    }
  }

  /**
   * Resores the size of the specified window.
   * 
   * @param window
   *          the window, dialog or frame to be saved
   * @param defaultSize
   *          the default size value to be used for positioning
   */
  public static void restoreSize(Window window, Dimension defaultSize) {
    String className = window.getClass().getName();

    Dimension size = null;
    try {
      size = new Dimension(Integer.parseInt(props.getProperty(getParmName(
          window, "width"))), Integer.parseInt(props.getProperty(getParmName(
          window, "height"))));
    } catch (Exception exc) {
    }
    if (size == null) {
      // try to use the suggested default
      size = defaultSize; // can be null
    }
    if (size != null) {
      window.setSize(size);
    }
  }

  /**
   * Resores the location of the specified window.
   * 
   * @param window
   *          the window, dialog or frame to be saved
   */
  public static void restoreLocation(Window window) {
    restoreLocation(window, null);
  }

  /**
   * Resores the location of the specified window.
   * 
   * @param window
   *          the window, dialog or frame to be saved
   * @param parent
   *          the actual parent frame or a null for screen
   */
  public static void restoreLocation(Window window, Component parent) {
    Point location = null;
    try {
      location = new Point(Integer.parseInt(props
          .getProperty(getParmName(window, "x"))), Integer.parseInt(props
          .getProperty(getParmName(window, "y"))));
      if (parent != null) {
        Point screen = parent.getLocationOnScreen();
        location.translate(screen.x, screen.y);
      }
    } catch (Exception exc) {
    }
    boolean outOfBounds = location == null;
    if (!outOfBounds) {
      // check if the frame with this size and position is on the screen
      Dimension size = window.getSize();
      Dimension screenSize = window.getToolkit().getScreenSize();
      if (location.x + size.width < MARGIN || screenSize.width - location.x < MARGIN
          || location.y < 0 || screenSize.height - location.y < MARGIN) {
        outOfBounds = true;
      }
    }
    if (outOfBounds) {
      location = getDefaultLocation(window);
    }
    // Set the location
    window.setLocation(location == null ? getDefaultLocation(window) : location);
  }

  /**
   * Retrieves a user parameter from the corresponding alpha-numeric
   * parameter namespace.
   * 
   * @param window
   *          the persistent window
   * @param key
   *          the parameter key
   * @return the previously stored string value for this parameter
   */
  public static String restoreParameter(Window window, String key) {
    String value = null;
    try {
      value = props.getProperty(getParmName(window, key));
    } catch (Exception exc) {
    }
    return value;
  }

  /**
   * Returns the name of the parameter constructions from the property file.
   */
  private static String getParmName(Window window, String key) {
    return window.getClass().getName() + "." + key;
  }

  /**
   * Calculates default (center of the screen) location for specified window.
   */
  public static Point getDefaultLocation(Window window) {
    Dimension size = window.getSize();
    Dimension screenSize = window.getToolkit().getScreenSize();
    Point screenLocation = new Point(0, 0);
    if (screenSize.width >= GUIConstants.MAX_SCREEN.width) {
      screenSize.setSize(screenSize.width / 2, screenSize.height);
    }
    if (screenSize.height >= GUIConstants.MAX_SCREEN.height) {
      screenSize.setSize(screenSize.width, screenSize.height / 2);
      screenLocation.setLocation(screenLocation.x, screenSize.height);
    }
    return new Point((screenSize.width - size.width) / 2 + screenLocation.x,
        (screenSize.height - size.height) / 2 + screenLocation.y);
  }

  /**
   * Set the <i>consistent</i> bounds for the given container. This method finds
   * a maximum width and a maximum height among all <code>JComponent</code>'s
   * components and assigns those dimensions to all <code>JComponent</code>'s
   * components.
   * @param container The container whose JComponentns need to be unified
   */
  public static void unifyComponents(Container container) {
    int maxWidth = 0;
    int maxHeight = 0;
    for (int comp = 0; comp < container.getComponentCount(); comp++) {
      Component component = container.getComponent(comp);
      if (component instanceof JComponent) {
        if (component.getWidth() > maxWidth) {
          maxWidth = component.getWidth();
        }
        if (component.getHeight() > maxHeight) {
          maxHeight = component.getHeight();
        }
      }
    }
    // Set the resulting bounds
    Dimension newSize = new Dimension(maxWidth, maxHeight);
    for (int comp = 0; comp < container.getComponentCount(); comp++) {
      Component component = container.getComponent(comp);
      if (component instanceof JComponent) {
        ((JComponent) component).setSize(newSize);
        ((JComponent) component).setPreferredSize(newSize);
        ((JComponent) component).setMinimumSize(newSize);
        ((JComponent) component).setMaximumSize(newSize);
      }
    }
  }

}
