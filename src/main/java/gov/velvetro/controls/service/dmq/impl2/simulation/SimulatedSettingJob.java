/*
 * Validates each requested setting at construction and records the normalized cache key of every
 * valid one. It then schedules one pending status or error reply per request after INIT_DELAY.
 * setData stores the supplied Reply in the shared cache under that key, so reading jobs for the
 * same device pick it up on their next tick. It also queues an echo of the value to the setting
 * request's listeners.
 */
package gov.velvetro.controls.service.dmq.impl2.simulation;

import gov.velvetro.controls.service.dmq.JobException;
import gov.velvetro.controls.service.dmq.SettingJob;
import gov.velvetro.controls.service.dmq.impl2.DisposedObjectException;
import gov.velvetro.controls.service.dmq.impl2.InvalidRequestException;
import gov.velvetro.controls.service.dmq.impl2.PendingStatus;
import gov.velvetro.controls.service.dmq.util.Marshaller;
import gov.velvetro.controls.service.proto.DAQData.Reply;
import gov.velvetro.controls.tools.drf2.DataRequest;
import gov.velvetro.controls.tools.drf2.DiscreteRequest;
import gov.velvetro.controls.tools.drf2.Property;
import gov.velvetro.controls.tools.drf2.RequestFormatException;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

class SimulatedSettingJob
extends SimulatedJob
implements SettingJob {
	private static final Logger log = Logger.getLogger(SimulatedSettingJob.class.getName());

	private final Map<DataRequest,Reply> cache;
	/**
	 * Holds only requests that passed validation; setData for any other request string throws
	 * InvalidRequestException.
	 */
	private final Map<String,DataRequest> reqMap = new HashMap<String,DataRequest>();
	private final List<Future<?>> futures = new LinkedList<Future<?>>();
	private final ScheduledExecutorService exec;

	SimulatedSettingJob(Set<String> requests, ScheduledExecutorService exec, Map<DataRequest,Reply> cache) {
		super(requests);
		assert exec != null;
		assert cache != null;
		this.exec = exec;
		this.cache = cache;

		for (String sreq : requests) {
			try {
				final DataRequest dreq = validateRequest(sreq);
				assert dreq != null;
				reqMap.put(sreq, dreq);
				futures.add(exec.schedule(
						new OnceImmediateTask(sreq, Marshaller.toReply(new PendingStatus())),
						INIT_DELAY,
						TimeUnit.MILLISECONDS));
			} catch (JobException e) {
				futures.add(exec.schedule(
						new OnceImmediateTask(sreq, Marshaller.toReply(e)),
						INIT_DELAY,
						TimeUnit.MILLISECONDS));
			}
			
		}

		log.log(Level.FINE, "Created {0}", toString());
	}

	@Override
	public boolean isSettingEnabled() {
		return true;
	}

	@Override
	protected void disposeImpl() {
		for (Future<?> f : futures)
			f.cancel(true);
		super.disposeImpl();

		log.log(Level.FINE, "Disposed {0}", toString());
	}

	//---------------------------------------------------------------------------------------------
	//	SettingJob implementation
	//---------------------------------------------------------------------------------------------

	private DataRequest validateRequest(String sreq)
	throws JobException {
		try {
			final DataRequest dreq = DataRequest.parse(sreq);
			// Only discrete requests are checked here; for example a discrete READING request is
			// rejected as "Invalid property". Non-discrete requests pass this step and are then
			// rejected by getCacheKey.
			if ((dreq instanceof DiscreteRequest) && ((DiscreteRequest)dreq).getProperty() != Property.SETTING)
				throw new InvalidRequestException("Invalid property");

			final DataRequest cacheKey = getCacheKey(dreq);
			if (!cache.containsKey(cacheKey))
				throw new InvalidRequestException("Unknown device");
			// Returns the normalized key rather than the parsed request, so settings write to the
			// entry that readings poll.
			return cacheKey;
		} catch (RequestFormatException e) {
			throw new InvalidRequestException(e);
		}
	}

	@Override
	public void setData(String sreq, Reply data)
	throws JobException {
		// Checks run in order: null data, then disposal, then unknown request; nothing is cached
		// unless all three pass.
		if (data == null)
			throw new NullPointerException();

		if (isDisposed())
			throw new DisposedObjectException();
		final DataRequest dreq = reqMap.get(sreq);
		if (dreq == null)
			throw new InvalidRequestException();

		// The cache is updated on the caller's thread, while the echo runs on the executor after
		// any tasks already queued.
		cache.put(dreq, data);
		exec.submit(new OnceImmediateTask(sreq, data));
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
}
