/*
 * Tracks whether settings are enabled, optionally for a limited time, and notifies registered
 * listeners of changes. Enabling and disabling run under the write lock and first cancel any
 * pending auto-disable task. A non-negative duration schedules a Disabler on the supplied
 * executor, which later calls disableSetting. Queries take the read lock, while the copy-on-write
 * listener set needs no lock.
 */
package gov.velvetro.controls.service.dmq.impl;

import gov.velvetro.controls.service.dmq.SettingStateListener;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SettingManager {

    private static final Logger log = Logger.getLogger(SettingManager.class
            .getName());

    private final ReadWriteLock lock = new ReentrantReadWriteLock();

    private final Set<SettingStateListener> listeners = new CopyOnWriteArraySet<SettingStateListener>();

    private final ScheduledExecutorService exec;

    private ScheduledFuture<?> future;

    private boolean enabled;

    public SettingManager(ScheduledExecutorService exec) {
        if (exec == null) {
            throw new NullPointerException();
        }
        this.exec = exec;
    }

    /**
     * A negative duration enables with no expiry, and getSettingDuration then returns -1. A
     * duration of zero schedules an immediate disable. Calling again replaces any earlier timer.
     */
    public void enableSetting(long duration, TimeUnit unit) {
        lock.writeLock().lock();
        try {
            cancelTask();
            if (duration >= 0L) {
                future = exec.schedule(new Disabler(), duration, unit);
            }
            setSettingEnabled(true);
        } finally {
            lock.writeLock().unlock();
        }
    }

    public void disableSetting() {
        lock.writeLock().lock();
        try {
            cancelTask();
            setSettingEnabled(false);
        } finally {
            lock.writeLock().unlock();
        }
    }

    public boolean isSettingEnabled() {
        lock.readLock().lock();
        try {
            return enabled;
        } finally {
            lock.readLock().unlock();
        }
    }

    public long getSettingDuration(TimeUnit unit) {
        lock.readLock().lock();
        try {
            // Returns the remaining delay of the pending timer in the given unit, or -1 when no
            // timer is pending, for example after disableSetting has cleared it.
            return future != null ? future.getDelay(unit) : -1L;
        } finally {
            lock.readLock().unlock();
        }
    }

    public void addSettingStateListener(SettingStateListener listener) {
        if (listener == null) {
            throw new NullPointerException();
        }
        listeners.add(listener);
    }

    public void removeSettingStateListener(SettingStateListener listener) {
        if (listener == null) {
            throw new NullPointerException();
        }
        listeners.remove(listener);
    }

    private void cancelTask() {
        if (future != null) {
            future.cancel(true);
        }
        future = null;
    }

    private void setSettingEnabled(boolean enabled) {
        // Notification is skipped only when disabling while already disabled; enabling notifies
        // even when already enabled. Listeners run on the calling thread while the write lock is
        // held. An exception from one listener is logged and ends that pass, so later listeners
        // are not called.
        if (this.enabled || enabled) {
            this.enabled = enabled;

            log.fine("Setting is " + (enabled ? "enabled" : "disabled"));

            try {
                for (SettingStateListener l : listeners) {
                    l.settingStateChanged(enabled);
                }
            } catch (Throwable e) {
                log.log(Level.SEVERE, "Callback failed", e);
            }
        }
    }

    private class Disabler implements Runnable {

        @Override
        public void run() {
            disableSetting();
        }
    }

}
