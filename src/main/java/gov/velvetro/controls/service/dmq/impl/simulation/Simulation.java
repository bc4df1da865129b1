/*
 * Acts as a job manager that runs in-process on simulated jobs: it reuses SimulatedJobFactory with
 * setting disabled, reports itself always connected, and ignores listeners and credentials. Job
 * creation never throws; a rejected request set yields a broken job built with the JobException
 * instead.
 */
package gov.velvetro.controls.service.dmq.impl.simulation;

import gov.velvetro.controls.service.dmq.ConnectionListener;
import gov.velvetro.controls.service.dmq.CredentialHandler;
import gov.velvetro.controls.service.dmq.CredentialListener;
import gov.velvetro.controls.service.dmq.JobException;
import gov.velvetro.controls.service.dmq.JobManager;
import gov.velvetro.controls.service.dmq.ReadingJob;
import gov.velvetro.controls.service.dmq.SettingJob;
import gov.velvetro.controls.service.dmq.impl.BrokenReadingJob;
import gov.velvetro.controls.service.dmq.impl.BrokenSettingJob;

import java.util.Properties;
import java.util.Set;

import javax.security.auth.Subject;

public class Simulation extends SimulatedJobFactory implements JobManager {

    public Simulation(String realm) {
        // Setting starts disabled; enableSetting must be called before any setting job can write.
        super(false);
        this.realm = realm;
    }
    
    @Override
    public void init(Properties props) {
        // NOP
    }
    
    @Override
    public String getRealm() {
        return realm;
    }
    
    @Override
    public ReadingJob createReadingJob(Set<String> requests) {
        try {
            // Passes a null UserInfo, which the parent factory ignores.
            return createReadingJob(requests, null);
        }
        catch(JobException e) {
            return new BrokenReadingJob(requests, e);
        }
    }

    @Override
    public SettingJob createSettingJob(Set<String> requests) {
        try {
            return createSettingJob(requests, null);
        }
        catch(JobException e) {
            return new BrokenSettingJob(requests, e);
        }
    }

    @Override
    public void addConnectionListener(ConnectionListener l) {
        // NOP
    }
    
    @Override
    public void removeConnectionListener(ConnectionListener l) {
        // NOP
    }
    
    @Override
    public boolean isConnected() {
        return true;
    }
    
    @Override
    public void setCredentials(Subject subject) {
        // NOP
    }

    @Override
    public Subject getCredentials() {
        // No credentials are ever held, since setCredentials discards its argument.
        return null;
    }

    @Override
    public void addCredentialListener(CredentialListener l) {
        // NOP
    }
    
    @Override
    public void removeCredentialListener(CredentialListener l) {
        // NOP
    }
    
    @Override
    public void setCredentialHandler(CredentialHandler h) {
        // NOP
    }
    
    @Override
    public String toString() {
        return getClass().getSimpleName() + '@' + hashCode();
    }

    /**
     * Only stored and returned by getRealm; no job depends on it.
     */
    private String realm;
}
