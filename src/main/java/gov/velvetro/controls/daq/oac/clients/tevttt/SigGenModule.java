/*
 * Connects one networked signal generator to open-access client entries. firstDownload builds one
 * module per table row. Each module resolves its host, creates a SigGen driver, registers as
 * observer on voltage and frequency reading and setting entries plus status and control entries,
 * and starts a poller thread. The poller stores the driver's read status in readingStatus, which
 * beforeReturningData checks before copying driver values into the reading entries.
 * afterUserSettingData routes settings and control writes to the driver.
 */
package gov.velvetro.controls.daq.oac.clients.tevttt;

import gov.velvetro.controls.acnet.AcnetErrors;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.AfterUserSettingObserver;
import gov.velvetro.controls.daq.oac.BeforeReadObserver;
import gov.velvetro.controls.daq.oac.OpenAccessClientData;
import gov.velvetro.controls.daq.oac.OpenAccessClientReadingSettingData;
import gov.velvetro.controls.daq.oac.OpenAccessClientStub;
import gov.velvetro.controls.daq.util.AcnetException;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Date;

public class SigGenModule implements TevtttConstants, BeforeReadObserver, AfterUserSettingObserver
{
	public static boolean classBugs = false;

	/**
	 * Each constructor call overwrites this, so it refers to the most recently built module.
	 */
	public static SigGenModule thisSigGenModule;

	static SigGenModule[] sigGenModule = null;

	static String[] sigGenAddress = null;

	static String[] sigGenDeviceName = null;

	/**
	 * This must not exceed the row counts of IP_NAME or DI_MAPPING, since firstDownload passes
	 * each index from 0 to NUM_SIG_GEN_MODULES-1 into both.
	 */
	static final int NUM_SIG_GEN_MODULES = 1;

	private static final String[] IP_NAME =
	{ "waveform-unit.example", };

	// Device mapping: Voltage, Frequency, Control
	private static final int[][] DI_MAPPING =
	{
		{ 226464, 226463, 226568, }, };

	/**
	 * These are column positions in a DI_MAPPING row, whose three values equal SG_VOLTAGE_DI,
	 * SG_FREQUENCY_DI and SG_CONTROL_DI.
	 */
	private static final int VOLTAGE_INDEX = 0;

	private static final int FREQUENCY_INDEX = 1;

	private static final int CONTROL_INDEX = 2;

	private InetAddress ipAddress;

	private OpenAccessClientData moduleControl;

	private OpenAccessClientData moduleStatus;

	private OpenAccessClientData voltageReading;

	private OpenAccessClientData voltageSetting;

	private OpenAccessClientData freqReading;

	private OpenAccessClientData freqSetting;

	private SigGen sigGenReader;

	private ReadingThread readingThread;

	/**
	 * The polling thread writes this after every read and beforeReturningData reads it; any
	 * nonzero value makes reads report DIO_UNAVAIL.
	 */
	private int readingStatus;

	static
	{
		if (classBugs)
		{
			pln("\nIn SigGenModule static initializer...");
		}
	}

	public SigGenModule(final String ipName)
	{
		// Get the IP address
		try
		{
			ipAddress = InetAddress.getByName(ipName);
		}
		catch (final UnknownHostException e)
		{
			System.out.println(e);
		}
		System.out.println("\nSigGenModule device = " + ipName + " IP address = " + ipAddress.getHostAddress());

		thisSigGenModule = this;

		// This constructor only creates the driver, so calling it alone (as main does) registers
		// no entries and starts no poller.
		sigGenReader = new SigGen(ipAddress);

	}

	public SigGenModule(OpenAccessClientStub oac, int index)
	{
		this(IP_NAME[index]);

		if (classBugs)
		{
			pln("In SigGenModule(OpenAccessClientStub, int) constructor...");
		}

		// Register with OAC and ACNET
		voltageReading = oac.getClientRepository().getClientData(DI_MAPPING[index][VOLTAGE_INDEX], 12);
		// Properties 12 and 13 of one device index yield separate reading and setting entries,
		// which the callbacks tell apart by object identity.
		voltageReading.addObserver(this);

		voltageSetting = oac.getClientRepository().getClientData(DI_MAPPING[index][VOLTAGE_INDEX], 13);
		voltageSetting.addObserver(this);

		freqReading = oac.getClientRepository().getClientData(DI_MAPPING[index][FREQUENCY_INDEX], 12);
		freqReading.addObserver(this);

		freqSetting = oac.getClientRepository().getClientData(DI_MAPPING[index][FREQUENCY_INDEX], 13);
		freqSetting.addObserver(this);

		// The control device index supplies two entries: property 4 for status and property 3 for
		// control.
		moduleStatus = oac.getClientRepository().getClientData(DI_MAPPING[index][CONTROL_INDEX], 4);
		moduleStatus.addObserver(this);

		// clear the status
		moduleStatus.setStatus(0);

		moduleControl = oac.getClientRepository().getClientData(DI_MAPPING[index][CONTROL_INDEX], 3);
		moduleControl.addObserver(this);

		// start polling the hardware
		readingThread = new ReadingThread();
		// Polling starts only after every entry is registered; until the first poll ends,
		// readingStatus keeps its default 0.
		new Thread(readingThread).start();

		if (classBugs)
		{
			pln("Leaving SigGenModule(OpenAccessClientStub, int) constructor...");
		}
	}

