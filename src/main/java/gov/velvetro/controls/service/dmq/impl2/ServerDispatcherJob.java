/*
 * Accepts client requests to create reading and setting jobs and performs the creation
 * asynchronously. Each request bumps its counter, then a task goes to the shared executor. The
 * task calls the JobFactory given at construction. On failure it logs the error and hands it to
 * the request's DaqStatusObserver instead of throwing to the caller. The manager exposes the
 * counters as management attributes.
 */
package gov.velvetro.controls.service.dmq.impl2;

import gov.velvetro.controls.service.dmq.JobException;
import gov.velvetro.controls.service.dmq.util.StringSet;

import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ServerDispatcherJob extends DistributedJob
{
	/**
	 * Passed to DistributedJob as the last constructor argument, where server jobs that wrap a
	 * worker pass 0 instead.
	 */
	private static final int RECOVERY_RATE = 5000;
	
	private final static Logger log = Logger.getLogger(ServerDispatcherJob.class.getName());

	/**
	 * Counts requests accepted, not jobs created. It is incremented before the task runs, so
	 * requests whose creation later fails are included.
	 */
	private final AtomicInteger readingRequestCount = new AtomicInteger();
	private final AtomicInteger settingRequestCount = new AtomicInteger();

	private final ScheduledExecutorService exec;
	private final JobFactory jobFac;
	
	protected ServerDispatcherJob(ScheduledExecutorService exec, JobContext clientContext, String id, JobFactory jobFac)
	{
		super(StringSet.create(), exec, clientContext, id, RECOVERY_RATE);
		
		assert exec != null;
		assert jobFac != null;
		
		this.exec = exec;
		this.jobFac = jobFac;
		
		log.log(Level.INFO, "Created {0}", toString());
	}

	@Override
	public String getId()
	{
		return null;
	}
	
	public int getReadingRequestCount()
	{
		return readingRequestCount.intValue();
	}
	
	public int getSettingRequestCount()
	{
		return settingRequestCount.intValue();
	}
	
	/**
	 * Returns at once and the job is created later on an executor thread. The caller learns of a
	 * creation failure only through statusObserver.
	 */
	public void createReadingJob(Set<String> dataRequest, JobContext clientContext, DaqStatusObserver statusObserver)
	{
		readingRequestCount.incrementAndGet();
		exec.submit(new CreateReadingJobTask(dataRequest, clientContext, statusObserver));
	}

	public void createSettingJob(Set<String> dataRequest, JobContext clientContext, DaqStatusObserver statusObserver)
	{
		settingRequestCount.incrementAndGet();
		exec.submit(new CreateSettingJobTask(dataRequest, clientContext, statusObserver));		
	}
	
	@Override
	protected void disposeImpl()
	{
		super.disposeImpl();
		log.log(Level.INFO, "Disposed {0}", toString());
	}

	private class CreateReadingJobTask implements Runnable
	{
		final Set<String> dataRequest;
		final JobContext clientContext;
		final DaqStatusObserver statusObserver;
		
		CreateReadingJobTask(Set<String> dataRequest, JobContext clientContext, DaqStatusObserver statusObserver)
		{
			// Checked only when assertions are enabled. With them off, a null observer fails only
			// when a creation error has to be reported.
			assert statusObserver != null;
			
			this.dataRequest = dataRequest;
			this.clientContext = clientContext;
			this.statusObserver = statusObserver;
		}
		
		@Override
		public void run()
		{
			// Catching Throwable keeps every failure inside the task, so the Future returned by
			// submit is never needed to see an error. A JobException reaches the observer
			// unchanged, and anything else, Errors included, is wrapped in DmqSystemException.
			try
			{
				jobFac.createReadingJob(dataRequest, clientContext);
			}
			catch(JobException e)
			{
				log.log(Level.SEVERE, "Cannot create reading job", e);
				statusObserver.update(e);
			}
			catch(Throwable e)
			{
				log.log(Level.SEVERE, "Fatal error", e);
				statusObserver.update(new DmqSystemException(e));
			}
		}
	}
	
	private class CreateSettingJobTask implements Runnable
	{
		final Set<String> dataRequest;
		final JobContext clientContext;
		final DaqStatusObserver statusObserver;
		
		CreateSettingJobTask(Set<String> dataRequest, JobContext clientContext, DaqStatusObserver statusObserver)
		{
			assert statusObserver != null;
			
			this.dataRequest = dataRequest;
			this.clientContext = clientContext;
			this.statusObserver = statusObserver;
		}
		
		@Override
		public void run()
		{
			// Same error handling as the reading task: a JobException goes to the observer as it
			// is, and any other Throwable is wrapped in DmqSystemException.
			try
			{
				jobFac.createSettingJob(dataRequest, clientContext);
			}
			catch(JobException e)
			{
				log.log(Level.SEVERE, "Cannot create setting job", e);
				statusObserver.update(e);
			}
			catch(Throwable e)
			{
				log.log(Level.SEVERE, "Fatal error", e);
				statusObserver.update(new DmqSystemException(e));
			}
		}
	}
}
