/*
 * Assembles a server from a ServerJobManager built with the given JobFactory and a connection
 * factory chosen by configuration, joined by a JobManagerConnectionListener. Constructors chain
 * from a default configuration name, to a named configuration loaded by ConfigurationLoader, to
 * explicit properties. Listener and count queries pass straight to the job manager, and isDisposed
 * reflects only the job manager.
 */
package gov.velvetro.controls.service.dmq.impl2;

import gov.velvetro.controls.service.dmq.ConfigurationLoader;
import gov.velvetro.controls.service.dmq.Disposable;
import gov.velvetro.controls.service.dmq.auth.LoginPolicyFactory;

import java.util.Properties;

/**
 * DAQ server.
 */
public class DaqServer implements Disposable {

    private final ConnectionFactory conFac;
    private final ServerJobManager jobMan;

    public DaqServer(JobFactory jobFac) {
        this(DEFAULT_CONFIG_NAME, jobFac);
    }

    public DaqServer(String configName, JobFactory jobFac) {
        this(ConfigurationLoader.getProperties(configName), jobFac);
    }

    public DaqServer(Properties props, JobFactory jobFac) {
        if ((props == null) || (jobFac == null)) {
            throw new NullPointerException();
        }
        // The login policy comes from the same properties and is set on the context before the job
        // manager is built with it.
        JobContext ctx = new JobContext("DMQ-Server");
        ctx.setLoginPolicy(LoginPolicyFactory.createPolicy(props));
        ServerJobManager tempJobMan = null;
        ConnectionFactory tempConFac = null;
        try {
            tempJobMan = new ServerJobManager(ctx, jobFac);
            tempConFac = ConnectionFactory.newInstance(props);
            // Registered before either init call, so connection changes the factory reports during
            // its own init already reach the listener.
            JobManagerConnectionListener jmcl = new JobManagerConnectionListener(tempJobMan, tempConFac);
            tempConFac.addConnectionListener(jmcl);
            tempJobMan.init(props);
            tempConFac.init(props);
            this.jobMan = tempJobMan;
            this.conFac = tempConFac;
        }
        catch (RuntimeException ex) {
            // Disposes whatever was built, factory before manager, then rethrows; the fields stay
            // unassigned because construction never completes.
            if (tempConFac != null) {
                tempConFac.dispose();
            }
            if (tempJobMan != null) {
                tempJobMan.dispose();
            }
            throw ex;
        }
    }

    /**
     * Adds a job listener.
     *
     * @param l Job listener
     */
    public void addJobListener(JobListener l) {
        jobMan.addJobListener(l);
    }

    /**
     * Removes the specified job listener.
     *
     * @param l Job listener
     */
    public void removeJobListener(JobListener l) {
        jobMan.removeJobListener(l);
    }

    /**
     * Gets the number of active jobs.
     *
     * @return Active job count
     */
    public int getJobCount() {
        return jobMan.getJobCount();
    }

    @Override
    public boolean isDisposed() {
        return jobMan.isDisposed();
    }

    @Override
    public void dispose() {
        // Same order as the constructor's failure cleanup: factory first, then job manager.
        conFac.dispose();
        jobMan.dispose();
    }

    /**
     * Default configuration name.
     */
    private static final String DEFAULT_CONFIG_NAME = "rabbit-2-server";
}
