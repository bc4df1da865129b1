/*
 * Provider contract behind DaqClient. DaqClient loads the class named by dmq.client-impl, creates
 * it with its no-argument constructor, calls init with the configuration and then forwards each of
 * its public calls to it. It is also what a CredentialHandler receives, so a handler can push new
 * credentials back.
 */
package gov.velvetro.controls.service.dmq;

import java.util.Properties;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.security.auth.Subject;

/**
 * The job manager interface implemented by different providers.
 * 
 */
public interface JobManager extends Disposable
{
    /**
     * DaqClient calls this once, right after construction and before any other method.
     */
    void init(Properties props);

    ReadingJob createReadingJob(Set<String> request);

    SettingJob createSettingJob(Set<String> request);

    @Deprecated
    String getRealm();

    boolean isConnected();

    void addConnectionListener(ConnectionListener connLis);

    void removeConnectionListener(ConnectionListener connLis);

    void enableSetting(long time, TimeUnit unit);

    void disableSetting();

    boolean isSettingEnabled();

    long getSettingDuration(TimeUnit unit);

    void addSettingStateListener(SettingStateListener settLis);

    void removeSettingStateListener(SettingStateListener settLis);

    void setCredentials(Subject subject);

    Subject getCredentials();

    void addCredentialListener(CredentialListener credLis);

    void removeCredentialListener(CredentialListener credLis);

    void setCredentialHandler(CredentialHandler credHan);
}
