package gov.velvetro.controls.tools.acl.connection;

import gov.velvetro.controls.service.dmq.DaqClient;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Logger;

/**
 * Holds one AclTask per callbackData key, runs each on a cached thread pool, and shares a single
 * aclID across all requests.
 */
public class AclManager {
    private static final Logger log = Logger.getLogger(AclManager.class.getName());
    private final ExecutorService exec = Executors.newCachedThreadPool();
    protected final HashMap<String, AclTask> tasks = new HashMap<String, AclTask> ();
    protected boolean areAllCancelled = false;
    private final DaqClient client;
    private String aclID;

    /**
     * Class constructor.
     * 
     */
    public AclManager(DaqClient client) {
        this.client = client;
	// Four colon-separated fields; startRequest relies on split producing exactly indexes 0 to 3.
	aclID = "AclID:JavaApplication:"+System.currentTimeMillis()+":"+(int)(1000*Math.random());
    }

    /**
     * Submit an ACL request in a ThreadPool for asynchronous execution.
     *
     * @param callbackData can be used by callers to uniquely identify a callback, typically
     * it is the ACL_ID for an ACL request.
     * @param params contain data required to run an ACL request.
     * @param callback object that implements method aclCallback(String sACL, String response)
     * where sACL is the script's ACL ID and response is the ACL script's response, including any ERROR: messages.
     * 
     */
    public void startRequest(String callbackData, String params, AclCallback callback) {
        // After cancelAllRequests this manager accepts nothing more.
        if (areAllCancelled)
            return;

        // Rebuild the ACL ID with the JavaApplication name.
	String[] sParts = aclID.split(":");
	// Keeps fields 0, 2 and 3 and forces field 1, e.g. "AclID:X:123:45" becomes
	// "AclID:JavaApplication:123:45".
	aclID = sParts[0]+":JavaApplication:"+sParts[2]+":"+sParts[3];

        // Do not add duplicate requests:
        String sKey = callbackData;
        boolean isDuplicate = false;
        synchronized (tasks) {
            isDuplicate = tasks.containsKey(sKey);
        }
        // A key already present means the new request is silently dropped, not queued.
        if (!isDuplicate) {
            // Create a new request that can be cancelled through Java or ACL.
            try {
                AclTask request = new AclTask(aclID, client, callbackData, params, callback, tasks);
                synchronized (tasks) {
                    tasks.put(sKey, request);
                }
                exec.submit(request);
            } catch (Exception e) {
                log.severe(e.toString());
            }
        }
    }

    /**
     * Cancel a request.
     *
     * @param callbackData an ID that specifies the request being cancelled.
     * This parameter must match the object passed to sendRequest().
     *
     */
    public void cancelRequest(String callbackData) {
        if (areAllCancelled)
            return;

        // Concatenation turns a null id into the key "null".
        String sKey = "" + callbackData;
        synchronized (tasks) {
            if (tasks.containsKey(sKey))
                tasks.get(sKey).cancel(false);
            // remove is a no-op when the key is absent.
            tasks.remove(sKey);
        }
    }

    /**
     * Cancel all requests.
     */
    public void cancelAllRequests() {
        // Set before draining so that startRequest and cancelRequest return early from now on.
        areAllCancelled = true;
        List<String> requestIds = new LinkedList<String>();
        synchronized (tasks) {
            for (String id : tasks.keySet())
                requestIds.add(id);
        }
        for (String id : requestIds) {
            AclTask request = null;
            synchronized (tasks) {
                request = tasks.get(id);
            }
            try {
                request.cancel(true);
            } catch(Exception e) {
                /* Ignore */
            }
        }

        // Asks the ACL service to cancel by aclID only when tasks were still registered. A failure
        // there is ignored.
        boolean isCancelledInACL = false;
        synchronized (tasks) {
            isCancelledInACL = !tasks.isEmpty();
            tasks.clear();
        }
        if (isCancelledInACL) {
            try {
                new AclSettings(client).cancelAllRequests(aclID);
            } catch (Exception e) {
                /* Ignore */
            }
        }
    }
}
