/*
 * Keeps the registry of distributed jobs, relays connection changes to them and watches its single
 * worker thread for stalls. init must run once before connectionChanged or add; it schedules a
 * periodic purge and a heartbeat on exec and starts a monitor thread. The heartbeat sets alive
 * under monitor, and if the monitor waits a full max-lock-time without seeing it, it disposes the
 * current remote connection to release the blocked worker. Mutations of state go through
 * stateLock, while counters, the job queue and listeners use concurrent types so MBean getters
 * read them without locking. dispose runs once and tears down jobs, monitor and executor in order.
 */
package gov.velvetro.controls.service.dmq.impl2;

import gov.velvetro.controls.service.dmq.Disposable;
import gov.velvetro.controls.service.dmq.Job;

import java.util.Date;
import java.util.Iterator;
import java.util.Properties;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class JobManager implements JobFactory, Disposable, JobManagerMBean {
    
    
    /**
     * Milliseconds between runs of purge unless dmq.purge-rate overrides it.
     */
    private static final int DEFAULT_PURGE_RATE = 60000;
    /**
     * Milliseconds the worker may go without a heartbeat before the monitor releases it, unless
     * dmq.max-lock-time overrides it.
     */
    private static final int DEFAULT_MAX_LOCK_TIME = 5000;
    
    private static final Logger log = Logger.getLogger(JobManager.class.getName());
    private static final RandomStringGenerator random = new RandomStringGenerator();
    
    private final long creationTime = System.currentTimeMillis();
    private final AtomicInteger connectCount = new AtomicInteger();
    private final AtomicInteger disconnectCount = new AtomicInteger();
    private final AtomicInteger createdJobCount = new AtomicInteger();
    private final AtomicInteger terminatedJobCount = new AtomicInteger();
    /**
     * Concurrent queue, so purge can remove entries while add and connectionChanged iterate
     * without a ConcurrentModificationException.
     */
    private final Queue<DistributedJob> jobs = new ConcurrentLinkedQueue<DistributedJob>();
    /**
     * Guards initialized, disposed transitions and remote so registration, connection changes and
     * disposal do not interleave.
     */
    private final Lock stateLock = new ReentrantLock();
    /**
     * Lock and wait/notify object shared by HeartbeatTask and MonitorThread; alive is only read or
     * written while holding it.
     */
    private final Object monitor = new Object();
    private final Set<JobListener> jobListeners = new CopyOnWriteArraySet<JobListener>();
    
    protected final String id = random.nextString();
    /**
     * One worker thread runs the purge, the heartbeat and the probe, so any task that blocks it
     * also stops the heartbeat.
     */
    protected final ScheduledExecutorService exec = new NiceSingleExecutor("job-worker");
    
    private boolean alive;
    /**
     * Current connection, or null while disconnected; read by add and releaseWorker.
     */
    private RemoteInterface remote;
    /**
     * Completes with exec's worker thread once WorkerProbe has run; getWorkerStack reads its
     * stack.
     */
    private Future<Thread> workerThreadFuture;
    private Thread monitorThread;
    
    private volatile boolean initialized;
    private volatile boolean disposed;
    
    
    @Override
    public String getId() {
        return id;
    }
    
    
    @Override
    public String getStateInfo() {
        return disposed ? "DISPOSED" : "ACTIVE";
    }
    
    
    @Override
    public Date getCreationTime() {
        return new Date(creationTime);
    }
    
    
    @Override
    public int getConnectCount() {
        return connectCount.intValue();
    }
    
    
    @Override
    public int getDisconnectCount() {
        return disconnectCount.intValue();
    }
    
    
    public int getJobCount() {
        return jobs.size();
    }
    
    
    @Override
    public int getPresentJobCount() {
        return getJobCount();
    }
    
    
    @Override
    public int getCreatedJobCount() {
        return createdJobCount.intValue();
    }
    
    
    @Override
    public int getTerminatedJobCount() {
        return terminatedJobCount.intValue();
    }
    
    
    /**
     * Reads both periods from props, starts the periodic tasks and the monitor, and rejects a
     * second call or a call after dispose.
     */
    public void init(Properties props) {
        
        stateLock.lock();
        try {
            if (initialized) throw new IllegalStateException();
            if (disposed) throw new DisposedObjectException();
            
            int purgeRate = Integer.parseInt(props.getProperty("dmq.purge-rate",
                String.valueOf(DEFAULT_PURGE_RATE)));
            if (purgeRate <= 0) throw new IllegalArgumentException("Invalid property 'dmq.purge-rate'");
            
            int maxLockTime = Integer.parseInt(props.getProperty("dmq.max-lock-time",
                String.valueOf(DEFAULT_MAX_LOCK_TIME)));
            if (maxLockTime <= 0) throw new IllegalArgumentException("Invalid property 'dmq.max-lock-time'");
            // The worker reports liveness ten times per allowed lock period
            int heartbeatPeriod = maxLockTime / 10;
            
            // With the default 5000 ms lock time the heartbeat period is 500 ms; a lock time below
            // 10 yields a period of 0, which scheduleAtFixedRate rejects with
            // IllegalArgumentException.
            exec.scheduleAtFixedRate(new PurgeTask(), purgeRate, purgeRate, TimeUnit.MILLISECONDS);
            exec.scheduleAtFixedRate(new HeartbeatTask(), heartbeatPeriod, heartbeatPeriod, TimeUnit.MILLISECONDS);
            workerThreadFuture = exec.submit(new WorkerProbe());
            monitorThread = new MonitorThread(maxLockTime);
            monitorThread.start();
            
            initialized = true;
            log.log(Level.CONFIG, "Initialized {0}: purge-rate={1,number,#}; max-lock-time={2,number,#}",
                new Object[] { this, purgeRate, maxLockTime });
            
        }
        finally {
            stateLock.unlock();
        }
    }
    
    
    /**
     * Captures whichever thread exec uses to run it, so the monitor can later print that thread's
     * stack.
     */
    private class WorkerProbe implements Callable<Thread> {
        
        @Override
        public Thread call() { return Thread.currentThread(); }
        
    }
    
    
    private class PurgeTask implements Runnable {
        
        @Override
        public void run() {
            // The exception is caught because a periodic task that throws is not run again by the
            // executor.
            try { purge(); }
            catch (RuntimeException x) {
                log.log(Level.SEVERE, "Job purge failed", x);
            }
        }
    }
    
    
    private class HeartbeatTask implements Runnable {
        
        @Override
        public void run() {
            // notify needs the monitor held, and holding it also makes the write to alive visible
            // to MonitorThread.
            synchronized (monitor) {
                alive = true;
                monitor.notify();
            }
        }
    }
    
    
    // Watches the worker heartbeat and releases the worker if it stays blocked
    private class MonitorThread extends Thread {
        
        final int maxLockTime;
        /**
         * Set after a release attempt and cleared by a heartbeat or an interrupt, so a long block causes one
         * release, not one per period.
         */
        boolean throttle;
            
        MonitorThread(int maxLockTime) {
            super("liveness-monitor");
            this.maxLockTime = maxLockTime;
            assert maxLockTime > 0 : maxLockTime;
            setUncaughtExceptionHandler(new ThreadExceptionHandler());
            log.log(Level.FINER, "Created {0} thread", getName());
        }
        
        @Override
        public void run() {
        
            do {
            
                // Clears any pending interrupt so it does not cut the next wait short.
                interrupted();
                try {
                    synchronized (monitor) {
                        // Returns early on a heartbeat's notify or an interrupt; otherwise after
                        // maxLockTime with alive still false.
                        monitor.wait(maxLockTime);
                        if (alive) {
                            alive = false;
                            throttle = false;
                            // In a do-while, continue jumps to the disposed check, so a heartbeat
                            // only starts another wait.
                            continue;
                        }
                    }
                    // Reached only when a full wait passed without a heartbeat; throttle ensures a
                    // long stall triggers releaseWorker once.
                    if (!throttle) {
                        releaseWorker();
                        throttle = true;
                    }
                }
                catch (InterruptedException ignored) { throttle = false; }
            
            } while (!disposed);
        
            log.log(Level.FINER, "Terminated {0} thread", getName());
        }
    }
    
    
    /**
     * Null is rejected; adding a listener already present has no effect, as the set holds each
     * listener once.
     */
    public void addJobListener(JobListener l) {
        if (l == null) throw new NullPointerException();
        jobListeners.add(l);
    }
    
    
    public void removeJobListener(JobListener l) {
        if (l == null) throw new NullPointerException();
        jobListeners.remove(l);
    }
    
    
    private void fireJobCreated(Job job) {
        // Iterates a snapshot of the copy-on-write set; an exception from a listener stops later
        // listeners and reaches the caller.
        for (JobListener l : jobListeners) l.jobCreated(job);
    }
    
    
    private void fireJobTerminated(Job job) {
        for (JobListener l : jobListeners) l.jobTerminated(job);
    }
    
    
    /**
     * A null remote means the connection dropped; each registered job is told of the change while
     * the lock is held.
     */
    protected void connectionChanged(RemoteInterface remote) {
        
        stateLock.lock();
        try {
            if (!initialized) throw new IllegalStateException();
            
            // After disposal a change is ignored rather than rejected, so a late connection event
            // does not fail.
            if (disposed) return;
            
            if (remote != null) {
                log.log(Level.FINE, "Connected {0} to {1}", new Object[] { this, remote });
                connectCount.incrementAndGet();
            }
            else {
                log.log(Level.FINE, "Diconnected {0}", this);
                disconnectCount.incrementAndGet();
            }
            
            this.remote = remote;
            
            for (DistributedJob j : jobs) j.connectionChanged(remote);
        }
        finally {
            stateLock.unlock();
        }
    }
    
    
    protected void add(DistributedJob job) {
        assert job != null;
        
        stateLock.lock();
        try {
            if (!initialized) throw new IllegalStateException();
            if (disposed) throw new DisposedObjectException();
            
            jobs.add(job);
            // A job added while connected is attached at once instead of waiting for the next
            // connection change.
            if (remote != null) job.connectionChanged(remote);
        }
        finally {
            stateLock.unlock();
        }
        
        log.log(Level.FINE, "Registered {0}", job);
        
        // Listeners run after the lock is released; createdJobCount is only incremented after
        // every listener returns.
        fireJobCreated(job);
        createdJobCount.incrementAndGet();
    }
    
    
    /**
     * Removes every job that reports itself disposed, fires a terminated event for each and
     * returns how many were removed, 0 when none were.
     */
    protected int purge() {
        
        int n = 0;
        
        for (Iterator<DistributedJob> i = jobs.iterator(); i.hasNext(); ) {
            
            DistributedJob job = i.next();
            if (!job.isDisposed()) continue;
            
            i.remove();
            ++n;
            
            log.log(Level.FINE, "Unregistered {0}", job);
            fireJobTerminated(job);
            terminatedJobCount.incrementAndGet();
        }
        
        return n;
    }
    
    
    @Override
    public final boolean isDisposed() {
        return disposed;
    }
    
    
    /**
     * The flag flips under the lock, so only the first of concurrent calls goes on to disposeImpl,
     * which runs outside the lock.
     */
    @Override
    public final void dispose() {
        
        stateLock.lock();
        try {
            if (disposed) return;
            disposed = true;
        }
        finally {
            stateLock.unlock();
        }
        
        disposeImpl();
    }
    
    
    /**
     * Jobs are disposed first, then the monitor is stopped, exec shut down and a final purge run
     * on the calling thread so disposed jobs still produce terminated events.
     */
    protected void disposeImpl() {
        
        disposeAllJobs();
        
        if (monitorThread != null) {
            // The interrupt ends the monitor's wait; its loop then sees disposed set and exits,
            // which join waits for.
            monitorThread.interrupt();
            try { monitorThread.join(); }
            catch (InterruptedException ignored) { }
        }
        
        // With the executor's default policy, shutdown cancels the periodic purge and heartbeat.
        exec.shutdown();
        
        purge();
    }
    
    
    protected void disposeAllJobs() {
        for (DistributedJob j : jobs) j.dispose();
    }
    
    
    private void releaseWorker() {
        // tryLock keeps the monitor from blocking on a lock that the stalled code may itself hold;
        // the release is then skipped and logged.
        if (!stateLock.tryLock()) { log.severe("Cannot obtain state lock"); return; }
        try {
            log.log(Level.SEVERE, "Release worker thread blocked in {0}", getWorkerStack());
            if (remote == null) throw new IllegalStateException();
            // Disposing the connection is the means used to unblock the worker; a null remote
            // throws and is caught below, so nothing is released while disconnected.
            remote.dispose();
        }
        catch (Exception x) {
            log.log(Level.SEVERE, "Cannot release worker thread", x);
        }
        finally {
            stateLock.unlock();
        }
    }
    
    
    private String getWorkerStack() {
        // Returns null until WorkerProbe has run; otherwise one frame per line, each indented by
        // four spaces.
        if (!workerThreadFuture.isDone()) return null;
        try {
            Thread th = workerThreadFuture.get();
            StringBuilder s = new StringBuilder();
            for (StackTraceElement f : th.getStackTrace()) {
                s.append("\n    ");
                s.append(f);
            }
            return s.toString();
        }
        catch (Exception x) {
            log.log(Level.FINE, "Cannot get worker stack", x);
            return null;
        }
    }
    
    
    public @Override String toString() {
      // Used in log messages and gives just the concrete class name, not the id.
      return getClass().getSimpleName();
    }
}
