/*
 * Runs a job against a remote endpoint whose connection can come and go, and exposes its lifetime
 * counters through the management interface. connectionChanged is the entry point: it stops any
 * running attempt and, for a new remote, schedules a StartTask on the shared executor. That task
 * runs either once or repeatedly every recoveryRate milliseconds, so a dropped proxy is obtained
 * again. The live proxy is the only state that marks the job as running: StartTask sets it, and
 * StopTask disposes and clears it. Subclasses hook in through startImpl, stopImpl and
 * reportJobException, where start failures arrive already mapped to JobException types.
 */
package gov.velvetro.controls.service.dmq.impl2;

import gov.velvetro.controls.service.dmq.JobException;

import java.net.InetAddress;
import java.util.Date;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.security.auth.login.LoginException;

import org.ietf.jgss.GSSException;

public abstract class DistributedJob extends AbstractJob implements DistributedJobMBean {
	private static final Logger log = Logger.getLogger(DistributedJob.class.getName());

	/**
	 * Shared generator that gives each instance its id at construction.
	 */
	private static final RandomStringGenerator random = new RandomStringGenerator();
	
	private final long creationTime = System.currentTimeMillis();
	private final AtomicInteger connectCount = new AtomicInteger();
	private final AtomicInteger disconnectCount = new AtomicInteger();
	private final AtomicInteger startCount = new AtomicInteger();
	private final AtomicInteger stopCount = new AtomicInteger();
	private final AtomicInteger dropCount = new AtomicInteger();
	private final AtomicInteger startErrorCount = new AtomicInteger();
	private final String id = random.nextString();
	private final JobContext context;
	private final String ownerId;
	/**
	 * Milliseconds between repeated start attempts; zero or less means a single attempt per
	 * connection.
	 */
	private final int recoveryRate;
	private final ScheduledExecutorService exec;
	/**
	 * Guarded by stateLock; holds the pending or repeating start task so stop can cancel it.
	 */
	private Future<?> future;
	/**
	 * Volatile because tasks on the executor write it while isRunning and getStateInfo read it on
	 * other threads; null means not started.
	 */
	private volatile JobProxy proxy;
		
	protected DistributedJob(Set<String> dataRequest, ScheduledExecutorService exec, JobContext ctx, String ownerId, int recoveryRate) {
		super(dataRequest);
		assert exec != null;
		assert ctx != null;
		assert ownerId != null;
		this.exec = exec;
		this.context = ctx;
		this.ownerId = ownerId;
		this.recoveryRate = recoveryRate;
	}
	
	@Override
    public String getId() {
    	return id;
    }
	
	@Override
    public String getOwnerId() {
		return ownerId;
	}

	@Override
    public String getQueue() {
		return getId();
	}
	
	public JobContext getContext() {
		return context;
	}
	
	@Override
    public String getUserName() {
		return context.getUserName();
	}
	
	/**
	 * Returns the textual IP of the context address, not a resolved host name; it is null only
	 * when the context has no address.
	 */
	public String getHostName() {
		InetAddress addr = context.getHostAddress();
		return addr == null ? null : addr.getHostAddress();
	}

	@Override
    public String getUserHost() {
		return getHostName();
	}

	@Override
    public String getApplicationName() {
		return context.getApplicationName();
	}

	@Override
    public String getStateInfo() {
		// Disposal wins over running: a disposed job reports DISPOSED even while a proxy is still
		// set, because StopTask clears it later on the executor.
		if (isDisposed()) {
			return "DISPOSED";
		}
		if (!isRunning()) {
			return "IDLE";
		}
		return "ACTIVE";
	}

