/*
 * Builds simulated reading and setting jobs that share one cache map, one single-thread scheduler
 * and one setting manager, so a value set by a setting job reaches reading jobs from the same
 * factory. Periodic servants and the setting manager both run on that scheduler. dispose stops the
 * scheduler with shutdownNow, which ends periodic sampling; it does not dispose jobs already made.
 */
package gov.velvetro.controls.service.dmq.impl.simulation;

import gov.velvetro.controls.service.dmq.Disposable;
import gov.velvetro.controls.service.dmq.JobException;
import gov.velvetro.controls.service.dmq.ReadingJob;
import gov.velvetro.controls.service.dmq.SettingJob;
import gov.velvetro.controls.service.dmq.SettingStateListener;
import gov.velvetro.controls.service.dmq.impl.DaemonThreadFactory;
import gov.velvetro.controls.service.dmq.impl.JobFactory;
import gov.velvetro.controls.service.dmq.impl.SettingManager;
import gov.velvetro.controls.service.dmq.impl.UserInfo;

import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class SimulatedJobFactory implements JobFactory, Disposable {

    public SimulatedJobFactory() {
        this(true);
    }
    
    protected SimulatedJobFactory(boolean settingEnabled) {
        // Runs after the field initializers, so setman already exists; the no-argument constructor
        // passes true.
        if(settingEnabled)
            setman.enableSetting(-1L, TimeUnit.DAYS);
        else
            setman.disableSetting();
    }
    
	@Override
	public ReadingJob createReadingJob(Set<String> requests, UserInfo userInfo) throws JobException {
		// userInfo is not used; the request set alone decides the job.
		return new SimulatedReadingJob(requests, exec, cacheHolder);
	}

    @Override
    public SettingJob createSettingJob(Set<String> requests, UserInfo userInfo) throws JobException {
		return new SimulatedSettingJob(requests, setman, exec, cacheHolder);
    }
    
    public void enableSetting(long duration, TimeUnit unit) {
        setman.enableSetting(duration, unit);
    }
    
    public void disableSetting() {
        setman.disableSetting();
    }
    
    public boolean isSettingEnabled() {
        return setman.isSettingEnabled();
    }
    
    public long getSettingDuration(TimeUnit unit) {
        return setman.getSettingDuration(unit);
    }
    
    public void addSettingStateListener(SettingStateListener l) {
        setman.addSettingStateListener(l);
    }
    
    public void removeSettingStateListener(SettingStateListener l) { 
        setman.removeSettingStateListener(l);
    }

    @Override
    public boolean isDisposed() {
        return disposed;
    }

    @Override
    public void dispose() {
        if(isDisposed())
            return;
        disposed = true;
        // shutdownNow cancels queued periodic tasks and interrupts a running one; the disposed
        // flag makes a second call do nothing.
        exec.shutdownNow();
    }
    
    @Override
    public String toString() {
        return getClass().getSimpleName() + '@' + hashCode();
    }

	private final CacheHolder cacheHolder = new CacheHolder();
    /**
     * Field initializers run in text order, so exec must come before setman, which is built on it;
     * the thread name comes from toString, the class name and hash code.
     */
    private final ScheduledExecutorService exec = Executors.newSingleThreadScheduledExecutor(new DaemonThreadFactory(this + " worker thread"));
    private final SettingManager setman = new SettingManager(exec);
    private boolean disposed;
}
