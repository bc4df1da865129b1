/*
 * Saves setting snapshots to the database through a SetLoggerQueue, whose visitor calls
 * handleMessage. logSets decides which readings are queued. It skips a repeat of the same state
 * unless that state is MOVE or PEND, and skips BEAM_OK right after MOVE or PEND. It also skips
 * readings while logging is disabled or the queue is over its limit. handleMessage saves each
 * snapshot and pauses for the interval once the queue is empty.
 */
package gov.velvetro.controls.webapps.autotune;

import java.sql.SQLException;
import java.util.logging.Level;

public class SCLSetLogger extends AbstractServletContextListener {
    private int setLogInterval;
    /**
     * Stays false if the logging bit cannot be read from the DB.
     */
    private boolean logEnabled = false;
    private SetLoggerQueue queue;
    
    @Override
    protected void initialize() {
        setSetLogInterval(getParameters().getSetLogInterval());
        
        try {
            logEnabled = attributes.getDb().isLog();
        }
        catch (SQLException ex) {
            getLogger().log(Level.SEVERE, "Unable to read logging bit", ex);
        }
        getLogger().config(logEnabled ? "Logging is enabled" : "Logging is NOT enabled");
        
        queue = new SetLoggerQueue(getLogger(), new SetLoggerQueue.Visitor() {public void visit(SetLoggerQueue.LogMessage message) {
            handleMessage(message.getReadingData());
        }}, getParameters().getSetLogQFlushLimit());
    }

    @Override
    protected void destroy() {
        // Zeroed so handleMessage skips its pause after shutdown starts.
        setSetLogInterval(0);
        queue.stop();
    }

    public void setLogEnabled(String user, boolean enabled) throws SQLException {
        attributes.getDb().setLog(user, enabled);
        logEnabled = enabled;
    }
    public boolean isLogEnabled() {
        return logEnabled;
    }

    /**
     * Compared by identity, not by value.
     */
    private TuneState prevTuneState = null;
    public void logSets(ReadingData readingData) {
        TuneState tuneState = readingData.getTuneState();
        try {
            // The same state object is logged again only while it is MOVE or PEND.
            if (tuneState == prevTuneState && !tuneState.isMOVE() && !tuneState.isPEND())
                return;

            // Example: a MOVE reading followed by BEAM_OK; the BEAM_OK reading is not logged.
            if (prevTuneState != null && tuneState.isBEAM_OK() && (prevTuneState.isMOVE() || prevTuneState.isPEND()))
                return;

            if (!logEnabled) {
                getLogger().info("Setting log disabled");
                return;
            }
            
            int maxQ = getParameters().getMaxSetLogQLength();
            // A maxQ of 0 or less means no cap; with maxQ 5, a record is dropped while 6 are
            // queued.
            if (maxQ > 0 && queue.length() > maxQ) {
                getLogger().warning("Setting log record dropped. Q 2 long");
                return;
            }
            
            int queueLength = queue.insertMessage(readingData);
            getLogger().info("Queueing Setting log: " + queueLength);
        }
        finally {
            // Runs even on early returns, so filtered readings still count as the previous state.
            prevTuneState = tuneState;
        }
    }

    private void handleMessage(ReadingData readingData) {
        try {
            attributes.getDb().saveLogFile(readingData);
            getLogger().info("Settings logged");
            // Pauses only once the queue has drained and the interval is positive, so a backlog is
            // written without pauses.
            if (queue.length() == 0 && getSetLogInterval() > 0) {
                try {
                    Thread.sleep(setLogInterval);
                }
                catch (InterruptedException ex) {
                }
            }
        }
        catch (SQLException ex) {
            // Failures are logged and not rethrown.
            getLogger().log(Level.SEVERE, "Setting Log error", ex);
        }
        catch (RuntimeException ex) {
            getLogger().log(Level.SEVERE, "Setting Log error", ex);
        }
    }
    
    /**
     * The interval is read and written under the listener's lock because destroy changes it.
     */
    private synchronized int getSetLogInterval() {
        return setLogInterval;
    }
    private synchronized void setSetLogInterval(int setLogInterval) {
        this.setLogInterval = setLogInterval;
    }
}
