/*
 * Loads a JFrame subclass by reflection, named by a system property with a default, and shows it
 * as one shared data logger window. getInstance tries construction once; a missing class or any
 * other failure is logged and leaves the instance null for later calls. The frame is created on
 * first use and reused. load passes channels to the class's optional public load(Collection)
 * method, then shows the window.
 */
package gov.velvetro.controls.applications.synoptixatnova.runtime;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;

public class DataLoggerAdapter {
    
    /**
     * Read once when the class initializes, so later changes to the property have no effect.
     */
    private static final String   IMPL_NAME   = System.getProperty("Synoptic.data-logger-impl"   , "gov.velvetro.controls.applications.D44.DataLoggerViewer");
    
    private static final Logger   log         = Logger.getLogger(DataLoggerAdapter.class.getName());
    
    private static DataLoggerAdapter instance    = null;
    /**
     * Set in finally, so a failed construction is never retried and callers keep getting null.
     */
    private static boolean           initialized = false;
    
    public static synchronized DataLoggerAdapter getInstance() {
        if (!initialized) {
            try {
                instance = new DataLoggerAdapter();
            } catch (ClassNotFoundException e) {
                log.info("Data logger implementation not found");
            } catch (Throwable x) {
                log.log(Level.SEVERE, "Cannot create data logger adapter", x);
            } finally {
                initialized = true;
            }
        }
        return instance;
    }
    
    // ------------------------------------------------------------------------
    
    private final Class<? extends JFrame> clazz;
    /**
     * Null when the class has no public load(Collection) method; load then only opens the window.
     */
    private final Method                  loadMethod;
    private       JFrame                  dataLoggerFrame;
    
    private DataLoggerAdapter() throws ClassNotFoundException, Throwable {
        // asSubclass throws ClassCastException if the class does not extend JFrame, and
        // getInstance logs that as severe.
        clazz      = Class.forName(IMPL_NAME).asSubclass(JFrame.class);
        loadMethod = findLoadMethod(clazz);
        log.config("Created " + this);
    }
    
    @SuppressWarnings("unchecked")
    private Method findLoadMethod(Class<?> implClass) {
        try {
            return implClass.getMethod("load", new Class[] { Collection.class });
        } catch (NoSuchMethodException x) {
            return null;
        }
    }
    
    public synchronized JFrame getDataLoggerFrame() throws Exception {
        if (dataLoggerFrame == null) {
            dataLoggerFrame = createDataLoggerFrame();
        }
        return dataLoggerFrame;
    }
    
    private JFrame createDataLoggerFrame() throws Exception {
        JFrame f = clazz.newInstance();
        // Hiding instead of disposing keeps the cached frame reusable by later open calls.
        f.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
        return f;
    }
    
    public void open() throws Exception {
        JFrame f = getDataLoggerFrame();
        f.setVisible(true);
        // Clears only the ICONIFIED bit, so a minimized window is restored while a maximized state
        // is kept.
        f.setExtendedState(f.getExtendedState() & ~JFrame.ICONIFIED);
    }
    
    public void load(Collection<String> channels) throws Exception {
        if (loadMethod != null) {
            Object dataLogger = getDataLoggerFrame();
            loadMethod.invoke(dataLogger, channels);
        }
        open();
    }
    
    @Override
    public String toString() {
        return getClass().getSimpleName() + "[impl=" + IMPL_NAME + "]";
    }
}
