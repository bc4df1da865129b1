package gov.velvetro.controls.daq.util;

import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.StateEvent;
import gov.velvetro.controls.servers.dae.DAE;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * Manager for eventual restart of DataAccessEngine.
 */
public class EngineRestart implements DataEventObserver {
    
    /**
     * Both lists are guarded by the lock on restartObservers; restartObjectors holds only the
     * observers that refused the latest attempt.
     */
    private static List<RestartObserver> restartObservers = new LinkedList<>();
    private static List<RestartObserver> restartObjectors = new LinkedList<>();
    
    private static Date firstRestartRequest = null;
    private static Date lastRestartRequest = null;
    private static int numRestartRequests = 0;
    /**
     * Nothing here clears restartRequested, so once set, every later attempt and event update
     * counts as a retry.
     */
    private static boolean restartRequested = false;
    
    private static EngineRestart eventObserver = null;

    /**
     * Add an observer to restart objection.
     * 
     * @param restartObserver Class that implements the {@link RestartObserver} interface.
     */
    public static void addObserver(RestartObserver restartObserver) {
        synchronized (restartObservers) {
            restartObservers.add(restartObserver);
        }
    }

    /**
     * Delete a RestartObserver from the list of restart observers.
     * 
     * @param restartObserver Class that implements the {@link RestartObserver} interface.
     */
    public static void deleteObserver(RestartObserver restartObserver) {
        synchronized (restartObservers) {
            restartObservers.remove(restartObserver);
            // Also dropped from the objectors so the report no longer lists it.
            restartObjectors.remove(restartObserver);
        }
    }

    /**
     * Add EngineRestart as an observer of a StateEvent.  When the event ends
     * we will try another restart attempt.
     * @param stateEvent a StateEvent to be observed.
     */
    public static void addObjectionObserver(StateEvent stateEvent) {
        // One shared instance observes every StateEvent passed in.
        if (eventObserver == null) {
            eventObserver = new EngineRestart();
        }
        stateEvent.addObserver(eventObserver);
    }

    /**
     * If we have a restart in progress, then attempt the restart.  This method
     * would typically be called after a event which had objected to a restart
     * is over.
     */
    public static void attemptDeferredRestart() { 
        if (restartRequested) { 
            attemptRestart();
        }
    }

    /**
     * @return true if a restart request is in progress.
     */
    public static boolean isRestartRequested() {
        return restartRequested;
    }

    /**
     * Attempt to restart the engine if no observer refuses the restart.
     * @return "Restarting engine" if no observer refuses, otherwise the statistics report.
     */
    public static String attemptRestart() {
        if (!restartRequested) {
            restartRequested = true;
            firstRestartRequest = lastRestartRequest = new Date();
        } else {
            lastRestartRequest = new Date();
        }
        // Every call counts, the first included, so the count is at least 1 once a request exists.
        numRestartRequests++;
        System.out.println("Attempting an engine restart at " + lastRestartRequest);
        if (numRestartRequests > 1) {
            System.out.println("Number of restart requests: "
                            + numRestartRequests + ", first: "
                            + firstRestartRequest);
        }        
        synchronized (restartObservers) {
            // Rebuilt on each attempt. isRestartRefused is called while the lock is held, and a
            // single refusal blocks the restart.
            restartObjectors.clear();
            for (RestartObserver restartObserver : restartObservers) {
                if (restartObserver.isRestartRefused()) {
                    restartObjectors.add(restartObserver);
                }
            }
            // No registered observers means no refusals, so the engine restarts at once.
            if (restartObjectors.isEmpty()) {
                DAE.restartEngine();
                return "Restarting engine";
            }
            return reportStatistics();
        }
    }

    /**
     * Called when a previous objection to restart has been completed.  Start a
     * restart in progress.
     */
    @Override
    public void update(DataEvent event, DataEvent updateEvent) { 
        // Any update from an observed event retries only while a request is pending.
        if (restartRequested) {
            attemptRestart(); 
        }
    }

    /**
     * Ignore inputs and report statistics.
     * @param brief ignored
     * @param hour ignored
     * @param minute ignored
     * @param detail ignored
     * @param dot ignored
     * @param counts ignored
     * @param sData ignored
     * @param sai ignored
     * @return statistics string
     */
    public static String dumpPools(boolean brief, boolean hour, boolean minute, boolean detail,
                                   boolean dot, boolean counts, boolean sData, boolean sai) {
        return reportStatistics();
    }
    
    /**
     * Just like dumpPools.
     * @return statistics string
     */
    public static String reportStatistics() {
        StringBuffer buff = new StringBuffer();
        if (!restartRequested) {
            buff.append("EngineRestart, no restarts have been requested");
        } else {
            buff.append("EngineRestart, numRestarts: "
                    + numRestartRequests
                    + ", first: "
                    + firstRestartRequest
                    + ", last: "
                    + lastRestartRequest
                    + ", objectors: ");
            // Same lock as attemptRestart, so the objector list isn't rebuilt while it is read.
            synchronized (restartObservers) {
                for (RestartObserver ro : restartObjectors) {
                    buff.append("\r\n\t" + ro.toString());
                }
            }
        }
        buff.append("\r\n");
        return buff.toString();
    }
}
