/*
 * Creates simulated reading and setting jobs that all share one Cache and one single-threaded
 * scheduled executor. The executor also refreshes the cache's time entry every 66667 µs, about 15
 * times a second. Because there is one thread, all job deliveries and refreshes run one at a time.
 * After dispose, job creation throws and the executor is shut down, which by the library's
 * defaults stops periodic tasks.
 */
package gov.velvetro.controls.service.dmq.impl2.simulation;

import gov.velvetro.controls.service.dmq.Disposable;
import gov.velvetro.controls.service.dmq.JobException;
import gov.velvetro.controls.service.dmq.ReadingJob;
import gov.velvetro.controls.service.dmq.SettingJob;
import gov.velvetro.controls.service.dmq.impl2.DisposedObjectException;
import gov.velvetro.controls.service.dmq.impl2.JobContext;
import gov.velvetro.controls.service.dmq.impl2.JobFactory;

import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

class SimulatedJobFactory
implements JobFactory, Disposable {
	private static final Logger log = Logger.getLogger(SimulatedJobFactory.class.getName());
	private static final long CACHE_UPDATE_RATE = 66667;	// microseconds

	private final Cache cache = new Cache();
	private final ScheduledExecutorService exec = new ScheduledThreadPoolExecutor(1);
	private volatile boolean disposed;

	SimulatedJobFactory() {
		exec.scheduleAtFixedRate(cache, CACHE_UPDATE_RATE, CACHE_UPDATE_RATE, TimeUnit.MICROSECONDS);
		log.log(Level.FINE, "Created {0}", toString());
	}

	@Override
	public ReadingJob createReadingJob(Set<String> requests, JobContext ctx) throws JobException {
		if (disposed)
			throw new DisposedObjectException();
		return new SimulatedReadingJob(requests, exec, cache);
	}

	@Override
	public SettingJob createSettingJob(Set<String> requests, JobContext ctx) throws JobException {
		if (disposed)
			throw new DisposedObjectException();
		return new SimulatedSettingJob(requests, exec, cache);
	}

	@Override
	public boolean isDisposed() {
		return disposed;
	}

	@Override
	public void dispose() {
		// The check and set happen under the lock so only the first dispose goes on to shut down
		// the executor.
		synchronized (this) {
			if (disposed)
				return;
			disposed = true;
		}
		exec.shutdown();
		log.log(Level.FINE, "Disposed {0}", this);
	}
}
