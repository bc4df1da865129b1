/*
 * Management view of a job manager: identity, disposed or active state, creation time and running
 * counts of connections and jobs.
 */
package gov.velvetro.controls.service.dmq.impl2;

import java.util.Date;

public interface JobManagerMBean {
    
    public String getId();
    public String getStateInfo();
    public Date getCreationTime();
    public int getConnectCount();
    public int getDisconnectCount();
    public int getPresentJobCount();
    public int getCreatedJobCount();
    public int getTerminatedJobCount();
    
}
