/*
 * Builds an open access client that reads two instrument devices through a local DAQ job and keeps
 * a rolling window of each device's last 20 good readings. When a device's wake event fires, the
 * window's mean is written into the matching client data entry. Setup happens in
 * clientDownloadComplete, which creates the devices, puts each on a wake list and starts the job
 * through GetReadings; update then walks the fast wake list. Counters and thisClient are static
 * and shared by every instance, and thisClient holds the instance constructed last, which
 * dumpPools uses for its entry listing.
 */
package gov.velvetro.controls.daq.oac.clients.annala;

import gov.velvetro.controls.acnet.AcnetErrors;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.GenericCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.MonitorChangeDisposition;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DataEventObserver;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.events.EmptyDataEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.GetDataEvent;
import gov.velvetro.controls.daq.items.WhatDaq;
import gov.velvetro.controls.daq.oac.OpenAccessClient;
import gov.velvetro.controls.daq.oac.OpenAccessClientReadingSettingData;
import gov.velvetro.controls.daq.oac.OpenAccessClientStub;
import gov.velvetro.controls.daq.oac.OpenAccessHost;

import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * ANNALA client.  Implements required OAC client handlers, reads instrument
 * devices and publishes their running averages as client data.
 * 
 *@see gov.velvetro.controls.daq.oac.OpenAccessClientStub
 *@see gov.velvetro.controls.daq.datasource.AcceleratorSource
 *
 */

public class Annala extends OpenAccessClientStub implements DataEventObserver {	
	private static boolean classBugs = false;
	private static int numReportStatistics = 0;
	/**
	 * Set only by clearStatistics; reportStatistics lists it once it is non-null.
	 */
	private static Date lastClearedStatistics = null;
	private static int numStub = 0;
	private static int numDownloadComplete = 0;
	private static int numActivation = 0;
	private static int numTermination = 0;
	
	private static Annala thisClient = null;
	private DaqUser user = null;
	private DaqJob readDataJob = null;
	
	/**
	 * Two wake events that feed update, the fast one built with one tenth of the slow one's value.
	 * Each Instrument goes on the list for the wake it should average on.
	 */
	private DeltaTimeEvent slowWakeEvent = new DeltaTimeEvent(100000L,false);
	private LinkedList<Instrument> slowWakeList = new LinkedList< Instrument >();
	private DeltaTimeEvent fastWakeEvent = new DeltaTimeEvent(10000L,false);
	private LinkedList<Instrument> fastWakeList = new LinkedList< Instrument >();
	
	private OpenAccessClientReadingSettingData plifeReading = null;
	private Instrument protonInt = null, pbarInt = null;
	private AcceleratorDevicesItem instrumentsItem = null;

	/**
	 * Construct an instance of Annala notification.
	 * 
	 * @param client An <CODE>OpenAccessClient</CODE>
	 */
	public Annala(OpenAccessClient client) {
		super(client);
		thisClient = this;
		++numStub;
		
		// Registering for both events is what routes their firings into update; without it no
		// average is ever published.
		slowWakeEvent.addObserver(this);
		fastWakeEvent.addObserver(this);
	}

	/**
	 * Step 1
	 * 
	 * @return a Annala instance
	 */
	public static Annala getAnnala() {
		return new Annala(OpenAccessHost.getClient("ANNALA"));
	}

	@Override
	public void update(DataEvent userEvent, DataEvent currentEvent) {
		// Events are compared by identity, so only these two instances lead to work; the slow
		// branch does nothing, so instruments on slowWakeList are collected here but not averaged.
		if (userEvent == slowWakeEvent) {
			;// nothing to do on the slow wake
		} else {
			if (userEvent == fastWakeEvent) {
				// Locks the same list that Instrument's constructor locks while adding itself, so
				// this iteration cannot overlap an insertion.
				synchronized(fastWakeList) {
					Iterator<Instrument> instruments = fastWakeList.iterator();
					Instrument next=null;
					while (instruments.hasNext()) {
						next = instruments.next();
						next.averageWake();
					}
				}
			}
		}

	}
	/**
	 * Step 2
	 * 
	 * @return null, no download source
	 */
	@Override
	public DataSource getClientDownloadSource() {
		return null;
	}