	@Override
    public Date getCreationTime() {
		// Builds a fresh Date on each call, so callers cannot change the stored time.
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

	@Override
    public int getStartCount() {
		return startCount.intValue();
	}

	@Override
    public int getStopCount() {
		return stopCount.intValue();
	}
	
	@Override
    public int getDropCount() {
		return dropCount.intValue();
	}
	
	@Override
    public int getStartErrorCount() {
		return startErrorCount.intValue();
	}

	/**
	 * Events after disposal are ignored. Current work is stopped first, so a reconnect discards
	 * the old proxy before a new start is scheduled; a null remote means disconnect and leaves the
	 * job idle.
	 */
	protected void connectionChanged(RemoteInterface remote) {
		if (isDisposed()) {
			return;
		}
		if (remote != null) {
			log.log(Level.FINE, "Connected {0} to {1}", new Object[]{this, remote});			
			connectCount.incrementAndGet();
		} else {
			log.log(Level.FINE, "Diconnected {0}", this);			
			disconnectCount.incrementAndGet();
		}
		stop();
		if (remote != null) {
			start(remote);
		}
	}
	
	private void start(RemoteInterface ri) {
		synchronized (stateLock) {
			if (isDisposed()) {
				return;
			}
			StartTask task = new StartTask(ri);
			if (recoveryRate > 0) {
				// The initial delay is 0, so the first attempt is immediate and later runs act as
				// recovery checks; for example, recoveryRate 5000 re-checks the proxy every 5
				// seconds until stop cancels it.
				future = exec.scheduleAtFixedRate(task, 0, recoveryRate, TimeUnit.MILLISECONDS);
			} else {
				future = exec.submit(task);
			}
		}
	}

	private void stop() {
		synchronized (stateLock) {
			if (future == null) {
				return;
			}
			// cancel(true) interrupts a start in progress; the teardown runs as its own task on
			// the executor rather than under stateLock.
			future.cancel(true);
			future = null;
			exec.submit(new StopTask());
		}
	}
	
	boolean isRunning() {
		return proxy != null;
	}

	@Override
	protected void disposeImpl() {
		// Stops before the superclass dispose, so the scheduled start is cancelled and proxy
		// teardown is queued.
		stop();
		super.disposeImpl();
	}

    @Override
    public String toString() {
    	return getClass().getSimpleName() + "[id=" + getId() + "]";
    }

	/**
	 * Hook called with a freshly obtained proxy before it is published; throwing makes StartTask
	 * dispose that proxy and count a start error.
	 */
	protected void startImpl(JobProxy proxy) throws Exception {
	}
	
	protected void stopImpl() {
		// by default, no operation
	}

	/**
	 * Translates a start failure into the JobException family: login failures become
	 * LoginRequiredException, GSS failures become DmqSecurityException, and anything else becomes
	 * DmqSystemException carrying the original message and cause.
	 */
	private void reportJobException(Exception e) {
		if (e instanceof JobException) {
			reportJobException((JobException) e);
		} else if (e instanceof LoginException) {
			reportJobException(new LoginRequiredException(e));
		} else if (e instanceof GSSException) {
			reportJobException(new DmqSecurityException(e));
		} else {
			reportJobException(new DmqSystemException(e.getMessage(), e));
		}
	}

	protected void reportJobException(JobException e) {
		// by default, no implementation
	}

	private class StartTask implements Runnable {
		/**
		 * Set after the first logged failure, so repeated failures of this task log a single
		 * warning; reset on success.
		 */
		boolean throttle;
		final RemoteInterface remote;
		
		@SuppressWarnings("hiding")
		StartTask(RemoteInterface remote) {
			assert remote != null;
			this.remote = remote;
		}

		@Override
        public void run() {
			// A proxy disposed elsewhere counts as a drop: the job is torn down locally, and a new
			// proxy is obtained below in the same run.
			if (proxy != null && proxy.isDisposed()) {
				try {
					stopImpl();
				} catch (RuntimeException e) {
					log.log(Level.SEVERE, "Cannot stop a job", e);
				} finally {
					log.log(Level.FINE, "Recoveding {0}", DistributedJob.this);
					proxy = null;
					dropCount.incrementAndGet();
				}
			}
			// A live proxy means there is nothing to do, which keeps repeated runs cheap.
			if (proxy != null) {
				return;
			}
			try {
				JobProxy proxy = remote.obtainProxy(DistributedJob.this);
				assert proxy != null;
				try {
					startImpl(proxy);
				} catch (Exception e) {
					// Disposes the proxy that never became current, then lets the outer handler
					// count and report the error.
					proxy.dispose();
					throw e;
				}
				// Published only after startImpl succeeds, so isRunning never sees a half-started
				// job.
				DistributedJob.this.proxy = proxy;
				startCount.incrementAndGet();
				throttle = false;
				log.log(Level.FINE, "Started {0} via {1}", new Object[]{DistributedJob.this, proxy});			
			} catch (InterruptedException e) {
				// Expected after stop cancels the task, so it is not counted as an error.
				log.fine("Start interrupted");
			} catch (Exception e) {
				startErrorCount.incrementAndGet();
				if (!throttle) {
					log.log(Level.WARNING, "Cannot start a job: " + e.getMessage(), e);
					throttle = true;
				}
				reportJobException(e);
			}
        }
	}
	
	private class StopTask implements Runnable {
		@Override
        public void run() {
			if (proxy == null) {
				return; // nothing to do
			}
			try {
				stopImpl();
				proxy.dispose();
			} catch (RuntimeException e) {
				log.log(Level.SEVERE, "Cannot stop a job", e);
			} finally {
				// Cleared and counted even if teardown failed, so the job always ends idle.
				proxy = null;
				stopCount.incrementAndGet();
				log.log(Level.FINE, "Stopped {0}", DistributedJob.this);			
			}
        }
	}
}
