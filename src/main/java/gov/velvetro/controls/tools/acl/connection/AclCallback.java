package gov.velvetro.controls.tools.acl.connection;

/**
 * Implementations receive every reply, including ERROR: and WARNING: text, keyed by the
 * callbackData given when the request was started.
 */
public interface AclCallback {
    /**
     * Callback function that is invoked when an ACL Request completes
     *
     * @param callbackData can be used by callers to uniquely identify a callback, typically
     * it is the ACL_ID for an ACL request.
     * @param response is the ACL script's response, including any ERROR: messages.
     */
    void aclCallback(String callbackData, String response);
}
