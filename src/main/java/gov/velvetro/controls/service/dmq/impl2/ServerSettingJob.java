/*
 * Server setting job that passes client settings to its worker and reports them over JMX. The
 * worker decides whether setting is enabled and performs each setting. This class only counts
 * attempts and successes around the call.
 */
package gov.velvetro.controls.service.dmq.impl2;

import gov.velvetro.controls.service.dmq.JobException;
import gov.velvetro.controls.service.dmq.SettingJob;
import gov.velvetro.controls.service.proto.DAQData;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ServerSettingJob extends ServerJob<SettingJob> implements SettingJob, ServerSettingJobMBean
{
	private final static Logger log = Logger.getLogger(ServerSettingJob.class.getName());

	private final AtomicInteger receivedCount = new AtomicInteger();
	private final AtomicInteger settingCount = new AtomicInteger();
	private final JMXSupport jmx = new JMXSupport(this);

	protected ServerSettingJob(SettingJob worker, ScheduledExecutorService exec, JobContext clientContext, String id)
	{
		super(worker, exec, clientContext, id);
		jmx.registerMBean();
		
		log.log(Level.INFO, "Created {0}", toString());
	}

	@Override
	public int getReceivedCount()
	{
		return receivedCount.intValue();
	}

	@Override
	public int getSettingCount()
	{
		return settingCount.intValue();
	}
	
	@Override
	public boolean isSettingEnabled()
	{
		return getWorker().isSettingEnabled();
	}
	
	@Override
	public void setData(String property, DAQData.Reply argin) throws JobException
	{
		// receivedCount grows before the worker call, and settingCount grows only if the call
		// returns without an exception. Their difference counts settings that failed or are still
		// running.
		receivedCount.incrementAndGet();
		getWorker().setData(property, argin);
		settingCount.incrementAndGet();
	}

	@Override
	protected void disposeImpl()
	{
		jmx.unregisterMBean();
		super.disposeImpl();
		
		log.log(Level.INFO, "Disposed {0}", toString());
	}
}
