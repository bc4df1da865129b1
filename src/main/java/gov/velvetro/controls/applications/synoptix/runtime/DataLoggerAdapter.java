/*
 * Lazily loads a data logger window class named by a system property and drives it by reflection.
 * getInstance builds the single adapter once. If the class is missing or is not a JFrame, it logs
 * this and returns null from then on. The window itself is created on first use. When the class
 * has a public load(Collection) method, load passes the keys to it and then shows the window.
 */
package gov.velvetro.controls.applications.synoptix.runtime;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;

public class DataLoggerAdapter {

    private static final String IMPL_NAME
        = System.getProperty("Synoptic.data-logger-impl",
                             "gov.velvetro.controls.applications.D44.DataLoggerViewer");
    
    private static final Logger log
        = Logger.getLogger(DataLoggerAdapter.class.getName());

    
    private static DataLoggerAdapter instance;
    
    private static boolean initialized;

    public static synchronized DataLoggerAdapter getInstance() {
        if (!initialized) {
            try {
                instance = new DataLoggerAdapter();
            } catch (ClassNotFoundException e) {
                log.info("Data logger implementation not found");
            } catch (Throwable e) {
                log.log(Level.SEVERE, "Cannot create data logger adapter", e);
            } finally {
                // Set even on failure, so a missing implementation is not looked up again on later
                // calls.
                initialized = true;
            }
        }
        return instance;
    }

    private final Class<? extends JFrame> clazz;

    private final Method loadMethod;
    
    private JFrame dataLoggerFrame;

    private DataLoggerAdapter() throws ClassNotFoundException, Throwable {
        // asSubclass throws ClassCastException for a class that is not a JFrame, which getInstance
        // logs as severe.
        clazz = Class.forName(IMPL_NAME).asSubclass(JFrame.class);
        loadMethod = findLoadMethod(clazz);
        log.config("Created " + this);
    }

    private Method findLoadMethod(Class<?> clazz) {
        try {
            return clazz.getMethod("load", Collection.class);
        } catch (NoSuchMethodException e) {
            // A class without load still works; load then only opens the window.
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
        final JFrame frame = clazz.newInstance();
        // Hiding instead of disposing keeps the single frame for reuse on the next open.
        frame.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
        return frame;
    }

    public void open() throws Exception {
        final JFrame frame = getDataLoggerFrame();
        frame.setVisible(true);
        // Clears only the iconified bit, so a window that was minimized while maximized comes back
        // maximized.
        frame.setExtendedState(frame.getExtendedState() & ~JFrame.ICONIFIED);
    }

    public void load(Collection<String> keys) throws Exception {
        if (loadMethod != null) {
            final Object o = getDataLoggerFrame();
            loadMethod.invoke(o, keys);
        }
        open();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[impl=" + IMPL_NAME + "]";
    }
}
