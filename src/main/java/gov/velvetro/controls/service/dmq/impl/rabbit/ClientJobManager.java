/*
 * Owns the client-side jobs that read or set values over a RabbitMQ connection, tracks them in a
 * concurrent set, and registers the manager and each job as JMX MBeans. Jobs made by
 * createReadingJob or createSettingJob are initialized at once if a connection exists; otherwise
 * init(Connection) initializes them later, and reset passes the other way to every job. A
 * fixed-rate task on the fast executor purges disposed jobs and unregisters their MBeans.
 * Credentials live in one shared Subject guarded by credLock, and credential failures reported by
 * jobs go to a pluggable handler. Permission to set values is delegated to a SettingManager.
 */
package gov.velvetro.controls.service.dmq.impl.rabbit;

import com.rabbitmq.client.Connection;

import gov.velvetro.controls.service.dmq.CredentialHandler;
import gov.velvetro.controls.service.dmq.CredentialListener;
import gov.velvetro.controls.service.dmq.JobManager;
import gov.velvetro.controls.service.dmq.ReadingJob;
import gov.velvetro.controls.service.dmq.SettingJob;
import gov.velvetro.controls.service.dmq.SettingStateListener;
import gov.velvetro.controls.service.dmq.impl.CredentialHelper;
import gov.velvetro.controls.service.dmq.impl.DaemonThreadFactory;
import gov.velvetro.controls.service.dmq.impl.Introspector;
import gov.velvetro.controls.service.dmq.impl.SettingManager;

import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.security.auth.Subject;

import org.ietf.jgss.GSSException;

public class ClientJobManager extends RabbitJobManagerBase implements JobManager, ClientJobManagerMBean {

    private static final Logger log = Logger.getLogger(ClientJobManager.class.getName());

    /**
     * Two single-thread schedulers; the fast one runs the purge task and drives the
     * SettingManager, and both are handed to the package through getSlowExecutor and
     * getFastExecutor.
     */
    private final ScheduledExecutorService slowExec =
            Executors.newSingleThreadScheduledExecutor(new DaemonThreadFactory(this + " slow executor"));
    private final ScheduledExecutorService fastExec =
            Executors.newSingleThreadScheduledExecutor(new DaemonThreadFactory(this + " fast executor"));
    private final MBeanServer mbeanServer = ManagementFactory.getPlatformMBeanServer();
    /**
     * Copy-on-write set, so purge, init, reset and the credential re-init iterate a snapshot while
     * other threads add or remove jobs; a job stays here until purge finds it disposed.
     */
    private final Set<ClientJob> jobs = new CopyOnWriteArraySet<ClientJob>();
    private final AtomicLong createdJobCount = new AtomicLong();
    private final AtomicLong disposedJobCount = new AtomicLong();
    /**
     * Guards subject, credException and credHandler; it must be reentrant because
     * handleCredentialException takes it again while its callers already hold it.
     */
    private final ReentrantLock credLock = new ReentrantLock();
    private final Subject subject = new Subject();
    private final String hostName = Introspector.getLocalHost();
    private final InetAddress hostAddr = Introspector.getLocalAddr();
    private final String appName = Introspector.getMainClass();
    private final SettingManager setman;
    private final Set<CredentialListener> listeners = new CopyOnWriteArraySet<CredentialListener>();
    private final Future<?> purgeFuture;
    /**
     * Last credential failure reported by a job, or null while credentials count as valid;
     * setCredentials clears it.
     */
    private GSSException credException;
    private CredentialHandler credHandler;

    static {
        // Fails class loading on a non-positive value, because scheduleAtFixedRate rejects a
        // period of zero or less and the same value is the initial delay.
        if (Config.CLIENT_PURGE_RATE <= 0) {
            throw new Error("Illegal CLIENT_PURGE_RATE:" + Config.CLIENT_PURGE_RATE);
        }
        // Bounds each executor wait in dispose; a value of zero or less would make those waits
        // return at once.
        if (Config.CLIENT_SHUTDOWN_TIMEOUT <= 0) {
            throw new Error("Illegal CLIENT_SHUTDOWN_TIMEOUT:" + Config.CLIENT_SHUTDOWN_TIMEOUT);
        }
    }

    public ClientJobManager() {
        this(null);
    }

    /**
     * Order matters: the setting manager and the purge schedule need fastExec, and connect() comes
     * last, after every field that init and reset use has been set.
     */
    public ClientJobManager(String realm) {
        super(realm);
        setman = new SettingManager(fastExec);
        purgeFuture = fastExec.scheduleAtFixedRate(new PurgeTask(), Config.CLIENT_PURGE_RATE, Config.CLIENT_PURGE_RATE,
                TimeUnit.MILLISECONDS);
        registerMBean();
        log.fine("Created " + this);
        connect();
    }

    public void init(Properties properties) {
    }

    String getHostName() {
        return hostName;
    }

    public InetAddress getHostAddr() {
        return hostAddr;
    }

    String getAppName() {
        return appName;
    }

