/*
 * A data-logger plot request that also carries the SnapFTPTrace used to draw the plot. If no trace
 * is supplied, getTrace builds a default one with autoscaling the first time it is asked for.
 * setUserCallback keeps two views of the user's PlotCallback: the raw one in noRMICallback, and
 * one wrapped with this request in callback. main is a standalone interactive run. It opens a
 * DataLoggerSource, lets the user pick a time window and trace settings in dialogs, runs one
 * DaqJob over that window until it completes, and exits the JVM when the plot window closes.
 */
package gov.velvetro.controls.daq.items;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.acquire.PlotEstablishCallback;
import gov.velvetro.controls.daq.datasource.DataLoggerSource;
import gov.velvetro.controls.daq.datasource.PlotCallback;
import gov.velvetro.controls.daq.datasource.SnapPlotDisposition;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.tools.ObjectBuilder.T1T2Panel;
import gov.velvetro.controls.daq.util.AcnetException;
import gov.velvetro.controls.tools.dialogs.PlotDialogII;
import gov.velvetro.controls.tools.plotWrappers.SnapFTPTrace;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.rmi.RemoteException;
import java.util.Date;

import javax.swing.JOptionPane;

public class DataLoggerPlotTraceRequest extends DataLoggerPlotRequest
{
	private static final long serialVersionUID = 1L;

	public String getName()
	{
		return getLoggedName();
	}

	public DataLoggerPlotTraceRequest(String loggedName, PlotCallback disposition)
	{
		super(loggedName, disposition);
	}

	public DataLoggerPlotTraceRequest(String loggedName, PlotCallback disposition, SnapFTPTrace sft)
	{
		super(loggedName, disposition);
		this.sft = sft;
	}

	/**
	 * Transient, so it is not serialized. On a deserialized request it starts null, and getTrace
	 * rebuilds the default trace.
	 */
	transient SnapFTPTrace sft = null;

	public void setTrace(SnapFTPTrace sft)
	{
		this.sft = sft;
	}

	/**
	 * Lazily creates and caches the default trace, so every later call returns the same object
	 * until setTrace replaces it. Any exception from setting the 0 to 100 extrema is swallowed,
	 * and the trace is returned anyway.
	 */
	public SnapFTPTrace getTrace()
	{
		if (sft == null)
		{
			sft = new SnapFTPTrace();
			sft.setAutoscaleX(true);
			sft.setAutoscaleY(true);
			sft.setBehaviour(6);
			try
			{
				sft.setXExtrema(0.0, 100.0);
				sft.setYExtrema(0.0, 100.0);
			}
			catch(Exception e)
			{
			}

		}
		return sft;
	}

	/**
	 * A null argument clears both fields. Otherwise callback gets a PlotEstablishCallback that
	 * pairs this request with ucb, and noRMICallback keeps ucb itself.
	 */
	public void setUserCallback(PlotCallback ucb)
	{
		if (ucb == null)
		{
			callback = null;
			noRMICallback = null;
		}
		else
		{
			callback = new PlotEstablishCallback(this, ucb);
			noRMICallback = ucb;
		}
	}

	public static void pln(String s)
	{
		System.out.println(s);
	}

	public static void main(String[] args)
	{

		SnapPlotDisposition disposition = new SnapPlotDisposition();

		DataLoggerPlotTraceRequest request = new DataLoggerPlotTraceRequest("M:OUTTMP", disposition);

		DataLoggerSource ds = null;
		try
		{
			ds = new DataLoggerSource("Mech");
		}
		catch (Exception e)
		{
			pln("Opanki!");
			pln("" + e);
			e.printStackTrace();
			System.exit(-1);
		}

		// Default window is the last three hours: 3 * 3600000 = 10,800,000 ms before now. It is
		// kept if the first dialog is cancelled.
		Date d1 = new Date(System.currentTimeMillis() - 3 * 3600000L);
		Date d2 = new Date();
		T1T2Panel t1t2p = new T1T2Panel();
		int conf = JOptionPane.showConfirmDialog(null, t1t2p, "Trace properties", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
		if (conf == JOptionPane.OK_OPTION)
		{
			d1 = t1t2p.getT1();
			d2 = t1t2p.getT2();
		}
		DeltaTimeEvent dte = new DeltaTimeEvent(d1, d2);

		SnapFTPTrace sft = request.getTrace();

		PlotDialogII pdi = new PlotDialogII();
		try
		{
			// The X range is the window length in seconds, so the default three-hour window gives
			// 0.001 * 10,800,000 = 10800. A failure here is ignored and leaves the earlier
			// extrema.
			sft.setXExtrema(0.0, 0.001 * (d2.getTime() - d1.getTime()));
		}
		catch(Exception e)
		{
		}
		// Autoscaling X is turned off so the fixed range set above is kept, while Y still
		// autoscales.
		sft.setAutoscaleX(false);
		sft.setAutoscaleY(true);
		sft.setBehaviour(6);
		pdi.setSnapFTPTrace(sft);

		conf = JOptionPane.showConfirmDialog(null, pdi, "Trace properties", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
		if (conf == JOptionPane.OK_OPTION)
		{
			// On cancel, sft stays the trace from getTrace with the settings made above.
			sft = pdi.getSnapFTPTrace();
		}

		sft.setUseJava2D(false);
		sft.setClipLeft(false);
		sft.setClipRight(false);

		// Stores the possibly replaced trace back into the request before the job is built from
		// it.
		request.setTrace(sft);
		
		try
		{
			DaqUser user = new DaqUser("DaeTest", "testhost.example");

			DaqJobControl control = new DaqJobControl(null, null, null, true);
			DaqJob job = new DaqJob(ds, disposition, request, dte, user, control);

			pln("Job started!");
			long start = System.currentTimeMillis();
			job.start();
			// Blocks until the job ends, so the elapsed time printed next covers the whole run.
			job.waitForCompletion();
			pln("Job completed - elapsed time " + (System.currentTimeMillis() - start) + " ms");
		}
		catch (AcnetException acnetException)
		{
			System.out.println("CorrelatorDisposition main: Starting the job: " + acnetException);
		}
		catch (RemoteException remoteException)
		{
			System.out.println("CorrelatorDisposition main: Starting the job: " + remoteException);
		}

		// Reached even if starting the job threw one of the caught exceptions. Closing the plot
		// window ends the JVM with status 0.
		disposition.spt.addWindowListener(new WindowAdapter() { public void windowClosing(WindowEvent e) { System.exit(0); } });
	}
}
