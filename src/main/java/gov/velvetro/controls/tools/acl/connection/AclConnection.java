package gov.velvetro.controls.tools.acl.connection;

import gov.velvetro.controls.service.dmq.DaqClient;
import gov.velvetro.controls.service.dmq.DefaultCredentialHandler;

/**
 * AclConnection provides an interface between the AD ACL scripting service and Java
 * applications.
 *
 * @see gov.velvetro.controls.tools.acl.connection.AclCallback
 */
public class AclConnection implements AclCallback {   
    private final DaqClient client = new DaqClient();
    private final AclManager aclManager = new AclManager(client);
    /**
     * Monitor shared by aclCallback and the polling loop in sendRequest(String) to hand over
     * response.
     */
    protected final Boolean lock = true;
    /**
     * Latest reply not starting with WARNING:; null means the current synchronous
     * request has no answer yet.
     */
    protected String response = null;

    public AclConnection() {  
        client.setCredentialHandler(new DefaultCredentialHandler());
    }
    
    public static void main(String args[]) {
        // Running the main method lets us easily run and test this class.
        final AclConnection conn = new AclConnection();
        // No arguments runs the synchronous path; any argument at all selects the callback path.
        boolean isImmediateCall = args.length == 0;

        try {
	    if (isImmediateCall) {
                // An "immediate" call is a request to the ACL service that is synchronously
                // fulfilled, possibly with an error.
                System.out.println("IMMEDIATE: Establishing Acl Connection");
                System.out.println(conn.sendRequest("read G:SCTIME"));
		
	    } else {
                // An asynchronous call to ACL returns immediately and the result will be returned
                // back to the caller through a call back.
                System.out.println("CALLBACK: Establishing Acl Connection");

                // Define a call back that prints the response to the console.
                class Temp implements AclCallback {
    		    public void aclCallback(String sACL, String sResponse) {
                        System.out.println(sResponse);
                    }
                }

                // Send two requests in rapid succession
                conn.sendRequest("RequestID1", "read G:SCTIME", "", null, null, null, null, new Temp());
                conn.sendRequest("RequestID2", "read M:OUTTMP", "", null, null, null, null, new Temp());

                // Gives both callbacks up to 10 000 ms to arrive before everything is cancelled.
                Thread.sleep(10 * 1000);
                conn.cancelAllRequests();
                System.out.println("Acl Connection Cleanup : COMPLETED");
	    }
        } catch (Exception e) {
            System.out.println("Acl Command Failed: " + e);
        }
    }

    /**
     * Invoke a synchronous ACL request.
     * @return ACL's response.
     * @throws Exception if the sendRequest fails.
     */
    public String sendRequest(AclRequest aclData) throws Exception {
        return sendRequest(aclData.toString());
    }

    /**
     * Invoke a synchronous ACL request.
     * @return ACL's response.
     * @throws Exception if the sendRequest fails.
     */
    public String sendRequest(String sRequest) throws Exception {
        // Reset first so a reply cached by an earlier call is not returned for this request.
        response = null;
        // The id must not already be registered, because AclManager drops a request whose key is
        // still in its task map.
        String id = "RequestID" + System.currentTimeMillis();
        AclRequest params = new AclRequest();
        params.scriptInfo.ACLCode = sRequest;

        // This object is the callback, so the reply reaches response through aclCallback.
        aclManager.startRequest(id, params.toString(), this);

        // Loop so this request is "synchronous" but times out after 60 seconds.
        long lStartTime = System.currentTimeMillis();
        long timeoutMs = 60 * 1000;
        boolean isTimedOut = System.currentTimeMillis() - lStartTime >= timeoutMs;
        boolean isWait = true;
        // Polls every 10 ms until a reply is cached or 60 000 ms pass.
        while (isWait && !isTimedOut) {
            isTimedOut = System.currentTimeMillis() - lStartTime >= timeoutMs;
            try { Thread.sleep(10); } catch(Exception e) { /* Ignore */ }
            synchronized (lock) {
                isWait = response == null;
            }
        }

        // Runs on both success and timeout so the id is released in the manager.
        aclManager.cancelRequest(id); // Clean up any Java resources used by this request.
        // Timeout takes precedence even if a reply landed during the last sleep. Scripts that only
        // answer with WARNING: also end here, since those replies are never cached.
        return isTimedOut ? "ERROR: Acl Timed out" : response;
    }

