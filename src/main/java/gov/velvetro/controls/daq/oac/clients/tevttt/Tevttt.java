package gov.velvetro.controls.daq.oac.clients.tevttt;

import gov.velvetro.controls.acnet.AcnetErrors;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.MonitorChangeDisposition;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.ClientDataObserver;
import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;
import gov.velvetro.controls.daq.oac.OpenAccessClientReadingSettingData;
import gov.velvetro.controls.daq.oac.OpenAccessClientStub;
import gov.velvetro.controls.daq.oac.OpenAccessHost;
import gov.velvetro.controls.daq.util.AcnetException;

import java.util.Date;

/**
 * OAC client stub for TEVTTT. The shared revolution-frequency entry, the RF monitor and the
 * hardware modules are created once, on the first download complete.
 */
public class Tevttt extends OpenAccessClientStub implements ClientDataObserver, TevtttConstants
{
	static boolean classBugs = true;

	static int numReportStatistics = 0;

	static int numStub = 0;

	static int numDownloadComplete = 0;

	static int numActivation = 0;

	static int numTermination = 0;

	// revolution frequency computed from the RF frequency
	static double revFrequencyHz;

	static double revFrequencyKHz;

	static Tevttt thisClient = null;

	// revolution frequency reading; static
	static OpenAccessClientData revFreqReadingClient = null;

	static boolean initialized = false;

	static boolean terminated = false;

	// the client stub
	public Tevttt(OpenAccessClient p)
	{
		// the stub -- parent class
		super(p);
		// instance refs
		thisClient = this;
		// counters
		numStub++;
	}

	/**
	 * Every call makes a new stub. The constructor points thisClient at it and counts it in
	 * numStub.
	 */
	public static Tevttt getTevttt()
	{
		// the client
		OpenAccessClient client = OpenAccessHost.getClient("TEVTTT");
		// the returned new stub
		return new Tevttt(client);
	}

	// client data source at client level
	public DataSource getClientDownloadSource()
	{
		return null;
	}

	// download complete
	// caller: OAC
	public void clientDownloadComplete(boolean first)
	{
		// Counted on every call. The setup below runs once per JVM because initialized is static,
		// even when several stubs exist.
		numDownloadComplete++;
		// establish the common data
		if (!initialized)
		{
			initialized = true;
			// the revolution frequency reading
			revFreqReadingClient = this.getClientRepository().getClientData(REV_FREQ_DI, 12);
			// This entry must exist before RfFreqMonitor starts, because the monitor's reading
			// callback writes into revFreqReadingClient.
			revFreqReadingClient.addObserver(this);
			// The monitor is not kept. The DAQ job started in its constructor delivers readings to
			// it.
			RfFreqMonitor rfFreqMonitor = new RfFreqMonitor(true);
			PllModule.firstDownload(this); // both horizontal and vertical PLLs
			SigGenModule.firstDownload(this);
			ChromTrackModule.firstDownload(this); // both h and v chrom
		}
		if (classBugs)
		{
			pln("My TEVTTT " + "clientDownloadComplete");
		}
	}

	// client activation
	// caller: OAC
	public void clientActivation()
	{
		numActivation++;
	}

	// client termination
	// caller: OAC
	public void clientTermination()
	{
		numTermination++;
	}

	// client statistics
	// caller: OAC
	public String clientStatistics()
	{
		return reportStatistics();
	}

	// client fast time plot class code
	// caller: OAC
	public int getClientFastTimePlotClassCode(OpenAccessClientData entry)
	{
		// Every entry gets the same class code, 22, for both fast time plots and snapshot plots.
		return 22;
	}

	// client snap shot plot class code
	// caller: OAC
	public int getClientSnapShotPlotClassCode(OpenAccessClientData entry)
	{
		return 22;
	}

	// Dump pools
	public static String dumpPools(boolean routing, boolean analog, boolean destroying, boolean owners,
			boolean entries, boolean statistics, boolean programmers, boolean warnings)
	{
		// the returned buffer
		StringBuffer sb = new StringBuffer();
		// Only the statistics, entries and warnings flags change the output. warnings is passed
		// for all three boolean options of listEntries.
		sb.append("OpenAccessClient Tevttt" + "[entries][details][stats]:");
		// display the statistics, if requested
		if (statistics)
		{
			sb.append("\r\n" + reportStatistics());
		}
		// dump all entries
		if (entries)
		{
			// Entries can be listed only after a stub has been constructed.
			if (thisClient != null)
			{
				sb.append("\r\n"
						+ thisClient.getClientRepository().listEntries(true, warnings, warnings, warnings));
			}
		}
		// return the string buffer
		sb.append("\r\n");
		return sb.toString();
	}

