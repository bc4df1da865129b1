/*
 * Hands each DPM reading or setting job the shared DaqUser of its client, keyed by "user@host".
 * The entry is created on first request and marked as requested on every hand-out. A single daemon
 * thread runs purge with a fixed delay. purge works in two phases: it clears the requested flag on
 * the first pass and removes the entry on a later pass only if it is still unrequested and its use
 * count is zero. The users map is guarded by its own monitor, and the rate and task fields by
 * this. dispose stops purging, unregisters the MBean and releases every user, whatever its use
 * count.
 */
package gov.velvetro.controls.service.dmq.impl.dpm;

import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.service.dmq.Disposable;
import gov.velvetro.controls.service.dmq.JobException;
import gov.velvetro.controls.service.dmq.ReadingJob;
import gov.velvetro.controls.service.dmq.SettingJob;
import gov.velvetro.controls.service.dmq.impl.DaemonThreadFactory;
import gov.velvetro.controls.service.dmq.impl.JobFactory;
import gov.velvetro.controls.service.dmq.impl.UserInfo;

import java.lang.management.ManagementFactory;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.management.ObjectName;

/**
 * Creates the DPM reading and setting jobs of DMQ clients. Each client (user at host) gets one
 * SmartDaqUser, an SCF DaqUser that carries the client's account and node, shared by all its
 * jobs. Every purge period (seconds) the users that no job uses any more, and that were not handed
 * out since the previous purge, are released.
 */
public class DPMJobFactory implements JobFactory, DPMJobFactoryMBean, Disposable {

    private static final Logger log = Logger.getLogger(DPMJobFactory.class.getName());

    /**
     * In seconds, as scheduled in setPurgeRate.
     */
    private static final int DEFAULT_PURGE_RATE = 60;

    private static class Entry {
        final SmartDaqUser user;
        /**
         * Starts true so a new entry survives the first purge that sees it.
         */
        volatile boolean requested = true;

        Entry(SmartDaqUser user) {
            this.user = user;
        }
    }

    /**
     * Guarded by synchronizing on the map itself, not on this.
     */
    private final Map<String, Entry> users = new HashMap<String, Entry>();
    private final ScheduledExecutorService exec =
        Executors.newSingleThreadScheduledExecutor(new DaemonThreadFactory("DPMJobFactory purge thread"));
    private ScheduledFuture<?> purgeTask;
    private int purgeRate;
    private volatile boolean disposed = false;

    public DPMJobFactory() {
        setPurgeRate(DEFAULT_PURGE_RATE);
        registerMBean();
    }

    private static String key(UserInfo client) {
        // Example: user "ops" on host "host1" gives "ops@host1". Both jobs of that client then
        // share one entry.
        return client.getUser() + "@" + client.getHost();
    }

    /**
     * The shared DaqUser of the client; an SCF DaqUser is named by the client's node in the DAE
     * name ("localhost$$node").
     */
    private SmartDaqUser getDaqUser(UserInfo client) throws JobException {
        if (disposed)
            throw new JobException(72, -98, "Job factory disposed");
        if (client == null || client.getUser() == null)
            throw new JobException(72, -98, "Unknown user");

        final String key = key(client);
        synchronized (users) {
            Entry e = users.get(key);
            if (e == null) {
                e = new Entry(new SmartDaqUser(new DaqUser(client.getUser(), "localhost$$" + client.getHost())));
                users.put(key, e);
                log.fine("New DaqUser for " + key);
            }
            // Set on every hand-out, so a user given out just before a purge survives that purge.
            e.requested = true;
            return e.user;
        }
    }

    @Override
    public ReadingJob createReadingJob(Set<String> channels, UserInfo client) throws JobException {
        return new DPMReadingJob(channels, getDaqUser(client));
    }

    @Override
    public SettingJob createSettingJob(Set<String> channels, UserInfo client) throws JobException {
        return new DPMSettingJob(channels, getDaqUser(client));
    }

    @Override
    public synchronized int getPurgeRate() {
        return purgeRate;
    }

    @Override
    public synchronized void setPurgeRate(int rate) {
        // A non-positive rate, or a call after dispose, is ignored and the current schedule stays.
        if (rate <= 0 || disposed)
            return;
        purgeRate = rate;
        // cancel(false) lets a purge that is already running finish before the new schedule takes
        // over.
        if (purgeTask != null)
            purgeTask.cancel(false);
        // With fixed delay, each run starts rate seconds after the previous one ends. With 60, an
        // idle user is released between one and two periods after its last hand-out.
        purgeTask = exec.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                purge();
            }
        }, rate, rate, TimeUnit.SECONDS);
    }

    @Override
    public int getDaqUserCount() {
        synchronized (users) {
            return users.size();
        }
    }

    /**
     * Releases the users that no job uses and that nobody asked for since the last purge.
     *
     * @return the number of users released
     */
    @Override
    public int purge() {
        int count = 0;
        synchronized (users) {
            final Iterator<Map.Entry<String, Entry>> it = users.entrySet().iterator();
            while (it.hasNext()) {
                final Map.Entry<String, Entry> me = it.next();
                final Entry e = me.getValue();
                // First phase: the flag is cleared, and the entry is only looked at again on the
                // next purge.
                if (e.requested) {
                    e.requested = false;
                } else if (e.user.getUseCount() == 0) {
                    it.remove();
                    // Released while holding the map lock, after the entry is removed, so no
                    // caller can get this user afterwards.
                    release(e.user);
                    log.fine("Purged DaqUser for " + me.getKey());
                    count++;
                }
            }
        }
        return count;
    }

    private static void release(SmartDaqUser user) {
        try {
            user.getUser().releaseResources();
        } catch (Exception e) {
            // A failed release is logged at FINE, and the entry is already gone from the map.
            log.log(Level.FINE, "releaseResources failed", e);
        }
    }

    @Override
    public boolean isDisposed() {
        return disposed;
    }

    @Override
    public void dispose() {
        // Setting the flag under this makes cleanup run once. setPurgeRate also locks this, so it
        // cannot reschedule after this point.
        synchronized (this) {
            if (disposed)
                return;
            disposed = true;
        }
        // shutdownNow also interrupts a purge that is in progress.
        exec.shutdownNow();
        unregisterMBean();
        synchronized (users) {
            // Releases even users that live jobs still count as in use.
            for (Entry e : users.values())
                release(e.user);
            users.clear();
        }
    }

    private ObjectName getMBeanName() throws Exception {
        final Hashtable<String, String> props = new Hashtable<String, String>();
        props.put("type", getClass().getSimpleName());
        // Object identity hash, so several factories can register side by side. The same instance
        // rebuilds the same name when unregistering.
        props.put("name", String.valueOf(hashCode()));
        return new ObjectName("gov.velvetro.controls.service.dmq", props);
    }

    private void registerMBean() {
        try {
            ManagementFactory.getPlatformMBeanServer().registerMBean(this, getMBeanName());
        } catch (Exception e) {
            // Registration failure is only logged, and the factory works without the MBean.
            log.throwing(DPMJobFactory.class.getName(), "registerMBean", e);
        }
    }

    private void unregisterMBean() {
        try {
            ManagementFactory.getPlatformMBeanServer().unregisterMBean(getMBeanName());
        } catch (Exception e) {
            log.throwing(DPMJobFactory.class.getName(), "unregisterMBean", e);
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + '@' + hashCode();
    }
}