    /**
     * Returns the field's own Subject instance, whereas getCredentials returns what
     * CredentialHelper.copyCredential builds; the lock only orders this read against credential
     * updates.
     */
    Subject getSubject() {
        credLock.lock();
        try {
            return subject;
        } finally {
            credLock.unlock();
        }
    }

    ScheduledExecutorService getSlowExecutor() {
        return slowExec;
    }

    ScheduledExecutorService getFastExecutor() {
        return fastExec;
    }

    public int getPurgeRate() {
        return Config.CLIENT_PURGE_RATE;
    }

    public long getCreatedJobCount() {
        return createdJobCount.longValue();
    }

    public long getDisposedJobCount() {
        return disposedJobCount.longValue();
    }

    public long getPresentJobCount() {
        return jobs.size();
    }

    /**
     * Checks are made in order, so the result is DISPOSED, DISCONNECTED,
     * CONNECTED,CREDENTIAL_VALID or CONNECTED,CREDENTIAL_INVALID, and a disposed manager never
     * reports its connection state.
     */
    public String getStateInfo() {
        if (isDisposed()) return "DISPOSED";
        if (!isConnected()) return "DISCONNECTED";
        return "CONNECTED,CREDENTIAL_" + (credException != null ? "INVALID" : "VALID");
    }

    /**
     * The job is counted and registered before it is initialized; with no current connection it
     * stays uninitialized until init(Connection) runs over all jobs.
     */
    public ReadingJob createReadingJob(Set<String> dataRequest) {
        if (isDisposed()) throw new IllegalStateException("Job is disposed");
        ClientReadingJob job = new ClientReadingJob(this, dataRequest);
        jobs.add(job);
        createdJobCount.incrementAndGet();
        registerMBean(job);
        Connection connection = getConnection();
        if (connection != null) job.init(connection);
        return job;
    }

    public SettingJob createSettingJob(Set<String> dataRequest) {
        if (isDisposed()) throw new IllegalStateException("Job is disposed");
        ClientSettingJob job = new ClientSettingJob(this, dataRequest);
        jobs.add(job);
        createdJobCount.incrementAndGet();
        registerMBean(job);
        Connection connection = getConnection();
        if (connection != null) job.init(connection);
        return job;
    }

    /**
     * Receives a live connection and initializes every tracked job on it, including jobs created
     * while there was no connection.
     */
    protected void init(Connection connection) {
        assert connection != null;
        for (ClientJob job : jobs) {
            job.init(connection);
        }
    }

    protected void reset() {
        for (ClientJob job : jobs) {
            job.reset();
        }
    }

    /**
     * Only when a credential failure is pending does it clear that failure and re-initialize every
     * job on the current connection, so the jobs retry with the new credentials. Listeners are
     * told after the lock is released, and they get the caller's Subject, not the stored one.
     */
    public void setCredentials(Subject subject) {
        if (subject == null) throw new NullPointerException();
        credLock.lock();
        try {
            CredentialHelper.copyCredential(subject, this.subject);
            if (credException != null) {
                log.fine("New credentials are set");
                credException = null;
                Connection connection = getConnection();
                if (connection != null) {
                    for (ClientJob job : jobs) {
                        job.init(connection);
                    }
                }
            }
        } finally {
            credLock.unlock();
        }
        fireCredentialsChanged(subject);
    }

    public Subject getCredentials() {
        credLock.lock();
        try {
            return CredentialHelper.copyCredential(subject);
        } finally {
            credLock.unlock();
        }
    }

    public void addCredentialListener(CredentialListener listener) {
        if (listener == null) throw new NullPointerException();
        listeners.add(listener);
    }

    public void removeCredentialListener(CredentialListener listener) {
        if (listener == null) throw new NullPointerException();
        listeners.remove(listener);
    }

    /**
     * A single catch surrounds the whole loop, so a listener that throws is logged and the
     * listeners after it are not called.
     */
    private void fireCredentialsChanged(Subject subject) {
        try {
            for (CredentialListener listener : listeners) {
                listener.credentialsChanged(subject);
            }
        } catch (Throwable e) {
            log.log(Level.SEVERE, "Callback failed", e);
        }
    }

    /**
     * Passing the same handler again does nothing; a new handler is handed any pending credential
     * exception at once. Null is accepted, and later failures are then only logged as severe.
     */
    public void setCredentialHandler(CredentialHandler credHandler) {
        credLock.lock();
        try {
            if (this.credHandler == credHandler) return;
            this.credHandler = credHandler;
            handleCredentialException();
        } finally {
            credLock.unlock();
        }
    }

    /**
     * tryLock drops the report if another thread holds credLock, for example during
     * setCredentials. A report with the same major code as the pending one is ignored, so two
     * reports in a row with equal major codes produce one handler callback.
     */
    void reportCredentialException(GSSException credException) {
        if (!credLock.tryLock()) return; // silently ignore
        try {
            if (this.credException != null && this.credException.getMajor() == credException.getMajor()) return;
            this.credException = credException;
            log.fine("Invalid credentials: " + this.credException.getMessage());
            handleCredentialException();
        } finally {
            credLock.unlock();
        }
    }

