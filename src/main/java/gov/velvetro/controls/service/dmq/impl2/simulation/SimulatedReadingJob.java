/*
 * Schedules, for each request, deliveries through fireDataChanged on the shared executor and keeps
 * every Future so disposal can cancel them. A valid request for a known device first gets a
 * pending status after INIT_DELAY, then the cached value at its rate. A request that cannot be
 * served gets one error reply after INIT_DELAY. The value is read from the shared cache on each
 * tick, so settings and the time refresh show up on the next delivery.
 */
package gov.velvetro.controls.service.dmq.impl2.simulation;

import gov.velvetro.controls.service.dmq.JobException;
import gov.velvetro.controls.service.dmq.ReadingJob;
import gov.velvetro.controls.service.dmq.impl2.DmqSystemException;
import gov.velvetro.controls.service.dmq.impl2.InvalidRequestException;
import gov.velvetro.controls.service.dmq.impl2.PendingStatus;
import gov.velvetro.controls.service.dmq.util.Marshaller;
import gov.velvetro.controls.service.proto.DAQData.Reply;
import gov.velvetro.controls.tools.drf2.DataRequest;
import gov.velvetro.controls.tools.drf2.RequestFormatException;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

class SimulatedReadingJob
extends SimulatedJob
implements ReadingJob {
	private static final Logger log = Logger.getLogger(SimulatedReadingJob.class.getName());

	private final Map<DataRequest,Reply> cache;
	private final List<Future<?>> futures = new LinkedList<Future<?>>();

	SimulatedReadingJob(Set<String> requests, ScheduledExecutorService exec, Map<DataRequest,Reply> cache) {
		super(requests);
		assert cache != null;
		this.cache = cache;

		for (String sreq : requests) {
			final Runnable task = createTask(sreq);
			// For a 1000 ms period: pending at 500 ms, first value at 1500 ms, then one every 1000
			// ms; a default event gives values at 1000, 1500, and so on.
			if (task instanceof PeriodicTask) {
				final long rate = ((PeriodicTask)task).rate;
				futures.add(exec.schedule(
						new OnceImmediateTask(sreq, Marshaller.toReply(new PendingStatus())),
						INIT_DELAY,
						TimeUnit.MILLISECONDS));
				futures.add(exec.scheduleAtFixedRate(task, INIT_DELAY + rate, rate, TimeUnit.MILLISECONDS));
			} else
				futures.add(exec.schedule(task, INIT_DELAY, TimeUnit.MILLISECONDS));
		}

		log.log(Level.FINE, "Created {0}", toString());
	}

	@Override
	protected void disposeImpl() {
		// Cancelling with interruption removes pending and periodic deliveries before the base
		// disposal runs.
		for (Future<?> f : futures)
			f.cancel(true);
		super.disposeImpl();

		log.log(Level.FINE, "Disposed {0}", toString());
	}

	/**
	 * The device check runs before the rate check, so an unknown device with a bad event reports
	 * "Unknown device". Job errors pass through unchanged, parse errors become invalid-request
	 * errors, and anything else becomes a system error.
	 */
	private Runnable createTask(String sreq) {
		try {
			final DataRequest dreq = DataRequest.parse(sreq);
			final DataRequest cacheKey = getCacheKey(dreq);
			if (!cache.containsKey(cacheKey))
				return new OnceImmediateTask(sreq, Marshaller.toReply(new InvalidRequestException("Unknown device")));

			final long rate = getRate(dreq);
			return new PeriodicTask(sreq, cacheKey, rate);
		} catch (JobException e) {
			return new OnceImmediateTask(sreq, Marshaller.toReply(e));
		} catch (RequestFormatException e) {
			return new OnceImmediateTask(sreq, Marshaller.toReply(new InvalidRequestException(e)));
		} catch (Exception e) {
			return new OnceImmediateTask(sreq, Marshaller.toReply(new DmqSystemException(e)));
		}
	}

	private class OnceImmediateTask
	implements Runnable {
		final String sreq;
		final Reply data;

		OnceImmediateTask(String sreq, Reply data) {
			this.sreq = sreq;
			this.data = data;
		}

		@Override
		public void run() {
			fireDataChanged(sreq, data);
		}
	}

	/**
	 * The rate is kept so the constructor can read it back when scheduling.
	 */
	private class PeriodicTask
	implements Runnable {
		final String sreq;
		final DataRequest cacheKey;
		final long rate;

		PeriodicTask(String sreq, DataRequest cacheKey, long rate) {
			this.sreq = sreq;
			this.cacheKey = cacheKey;
			this.rate = rate;
		}

		@Override
		public void run() {
			fireDataChanged(sreq, cache.get(cacheKey));
		}
	}
}
