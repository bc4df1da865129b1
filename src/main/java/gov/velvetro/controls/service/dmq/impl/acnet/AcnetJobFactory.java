/*
 * Builds reading and setting jobs for DMQ clients and gives them a DaqUser taken from a per-client
 * cache, so every job one client asks for shares a single DaqUser. The cache map is the only
 * shared structure and is locked on itself. The purge rate and disposed flag are volatile fields
 * that the management interface reads and writes.
 */
package gov.velvetro.controls.service.dmq.impl.acnet;

import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.service.dmq.Disposable;
import gov.velvetro.controls.service.dmq.JobException;
import gov.velvetro.controls.service.dmq.ReadingJob;
import gov.velvetro.controls.service.dmq.SettingJob;
import gov.velvetro.controls.service.dmq.impl.JobFactory;
import gov.velvetro.controls.service.dmq.impl.UserInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * The job factory BunnyLauncher hands to the DMQ server for direct ACNET data acquisition. Each
 * client (user at host) gets one DaqUser of the DAE named by the setting dae.name (as in
 * WebappsServer) for its AcnetReadingJobs and AcnetSettingJobs; purging releases none.
 */
public class AcnetJobFactory implements JobFactory, AcnetJobFactoryMBean, Disposable {

    private volatile int purgeRate = 60;
    private volatile boolean disposed = false;
    /**
     * Keyed by "user@host"; no method here removes an entry, so the map only grows.
     */
    private final Map<String, DaqUser> users = new HashMap<String, DaqUser>();

    public AcnetJobFactory() {
    }

    @Override
    public ReadingJob createReadingJob(Set<String> channels, UserInfo client) throws JobException {
        return new AcnetReadingJob(channels, getUser(client));
    }

    @Override
    public SettingJob createSettingJob(Set<String> channels, UserInfo client) throws JobException {
        return new AcnetSettingJob(channels, getUser(client));
    }

    private DaqUser getUser(UserInfo client) {
        // For user "ops" on host "node1" the key is "ops@node1"; a null user gives "null@node1",
        // so all clients on that host whose user is unknown share one DaqUser.
        final String key = client.getUser() + "@" + client.getHost();
        DaqUser user;
        // Lookup and insert happen under one lock, so two first requests from the same client
        // cannot create two DaqUsers.
        synchronized (users) {
            user = users.get(key);
            if (user == null) {
                // dae.name is read only when an entry is created; changing it later leaves cached
                // DaqUsers on the old DAE.
                user = new DaqUser(client.getUser(), System.getProperty("dae.name"));
                users.put(key, user);
            }
        }
        return user;
    }

    @Override
    public int getPurgeRate() {
        return purgeRate;
    }

    @Override
    public void setPurgeRate(int t) {
        // Zero and negative rates are ignored, so the rate stays positive, starting at 60.
        if (t > 0)
            purgeRate = t;
    }

    @Override
    public int getDaqUserCount() {
        // HashMap is not thread-safe, so even the size is read under the map's lock.
        synchronized (users) {
            return users.size();
        }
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
        // Only sets the flag; cached DaqUsers and jobs already handed out are left as they are.
        disposed = true;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + '@' + hashCode();
    }
}
