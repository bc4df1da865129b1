package gov.velvetro.controls.daq.util;

import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Manager for eventual exit of DataAccessEngine.
 */
public class EngineShutdown {
    
    private static final boolean debug = false;
    
    private static boolean shuttingDown = false;

    
    /**
     * Shared by all callers; Vector locks each single call.
     */
    private static Vector<ShutdownObserver> shutdownObservers = new Vector<>();
    
    private static int numAdds = 0;
    private static int numDeletes = 0;
    
    /**
     * Add an observer to be told about shutdown.
     * 
     * @param restartObserver Class that implements the {@link ShutdownObserver} interface.
     */
    public static void addObserver(ShutdownObserver restartObserver) {
        // The counts only feed dumpPools; deleting an observer that isn't registered still counts.
        ++numAdds;
        shutdownObservers.addElement(restartObserver);
    }

    /**
     * Delete a ShutdownObserver from the list of shutdown observers.
     * 
     * @param restartObserver Class that implements the {@link ShutdownObserver} interface.
     */
    public static void deleteObserver(ShutdownObserver restartObserver) {
        ++numDeletes;
        shutdownObservers.removeElement(restartObserver);
    }

    /**
     * @return true if shutdown is in progress, otherwise false.
     */
    public static boolean shuttingDown() {
        return shuttingDown;
    }
    
    
    /**
     * Start DAE shutdown process. Tell all registered observers
     * to start shutting down their associated tasks.
     * @param reason a String with the reason for the shutdown.
     */
    public static void beginShutdown(String reason) {
        System.out.println("EngineShutdown, beginShutdown at: " + new Date());
        // Set before any observer is called, so observers see shuttingDown() as true while they
        // shut down.
        shuttingDown = true;
        ShutdownObserver shutdownObserver = null;
        // Observers are called newest first, and each is removed even if it throws, so one failure
        // can't stop the loop. An observer added during shutdown is called too.
        while (!shutdownObservers.isEmpty()) {
            shutdownObserver = shutdownObservers.lastElement();
            try {
                shutdownObserver.engineShutdown(reason);
            } catch (Exception e) {
                System.out.println("Shutdown.shutdown exception for " + shutdownObserver + " " + e);
            } finally {
                shutdownObservers.removeElement(shutdownObserver);
            }
        }
        try {
            // Fixed two-second pause after all observers return; an interrupt only cuts it short.
            Thread.sleep(2000);
        } catch (Exception ex) {
        }
        System.out.println("EngineShutdown, beginShutdown complete at: " + new Date());
    }

    
    /**
     * Reports the add and delete counts and the registered observers; the arguments are ignored.
     * @param brief ignored
     * @param hour ignored
     * @param minute ignored
     * @param detail ignored
     * @param dot ignored
     * @param counts ignored
     * @param sData ignored
     * @param sai ignored
     * @return a statistics string.
     */
    public static String dumpPools(boolean brief, boolean hour, boolean minute, boolean detail,
                            boolean dot, boolean counts, boolean sData, boolean sai) {
        StringBuffer buff = new StringBuffer();
        
        buff.append("EngineShutdown, adds: " + numAdds + ", deletes: " + numDeletes);
        ShutdownObserver so = null;
        Enumeration<ShutdownObserver> enumObservers;
        for (enumObservers = shutdownObservers.elements(); enumObservers.hasMoreElements(); ) {
            so = enumObservers.nextElement();
            buff.append("\r\n\t" + so.toString());
        }
        buff.append("\r\n");
        
        return buff.toString();
    }

    
}