	/**
	 * Step 3
	 * 
	 * @param isDatabaseDownload If <CODE>true</CODE> the DataSource returned
	 *  from <CODE>getClientDownloadSource</CODE> was used to add
	 *  <CODE>ContextEntries.</CODE>
	 */
	@Override
	public void clientDownloadComplete(boolean isDatabaseDownload) {
		++numDownloadComplete;
		// The null check makes setup run on the first completed download only; later downloads
		// just increment the counter.
		if (user == null) {
			user = thisClient.getDaqUser();
			instrumentsItem = new AcceleratorDevicesItem();
			
			// should only read these after notifications are started?
			// but what if they don't get started or invalid?
			protonInt = new Instrument("C:FBIPNG", 12, 4, 0, new DeltaTimeEvent(1000L),fastWakeList);
			pbarInt = new Instrument("C:FBIANG", 12, 4, 0, new DeltaTimeEvent(1000L),slowWakeList);
			instrumentsItem.addDevice(protonInt);
			instrumentsItem.addDevice(pbarInt);
			
			plifeReading = (OpenAccessClientReadingSettingData) getClientRepository().getClientData("Z:PLIFE", 12);
			
			
			// need a delay for proton wakes so a running average can be sent
			
			new GetReadings();
		}
	}

	/**
	 * Step 4
	 */
	@Override
	public void clientActivation() {
		++numActivation;
	}

	/**
	 * Step 5
	 */
	@Override
	public void clientTermination() {
		++numTermination;
	}
	
	/**
	 * Request statistics.
	 * @return <CODE>String</CODE> of statistics
	 */
	@Override
	public String clientStatistics() {
		return reportStatistics();
	}
	
	/**
	 * Interactive support.
	 * 
	 * @param ping unused
	 * @param clock unused
	 * @param periodic unused
	 * @param empty unused
	 * @param entries Displays property and device name list if <CODE>true</CODE>
	 * @param stats Displays statistics if <CODE>true</CODE>
	 * @param troubles unused
	 * @param details Display is multi lined per entry if <CODE>true</CODE>
	 * @return <CODE>String</CODE> of results
	 */
	public static String dumpPools(boolean ping, boolean clock, boolean periodic,
			boolean empty, boolean entries, boolean stats,
			boolean troubles, boolean details) {
		StringBuffer returnBuffer = new StringBuffer();

		returnBuffer.append("OpenAccessClient Annala[entries][details][stats]:");
		if (stats)
			returnBuffer.append("\r\n" + reportStatistics());
		if (entries && thisClient != null)
			returnBuffer.append("\r\n" + 
					thisClient.getClientRepository().listEntries(true, details, details, details));
		returnBuffer.append("\r\n");
		
		return returnBuffer.toString();
	}
	
	public static String reportStatistics() {
		// The call counts itself first, so numReportStatistics is at least 1 and always printed;
		// every other counter appears only when non-zero.
		++numReportStatistics;
		StringBuffer returnBuffer = new StringBuffer();

		returnBuffer.append("\r\nOpenAccessClientStub Annala:");
		if (numStub != 0)
			returnBuffer.append("\r\n\tnumStub: " + numStub);
		if (numDownloadComplete != 0)
			returnBuffer.append("\r\n\tnumDownloadComplete: " + numDownloadComplete);
		if (numActivation != 0)
			returnBuffer.append("\r\n\tnumActivation: " + numActivation);
		if (numTermination != 0)
			returnBuffer.append("\r\n\tnumTermination: " + numTermination);
		if (lastClearedStatistics != null)
			returnBuffer.append("\r\n\tlastClearedStatistics: " + lastClearedStatistics);
		if (numReportStatistics != 0)
			returnBuffer.append("\r\n\tnumReportStatistics: " + numReportStatistics);
		
		return returnBuffer.toString();
	}
	
	/**
	 * numStub and numReportStatistics are not reset, so they keep counting across clears.
	 */
	public static void clearStatistics() {
		lastClearedStatistics = new Date();
		numDownloadComplete = 0;
		numActivation = 0;
		numTermination = 0;
	}
	
	/**
	 * Describes one device to the DAQ job and, as a GenericCallback, keeps the rolling average for
	 * it; reading fills the window and averageWake publishes it.
	 */
	private class Instrument extends AcceleratorDevice implements GetDataEvent, GenericCallback {
		private static final long serialVersionUID = 1L;

		private final int AVE_ARRAY_SIZE = 20;
		private boolean isArrayFull = false;
		private DataEvent de;
		/**
		 * Circular buffer of the latest good readings; arrayCounter is the next slot to overwrite
		 * and stays within 0..AVE_ARRAY_SIZE-1.
		 */
		private double aveInstrumentData[] = new double[AVE_ARRAY_SIZE];
		private int arrayCounter = 0;
		private OpenAccessClientReadingSettingData dataPointer = null;

		public Instrument(String deviceName, int property, int length, int offset, DataEvent de,
				LinkedList<Instrument> wakeList) {
			super(deviceName, property, length, offset);
			this.de = de;
			
			synchronized(wakeList) {
				wakeList.add(this);
			}
			// Looks up the repository entry under the device's own name and property; averageWake
			// later writes into it.
			dataPointer = (OpenAccessClientReadingSettingData) Annala.this.getClientRepository().getClientData(deviceName,property);
		}
		