    /**
     * Runs with credLock held, so the handler callback executes under the lock and may call
     * setCredentials on the same thread. Exceptions from the handler are logged and swallowed.
     */
    private void handleCredentialException() {
        credLock.lock();
        try {
            if (credException == null) return;
            if (credHandler == null) {
                log.severe("Invalid credentials: " + credException.getMessage() + ". Credential handler not preset.");
                return;
            }
            try {
                credHandler.credentialException(this, credException);
            } catch (Throwable e) {
                log.log(Level.SEVERE, "Credential handler failed", e);
            }
        } finally {
            credLock.unlock();
        }
    }

    /**
     * A first pass collects disposed jobs and unregisters their MBeans, then one batch removal
     * follows. Example: with five jobs of which two are disposed, it returns 2, adds 2 to
     * disposedJobCount and logs 'Evicted 2 obsolete jobs'; with none disposed it returns 0 and
     * logs nothing.
     */
    public int purge() {
        Set<ClientJob> disposed = null;
        for (ClientJob job : jobs) {
            if (!job.isDisposed()) continue;
            if (disposed == null) {
                disposed = new HashSet<ClientJob>();
            }
            disposed.add(job);
            unregisterMBean(job);
        }
        if (disposed == null) return 0;
        jobs.removeAll(disposed);
        int size = disposed.size();
        disposedJobCount.addAndGet(size);
        log.fine("Evicted " + size + " obsolete job" + (size > 1 ? "s" : ""));
        return size;
    }

    /**
     * Order: stop the purge schedule, dispose every job, purge once to unregister them, stop both
     * executors from taking new work, then dispose the base before waiting. Each executor waits up
     * to CLIENT_SHUTDOWN_TIMEOUT ms and is then forced down with shutdownNow, so dispose can block
     * for about twice that timeout.
     */
    public void dispose() {
        if (isDisposed()) return; // already disposed
        purgeFuture.cancel(true);
        for (ClientJob job : jobs) {
            job.dispose();
        }
        purge();
        slowExec.shutdown();
        fastExec.shutdown();
        super.dispose();
        try {
            slowExec.awaitTermination(Config.CLIENT_SHUTDOWN_TIMEOUT, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            log.throwing(getClass().getName(), "dispose", e);
        } finally {
            slowExec.shutdownNow();
        }
        try {
            fastExec.awaitTermination(Config.CLIENT_SHUTDOWN_TIMEOUT, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            log.throwing(getClass().getName(), "dispose", e);
        } finally {
            fastExec.shutdownNow();
        }
        unregisterMBean();
        log.fine("Disposed " + this);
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

    public void addSettingStateListener(SettingStateListener listener) {
        setman.addSettingStateListener(listener);
    }

    public void removeSettingStateListener(SettingStateListener listener) {
        setman.removeSettingStateListener(listener);
    }

    /**
     * The name is built from the class simple name and this manager's hash code. Registration
     * failures, such as a duplicate name, are logged at FINER through log.throwing and otherwise
     * ignored.
     */
    private ObjectName getMBeanName() throws Exception {
        Hashtable properties = new Hashtable();
        properties.put("type", getClass().getSimpleName());
        properties.put("name", String.valueOf(hashCode()));
        return new ObjectName("gov.velvetro.controls.service.dmq", properties);
    }

    private void registerMBean() {
        try {
            mbeanServer.registerMBean(this, getMBeanName());
        } catch (Exception e) {
            log.throwing(ClientJobManager.class.getName(), "registerMBean", e);
        }
    }

    private void unregisterMBean() {
        try {
            mbeanServer.unregisterMBean(getMBeanName());
        } catch (Exception e) {
            log.throwing(ClientJobManager.class.getName(), "unregisterMBean", e);
        }
    }

    /**
     * Each job's name uses its queue, with the manager's hash code as owner, so a job's MBean can
     * be matched to its manager's.
     */
    private ObjectName getMBeanName(ClientJob job) throws Exception {
        Hashtable properties = new Hashtable();
        properties.put("type", job.getClass().getSimpleName());
        properties.put("name", job.getQueue());
        properties.put("owner", String.valueOf(hashCode()));
        return new ObjectName("gov.velvetro.controls.service.dmq", properties);
    }

    private void registerMBean(ClientJob job) {
        try {
            mbeanServer.registerMBean(job, getMBeanName(job));
        } catch (Exception e) {
            log.throwing(ClientJobManager.class.getName(), "registerMBean", e);
        }
    }

    private void unregisterMBean(ClientJob job) {
        try {
            mbeanServer.unregisterMBean(getMBeanName(job));
        } catch (Exception e) {
            log.throwing(ClientJobManager.class.getName(), "unregisterMBean", e);
        }
    }

    /**
     * Catches everything because an exception that escapes a fixed-rate task stops all later runs.
     */
    private class PurgeTask implements Runnable {
        public void run() {
            try {
                purge();
            } catch (Throwable e) {
                log.log(Level.SEVERE, "Task execution failed", e);
            }
        }
    }
}
