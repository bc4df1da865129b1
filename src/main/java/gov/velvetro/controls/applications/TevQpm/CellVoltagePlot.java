/*
 * Reads 24 array devices through one DAQ job with a 1000 DeltaTimeEvent and writes each good
 * reading into the shared Qpm.data. A Timer then redraws a summary plot once per second from
 * Qpm.data's cell-volt summary, so reading and drawing are separate and meet only through that
 * shared store. The constructor builds and starts the job, starts the timer and then registers for
 * connection status changes. A status of 2 rebuilds and restarts the job, and any other status
 * stops it.
 */
package gov.velvetro.controls.applications.TevQpm;

import gov.velvetro.controls.acnet.AcnetError;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.ReadingArrayCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.framework.ApplicationManager;
import gov.velvetro.controls.framework.DaeConnectionListener;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.SwingUtilities;

public class CellVoltagePlot implements  
		ReadingArrayCallback, DaeConnectionListener
{

	/**
	 * All 24 names go into a single AcceleratorDevicesItem, so one job reads every device.
	 */
	private static String[] cellDevices = {	"T:QARTDT[]",
											"T:QBRTDT[]",
											"T:QCRTDT[]",
											"T:QDRTDT[]",
											"T:QERTDT[]",
											"T:QFRTDT[]",
											"T:QGRTDT[]",
											"T:QHRTDT[]",
											"T:QIRTDT[]",
											"T:QJRTDT[]",
											"T:QKRTDT[]",
											"T:QLRTDT[]",
											"T:QMRTDT[]",
											"T:QNRTDT[]",
											"T:QORTDT[]",
											"T:QPRTDT[]",
											"T:QQRTDT[]",
											"T:QRRTDT[]",
											"T:QSRTDT[]",
											"T:QTRTDT[]",
											"T:QURTDT[]",
											"T:QVRTDT[]",
											"T:QWRTDT[]",
											"T:QXRTDT[]"};
	/**
	 * The current job; it stays null if initJob failed in the constructor.
	 */
	private DaqJob read;

	/**
	 * Built during field initialisation, before the constructor body runs, so it exists by the
	 * time Updater first uses it.
	 */
	private SummaryPlotPanel cellPlotPanel = 
							new SummaryPlotPanel("Cell Voltage Summary");
	
                                  
		/**
		 * Error 0 means success. Any other code has its text printed, and the reading is dropped
		 * without calling setQpmReadData.
		 */
		public void readings(WhatDaq device, int element, int error, Date timestamp, CollectionContext context, double[] readings) 
		{
			if (error == 0) 
			{
				Qpm.data.setQpmReadData(device, readings);
			}
			else 
					System.out.println(AcnetError.getText(error));
		}
	
		
		/**
		 * Throws when no DaqUser is available, so callers must catch the exception. Otherwise it
		 * returns an unstarted job that sends its readings back to this object's readings method.
		 */
		private DaqJob initJob(String[] devices) throws Exception
		{
			DaqUser user = (DaqUser)ApplicationManager.getDaeSupport().getDaqUser();
			                          
			if (user == null) 
				throw new Exception("connection is unavailable");
		
			AcceleratorDevicesItem item = new AcceleratorDevicesItem();
			for (int i = 0; i < devices.length; i++)
			{
				AcceleratorDevice name = new AcceleratorDevice(devices[i]);
				item.addDevice(name);
			}
			
			DataSource from = new AcceleratorSource();                     
			DelegatingCallbackDisposition to = new DelegatingCallbackDisposition(this);                     
			DeltaTimeEvent event = new DeltaTimeEvent(1000);

			DaqJobControl control = new DaqJobControl();
					          
			return new DaqJob(from, to, item, event, user, control);
		}
                
		/**
		 * Starts the job and blocks until setup finishes. Exceptions are only printed, so the
		 * caller cannot tell whether the start failed.
		 */
		private void startJob(DaqJob anyJob) 
		{
			try
			{
				anyJob.start();
				anyJob.waitForSetup();
			}
			catch(Exception e) {System.out.println(e.getMessage());}
		}
                
		private void stopJob(DaqJob anyJob)
		{                
			try { anyJob.stop();}
			catch(Exception e) {System.out.println(e.getMessage());}
		}

//===============================

	class Updater extends TimerTask
	{	public void run()
		{	SwingUtilities.invokeLater(() -> cellPlotPanel.updateCellVoltages(Qpm.data.
													getCellVoltsSummaryData()));
		}
	}
	
	/**
	 * Only shows or hides the panel; the job and timer keep running either way.
	 */
	public void setVisible(boolean doit)
	{	cellPlotPanel.setVisible(doit);	}
	
//===============================

	public CellVoltagePlot()
	{	                    
		// If this fails, read stays null and no job is started, but the timer below still redraws
		// from whatever Qpm.data holds.
		try {read = initJob(cellDevices);} 
		catch(Exception e) {System.out.println(e.getMessage());}
                        
		if(read != null)
			startJob(read);

		Timer displayTimer = new Timer();
		// First redraw after 1 s, then every 1 s, handed from the timer's own thread to the Swing
		// event thread.
		displayTimer.schedule(new Updater(), 1000, 1000);

		
		// Registered last, so later connection changes can rebuild the job that was started above.
		ApplicationManager.getDaeSupport().addDaeConnectionListener(this);
	}

//===============================
//===== DaeConnectionListener Methods

	public void daeException(Exception exception)
	{	}
	
	/**
	 * Status 2 builds a fresh job and starts it; every other status stops the job currently in
	 * read.
	 */
	public void daeStatusChange(short oldStatus, short newStatus)
	{	
		if(newStatus == 2)
		{
			try
			{
				// If initJob throws, the assignment is skipped and read keeps its earlier job.
				read = initJob(cellDevices);
				startJob(read);
			}
			catch(Exception ee)
			{System.out.println(ee.getMessage());}
		}
		else if(newStatus != 2)
		{
			stopJob(read);
		}

	}

	/**
	 * Lock changes have no effect on the reading job.
	 */
	public void settingsLockChange(boolean newVal)
	{}
      
}
