/*
 * Finds the class that called ApplicationManager.init by scanning the current stack. It then
 * fetches that class's registered properties from the configuration servlet as a Properties body.
 * From those it builds an AppDescriptorImpl with a Privileges object. If no caller is found, the
 * descriptor is empty; if the request fails, it holds only the class name.
 */
package gov.velvetro.controls.framework.helpers;

import gov.velvetro.controls.daq.acquire.Privileges;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * <code>SelfDestinator</code> tries to determine the database-registered
 * properties of an application from the configuration servlet if the
 * information is not provided manually.
 * 
 */
public class SelfDeterminator {

  private static final String CLASS0 = "gov.velvetro.controls.framework.ApplicationManager";

  private static final String METHOD0 = "init";

  private Logger logger = Logger.getLogger("gov.velvetro.controls.framework");

  /**
   * For internal use
   * @param urlString service url
   * @return inferred application descriptor
   */
  public static AppDescriptorImpl run(String urlString) {
    return new SelfDeterminator().getDescription(urlString);
  }
  
  private AppDescriptorImpl getDescription(String urlString) {

    String description = null;

    // Index 0 is this method and higher indexes are callers, so the element just after the first
    // ApplicationManager.init frame is the class that invoked init.
    StackTraceElement[] trace = new Exception().getStackTrace();
    boolean next = false;
    for (int depth = 0; depth < trace.length; depth++) {
      StackTraceElement traceElement = trace[depth];
      if (next) {
        description = traceElement.getClassName();
        break;
      }
      next = CLASS0.equals(traceElement.getClassName())
          && METHOD0.equals(traceElement.getMethodName());
    }

    if (description == null) {
      logger.log(Level.SEVERE, "Application main class not found.");
      return new AppDescriptorImpl();
    }

    Properties properties = new Properties();
    try {
      // The class name is appended unencoded and the type parameter is sent twice, once for each
      // value.
      URL url = new URL(urlString + "/service/appdesc?exec=" + description
          + "&type=1&type=2");
      this.logger.info("Openning connection to: " + url);
      HttpURLConnection connection = (HttpURLConnection) url.openConnection();
      try {
        connection.connect();

        // Test for bad response
        int response = connection.getResponseCode();
        // A non-200 code is thrown here and caught below, which yields a descriptor carrying only
        // the class name.
        if (response != HttpURLConnection.HTTP_OK) {
          throw new Exception("Bad response: " + Integer.toString(response));
        }

        // Load properties
        InputStream in = connection.getInputStream();
        try {
          properties.load(in);
        } finally {
          try {
            in.close();
          } catch (Exception exc) {
          }
        }

      } finally {
        try {
          connection.disconnect();
        } catch (Exception exc) {
        }
      }
    } catch (Exception exc) {
      this.logger.log(Level.SEVERE, "Error getting descriptor", exc);
      return new AppDescriptorImpl(description);
    }

    // Time to make decisions
    int appId = Integer.MIN_VALUE;
    try {
      // Integer.MIN_VALUE stays as a marker for a missing or unparsable prg_id, and likewise for
      // reftype_id below.
      appId = Integer.parseInt(properties.getProperty("prg_id"));
    } catch (Exception exc) {
    }

    int devicePreference = Integer.MIN_VALUE;
    try {
      devicePreference = Integer.parseInt(properties.getProperty("reftype_id"));
    } catch (Exception exc) {
    }

    Privileges privileges = new Privileges();
    if (appId == Integer.MIN_VALUE) {
      privileges.setClassMask(Integer.MAX_VALUE); // full privilege
    } else {
      try {
        // usr_mask is hex. Values above Integer.MAX_VALUE are mapped onto the negative int range:
        // "FFFFFFFF" gives 4294967295 - 2147483648 - 2147483647 - 1 = -1, and "80000000" gives
        // Integer.MIN_VALUE. On a parse failure setClassMask is never called.
        long mask = Long.parseLong(properties.getProperty("usr_mask"), 16);
        if (mask > Integer.MAX_VALUE) {
          // 2nd half of negative half
          mask = Integer.MIN_VALUE + mask - Integer.MAX_VALUE - 1;
        }
        privileges.setClassMask((int) mask);
      } catch (Exception exc) {
      }
    }
    // Privileges count as valid only when prg_id parsed; with no id, the mask was set to full
    // above.
    privileges.setValid(appId != Integer.MIN_VALUE);
    privileges.setPrivilegeType(Privileges.PRIVILEGE_SERVICE);
    privileges.setAllowUnlock(true);
    privileges.setDefaultUnlocked(true);
    privileges.setEntityId(1);

    // Absent properties are passed as null, and appId or devicePreference may still be
    // Integer.MIN_VALUE.
    return new AppDescriptorImpl(appId, properties.getProperty("app_name"),
        true, false, privileges, properties.getProperty("app_desc"), properties
            .getProperty("help_url"), properties.getProperty("keeper"),
        properties.getProperty("email"), description, devicePreference);
  }
}