    /**
     * Initiate an asynchronous ACL request.
     *
     * @param callbackData (e.g. an ACL ID) returned when this request completes.
     * @param aclCode is the script's ACLCode.
     * @param defaultDataEvent see AD ACL service documentation.
     * @param settingsFlags an array of flags in the order handleArrayDevices, isPersistent,
     * noSettings, noStaleErrors. If specified, these values are sent as flags to the ACL service.
     * When null (or not initialized) they are left at their defaults.
     * @param substituteDevices describe devices to be substituted, see AD ACL service documentation
     * @param substituteStrings describe strings to be substituted, see AD ACL service documentation
     * @param returnSymbols describe symbols to be returned, see AD ACL service documentation
     * @param callback object that implements method aclCallback(String callbackData, String response)
     * where response is the ACL script's response, including any ERROR: messages.
     *
     */
    public void sendRequest(String callbackData, String aclCode, String defaultDataEvent,
            boolean[] settingsFlags, 
            String substituteDevices, String substituteStrings, String returnSymbols,
            AclCallback callback) throws Exception {
        AclRequest params = new AclRequest();
        params.scriptInfo.ACLCode = aclCode;
        params.scriptInfo.defaultDataEvent = defaultDataEvent;
        // Flags map by position. Missing entries keep the AclRequest defaults, and entries past
        // index 3 are ignored.
        for (int i = 0; settingsFlags != null && i < settingsFlags.length; i++) {
            switch(i) {
                case 0: params.scriptInfo.handleArrayDevices = settingsFlags[i]; break;
                case 1: params.scriptInfo.isPersistent = settingsFlags[i]; break;
                case 2: params.scriptInfo.noSettings = settingsFlags[i]; break;
                case 3: params.scriptInfo.noStaleErrors = settingsFlags[i]; break;
                default:
            }
        }
        // A null argument falls back to the default: {""} here and {"$_value"} for return symbols.
        params.scriptInfo.substituteDevices = parse(substituteDevices, "");
        params.scriptInfo.substituteStrings = parse(substituteStrings, "");
        params.scriptInfo.returnSymbols = parse(returnSymbols, "$_value");

        aclManager.startRequest(callbackData, params.toString(), callback);
    }

    /**
     * Short form; every script option other than ACLCode keeps its AclRequest default.
     */
    public void sendRequest(String callbackData, String aclCode, AclCallback callback) throws Exception {
        AclRequest params = new AclRequest();
        params.scriptInfo.ACLCode = aclCode;
        aclManager.startRequest(callbackData, params.toString(), callback);
    }

    /**
     * Cancel a request.
     * @param callbackData an ID that specifies the request being cancelled.
     * This parameter must match the object passed to sendRequest(). Note that
     * this same requirement applies to all cancel requests.
     */
    public void cancelRequest(String callbackData) {
        aclManager.cancelRequest(callbackData);
    }

    /**
     * Cancel all outstanding requests.
     */
    public void cancelAllRequests() {
        aclManager.cancelAllRequests();
    }

    /**
     * Splits on commas, e.g. "A,B" gives {"A","B"}. A null input leaves {defaultValue}, or an
     * empty array when defaultValue is null.
     */
    private String[] parse(String commaString, String defaultValue) {
        String[] values = { defaultValue };
        if (defaultValue == null)
            values = new String[0];
        try {
            values = commaString.split(",");
        } catch(Exception e ) {
            /* Ignore */
        }
        return values;
    }

    /**
     * Cache the response to synchronous calls; warnings are not cached.
     */
    public void aclCallback(String callbackData, String response) {
        // Dropping warnings keeps the synchronous loop waiting for a real reply; errors end the
        // wait. The prefix test ignores case.
        if (!response.toUpperCase().startsWith("WARNING:")) {
            synchronized (lock) {
                this.response = response;
            }
        }
        return;
    }
}