	public static void firstDownload(OpenAccessClientStub oac)
	{
		if (classBugs)
		{
			pln("In SigGenModule.firstDownload()...");
		}

		for (int j = 0; j < NUM_SIG_GEN_MODULES; j++)
		{
			// Each module stays reachable through its observer registrations and running poller.
			new SigGenModule(oac, j);
		}
	}

	void readModule()
	{
		sigGenReader.readData();
	}

	static SigGenModule getSigGenModule(int index)
	{
		return sigGenModule[index];
	}

	public int beforeReturningData(DataEvent event, OpenAccessClientData oacData, WhatDaq device, int status,
			Date timestamp)
	{
		if (classBugs)
		{
			System.out.println("\nIn SigGenModule.beforeReturningData...");
			System.out.println("device = " + device.getDeviceName());
		}

		// Only property 12 reads are filled in. A failed last poll returns DIO_UNAVAIL instead of the
		// stored values. A read of either entry refreshes both voltage and frequency.
		if (device.getPropertyIndex() == 12)
		{
			if (readingStatus != 0)
			{
				return AcnetErrors.DIO_UNAVAIL;
			}

			((OpenAccessClientReadingSettingData) voltageReading).putRaw(sigGenReader.getVoltageStep());
			((OpenAccessClientReadingSettingData) freqReading).putRaw(sigGenReader.getDphase());
		}

		// Any property other than 12 returns 0 without touching the entry's data.
		return 0;
	}

	// make control settings
	public int afterUserSettingData(OpenAccessClientData oacData, WhatDaq device, int status, int offset, byte[] data,
			Date timeStamp)
	{
		// DIO_MISMATCH stays the result when oacData matches none of the three setting entries, or when
		// the hardware call throws AcnetException.
		int returnIt = AcnetErrors.DIO_MISMATCH;
		if (classBugs)
		{
			pln("\nIn SigGenModule.afterUserSettingData...");
			pln("device = " + device.getDeviceName() + " property = " + device.getPropertyIndex() + " offset passed in "
					+ offset);
		}

		try
		{
			// -- the ACNET prop
			double desiredValue = 0.0;

			// Only property 13 requests carry a value; for the control entry desiredValue stays
			// 0.0, and sendReset takes no argument.
			if (device.getPropertyIndex() == 13)
			{
				// -- the desired value
				desiredValue = ((OpenAccessClientReadingSettingData) oacData).getScaled();
			}
			// -- the operation
			if (oacData == freqSetting)
			{
				// Narrowing to float keeps only about seven significant digits of the scaled
				// setting.
				returnIt = sigGenReader.setFrequency((float) desiredValue);
			}
			else if (oacData == voltageSetting)
			{
				returnIt = sigGenReader.setVoltage((float) desiredValue);
			} else if (oacData == moduleControl)
			{
				returnIt = sigGenReader.sendReset();
			}
		}
		catch (AcnetException e)
		{
			e.printStackTrace();
		}

		return returnIt;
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
		SigGenModule.classBugs = classBugs;
	}

	// standalone test driver
	public static void main(String[] args)
	{
		System.out.println("Starting SigGenModule...");

		if (args.length != 1)
		{
			System.out.println("Usage: java SigGenModule <ip address>");
			System.exit(0);
		}

		// InetAddress.getByName accepts a host name or a literal address here.
		new SigGenModule(args[0]);
	}

	// reads the hardware periodically
	class ReadingThread implements Runnable
	{
		static final int UPDATE_PERIOD = 1000; // 1 sec

		int updatePeriod;

		public void run()
		{
			try
			{
				while (true)
				{
					// the driver that reads from the hardware
					readingStatus = sigGenReader.readData();

					// the wait-a-bit portion of the loop
					Thread.sleep(1000); // one second
					// The two sleeps leave 1.5 s between the end of one read and the start of the
					// next; an interrupt ends polling for good.
					Thread.sleep(500); // one half second
				}
			}
			catch (InterruptedException ie)
			{
				System.out.println("SigGenModule.ReadingThread interrupted!");
			}
		}

	}

}