		@Override
		public DataEvent getDataEvent() {
			return de;
		}
		
		public void averageWake() {
			// Nothing is written until 20 good readings have arrived, and after that every wake
			// publishes the mean of the latest 20. For example, readings 1 through 20 sum to 210
			// and publish 10.5.
			if (isArrayFull) {
				double sumArray = 0.0;
				for (int i = 0; i < AVE_ARRAY_SIZE; i++) {
					sumArray += aveInstrumentData[i];
				}
				// A failed write is printed and dropped while the window is kept, so the next wake
				// calls putScaled again.
				try {
					dataPointer.putScaled(sumArray/AVE_ARRAY_SIZE);
				} catch (Exception e) {
					System.out.println("Annala, " + e);
					e.printStackTrace();
				}
			}
		}
		
		@Override
		public void reading(WhatDaq device, int element, int error, Date timestamp, CollectionContext context, double reading) {
			// Errored readings are not stored, so they neither advance nor fill the window. Only
			// the low 16 bits of the status are printed; for example, 0x1234ABCD prints abcd.
			if (error != 0) {
				System.out.println(device + ", error: " + Integer.toHexString(error & 0xffff));
			} else {
				aveInstrumentData[arrayCounter] = reading;
				// After the 20th reading the counter wraps to 0 and the window counts as full from
				// then on, so each new reading replaces the oldest.
				if (++arrayCounter >= AVE_ARRAY_SIZE) {
					arrayCounter = 0;
					isArrayFull = true;
				}
			}
		}

		@Override
		public void ping() {
		}

		@Override
		public void analogAlarm(WhatDaq device, int element, int error, Date timestamp,
				CollectionContext context, Object aa) {
			System.out.println("AcceleratorDeviceWithCallback analogAlarm " + device.getDeviceName()); 
		}

		@Override
		public void digitalAlarm(WhatDaq device, int element, int error, Date timestamp,
				CollectionContext context, Object da) {
			System.out.println("AcceleratorDeviceWithCallback digitalAlarm " + device.getDeviceName()); 
		}

		@Override
		public void digitalStatus(WhatDaq device, int element, int error, Date timestamp,
				CollectionContext context, Object ds) {
			System.out.println("AcceleratorDeviceWithCallback digitalStatus " + device.getDeviceName()); 
		}

		@Override
		public void setting(WhatDaq device, int element, int error, Date timestamp,
				CollectionContext context, double setting) {
			if (error != 0) {
				// Status DBM_NOREC returns before any output; zero and every other status fall
				// through and are printed.
				if (error == AcnetErrors.DBM_NOREC)
					return; // DBM_NOREC status is not reported
			}
			// The scaling label is appended only when the device has scaling; if building that
			// line throws, a failure message is printed instead.
			if (device.getScaling() != null) {
				try {
					System.out.println("AcceleratorDeviceWithCallback setting " 
							+ device.getDeviceName() 
							+ ", err = 0x" + Integer.toHexString(error) + " " + setting  + " " + device.getScaling().getLabel());
				} catch (Exception e1) {
					System.out.println("AcceleratorDeviceWithCallback.setting: pdb.getLabel failed: " + e1);
				}
			} else
				System.out.println("AcceleratorDeviceWithCallback setting " 
						+ device.getDeviceName() 
						+ ", err = 0x" + Integer.toHexString(error));				
		}

		@Override
		public void settingComplete(WhatDaq device, int element, int error, Date timestamp,
				CollectionContext context) {
			if (error != 0) {
				// Status DBM_NOREC is dropped silently; every other status, including 0, is
				// printed.
				if (error == AcnetErrors.DBM_NOREC)
					return; // DBM_NOREC status is not reported
			}
			System.out.println("AcceleratorDeviceWithCallback setting " 
					+ device.getDeviceName() 
					+ ", err = 0x" + Integer.toHexString(error));
			
		}
	}

	private class GetReadings extends MonitorChangeDisposition {
		private static final long serialVersionUID = 1L;
		/**
		 * The constructor does all the work and needs instrumentsItem and user already set, which
		 * clientDownloadComplete ensures by assigning them before creating it.
		 */
		public GetReadings() {
			super(false);
			
			readDataJob = new DaqJob(new AcceleratorSource(), this,
					instrumentsItem, new EmptyDataEvent(), user,
					new DaqJobControl(null,null,null,true));
			try {
				// The job is marked local before it starts; a failure in either step is printed
				// and no retry follows.
				readDataJob.setLocalJob();
				readDataJob.start();
			} catch (Exception e) {
				System.out.println("GetReadins job start " + e);
				e.printStackTrace();
			}
		}
	}

}
