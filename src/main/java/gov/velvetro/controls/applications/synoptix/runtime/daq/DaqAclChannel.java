package gov.velvetro.controls.applications.synoptix.runtime.daq;

import gov.velvetro.controls.applications.syndi.runtime.daq.DaqChannel;

/**
 * A data acquisition channel whose requests are carried out by an AclListener.
 */
public interface DaqAclChannel extends DaqChannel {

    /**
     * Links this Acl channel to the listener that handles its requests
     * 
     * @param requestID identifies Acl request within a collection
     * @param listener handler of the requests
     */
    public void setAclListener(int requestID, AclListener listener);

}
