package gov.velvetro.controls.applications.synoptix.runtime.daq;

import gov.velvetro.controls.tools.timed.TimedNumber;

/**
 * Handles the requests issued by <code>AclChannel</code>s.
 * 
 */
public interface AclListener {

    /**
     * Starts Acl request
     * 
     * @param requestID identifies Acl request within a collection
     * @param channel peer to which must be returned Acl result.
     * @param value execution trigger
     */
    public void startRequest(int requestID, AclChannel channel, TimedNumber value);

    /**
     * Cancels previously started Acl request
     * 
     * @param requestID identifies Acl request within a collection
     * @param channel peer to which must be returned Acl result.
     * @param value execution trigger
     */
    public void cancelRequest(int requestID, AclChannel channel, TimedNumber value);

    /**
     * Sets Acl request parameters
     * 
     * @param requestID identifies Acl request within a collection
     * @param input index of parameter which value is set
     * @param value parameter value
     */
    public void setRequestParameters(int requestID, int input, TimedNumber value);

}
