/*
 * Setting manager that enables setting for a limited time. Each enable cancels any pending
 * auto-disable and schedules a Disabler on a private executor. stateLock keeps enable, disable and
 * duration queries consistent with the pending future.
 */
package gov.velvetro.controls.service.dmq.impl2;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TimedSettingManager extends SettingManager
{
	private static final Logger log = Logger.getLogger(TimedSettingManager.class.getName());
	
	private final Object stateLock = new Object();
	private final ScheduledExecutorService exec = new NiceSingleExecutor("setting-manager");
	private ScheduledFuture<?> future;
	
	@Override
	public void enableSetting(long duration, TimeUnit unit)
	{
		if(unit == null)
		{
			throw new NullPointerException();
		}
		
		synchronized(stateLock)
		{
			// Cancelled futures count as done. So a negative duration after an earlier timed
			// enable still makes getSettingDuration return -1.
			if(future != null)
			{
				future.cancel(true);
			}
			setSettingEnabled(true);
			
			// 0 means disable right away
			// negative value means no autodisable
			if(duration >= 0)
			{
				// A zero duration still enables first, so listeners see enabled and then disabled
				// almost at once.
				future = exec.schedule(new Disabler(), duration, unit);
			}
		}
	}
	
	@Override
	public void disableSetting()
	{
		synchronized(stateLock)
		{
			if(future != null)
			{
				future.cancel(true);
			}
			setSettingEnabled(false);
		}
	}
	
	@Override
	public long getSettingDuration(TimeUnit unit)
	{
		synchronized(stateLock)
		{
			// Remaining time until auto-disable in the requested unit, or -1 when none is pending.
			return (future == null || future.isDone()) ? -1L : future.getDelay(unit);
		}
	}
	
	@Override
	protected void disposeImpl()
	{
		exec.shutdown();
	}

	private class Disabler implements Runnable
	{
		@Override
		public void run()
		{
			try
			{
				setSettingEnabled(false);
			}
			catch(RuntimeException e)
			{
				log.log(Level.SEVERE, "Cannot disable setting", e);
			}
		}
	}
}
