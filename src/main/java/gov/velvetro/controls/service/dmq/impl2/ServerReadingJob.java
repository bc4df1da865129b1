/*
 * Server reading job that forwards each reading its worker produces to the client's JobProxy.
 * Starting registers a Handler on the worker, bound to the proxy, and stopping removes it.
 * Disposal unregisters the JMX bean. The counters compare readings received from the worker with
 * readings actually sent.
 */
package gov.velvetro.controls.service.dmq.impl2;

import gov.velvetro.controls.service.dmq.DataCallback;
import gov.velvetro.controls.service.dmq.ReadingJob;
import gov.velvetro.controls.service.proto.DAQData;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ServerReadingJob extends ServerJob<ReadingJob> implements ReadingJob, ServerReadingJobMBean
{
	private final static Logger log = Logger.getLogger(ServerReadingJob.class.getName());

	private final AtomicInteger readingCount = new AtomicInteger();
	private final AtomicInteger sentCount = new AtomicInteger();
	private final JMXSupport jmx = new JMXSupport(this);

	/**
	 * Set only while the job is started. stopImpl removes this same instance from the worker
	 * before clearing the field.
	 */
	private Handler handler;

	protected ServerReadingJob(ReadingJob worker, ScheduledExecutorService exec, JobContext clientContext, String id)
	{
		super(worker, exec, clientContext, id);
		jmx.registerMBean();
		
		log.log(Level.INFO, "Created {0}", toString());
	}

	@Override
	public int getReadingCount()
	{
		return readingCount.intValue();
	}

	@Override
	public int getSentCount()
	{
		return sentCount.intValue();
	}

	@Override
	protected void startImpl(JobProxy proxy) throws Exception
	{
		super.startImpl(proxy);
		handler = new Handler(proxy);
		getWorker().addDataCallback(handler);
	}

	@Override
	protected void stopImpl()
	{
		getWorker().removeDataCallback(handler);
		handler = null;
		super.stopImpl();
	}

	@Override
	protected void disposeImpl()
	{
		jmx.unregisterMBean();
		super.disposeImpl();
		
		log.log(Level.INFO, "Disposed {0}", toString());
	}

	private class Handler implements DataCallback
	{
		final JobProxy proxy;

		/**
		 * After a failed send, further failures are not logged until a send succeeds again. For
		 * example, fail, fail, succeed, fail logs only the first and fourth failures.
		 */
		boolean throttle;

		Handler(JobProxy proxy)
		{
			assert proxy != null;
			this.proxy = proxy;
		}

		@Override
		public void dataChanged(String property, DAQData.Reply value)
		{
			// Counted before sending, so readingCount minus sentCount is the number of failed
			// sends.
			readingCount.incrementAndGet();
			
			try
			{
				proxy.sendData(property, value);
				sentCount.incrementAndGet();
				throttle = false;
			}
			catch (Exception e)
			{
				if (throttle)
				{
					return;
				}

				log.log(Level.WARNING, "Cannot send reading", e);
				throttle = true;
			}
		}
	}
}
