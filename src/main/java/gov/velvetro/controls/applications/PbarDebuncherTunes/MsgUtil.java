package gov.velvetro.controls.applications.PbarDebuncherTunes;

import gov.velvetro.controls.framework.dialogs.MessageViewer;
import gov.velvetro.controls.framework.helpers.ControlsWidget;

import java.text.DateFormat;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Static message helpers. The logger and the status bar start null and are skipped until they are
 * set.
 */
public class MsgUtil {

  private static Logger logger = null;
  private static ControlsWidget statusBar = null;

  /**
   * Returns a string with the current date and time stamp.
   * 
   * @return Time stamp string
   */
  public static String timeStamp() {
    Date date = new Date();
    // Uses the default locale's date-and-time format.
    return DateFormat.getDateTimeInstance().format(date);
  }

  /**
   * Posts an informational message to the standard output console and to each destination
   * selected by the boolean flags log, mWindow and status.
   * 
   * @param message
   * @param log
   * @param mWindow
   * @param status
   */
  public static void postMessage(String message, boolean log, boolean mWindow, boolean status) {
    // The console and the status bar get the stamped text; the logger and the message window get
    // the bare message.
    String stampedMessage = timeStamp() + "   " + message;
    System.out.println(stampedMessage);
    if (log && logger != null) {
      logger.log(Level.INFO, message);
    }
    if (status && statusBar != null) {
      statusBar.setText(stampedMessage);
    }
    // Any RuntimeException from the message window is discarded; by then the message has already
    // reached the console.
    try {
      if (mWindow) {
        MessageViewer.publish(message);
      }
    } catch (RuntimeException ex) {
    }
  }

  /**
   * Posts an informational message to the standard output console.
   * 
   * @param message
   */
  public static void postMessage(String message) {
    postMessage(message, false, false, false);
  }

  /**
   * Posts an informational message to the standard output console, and if the logger has been set,
   * to the log file.
   * 
   * @param message
   */
  public static void logMessage(String message) {
    postMessage(message, true, false, false);
  }

  /**
   * Posts an informational message to the message window, and if the logger has been set, to the
   * log file.
   * 
   * @param message
   */
  public static void windowMessage(String message) {
    postMessage(message, true, true, false);
  }

  /**
   * Posts an informational message to the status bar.
   * 
   * @param message
   */
  public static void statusMessage(String message) {
    postMessage(message, false, false, true);
  }

  /**
   * Posts a warning message to the standard error console and to each destination selected by the
   * boolean flags log, mWindow and status.
   * 
   * @param message
   * @param log
   * @param mWindow
   * @param status
   */
  public static void warningMessage(String message, boolean log, boolean mWindow, boolean status) {
    // Warnings are stamped for every destination, the logger and the message window included.
    String stampedMessage = timeStamp() + ": " + message;
    System.err.println(stampedMessage);
    if (log && logger != null) {
      logger.log(Level.WARNING, stampedMessage);
    }
    if (status && statusBar != null) {
      statusBar.setText(stampedMessage);
    }
    try {
      if (mWindow) {
        MessageViewer.publish(stampedMessage);
      }
    } catch (RuntimeException ex) {
    }
  }

  /**
   * Posts an error message to the standard error console and to each destination selected by the
   * boolean flags log, mWindow and status.
   * 
   * @param message
   * @param log
   * @param mWindow
   * @param status
   */
  public static void errMessage(String message, boolean log, boolean mWindow, boolean status) {
    String stampedMessage = timeStamp() + ": " + message;
    System.err.println(stampedMessage);
    if (log && logger != null) {
      logger.log(Level.SEVERE, stampedMessage);
    }
    if (status && statusBar != null) {
      statusBar.setText(stampedMessage);
    }
    try {
      if (mWindow) {
        MessageViewer.publish(stampedMessage);
      }
    } catch (RuntimeException ex) {
    }
  }

  /**
   * Posts an error message to the standard error console, message window, status bar and log file.
   * 
   * @param message
   */
  public static void errMessage(String message) {
    // Sends the message to every destination.
    errMessage(message, true, true, true);
  }

  /**
   * Assigns the logger to be used by this class.
   * 
   * @param log
   */
  public static void setLogger(Logger log) {
    logger = log;
  }

  /**
   * Assigns the status bar object for use as destination by this class.
   * 
   * @param statBar
   */
  public static void setStatusBar(ControlsWidget statBar) {
    statusBar = statBar;
  }

}
