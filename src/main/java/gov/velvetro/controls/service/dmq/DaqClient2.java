package gov.velvetro.controls.service.dmq;

import gov.velvetro.controls.service.dmq.auth.LoginPolicyFactory;
import gov.velvetro.controls.service.dmq.impl2.ClientJobManager;
import gov.velvetro.controls.service.dmq.impl2.ConnectionFactory;
import gov.velvetro.controls.service.dmq.impl2.JobContext;
import gov.velvetro.controls.service.dmq.impl2.JobManagerConnectionListener;
import gov.velvetro.controls.service.dmq.impl2.SettingManager;
import gov.velvetro.controls.service.dmq.impl2.TimedSettingManager;

import java.util.Properties;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * DaqClient2 is a client-side proxy to the acquisition server.
 * 
 */
public class DaqClient2 implements Disposable
{
    /**
     * The name of the default configuration.
     */
    public static final String DEFAULT_CONFIG_NAME = "rabbit-2";

    /**
     * Creates a data acquisition client with default configuration.
     */
    public DaqClient2()
    {
        // Uses the "rabbit-2" section of the configuration file.
        this(DEFAULT_CONFIG_NAME);
    }

    /**
     * Creates a data acquisition client with named configuration.
     * 
     * @param configName the name of the configuration
     */
    public DaqClient2(String configName)
    {
        this(ConfigurationLoader.getProperties(configName), new JobContext());
    }

    /**
     * Same as the named-configuration constructor, but the JobContext is built from rqName.
     */
    public DaqClient2(String configName, String rqName)
    {
        this(ConfigurationLoader.getProperties(configName), new JobContext(rqName));
    }

    /**
     * Creates a data acquisition client with given properties.
     * 
     * @param properties
     */
    public DaqClient2(Properties properties)
    {
        this(properties, new JobContext());
    }

    public DaqClient2(Properties props, String reqName)
    {
        this(props, new JobContext(reqName));
    }

    private DaqClient2(Properties properties, JobContext context)
    {
        // Null input fails here, before any manager is built.
        if (properties == null || context == null) {
            throw new NullPointerException();
        }

        jobCtx = context;
        // The policy comes from the properties. setLoginPolicy can replace it later.
        jobCtx.setLoginPolicy(LoginPolicyFactory.createPolicy(properties));

        // Kept in locals so the catch can dispose whatever was built. The final fields are
        // assigned only after every step succeeds.
        SettingManager tmpsetman = null;
        ClientJobManager tmpjobman = null;
        ConnectionFactory tmpconman = null;

        try {
            tmpsetman = new TimedSettingManager();
            tmpjobman = new ClientJobManager(tmpsetman);

            tmpconman = ConnectionFactory.newInstance(properties);
            // Registered before the factory's init, so the listener also sees connection changes
            // raised during init.
            tmpconman.addConnectionListener(new JobManagerConnectionListener(tmpjobman, tmpconman));

            tmpjobman.init(properties);
            tmpconman.init(properties);

            setMan = tmpsetman;
            jobFac = tmpjobman;
            conFac = tmpconman;

        } catch (RuntimeException ex) {
            // Disposes in the reverse order of creation. The original exception is then rethrown
            // unchanged.
            if (tmpconman != null) {
                tmpconman.dispose();
            }

            if (tmpjobman != null) {
                tmpjobman.dispose();
            }

            if (tmpsetman != null) {
                tmpsetman.dispose();
            }

            throw ex;
        }
    }

    /**
     * Creates a new ReadingJob.
     * 
     * @param dataRequest the set of devices to obtain data from
     * @return the reading job
     * @throws JobException
     */
    public ReadingJob createReadingJob(Set<String> dataRequest) throws JobException
    {
        // Every job created here shares this client's single JobContext.
        return jobFac.createReadingJob(dataRequest, jobCtx);
    }

    /**
     * Creates a new SettingJob.
     * 
     * @param dataRequest the set of devices to set data for
     * @return the setting job
     * @throws JobException if the job cannot be created
     */
    public SettingJob createSettingJob(Set<String> dataRequest) throws JobException
    {
        return jobFac.createSettingJob(dataRequest, jobCtx);
    }

    /**
     * Checks connection status.
     * 
     * @return true if connected to the server
     */
    public boolean isConnected()
    {
        return conFac.isConnected();
    }

    /**
     * Adds a connection listener.
     * 
     * @param conLis the connection listener.
     */
    public void addConnectionListener(ConnectionListener conLis)
    {
        conFac.addConnectionListener(conLis);
    }

    /**
     * Removes a connection listener.
     * 
     * @param conLis the connection listener.
     */
    public void removeConnectionListener(ConnectionListener conLis)
    {
        conFac.removeConnectionListener(conLis);
    }

    /**
     * Enables setting.
     * 
     * @param duration
     * @param unit
     */
    public void enableSetting(long duration, TimeUnit unit)
    {
        setMan.enableSetting(duration, unit);
    }

    /**
     * Disables setting.
     */
    public void disableSetting()
    {
        setMan.disableSetting();
    }

    /**
     * Checks if setting is enabled.
     * 
     * @return
     */
    public boolean isSettingEnabled()
    {
        return setMan.isSettingEnabled();
    }

    /**
     * Gets remaining setting time.
     * 
     * @param unit
     * @return
     */
    public long getSettingDuration(TimeUnit unit)
    {
        return setMan.getSettingDuration(unit);
    }

    /**
     * Adds a setting state listener.
     * 
     * @param stateLis the setting state listener
     */
    public void addSettingStateListener(SettingStateListener stateLis)
    {
        setMan.addSettingStateListener(stateLis);
    }

    /**
     * Removes a setting state listener.
     * 
     * @param stateLis the setting state listener
     */
    public void removeSettingStateListener(SettingStateListener stateLis)
    {
        setMan.removeSettingStateListener(stateLis);
    }

    /**
     * Sets the login policy.
     * 
     * @param policy
     */
    public void setLoginPolicy(LoginPolicy policy)
    {
        // Replaces the policy the constructor derived from the properties.
        jobCtx.setLoginPolicy(policy);
    }

    /**
     * Gets the login policy.
     * 
     * @return
     */
    public LoginPolicy getLoginPolicy()
    {
        return jobCtx.getLoginPolicy();
    }

    /**
     * Checks disposal state.
     * 
     * @return true if this object is disposed
     */
    @Override
    public boolean isDisposed()
    {
        // Disposal state is read from the job manager alone.
        return jobFac.isDisposed();
    }

    /**
     * Disposes this object.
     */
    @Override
    public void dispose()
    {
        // Same order as the cleanup in the constructor: connection first, then jobs, then the
        // setting manager.
        conFac.dispose();

        jobFac.dispose();

        setMan.dispose();
    }

    /*************************
     * Implementation
     *************************/

    private final JobContext jobCtx;

    private final SettingManager setMan;

    private final ConnectionFactory conFac;

    private final ClientJobManager jobFac;
}
