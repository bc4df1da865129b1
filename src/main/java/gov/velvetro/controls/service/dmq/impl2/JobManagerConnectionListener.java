/*
 * Adapts a boolean connection event to JobManager: on connect it fetches the current remote from
 * the connection factory, on disconnect it passes null.
 */
package gov.velvetro.controls.service.dmq.impl2;

import gov.velvetro.controls.service.dmq.ConnectionListener;

public class JobManagerConnectionListener implements ConnectionListener {
    
    private final JobManager jobMan;
    private final ConnectionFactory conFac;
    
    public JobManagerConnectionListener(JobManager jobMan, ConnectionFactory conFac) {
        if ((jobMan == null) || (conFac == null)) throw new NullPointerException();
        this.jobMan = jobMan;
        this.conFac = conFac;
    }
    
    @Override
    public void connectionChanged(boolean connected) {
        RemoteInterface remote = connected ? conFac.getRemote() : null;
        jobMan.connectionChanged(remote);
    }

}
