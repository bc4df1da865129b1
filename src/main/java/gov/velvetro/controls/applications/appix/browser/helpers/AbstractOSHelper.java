/*
 * Picks a platform-specific command builder once, lazily, by matching the first word of the
 * lower-cased os.name property against a table of OS names, and caches the instance for all later
 * callers. getInstance runs init on first use and throws LauncherException when no name matches or
 * creating the instance failed. Because the cache stays null after a failed lookup, every later
 * call retries the detection. Subclasses turn one of the PROG_ constants plus a target string into
 * a command line.
 */
package gov.velvetro.controls.applications.appix.browser.helpers;

import gov.velvetro.controls.applications.appix.browser.launcher.LauncherException;

import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class AbstractOSHelper
{
    private static AbstractOSHelper sharedInstance = null;

    public static final int PROG_HTML  = 1;
    public static final int PROG_JNLP  = 2;
    public static final int PROG_EXCEL = 3;
    public static final int PROG_MAIL  = 4;

    /**
     * Parallel to OS_IMPLS: the name at index i selects the class at index i, so both arrays must
     * keep the same length and order; freebsd and linux share UnixOSHelper.
     */
    private static String[] OS_NAMES = {
            "windows",
            "sunos",
            "mac", 
            "freebsd",
            "linux"
    };
    
    private static Class[] OS_IMPLS = {
            WindowsHelper.class, 
            SunOSHelper.class, 
            MacHelper.class, 
            UnixOSHelper.class,
            UnixOSHelper.class
    };
    
    protected static Logger log = Logger.getLogger("gov.velvetro.controls.applications.appix.browser");

    private static void init()
    {
        String os;
        int index;
        
        try {
            os = System.getProperty("os.name").toLowerCase();
            // Keeps only the first word, e.g. "windows 10" becomes "windows" and "mac os x"
            // becomes "mac"; the > 0 test leaves a string that starts with a space untouched.
            if ((index = os.indexOf(" ")) > 0)
                os = os.substring(0, index);
            for (int i = 0; i < OS_NAMES.length; ++i) {
                if (os.equals(OS_NAMES[i])) {
                    sharedInstance = (AbstractOSHelper) OS_IMPLS[i].newInstance();
                    break;
                }
            }
            if (sharedInstance == null)
                log.severe("Operating system `"+os+"` not supported");
        } catch (Exception e) {
            // Any failure here, such as a missing property or a class that cannot be instantiated,
            // is only logged at CONFIG; getInstance then reports the OS as unsupported.
            log.log(Level.CONFIG, "Error creating OS helper", e);
        }
    }
    
    public static AbstractOSHelper getInstance() throws Exception
    {
        if (sharedInstance == null) {
            init();
            if (sharedInstance == null)
                throw new LauncherException("Current operating system does not support this operation");
        }
        return sharedInstance;
    }
    
    /**
     * programType is one of the PROG_ constants; implementations throw LauncherException for a
     * type they cannot handle.
     */
    public abstract String getCommand(int programType, String wrapperCode) throws Exception;
}
