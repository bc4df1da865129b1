/*
 * Runs an open access client for device Z:XMLRPC that writes a time-based sine value onto the
 * device's reading, and switches alarm ignoring for that reading from the device's status whenever
 * its control property is set. Once the host reports the download complete, the instance observes
 * a clock event and the device's control property. Each clock tick then reaches update, which
 * stores the sine, and each control setting reaches afterSettingData. Static counters shared by
 * all instances record lifecycle calls; reportStatistics and dumpPools report them and
 * clearStatistics zeroes most of them.
 */
package gov.velvetro.controls.daq.oac.clients.xmlrpc;

import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.AfterSetObserver;
import gov.velvetro.controls.daq.oac.AfterUserSettingObserver;
import gov.velvetro.controls.daq.oac.BeforeReadObserver;
import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;
import gov.velvetro.controls.daq.oac.OpenAccessClientReadingSettingData;
import gov.velvetro.controls.daq.oac.OpenAccessClientStub;
import gov.velvetro.controls.daq.oac.OpenAccessHost;

import java.util.Date;

/**
 * Open access client for the Z:XMLRPC device.  Puts a sine wave on the
 * reading and follows the control setting to ignore alarms.
 */
public class Xmlrpc
	extends OpenAccessClientStub
	implements AfterUserSettingObserver,
	BeforeReadObserver, DataEventObserver,
	AfterSetObserver
	{
	private static boolean classBugs = false;
	/** For statistics */
	private static int numReportStatistics = 0;
	private static Date lastClearedStatistics = null;
	private static int numStub = 0;
	private static int numDownloadComplete = 0;
	private static int numActivation = 0;
	private static int numTermination = 0;
	/**
	 * Each constructor call overwrites this, so dumpPools lists the repository of the most
	 * recently created instance.
	 */
	private static Xmlrpc thisClient = null; //The guy that gets to report statistics
	private boolean initialized = false;
	/**
	 * Millisecond time of construction; sine measures elapsed time from here, so each new
	 * instance's wave starts at 0.
	 */
	long startTime;

	public Xmlrpc(OpenAccessClient aClient) {
		super(aClient);
		thisClient = this;
		numStub++;
		startTime = System.currentTimeMillis();
	}

	public static Xmlrpc getXmlrpc() {
		return new Xmlrpc(
			OpenAccessHost.getClient("XMLRPC"));
	}

	/**
	 * No download source for this client.
	 */
	public DataSource getClientDownloadSource() {
		return null;
	}

	/**
	 * Called when the client download is complete.  The first time, a
	 * 15 clock event is observed; each time, the control property of our
	 * device is observed.
	 */
	public void clientDownloadComplete(boolean finishedIt) {
		numDownloadComplete++;
		// The initialized flag registers the clock event 15 observer once per instance, while the
		// property 3 observer below is added again on every call.
		if (!initialized) {
			initialized = true;
			ClockEvent ce = new ClockEvent(15);
			ce.addObserver(this);
		}
		String our_name = "Z:XMLRPC"; //Hard coded
		// Property 3 is the index DaqDefinitions.property names BasicControl; settings to it
		// arrive in afterSettingData.
		getClientRepository().getClientData(our_name, 3).addObserver(this);
		System.out.println("XMLRPC clientDownloadComplete:" + numDownloadComplete);
	}

	/**
	 * This is our clock event.
	 */
	public void update(DataEvent observable, DataEvent arg) {
		try {
			// Property 12 is the reading; it gets the sine of the clock event's time, and any
			// failure, such as a failed cast, is printed instead of being passed to the caller.
			String our_name = "Z:XMLRPC"; //Hard coded
			((OpenAccessClientReadingSettingData)getClientRepository().getClientData(our_name, 12))
				.putScaled(sine(arg.getDate())); //Put the sine value on our reading
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	// sine of the time elapsed since this client was created
	double sine(Date since) {
		// Elapsed milliseconds times the constant, reduced modulo 4π, which keeps the argument
		// small without changing the sine since sine repeats every 2π; 250 ms elapsed gives about
		// 1.5708 and a result near 1.
		return Math.sin(
			((since.getTime() - startTime) * 0.0062831853072) % (Math.PI * 4));
	}

	public int beforeReturningData(
		DataEvent dataEvent,
		OpenAccessClientData openAccessClientData,
		WhatDaq whatDaq,
		int value,
		Date requestDate) {
		return 0;
	}

	public int afterSettingData(
		OpenAccessClientData openAccessClientData,
		WhatDaq whatDaq,
		int value,
		int value1,
		byte[] value2,
		Date requestDate) {
		try {
			// Only settings to property 3 act; the device's property 4, BasicStatus, decides
			// whether property 12 of Z:XMLRPC ignores alarm conditions, and a message prints only
			// when the call returns true.
			if (whatDaq.getPropertyIndex() == 3) {
				OpenAccessClientData oacd =
					getClientRepository().getClientData(
						whatDaq.getDeviceIndex(),
						4);
				OpenAccessClientData ocdq = getClientRepository().getClientData("Z:XMLRPC", 12);
				if (oacd.isOn()) {
					if (ocdq.setIgnoreAlarmCondition(true))
						System.out.println("Ignoring alarms for " + ocdq);
				} else {
					if (ocdq.setIgnoreAlarmCondition(false))
						System.out.println("Stop ignoring alarms for " + ocdq);
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	public int afterUserSettingData(
		OpenAccessClientData openAccessClientData,
		WhatDaq whatDaq,
		int value,
		int value1,
		byte[] value2,
		Date requestDate) {
		return 0;
	}

	/**
	 * See OpenAccessClientStub documentation.
	 */
	public void clientActivation() {
		numActivation++;
	}

	/**
	 * See OpenAccessClientStub documentation.
	 */
	public void clientTermination() {
		numTermination++;
	}

	/**
	 * See OpenAccessClientStub documentation.
	 */
	public String clientStatistics() {
		// Delegates to the static report, so the text covers every instance together.
		return reportStatistics();
	}

	public static String dumpPools(
		boolean helps,
		boolean names,
		boolean numerics,
		boolean enums,
		boolean entries,
		boolean stats,
		boolean ignored,
		boolean details) {

		StringBuffer sb = new StringBuffer();
		sb.append("OpenAccessClient Xmlrpc[entries][details][stats]:");

		if (stats)
			sb.append("\r\n" + reportStatistics());

		// While no instance has been constructed thisClient is null and the entries part is left
		// out.
		if (entries && thisClient != null) {
			sb.append("\r\n" + thisClient.getClientRepository().listEntries(
				true,
				details,
				details,
				details));
		}

		sb.append("\r\n");

		return sb.toString();
	}

	/**
	 * Dump statistics about this client.
	 */
	public static String reportStatistics() {
		// Counted before the text is built, so the report always includes at least
		// numReportStatistics: 1.
		numReportStatistics++;
		StringBuffer sb = new StringBuffer();
		sb.append("\r\nOpenAccessClientStub Xmlrpc:");
		if (numStub != 0)
			sb.append("\r\n\tnumStub: " + numStub);
		if (numDownloadComplete != 0)
			sb.append("\r\n\tnumDownloadComplete: " + numDownloadComplete);
		if (numActivation != 0)
			sb.append("\r\n\tnumActivation: " + numActivation);
		if (numTermination != 0)
			sb.append("\r\n\tnumTermination: " + numTermination);
		if (lastClearedStatistics != null)
			sb.append(
				"\r\n\tlastClearedStatistics: " + lastClearedStatistics);
		if (numReportStatistics != 0)
			sb.append(
				"\r\n\tnumReportStatistics: " + numReportStatistics);
		return sb.toString();
	}

	/**
	 * Zero out statistics.
	 */
	public static void clearStatistics() {
		// numStub and numReportStatistics are not reset and keep counting from program start.
		lastClearedStatistics = new Date();
		numDownloadComplete = 0;
		numActivation = 0;
		numTermination = 0;
	}

	public static void main(String[] args) {
		// Creates one DaqUser, then sleeps in 2 s steps printing a dot each time until the thread
		// is interrupted.
		DaqUser test = new DaqUser("TEST");
		try {
			//Sleep forever
			while (true) {
				Thread.sleep(2000);
				System.out.print(".");
			}
		}
		catch (InterruptedException e) {
			System.out.println();
		}
	}
}
