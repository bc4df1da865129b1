/*
 * Keeps the last reply set for one request; setValue stores it and notifies subscribed jobs while
 * holding the lock that getValue also takes.
 */
package gov.velvetro.controls.service.dmq.impl.simulation;

import gov.velvetro.controls.service.proto.DAQData;

public class Cache extends AbstractServant {
    
    private DAQData.Reply value;

    public Cache(String dataRequest) {
        super(dataRequest);
    }
    
    public synchronized DAQData.Reply getValue() {
        return value;
    }
    
    public synchronized void setValue(DAQData.Reply reply) {
        value = reply;
        fireDataChanged(reply);
    }
}
