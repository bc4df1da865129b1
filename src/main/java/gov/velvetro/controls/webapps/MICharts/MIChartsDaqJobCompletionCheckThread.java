/*
 * Acts as a one-shot timeout for a data acquisition job. Run on its own thread, it sleeps
 * checkTime milliseconds and then, if the job still exists, stops it and logs a warning naming the
 * device, logger and event.
 */
package gov.velvetro.controls.webapps.MICharts;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.util.AcnetException;

import java.rmi.RemoteException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MIChartsDaqJobCompletionCheckThread implements Runnable
{
	/**
	 * Attributes
	 */
	private static final Logger logger = Logger.getLogger(MIChartsDaqJobCompletionCheckThread.class.getName());
	private Long checkTime;
	private DaqJob daqJob;
	private String deviceName;
	private String dataLoggerName;
	private String dataLoggerEvent;
	
	/**
	 * Constructors
	 */
	public MIChartsDaqJobCompletionCheckThread(DaqJob daqJob, String deviceName, String dataLoggerName, String dataLoggerEvent, Long checkTime)
	{
		this.daqJob = daqJob;
		this.deviceName = deviceName;
		this.dataLoggerName = dataLoggerName;
		this.dataLoggerEvent = dataLoggerEvent;
		this.checkTime = checkTime;
	}
	
	/**
	 * Methods
	 */
	@Override
	public void run() 
	{
		try
		{
			/* SLEEP DURING TIME TO COMPLETE */
			Thread.sleep(this.checkTime);
			
			/* IF DAQ JOB STILL EXISTS TELL DAQ JOB TO KILL ITSELF */
			if(this.daqJob != null)
			{
				// A null job, or one that no longer exists, leaves nothing to do after the sleep.
				if(this.daqJob.stillExists())
				{
					// The job is stopped before the warning is logged; the %S conversions print
					// the device and event in upper case.
					this.daqJob.stop();
					
					/* LOG IT */
					MIChartsDaqJobCompletionCheckThread.logger.log(Level.WARNING,String.format("%1$S (%2$s %3$S) data logger job timed out!",this.deviceName,this.dataLoggerName,this.dataLoggerEvent));
				}
			}
		}
		catch(InterruptedException | AcnetException | RemoteException e)
		{
			// An interrupted sleep ends the check early without stopping the job; remote failures
			// while checking or stopping are only printed.
			e.printStackTrace();
		}
	}
}
