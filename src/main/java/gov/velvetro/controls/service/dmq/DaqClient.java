package gov.velvetro.controls.service.dmq;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.security.auth.Subject;

/**
 * DaqClient is a client-side proxy to the acquisition server.
 * 
 */
public class DaqClient implements Disposable
{
    /**
     * Section of the configuration file used by the no-arg constructor.
     */
    private static final String DEFAULT_CONFIG = "rabbit-1";

    private static final Logger log = Logger.getLogger(DaqClient.class.getName());

    /**
     * Create a data acquisition client with default configuration.
     */
    public DaqClient()
    {
        this(DEFAULT_CONFIG);
    }

    /**
     * Create a data acquisition client with named configuration.
     * 
     * @param confname the name of the configuration
     */
    public DaqClient(String confname)
    {
        // An unknown name throws IllegalArgumentException before any job manager is created.
        this(ConfigurationLoader.getProperties(confname));
    }

    /**
     * Create a data acquisition client with given properties.
     * 
     * @param props
     */
    public DaqClient(Properties props)
    {
        // The JVM system property dmq.client-impl overrides the configured value. Wrapping props
        // means a null props just finds nothing.
        final String implname = System.getProperty("dmq.client-impl", new Properties(props).getProperty("dmq.client-impl"));

        try {
            if (implname == null) {
                throw new ConfigurationException("Missing job manager name");
            }

            // The name must be a JobManager class with a public no-arg constructor.
            delegate = (JobManager) Class.forName(implname).newInstance();

            // The full properties go to the job manager, not just the implementation name.
            delegate.init(props);

            log.log(Level.INFO, "Obtained job manager {0}", delegate);

        } catch (Exception ex) {
            // Every failure, including a missing name, comes out as an Error wrapping the cause,
            // so callers that catch Exception do not see it.
            throw new Error("Cannot create job manager", ex);
        }
    }

    /**
     * Creates a new ReadingJob.
     * 
     * @param deviceName the device to obtain data from
     * @return the requested job
     */
    public ReadingJob createReadingJob(String deviceName)
    {
        // Single-device shortcut: the request is a one-element set.
        return createReadingJob(new HashSet<>(Arrays.asList(deviceName)));
    }

    /**
     * Creates a new ReadingJob.
     * 
     * @param dataRequest the set of devices to obtain data from
     * @return the requested job
     */
    public ReadingJob createReadingJob(Set<String> dataRequest)
    {
        return delegate.createReadingJob(dataRequest);
    }

    /**
     * Creates a new SettingJob.
     * 
     * @param deviceName the device to set data for
     * @return the requested job
     */
    public SettingJob createSettingJob(String deviceName)
    {
        return createSettingJob(new HashSet<>(Arrays.asList(deviceName)));
    }

    /**
     * Creates a new SettingJob.
     * 
     * @param dataRequest the set of devices to set data for
     * @return the requested job
     */
    public SettingJob createSettingJob(Set<String> dataRequest)
    {
        return delegate.createSettingJob(dataRequest);
    }

    /**
     * Add a connection listener.
     * 
     * @param connLis the connection listener
     */
    public void addConnectionListener(ConnectionListener connLis)
    {
        delegate.addConnectionListener(connLis);
    }

    /**
     * Remove a connection listener.
     * 
     * @param connLis the connection listener
     */
    public void removeConnectionListener(ConnectionListener connLis)
    {
        delegate.removeConnectionListener(connLis);
    }

    /**
     * Enable setting jobs.
     */
    public void enableSetting(long time, TimeUnit unit)
    {
        delegate.enableSetting(time, unit);
    }

    /**
     * Disable setting jobs.
     */
    public void disableSetting()
    {
        delegate.disableSetting();
    }

    /**
     * Check if setting jobs are enabled.
     */
    public boolean isSettingEnabled()
    {
        return delegate.isSettingEnabled();
    }

    /**
     * Get the setting duration.
     */
    public long getSettingDuration(TimeUnit unit)
    {
        return delegate.getSettingDuration(unit);
    }

    /**
     * Add setting state listener.
     */
    public void addSettingStateListener(SettingStateListener settLis)
    {
        delegate.addSettingStateListener(settLis);
    }

    /**
     * Remove setting state listener.
     */
    public void removeSettingStateListener(SettingStateListener settLis)
    {
        delegate.removeSettingStateListener(settLis);
    }

    /**
     * Set login credentials.
     * 
     * @param subject
     */
    public void setCredentials(Subject subject)
    {
        delegate.setCredentials(subject);
    }

    /**
     * Get the login credentials.
     * 
     * @return
     */
    public Subject getCredentials()
    {
        return delegate.getCredentials();
    }

    /**
     * Add a credential listener.
     * 
     * @param credLis the credential listener
     */
    public void addCredentialListener(CredentialListener credLis)
    {
        delegate.addCredentialListener(credLis);
    }

    /**
     * Remove a credential listener.
     * 
     * @param credLis the credential listener
     */
    public void removeCredentialListener(CredentialListener credLis)
    {
        delegate.removeCredentialListener(credLis);
    }

    /**
     * Set credential exception handler.
     * 
     * @param credHan the credential handler
     */
    public void setCredentialHandler(CredentialHandler credHan)
    {
        delegate.setCredentialHandler(credHan);
    }

    /**
     * Check connection status.
     * 
     * @return <code>true</code> if connected to the server
     */
    public boolean isConnected()
    {
        return delegate.isConnected();
    }

    /**
     * Check disposal state.
     * 
     * @return <code>true</code> if this object is disposed
     */
    @Override
    public boolean isDisposed()
    {
        // Disposal state belongs entirely to the delegate.
        return delegate.isDisposed();
    }

    /**
     * Dispose this object.
     */
    @Override
    public void dispose()
    {
        delegate.dispose();
    }

    /*************************
     * Implementation
     *************************/

    private final JobManager delegate;
}
