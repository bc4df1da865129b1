/*
 * Per-job channel to where the job runs: heartbeat, data sending toward the target device and
 * disposal.
 */
package gov.velvetro.controls.service.dmq.impl2;

import gov.velvetro.controls.service.dmq.Disposable;
import gov.velvetro.controls.service.dmq.JobException;
import gov.velvetro.controls.service.proto.DAQData;

public interface JobProxy<J extends DistributedJob> extends Disposable {
    
    public void sendHeartbeat();
    public void sendData(String deviceName, DAQData.Reply data) throws JobException;
    
}
