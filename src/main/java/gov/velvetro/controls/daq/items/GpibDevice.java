package gov.velvetro.controls.daq.items;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobCompleting;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.callback.ObjectRMI;
import gov.velvetro.controls.daq.callback.ObjectRMIObject;
import gov.velvetro.controls.daq.callback.SettingCompleteCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorDisposition;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.MonitorChangeDisposition;
import gov.velvetro.controls.daq.datasource.ObjectCallbackInterface;
import gov.velvetro.controls.daq.datasource.UserSettingSource;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.pool.ReceiveData;
import gov.velvetro.controls.daq.schedulers.ObjectScheduler;
import gov.velvetro.controls.db.CachedResultSet;
import gov.velvetro.controls.db.DbServer;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.Date;
import java.util.Formatter;

/**
 * A DaqItem that represents an ACNET GPIB device.<br>
 * <br>
 * Commands are written as a byte array terminated by a line feed (see <code>sendCommand()</code>),
 * replies are read back with a one-time job.
 */
public class GpibDevice extends ObjectItem implements ObjectCallbackInterface,
	SettingCompleteCallback, DaqJobCompleting, Serializable, ObjectRMIObject {

	/**
	 * Instances are sent through the RMI callback, so the non-transient fields, including
	 * replyString, travel with them and the jobs, scheduler and callback do not.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The single line feed appended to every command in sendCommand. It must stay equal to
	 * GPIB_TERMINATOR, which receiveData uses to find the end of the reply.
	 */
	private static final transient byte[] PMT = { 0x0A };
	private static final transient int GPIB_TERMINATOR = 0x0A;

	private static transient boolean classBugs = false;

	private static transient int numCallback = 0;
	private static transient int numDoIDN = 0;
	private static transient int numEmc = 0;
	private static transient int numException = 0;
	private static transient int numGPIBDevice = 0;
	private static transient int numGPIBDeviceDisposition = 0;
	private static transient int numObjectCallback = 0;
	private static transient int numProcessRequest = 0;
	private static transient int numReadReply = 0;
	private static transient int numSendCommand = 0;
	private static transient int numSettingComplete = 0;
	private static transient int numReceiveData = 0;
	private static transient int numReportStatistics = 0;
	private static Date lastClearedStatistics = null;

	private String acnetNodeName = null;
	private int gpibAddress = 0;
	private int node = 0;
	private int trunk = 0;
	private int deviceIndex = 0;
	private String deviceName = null;
	private String replyString = null;
	private Exception collectionException = null;
	private transient int settingError = 0;

	private transient DaqJob clientJob = null;
	private transient DaqJob engineJob = null;
	private transient ObjectScheduler objectScheduler = null;
	private transient ObjectRMI callback = null;

	/**
	 * 
	 * This constructor uses the acnet node name and the GPIB address to contact the db and get the node and trunk of the
	 * device. The node and trunk are used to generate EMC for db query of device index(DI). After db query and obtaining
	 * the DI, a query to get the device name string (e.g., Q:TIMDCT) is issued.
	 * 
	 * @param acnetNodeName ACNET node name
	 * @param gpibAddress GPIB address
	 */
	public GpibDevice(String acnetNodeName, int gpibAddress) {
		super(3);
		numGPIBDevice++;
		this.acnetNodeName = acnetNodeName;
		this.gpibAddress = gpibAddress;

		if(classBugs) {
			System.out.println("In GpibDevice constructor...");
			System.out.println("ACNET node = " + acnetNodeName + ", GPIB addr = " + gpibAddress);
		}

		// The node name is passed through PQLQuote before being joined into the query text.
		String nodeQuery  = "select node, trunk from accdb.acnet_node where node_name = " + DbServer.PQLQuote(acnetNodeName);
		try {
			CachedResultSet k = DbServer.getDbServer("adbs").executeQuery(nodeQuery);
			node = ((Integer) k.get(0, "node")).intValue();
			trunk = ((Integer) k.get(0, "trunk")).intValue();
			System.out.println("node # = " + node + "  trunk = " + trunk);
		} catch (SQLException se) {
			numException++;
			collectionException = se;
			System.out.println(nodeQuery + " " + this + " " + se);
		}

		// If the node lookup failed, node and trunk are still 0 and the EMC is built from those
		// zeros.
		Emc emc = new Emc(node, trunk, gpibAddress);
		deviceIndex = emc.getDeviceIndex();

		String query = "select name::text from accdb.device where di = " + deviceIndex;
		if(classBugs)
			System.out.println("query for device name = " + query);

		try {
			CachedResultSet k = DbServer.getDbServer("adbs").executeQuery(query);
			deviceName = (String) k.get(1);
			System.out.println("name = " + deviceName);
		}
		catch (SQLException se) {
			numException++;
			collectionException = se;
			System.out.println(query + " " + this + " " + se);
		}
	}

	/*
	 * non-javadoc method implementing the ObjectItem abstract method. Starts a local engine job that
	 * reads the device and reports through a GpibDeviceDisposition.
	 */
	@Override
	public void processRequest(ObjectScheduler objectScheduler, ObjectRMI callback) {
		numProcessRequest++;
		this.objectScheduler = objectScheduler;
		this.callback = callback;
		// Cleared on every request, so getCollectionException reports only failures since the last
		// processRequest.
		collectionException = null;

		try {
			// Any earlier engine job is stopped first, so each item runs at most one engine job at
			// a time.
			if(engineJob != null)
				engineJob.stop();
			/* Once job control object */
			DaqJobControl control = new DaqJobControl(null, null, null, false);
			/* Accelerator devices item */
			AcceleratorDevicesItem adi = new AcceleratorDevicesItem();
			adi.setUseDefaultLength(false);
			adi.addDevice(new AcceleratorDevice(deviceIndex, 12, 0x32, 0));

			engineJob = new DaqJob(objectScheduler.getSource(), new GpibDeviceDisposition(this, classBugs), adi, objectScheduler
				.getEvent(), DaqUser.get(), control);
			engineJob.setLocalJob();
			engineJob.start();
		}
		catch (Exception e) {
			numException++;
			collectionException = e;
			System.out.println(toString() + ", jobStart: " + e);
			e.printStackTrace();
			// null is pushed to the callback and the scheduler is advanced.
			new GpibDeviceDisposition(null, classBugs).receiveDataComplete();
		}
	}

	/* non-javadoc method to be called for outstanding AcnetRequest to cancel an outstanding request */
	@Override
	public boolean cancelRequest(boolean cleanup, int code) {
		// Stops engineJob, then returns true.
		try {
			if(engineJob != null)
				engineJob.stop();
		}
		catch (Exception e) {
			System.out.println(toString() + ", jobStop: " + e);
		}
		return true;
	}

	/**
	 * return collection setting attempt status
	 * 
	 * 
	 * @return Last setting attempt status
	 */
	public int getSettingError() {
		return settingError;
	}

	/**
	 * Returns the ACNET node name passed in when constructor invoked.
	 * 
	 * 
	 * @return ACNET node name
	 */
	public String getNodeName() {
		return acnetNodeName;
	}

	/**
	 * Returns the last exception caught while collecting.
	 * 
	 * 
	 * @return null if no exception caught
	 */
	public Exception getCollectionException() {
		return collectionException;
	}

	/**
	 * Returns the GPIB address passed in when constructor invoked.
	 * 
	 * 
	 * @return GPIB address
	 */
	public int getGPIBAddress() {
		return gpibAddress;
	}

	@Override
	public void objectCallback(Object object) {
		numObjectCallback++;
		System.out.println("in GpibDevice.objectCallback");
		// The argument must be a GpibDevice, or the cast throws ClassCastException. Only its
		// replyString is copied into this instance.
		if(object != null)
			replyString = ((GpibDevice) object).replyString;
	}

	/**
	 * sends a *IDN? command to the device
	 * 
	 * 
	 */
	public void doIDN() {
		numDoIDN++;
		if(classBugs)
			System.out.println("In GpibDevice.doIDN()");
		// send the command
		String command = "*IDN?";
		// sendCommand blocks until the write job completes, so the reply is read only after the
		// whole command has gone out.
		sendCommand(command);
		// read the reply
		readReply();
		// replyString keeps its previous value, or null, if no reply has been stored.
		System.out.println("response to \"" + command + "\" = " + replyString);
	}

	private void sendCommand(String command) {
		numSendCommand++;
		if(classBugs)
			System.out.println("In GpibDevice.sendCommand(String)");

		// create the command
		byte[] data = new String(command + new String(PMT)).getBytes();
		if(classBugs) {
			System.out.println("raw bytes for command \"" + command +  "\"");
			for(int i = 0; i < data.length; ++i) {
				System.out.println("\tbyte[" + i + "] = 0x" + Integer.toHexString(data[i]));
			}
		}

		// The length argument is data.length, so the terminator is written along with the command.
		AcceleratorDevice gpibDevice = new AcceleratorDevice(deviceIndex, 13, data.length, 0, new SettingHolder(data));
		AcceleratorDisposition dsd = new AcceleratorDisposition();
		dsd.enableSettings(true);

		AcceleratorDevicesItem usad = new AcceleratorDevicesItem();
		usad.addDevice(gpibDevice);
		usad.unscaleSettings(false);
		OnceImmediateEvent e = new OnceImmediateEvent();
		// This switches on debugging for every UserSettingSource in the JVM, whatever classBugs is
		// set to.
		UserSettingSource.setClassBugs(true);
		DaqJob writeJob = new DaqJob(new UserSettingSource(), dsd, usad, e, DaqUser.get(), new DaqJobControl());

		try {
			System.out.println("Starting GpibDevice write job...");
			writeJob.start();
			System.out.println("waiting for completion...");
			// Blocks the calling thread. A failure here is counted but, unlike in readReply, not
			// stored in collectionException.
			writeJob.waitForCompletion();
			System.out.println("GpibDevice write job over");
		}
		catch (Exception jse) {
			numException++;
			System.out.println("write job caught: " + jse);
		}
	}

	private void readReply() {
		numReadReply++;
		if(classBugs)
			System.out.println("In GpibDevice.readReply");
		try {
			/* if have client job finish it */
			if(clientJob != null)
				clientJob.stop();
			/* Once job control object */
			DaqJobControl control = new DaqJobControl(null, null, null, true);
			clientJob = new DaqJob(new AcceleratorSource(), new MonitorChangeDisposition(), this, new OnceImmediateEvent(),
				DaqUser.get(), control);
			clientJob.start();
			clientJob.waitForCompletion();
		}
		catch (Exception e) {
			numException++;
			collectionException = e;
			System.out.println(toString() + ", jobStart: " + e);
			e.printStackTrace();
			objectCallback(null);
		}
	}

	/**
	 * static method to report statistics from all objects instantiated in JVM
	 * 
	 * 
	 * @return String statistics
	 */
	public static String reportStatistics() {
		numReportStatistics++;
		// The counters are static and shared by every instance in the JVM. Counters that are zero
		// are left out of the report, and lines end in CRLF.
		StringBuffer statistics = new StringBuffer();
		statistics.append("\r\nGPIBDevice statistics:");
		if(numCallback != 0)
			statistics.append("\r\n\tnumCallback: " + numCallback);
		if(numDoIDN != 0)
			statistics.append("\r\n\tnumDoIDN: " + numDoIDN);
		if(numEmc != 0)
			statistics.append("\r\n\tnumEmc: " + numEmc);
		if(numException != 0)
			statistics.append("\r\n\tnumException: " + numException);
		if(numGPIBDevice != 0)
			statistics.append("\r\n\tnumGPIBDevice: " + numGPIBDevice);
		if(numGPIBDeviceDisposition != 0)
			statistics.append("\r\n\tnumGPIBDeviceDisposition: " + numGPIBDeviceDisposition);
		if(numObjectCallback != 0)
			statistics.append("\r\n\tnumObjectCallback: " + numObjectCallback);
		if(numProcessRequest != 0)
			statistics.append("\r\n\tnumProcessRequest: " + numProcessRequest);
		if(numReadReply != 0)
			statistics.append("\r\n\tnumReadReply: " + numReadReply);
		if(numSendCommand != 0)
			statistics.append("\r\n\tnumSendCommand: " + numSendCommand);
		if(numSettingComplete != 0)
			statistics.append("\r\n\tnumSettingComplete: " + numSettingComplete);
		if(numReceiveData != 0)
			statistics.append("\r\n\tnumReceiveData: " + numReceiveData);

		if(lastClearedStatistics != null)
			statistics.append("\r\n\tlastClearedStatistics: " + lastClearedStatistics);
		if(numReportStatistics != 0)
			statistics.append("\r\n\tnumReportStatistics: " + numReportStatistics);
		statistics.append("\r\n");

		return statistics.toString();
	}

	/**
	 * static method to clear statistics.
	 * 
	 * 
	 */
	public static void clearStatistics() {
		// numReportStatistics is not reset, so it counts from class load rather than from the last
		// clear.
		lastClearedStatistics = new Date();
		numCallback = 0;
		numDoIDN = 0;
		numEmc = 0;
		numException = 0;
		numGPIBDevice = 0;
		numGPIBDeviceDisposition = 0;
		numObjectCallback = 0;
		numProcessRequest = 0;
		numReadReply = 0;
		numSendCommand = 0;
		numSettingComplete = 0;
		numReceiveData = 0;
	}

	/**
	 * Builds an EMC (external message id) for this device and looks up its device index.
	 */
	class Emc {

		// CREATE TYPE fnal.emc AS (
		// node byte,
		// flags byte,
		// trunk byte,
		// crate byte,
		// slot byte,
		// protocol byte,
		// uid byte,
		// mid byte
		// );

		static final int EMC_LENGTH = 8; // see create type above
		/**
		 * This flag is set in byte 1 whatever the trunk value is.
		 */
		static final byte NONZERO_TRUNK_MASK = (byte) 0x40;
		static final byte ANALOG_ALARM_MASK = (byte) 0x02;

		static final byte GPIB_CLASS = (byte) 0x14;
		static final byte GPIB_UID = (byte) 0x14;

		byte[] emcArray = new byte[EMC_LENGTH];
		String hexString = null;
		int deviceIndex = 0;

		/**
		 * Builds the EMC array from node, trunk and GPIB address and queries the db for the
		 * device index it maps to.
		 * 
		 * 
		 * @param node ACNET node number
		 * @param trunk ACNET trunk
		 * @param gpibAddress GPIB address
		 */
		public Emc(int node, int trunk, int gpibAddress) {
			numEmc++;
			// byteValue keeps only the low 8 bits. For example, address 0x41 stays 0x41, and 0x141
			// also becomes 0x41.
			emcArray[0] = new Integer(node).byteValue();
			emcArray[1] = NONZERO_TRUNK_MASK;
			emcArray[2] = new Integer(trunk).byteValue();
			emcArray[3] = 2; // crate
			emcArray[4] = new Integer(gpibAddress).byteValue();
			emcArray[5] = GPIB_CLASS;
			emcArray[6] = GPIB_UID;
			emcArray[7] = 0;

			// convert to a psql hex string
			StringBuilder sb = new StringBuilder("E'\\\\x");
			Formatter formatter = new Formatter(sb);
			// The loop bound of 8 must match EMC_LENGTH. %02x prints a negative byte as its
			// unsigned value, e.g. (byte)0xC8 gives "c8", so the result is always 16 hex digits.
			for(int i = 0; i < 8; i++)
				formatter.format("%02x", emcArray[i]);
			hexString = sb.toString();

			// complete the psql hex string
			hexString = hexString + "'::bytea";
			if(classBugs)
				System.out.println("emc hex string = " + hexString);

			// Only hex digits produced from the bytes are joined into this query.
			String query = "select di from accdb.emc where emc = " + hexString;

			try {
				CachedResultSet k = DbServer.getDbServer("adbs").executeQuery(query);
				// If this lookup fails, deviceIndex stays 0 and the outer constructor then looks
				// up the name for di 0.
				deviceIndex = ((Integer) k.get(0, "di")).intValue();
				if(classBugs)
					System.out.println("di # = " + deviceIndex);
			}
			catch (SQLException se) {
				numException++;
				// This is the enclosing GpibDevice's field, because Emc is an inner class.
				collectionException = se;
				System.out.println(query + " " + this + " " + se);
			}
		}

		/**
		 * returns the db hex string that this object generated
		 * 
		 * 
		 * @return db hex string
		 */
		public String getHexString() {
			return hexString;
		}

		/**
		 * returns the db device index that this EMC array maps to
		 * 
		 * 
		 * @return device index
		 */
		public int getDeviceIndex() {
			return deviceIndex;
		}

	}

	@Override
	public void settingComplete(WhatDaq whatDAQ, int errorCode, int ds, Date timestamp, CollectionContext context) {
		numSettingComplete++;
		// The ds argument is stored here, not errorCode.
		settingError = ds;
		if(classBugs)
			System.out.println(toString() + ", settingComplete: " + Integer.toHexString(ds & 0xffff));
	}

	// ******************* inner class ********************************

	class GpibDeviceDisposition extends MonitorChangeDisposition implements ReceiveData {

		private static final long serialVersionUID = 8582363721431169222L;
		GpibDevice gpibDevice;
		boolean innerBugs;

		/**
		 * Disposition that extracts the reply string and calls back with the device.
		 * 
		 * 
		 * @param device
		 *            The device passed to the callback
		 * 
		 * @param bugs
		 *            True to enable debugging output
		 * 
		 */
		public GpibDeviceDisposition(GpibDevice device, boolean bugs) {
			super(true);
			++numGPIBDeviceDisposition;
			gpibDevice = device;
			innerBugs = bugs;
		}

		@Override
		public void receiveData(WhatDaq whatDAQ, int devidx, int status, int timestamp, 
			byte[] rawData, Date date, CollectionContext context, boolean firstUpdate) {
			numReceiveData++;
			System.out.println("GpibDeviceDisposition, receiveData " + whatDAQ);
			if(status != 0)
				System.out.println("error = 0x" + Integer.toHexString(status));
			System.out.println("data length = " + rawData.length);
			System.out.print("raw data = ");
			for(int i = 0; i < rawData.length; ++i) {
				System.out.print(" 0x" + Integer.toHexString(rawData[i] & 0xff));
			}
			System.out.println();

			// reply text starts after two leading bytes and ends at the GPIB terminator
			replyString = new String(rawData);
			// The reply text runs from byte 2 up to the first line feed. For example, bytes {x, y,
			// 'O', 'K', 0x0A} give "OK". If there is no line feed, or the line feed is at index 0
			// or 1, substring throws StringIndexOutOfBoundsException.
			replyString = replyString.substring(2, replyString.indexOf(GPIB_TERMINATOR));
			System.out.println("reply string = " + replyString);
			super.completionCheck(0);
		}

		@Override
		public void receiveDataComplete() {
			if(innerBugs)
				System.out.println("GpibDevceItem receiveDataComplete");
			// The client callback runs before the scheduler is told the disposition is complete.
			objectCallback();
			objectScheduler.dispositionComplete();
		}

		public void objectCallback() {
			numCallback++;
			try {
				if(callback != null)
					callback.objectCallbackRMI(gpibDevice /* must be serializable class */);
				else if(innerBugs)
					System.out.println("ObjectCallbackDisposition: object = '" + gpibDevice + "'");
			}
			catch (Exception le) {
				numException++;
				System.out.println("GpibDeviceItem rmi callback " + le);
			}
		}
	}

	@Override
	public void jobCompleting(DaqJob job, int reason) {
		if(classBugs)
			System.out.println("in jobCompleting...");
	}

	/**
	 * static accessor
	 * 
	 * 
	 * @return true if class debugging is on
	 */
	public static boolean isClassBugs() {
		return classBugs;
	}

	/**
	 * static mutator
	 * 
	 * 
	 * @param classBugs true to enable class debugging
	 */
	public static void setClassBugs(boolean classBugs) {
		GpibDevice.classBugs = classBugs;
	}

	/**
	 * Test entry: sends *IDN? to a fixed GPIB device and prints the reply.
	 * 
	 * @param args optional engine name
	 */
	public static void main(String[] args) {
		setClassBugs(true);

		// With more than one argument, the usage line is printed and the program exits with status
		// 0.
		if(args.length > 1) {
			System.out.println("Usage: java GpibDevice <engine name>");
			System.exit(0);
		}

		String engine = null;
		if(args.length == 1) {
			engine = args[0];
		}
		else {
			engine = "daq-engine.example";
		}
		System.out.println("Using engine = " + engine);

		String acnetNode = "MI60S2";
		int gpibAddress = 0x41;

		// The new DaqUser is created only for its side effect; the reference is not kept.
		new DaqUser(System.getProperty("user.name"), engine);

		// create the GpibDevice object and do *IDN? test
		GpibDevice testParent = new GpibDevice(acnetNode, gpibAddress);
		testParent.doIDN();

		System.out.println("Exiting GpibDevice");
		System.exit(0);
	}

}
