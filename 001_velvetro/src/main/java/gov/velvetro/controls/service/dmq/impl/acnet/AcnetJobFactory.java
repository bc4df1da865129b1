package gov.velvetro.controls.service.dmq.impl.acnet;

import gov.velvetro.controls.service.dmq.Disposable;
import gov.velvetro.controls.service.dmq.JobException;
import gov.velvetro.controls.service.dmq.ReadingJob;
import gov.velvetro.controls.service.dmq.SettingJob;
import gov.velvetro.controls.service.dmq.impl.JobFactory;
import gov.velvetro.controls.service.dmq.impl.UserInfo;

import java.util.Set;

/**
 * The job factory BunnyLauncher hands to the DMQ server for direct ACNET data acquisition. The
 * ACNET reading and setting job classes are not part of this tree, so every job request is
 * refused with a JobException; the factory holds no DAQ users, and purging releases none.
 */
public class AcnetJobFactory implements JobFactory, AcnetJobFactoryMBean, Disposable {

    private volatile int purgeRate = 60;
    private volatile boolean disposed = false;

    public AcnetJobFactory() {
    }

    @Override
    public ReadingJob createReadingJob(Set<String> channels, UserInfo client) throws JobException {
        throw new JobException(72, -98, "ACNET reading jobs are not available");
    }

    @Override
    public SettingJob createSettingJob(Set<String> channels, UserInfo client) throws JobException {
        throw new JobException(72, -98, "ACNET setting jobs are not available");
    }

    @Override
    public int getPurgeRate() {
        return purgeRate;
    }

    @Override
    public void setPurgeRate(int t) {
        if (t > 0)
            purgeRate = t;
    }

    @Override
    public int getDaqUserCount() {
        return 0;
    }

    @Override
    public int purge() {
        return 0;
    }

    @Override
    public boolean isDisposed() {
        return disposed;
    }

    @Override
    public void dispose() {
        disposed = true;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + '@' + hashCode();
    }
}
