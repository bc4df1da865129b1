/*
 * Server-side job manager that builds reading and setting jobs by wrapping workers from a
 * JobFactory. Requests arriving through its ServerDispatcherJob are created asynchronously by
 * calling back into this manager's own create methods, which register each job with the manager.
 * Errors in creating a worker become broken workers rather than exceptions. The dispatcher's
 * request counters are exposed over JMX.
 */
package gov.velvetro.controls.service.dmq.impl2;

import gov.velvetro.controls.service.dmq.JobException;
import gov.velvetro.controls.service.dmq.ReadingJob;
import gov.velvetro.controls.service.dmq.SettingJob;

import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ServerJobManager extends JobManager implements ServerJobManagerMBean
{
	private final static Logger log = Logger.getLogger(ServerJobManager.class.getName());
	
	private final JMXSupport jmx = new JMXSupport(this);
	private final JobFactory jobFactory;
	private final ServerDispatcherJob dispatcher;
	
	public ServerJobManager(JobContext clientContext, JobFactory jobFactory)
	{
		if(clientContext == null)
		{
			throw new NullPointerException();
		}
		if(jobFactory == null)
		{
			throw new NullPointerException();
		}
		
		this.jobFactory = jobFactory;
		// This manager is itself the dispatcher's factory, so dispatched requests end up in
		// createReadingJob or createSettingJob below.
		this.dispatcher = new ServerDispatcherJob(exec, clientContext, id, this);
		jmx.registerMBean();
		
		log.log(Level.FINE, "Created {0}", toString());
	}
	
	@Override
	public int getReadingRequestCount()
	{
		return dispatcher.getReadingRequestCount();
	}
	
	@Override
	public int getSettingRequestCount()
	{
		return dispatcher.getSettingRequestCount();
	}
	
	@Override
	protected void connectionChanged(RemoteInterface rmi)
	{
		// All jobs are disposed first. Only then are the base class and the dispatcher told of the
		// new connection, in that order.
		disposeAllJobs();
		super.connectionChanged(rmi);
		dispatcher.connectionChanged(rmi);
	}
	
	@Override
	public ServerReadingJob createReadingJob(Set<String> dataRequest, JobContext clientContext) throws JobException
	{
		if(isDisposed())
		{
			throw new DisposedObjectException();
		}

		// A factory failure never throws here. The job is still created and added, carrying a
		// broken worker that holds the error.
		ReadingJob worker = createReadingWorker(dataRequest, clientContext);
		ServerReadingJob readingJob = new ServerReadingJob(worker, exec, clientContext, id);
		add(readingJob);
		return readingJob;
	}
	
	/**
	 * A JobException is kept as the broken worker's error, and any other Exception is wrapped in
	 * DmqSystemException. Errors are not caught and propagate to the caller.
	 */
	private ReadingJob createReadingWorker(Set<String> dataRequest, JobContext clientContext)
	{		
		try
		{
			return jobFactory.createReadingJob(dataRequest, clientContext);
		}
		catch(JobException e)
		{
			return new BrokenReadingJob(dataRequest, e);
		}
		catch(Exception e)
		{
			return new BrokenReadingJob(dataRequest, new DmqSystemException(e));
		}
	}

	@Override
	public ServerSettingJob createSettingJob(Set<String> dataRequest, JobContext clientContext)	throws JobException
	{
		if(isDisposed())
		{
			throw new DisposedObjectException();
		}

		SettingJob worker = createSettingWorker(dataRequest, clientContext);
		ServerSettingJob settingJob = new ServerSettingJob(worker, exec, clientContext, id);
		add(settingJob);
		return settingJob;
	}
	
	private SettingJob createSettingWorker(Set<String> dataRequest, JobContext clientContext)
	{		
		try
		{
			return jobFactory.createSettingJob(dataRequest, clientContext);
		}
		catch(JobException e)
		{
			return new BrokenSettingJob(dataRequest, e);
		}
		catch(Exception e)
		{
			return new BrokenSettingJob(dataRequest, new DmqSystemException(e));
		}
	}
	
	@Override
	protected void disposeImpl()
	{
		// Tears down in reverse order of construction: the dispatcher, then the MBean
		// registration, then the base manager.
		dispatcher.dispose();
		jmx.unregisterMBean();
		super.disposeImpl();
		
		log.log(Level.FINE, "Disposed {0}", toString());
	}
}