	// report statistics
	public static String reportStatistics()
	{
		// count the invocations
		numReportStatistics++;
		// the returned buffer
		StringBuffer sb = new StringBuffer();
		// Zero counters are left out. numReportStatistics is at least 1 here because of the
		// increment above.
		sb.append("\r\nOpenAccessClientStub Tevttt:");
		// stub initialized
		if (numStub != 0)
		{
			sb.append("\r\n\t" + "numStub: " + numStub);
		}
		// download complete
		if (numDownloadComplete != 0)
		{
			sb.append("\r\n\t" + "numDownloadComplete: " + numDownloadComplete);
		}
		// activation
		if (numActivation != 0)
		{
			sb.append("\r\n\t" + "numActivation: " + numActivation);
		}
		// termination
		if (numTermination != 0)
		{
			sb.append("\r\n\t" + "numTermination: " + numTermination);
		}
		// statistics
		if (numReportStatistics != 0)
		{
			sb.append("\r\n\t" + "numReportStatistics: " + numReportStatistics);
		}
		return sb.toString();
	}

	public static void pln(String s)
	{
		System.out.println(s);
	}

	public static boolean isClassBugs()
	{
		return classBugs;
	}

	public static void setClassBugs(boolean classBugs)
	{
		Tevttt.classBugs = classBugs;
	}

	/**
	 * Stays 0.0 until the first RF reading is processed.
	 */
	static double getRevFrequencyKHz()
	{
		return revFrequencyKHz;
	}

	/**
	 * RF Frequency monitor reads the primary RF frequency and posts the revolution
	 * frequency from calculation.
	 * 
	 */
	class RfFreqMonitor extends MonitorChangeDisposition implements TevtttConstants
	{
		private static final long serialVersionUID = 1L;

		// in ms; update period
		final int UPDATE_PERIOD = 1000; // 1 sec

		/**
		 * Starts a local DAQ job that samples RF_FREQ_DI, property 0x0C, every UPDATE_PERIOD ms,
		 * with this monitor as destination. A start failure is only printed, and then no readings
		 * arrive.
		 */
		private RfFreqMonitor(boolean differences)
		{
			super(differences);
			if (classBugs)
			{
				pln("\nIn RfFreqMonitor constructor...");
			}
			// The RF frequency device
			AcceleratorDevicesItem taskItemDescriptor = new AcceleratorDevicesItem();
			taskItemDescriptor.addDevice(new AcceleratorDevice(RF_FREQ_DI,
					0x0C, 0, 0));
			// The data source
			AcceleratorSource from = new AcceleratorSource();
			// The destination
			MonitorChangeDisposition to = this; // itself
			// The DataEvent
			DataEvent sampleEvent = new DeltaTimeEvent(UPDATE_PERIOD);
			// The job control block
			DaqJobControl jobControl = new DaqJobControl();
			// The job
			DaqJob job = new DaqJob(from, to, taskItemDescriptor,
					sampleEvent, DaqUser.get(), jobControl);
			job.setLocalJob();
			try
			{
				job.start();
			}
			catch (Exception jse)
			{
				System.out.println("whoops, job.start caught: " + jse);
			}
		}

		public void reading(WhatDaq device, int eventCount, int errorStatus, Date timestamp, CollectionContext collectionContext,
				double value)
		{
			if (classBugs)
			{
				pln("\nIn RfFreqMonitor.reading()...device = " + device);
			}
			// ignore disconnects
			if (errorStatus != 0 && errorStatus == AcnetErrors.DBM_NOREC)
			{
				// Status DBM_NOREC returns before anything is computed, so the previous revolution
				// frequency remains posted.
				return;
			}
			// revolution frequency = (RF reading + offset) / harmonic
			double measuredFrequencyRaw = value;
			// RF_OFFSET is double, so the division is in floating point. For example, a reading of
			// 0 gives 50000000 / 1113 ≈ 44923.63 Hz, 44.92363 kHz, or about 44923630 mHz.
			revFrequencyHz = (measuredFrequencyRaw + RF_OFFSET) / RF_HARMONIC;
			revFrequencyKHz = revFrequencyHz / 1000.0;
			double revFrequencymHz = revFrequencyHz * 1000.0;
			if (classBugs)
			{
				System.out.println("revolution freq = " + revFrequencyHz + " Hz");
				System.out.println("revolution freq = " + revFrequencyKHz + " kHz"); // display in kHz
				System.out.println("revolution freq = " + revFrequencymHz + " mHz");
			}

			// Other nonzero statuses are only logged. Their value is still converted and posted.
			if (errorStatus != 0)
			{
				System.out.println(device + " " + device.getDefaultLength());
			}

			try
			{
				((OpenAccessClientReadingSettingData) revFreqReadingClient).putScaled(revFrequencymHz);
			}
			catch (AcnetException e)
			{
				e.printStackTrace();
			}
		}

		public void setting(WhatDaq device, int eventCount, int errorStatus, Date timestamp,
				CollectionContext collectionContext, double value)
		{
		}
	}
}
