/*
 * Base for server-side jobs that delegate to a worker Job. The worker's data request becomes this
 * job's data request. Disposing this job disposes the worker first, then the distributed state.
 */
package gov.velvetro.controls.service.dmq.impl2;

import gov.velvetro.controls.service.dmq.Job;

import java.util.concurrent.ScheduledExecutorService;

public abstract class ServerJob<J extends Job> extends DistributedJob implements ServerJobMBean
{
	private final J worker;
	
	protected ServerJob(J worker, ScheduledExecutorService exec, JobContext clientContext, String id)
	{
		super(worker.getDataRequest(), exec, clientContext, id, 0);
		this.worker = worker;
	}
	
	protected J getWorker()
	{
		return worker;
	}
	
	@Override
	protected void disposeImpl()
	{
		worker.dispose();
		super.disposeImpl();
	}
	
	@Override
	public String toString()
	{
		return getClass().getSimpleName() + "[id=" + getId() + ";user=" + getUserName() + ";host=" + getHostName() + ";worker=" + worker + "]";
	}
}
