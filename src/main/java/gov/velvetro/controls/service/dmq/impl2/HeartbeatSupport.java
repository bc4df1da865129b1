/*
 * Runs a heartbeat on a caller-supplied scheduler. init reads the rate and miss count from
 * properties and schedules a BeatTask. Each run sends one heartbeat through the proxy and counts
 * it. It then compares the received count, which heartbeatReceived raises from elsewhere, with its
 * own snapshot. After maxCount consecutive beats with no new reply, it notifies the observer once.
 * init may succeed only once and not after dispose. dispose cancels the scheduled task.
 */
package gov.velvetro.controls.service.dmq.impl2;

import gov.velvetro.controls.service.dmq.Disposable;

import java.util.Properties;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Sends heartbeats through a proxy at a fixed rate and tells the observer when replies stop.
 */
public class HeartbeatSupport implements Disposable {
	/**
	 * Milliseconds between beats.
	 */
	private static final int DEFAULT_RATE = 5000;
	private static final int DEFAULT_MISS_COUNT = 2;
	private static final Logger log = Logger.getLogger(HeartbeatSupport.class.getName());
	
	private final AtomicInteger sentCount = new AtomicInteger();
	private final AtomicInteger recvCount = new AtomicInteger();
	/**
	 * Owned by the caller: dispose cancels only this task and never shuts the executor down.
	 */
	private final ScheduledExecutorService exec;
	private volatile Future<?> future;
	private volatile boolean disposed;
	
	public HeartbeatSupport(ScheduledExecutorService exec) {
		assert exec != null;
		this.exec = exec;
	}
	
	public int getSentCount() {
		return sentCount.intValue();
	}
	
	public int getReceivedCount() {
		return recvCount.intValue();
	}
	
	@SuppressWarnings({ "rawtypes", "hiding" })
	public synchronized void init(Properties properties, JobProxy proxy, HeartbeatObserver observer) {
		if (disposed) {
			throw new IllegalStateException();
		}
		// A second successful init is rejected, so at most one task runs per instance.
		if (future != null) {
			throw new IllegalStateException();
		}
		// A non-integer property value makes parseInt throw NumberFormatException out of init.
		int rate = Integer.parseInt(properties.getProperty("dmq.heartbeat-rate", String.valueOf(DEFAULT_RATE)));
		int maxMissCount = Integer.parseInt(properties.getProperty("dmq.heartbeat-miss-count", String.valueOf(DEFAULT_MISS_COUNT)));
		// A non-positive rate disables heartbeats. The future stays null, so init can still be
		// called again.
		if (rate <= 0) {
			return;
		}
		BeatTask task = new BeatTask(proxy, observer, maxMissCount);
		// The first beat comes one full period after init, not immediately.
		future = exec.scheduleAtFixedRate(task, rate, rate, TimeUnit.MILLISECONDS);
		log.log(Level.FINE, "Heartbeat started: rate={0,number,#}; miss-count={1,number,#}.", new Object[]{rate, maxMissCount});
	}
	
	public void heartbeatReceived() {
		recvCount.incrementAndGet();
	}

	@Override
    public boolean isDisposed() {
		return disposed;
	}

	@Override
    public final void dispose() {
		synchronized (this) {
			if (disposed) {
				return;
			}
			disposed = true;
		}
		disposeImpl();
	}

	protected void disposeImpl() {
		if (future != null) {
			// cancel(true) may interrupt a beat that is running at that moment.
			future.cancel(true);
		}
	}
	
	private class BeatTask implements Runnable {
		final JobProxy proxy;
		final HeartbeatObserver observer;
		final int maxCount;
		/**
		 * Touched only from run. A fixed-rate task never runs concurrently with itself, so these
		 * need no locking.
		 */
		int savedRecvCount, missCount;
		
		@SuppressWarnings("hiding")
		BeatTask(JobProxy proxy, HeartbeatObserver observer, int maxCount) {
			assert proxy != null;
			assert observer != null;
			this.proxy = proxy;
			this.observer = observer;
			this.maxCount = maxCount;
		}

		@Override
        public void run() {
			try {
				proxy.sendHeartbeat();
				sentCount.incrementAndGet();
			} catch (Throwable e) {
				log.log(Level.SEVERE, "Cannot send heartbeat", e);
			}
			try {
				int currentRecvCount = recvCount.get();
				// A beat is missed if no reply arrived since the previous beat. The == check
				// notifies once per streak, and any reply resets it. With defaults 5000 and 2,
				// notice comes about 10 s after the last reply.
				if (currentRecvCount == savedRecvCount) {
					// The count starts at 1 after the increment, so a maxCount of zero or less
					// never matches and never notifies.
					if (++missCount == maxCount) {
						observer.heartbeatMissing(proxy);
					}
				} else {
					missCount = 0;
				}
				savedRecvCount = currentRecvCount;
			} catch (Throwable e) {
				log.log(Level.SEVERE, "Cannot handle heartbeat", e);
			}
        }
	}
}
