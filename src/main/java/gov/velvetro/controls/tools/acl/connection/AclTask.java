package gov.velvetro.controls.tools.acl.connection;

import gov.velvetro.controls.service.dmq.DaqClient;

import java.util.HashMap;
import java.util.logging.Logger;

/**
 * Performs requests to ACLs. Submits ACL request and waits for response.
 * While waiting for completion, periodically queries for request status and
 *     uploads any status changes.
 * Allows client to request cancel of this request to ACL.
 */
public class AclTask implements Runnable {

    /**
     * Timeout code reported when polling outlasts the task deadline; chosen apart from the -3 and
     * -9 codes returned by the ACL calls.
     */
    private static final Logger log = Logger.getLogger(AclTask.class.getName());

    public static final int ERROR_TASK_TIMEOUT = -2;
    public static final int MAX_SETTING_RETRY = 4;

    private int select = 1;
    private int slot = -1;
    private int taskTimeout;

    private final String aclID;                     // ACL ID node
    private final DaqClient client;                 // client to issue commands
    private final String aclRequestID;              // counter at client level
    protected final HashMap<String, AclTask> tasks; // wraps this task
    private final String aclRequest;                // client ACL command string
    private final AclCallback callback;             // client uploads progress
    protected final HashMap<String, Boolean> cancelMap = new HashMap<>();


    /**
     * The task timeout comes from the Synoptic.acl.task-timeout property in milliseconds; a
     * missing or unparsable value gives 60000.
     */
    public AclTask(String aclID, DaqClient c, String id, String request, AclCallback cb, HashMap<String, AclTask> tM) {
        this.aclID        = aclID;
        this.client       = c;
        this.aclRequestID = id;
        this.aclRequest   = request;
        this.callback     = cb;
        this.tasks        = tM;

        int timeout;
        try {
            String s = System.getProperty("Synoptic.acl.task-timeout", "60000");
            timeout = Integer.parseInt(s);

        } catch (final Exception e) {
            timeout = 60000;
        }
        taskTimeout = timeout;
    }

public void run() {

        callback.aclCallback(aclRequestID, "WARNING: Request is Pending");

        // submit acl request
        final AclReadings readings = new AclReadings(client);
        final AclSettings settings = new AclSettings(client);

        final int acl = readings.getConfiguration();            // get a/c config for facility
        // The configuration is split in units of 4096, so 12288 gives nss 3 and select is drawn
        // from 1 to 3; with nss 0, select becomes 0.
        final int nss = acl / 4096;
        String     t0 = "";
        int        rc = 0;
        int        ntries = 0;

        // retry settings increment and die after reaching the retry limit
        boolean die, cancel = false, cancelAll = false;
        // A -9 configuration skips sending and ends in the SERVICE DOWN message.
        if ( acl == -9 ) {
            rc = acl;
        }

        while ( !cancel && ++ntries < MAX_SETTING_RETRY && rc != -9 ) {
            select = Math.min(1 + (int)(Math.random() * nss), nss);
            slot   = readings.getNextSlot(select);
            // With no free slot the send is skipped and the loop ends.
            if ( slot < 0 ) {
                rc = -9;
            }

            // send acl settings request
            try {
                // An rc of -9 is kept rather than sent; any other failure is sent again. 0 or -3
                // sets ntries to the limit and ends the loop.
                rc = (rc == -9 )
                      ? rc
                      : settings.sendRequest(aclID, select, slot, aclRequest);
                    ntries = (rc == 0 || rc == -3)
                      ? MAX_SETTING_RETRY
                      : ntries;
            }
            catch (Exception e) {
                rc =  -9;
                ntries = MAX_SETTING_RETRY;
            }

            // Flags are read under the lock cancel() writes with; containsKey guards get so a
            // missing "All" never unboxes null.
            synchronized (cancelMap) {
                cancel    = cancelMap.containsKey("Cancel");
                cancelAll = cancelMap.containsKey("All") && cancelMap.get("All");
            }
        }

        // keep polling for feedback only if the request was sent
        die = (rc == 0);

        // get request completion feedback

        // check to see if acl, acl setting steps have been successfully completed
        long   tdead;
        long   timeout = ((long)taskTimeout);
        String t  = "";

        // The deadline counts from the start of polling, not from construction.
        tdead = System.currentTimeMillis() + timeout;

        // check request is processed by ACL in order to update client periodically
        while ( !cancel && !Thread.interrupted() && die ) {
            // use acl slot returned/assigned by acl task
            t = readings.getReply(select, slot, acl);

            // Strips the prefix and the field up to the first colon, so "Data: 12: Done" becomes
            // "Done"; without a colon the rest is kept.
            if ( t.startsWith("Data:") ) {
                t= t.substring(5).trim();
                t= t.substring(t.indexOf(":") + 1).trim();
            }

            // Only changed replies reach the client; t0 starts empty, so an empty reply is never
            // reported.
            if ( !t0.equals(t) ) {
                callback.aclCallback(this.aclRequestID, t);
                t0 = t;
            }
            // continue while there is no reply yet or only a warning
            die = "".equals(t) || t.startsWith("Warning:");

            if ( System.currentTimeMillis() > tdead ) {
                rc = ERROR_TASK_TIMEOUT;
                die = false;
            }

            // Reset from client cancel request
            synchronized (cancelMap) {
                cancel = cancelMap.containsKey("Cancel");
                cancelAll = cancelMap.containsKey("All") && cancelMap.get("All");
            }
        }
        // End of While

        // Have we been instructed to terminate the task?
        if ( cancel ) {
            // Has user requested to cancel or
            if (!cancelAll) {
                // With cancelAll set, neither this message nor the ACL cancel is issued.
                callback.aclCallback(aclRequestID, "WARNING: Acl Request : User CANCELLED");
                try {
                    settings.cancelRequest(aclID, select, slot);
                } catch (Exception ignored) {
                }
            }
        } else if (rc == 0) {
            try {
                settings.completeRequest(aclID, select, slot);
            } catch (Exception ignored) {
            }
        } else if (rc == ERROR_TASK_TIMEOUT) {
            callback.aclCallback(aclRequestID, "ERROR: Acl Request : TIMED OUT ");
            try {
                settings.cancelRequest(aclID, select, slot);
            } catch (Exception ignored) {
            }
        } else if ( rc == -3) {
            callback.aclCallback(aclRequestID, "ERROR: Acl Setting : TIMED OUT ");
        } else {
            callback.aclCallback(aclRequestID, "ERROR: Acl Oac : SERVICE DOWN ");
        }

        // We are done with requests, get rid of this task
        readings.stop();

        // The task map is shared with the code that registers tasks, so removal takes its lock.
        synchronized (tasks) {
            tasks.remove(aclRequestID);
        }
    }

    // Requests cancel; with cAll set the request is not cancelled at the ACL
    public void cancel(boolean cAll) {
        synchronized (cancelMap) {
            cancelMap.put("Cancel", Boolean.TRUE);
            cancelMap.put("All", cAll ? Boolean.TRUE : Boolean.FALSE);
        }
    }
}
