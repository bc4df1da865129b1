/*
 * Runs three kinds of data acquisition job for one device: a readout job, a dump job and a raw
 * setting job. startJob wraps a single device name in a DeviceNameArrayItem and sends its data
 * through a D80Disposition to either the bean or the Swing main window. The two dump methods build
 * one device per settings row, pick a data event from a rate label, and start the dump job. The
 * data source and job control are created once and shared by readout and dump jobs, while the raw
 * setting job builds its own. The frame is static and shared by every instance.
 */
package gov.velvetro.controls.applications.D80;

import gov.velvetro.controls.applications.D80.beans.D80MainWindow_Bean;
import gov.velvetro.controls.applications.D80.beans.Dump_Bean;
import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobCompletion;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.DelegatingCallbackDisposition;
import gov.velvetro.controls.daq.datasource.FermiDataDisposition;
import gov.velvetro.controls.daq.events.ClockEvent;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DefaultDataEvent;
import gov.velvetro.controls.daq.events.DeltaTimeEvent;
import gov.velvetro.controls.daq.events.OnceImmediateEvent;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.AcceleratorDevicesItem;
import gov.velvetro.controls.daq.items.DataItem;
import gov.velvetro.controls.daq.items.DeviceNameArrayItem;
import gov.velvetro.controls.daq.items.RawDataItem;
import gov.velvetro.controls.daq.items.fermidata.FermiData;
import gov.velvetro.controls.daq.items.fermidata.FermiDataListener;
import gov.velvetro.controls.daq.items.fermidata.SimpleData;

import javax.swing.JFrame;

public class D80WindowManager implements DaqJobCompletion {
	public D80WindowManager() {
	}

	public D80WindowManager(DaqUser daqUser) {
		this.daqUser = daqUser;
	}

	public D80WindowManager(DaqUser daqUser, JFrame mainFrame) {
		this.daqUser = daqUser;
		// mainFrame is static, so this replaces the frame seen by every instance and by getFrame.
		D80WindowManager.mainFrame = mainFrame;
	}

	public D80WindowManager(DaqUser daqUser, D80MainWindow_Bean mainWindow_Bean) {
		this.daqUser = daqUser;
		this.mainWindow_Bean = mainWindow_Bean;
	}

	public UnitDevice loadDevice(int di) {
		UnitDevice unitDevice = new UnitDevice(di);
		this.unitDevice = unitDevice;
		return unitDevice;
	}

	/**
	 * An invalid device is returned for the caller to check, but the previously loaded unitDevice
	 * is kept.
	 */
	public UnitDevice loadDevice(String deviceS) {
		UnitDevice unitDevice = new UnitDevice(deviceS);
		if (!unitDevice.isValid())
			return unitDevice;
		this.unitDevice = unitDevice;
		return unitDevice;
	}

	/**
	 * Passing null needs mainFrame to be set to a D80MainWindow, because the name is then read
	 * from its device text field.
	 */
	public void startJob(UnitDevice unitDevice) {
		D80MainWindow D80MW = null;
		if (mainFrame != null)
			D80MW = (D80MainWindow) mainFrame;
		String deviceName;
		if (unitDevice == null)
			deviceName = D80MW.divNameTf.getText();
		else
			deviceName = unitDevice.getDeviceName();
		try {
			if (daqUser == null) {
				daqUser = new DaqUser("d80user", D80MainWindow.SERVER_ENGINE);
			}

			boolean sar = true;
			boolean status = true;
			boolean primary = true;
			boolean common = true;
			boolean extra = true;
			boolean time = true;
			String description[] = new String[1];
			description[0] = deviceName;
			DeviceNameArrayItem item = new DeviceNameArrayItem(description, sar, status, primary, common, extra, time);

			// gather some of the needed objects together to create a new
			// DaqJob
			// Create and Callback instance which receives the data from the
			// DaqJob

			if (mainWindow_Bean != null)
				disposition = new DelegatingCallbackDisposition(new D80Disposition(mainWindow_Bean));
			else
				disposition = new DelegatingCallbackDisposition(new D80Disposition(D80MW));

			// The source and job control are created once and shared by the readout and dump
			// jobs. The readout job always uses a new default event.
			dataEvent = new DefaultDataEvent();
			// Created lazily and kept, so the readout and dump jobs reuse one source and one job
			// control.
			if (dataSource == null)
				dataSource = new AcceleratorSource();
			if (jcl == null)
				jcl = new DaqJobControl(null, null, null, true);
			// create a new DaqJob
			stopJob();
			// The stopJob call just above also ends any dump and raw setting job, so starting a
			// readout replaces all three before daqJob is reassigned.
			daqJob = new DaqJob(dataSource, disposition, item, dataEvent, daqUser, jcl);
			// start the job
			daqJob.start();

		} catch (Exception e) {
			// Failures are only printed, and the caller gets no signal that the job did not start.
			e.printStackTrace();
		}
	}

	/**
	 * Each reference is cleared after its stop, so a second call does nothing.
	 */
	public void stopJob() {
		try {
			if (daqJob != null) {
				daqJob.stop();
				daqJob = null;
			}
			if (dumpJob != null) {
				dumpJob.stop();
				dumpJob = null;
			}
			stopRawSettingJob();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void stopDump() {
		try {
			if (dumpJob != null) {
				dumpJob.stop();
				dumpJob = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * globalSettingString[0] holds the event label and [2] the data type. Each row of
	 * maxMinSettingObject is {name, max text, min text}. The job runs only while the dialog is
	 * shown.
	 */
	public void startDump(String[] globalSettingString, Object[][] maxMinSettingObject, int mode) {
		try {
			if (daqUser == null)
				daqUser = new DaqUser("d80user", D80MainWindow.SERVER_ENGINE);

			DataItem item = null;
			DataSource disposition = null;
			DumpDialog dd = null;

			dd = new DumpDialog(maxMinSettingObject, mode, globalSettingString);

			// The AcceleratorDevicesItem branch is taken only for "Scaled Data" together with mode
			// 4. Every other combination reads raw data.
			if (!globalSettingString[2].equalsIgnoreCase("Scaled Data") || mode != 4) {
				item = new RawDataItem();
				// add the devices to the item
				for (int i = 0; i < maxMinSettingObject.length; i++) {
					int maxInt = Integer.parseInt((String) maxMinSettingObject[i][1]);
					int minInt = Integer.parseInt((String) maxMinSettingObject[i][2]);
					if ((mode == 1 ||
							mode == 5) &&
							globalSettingString[2].equalsIgnoreCase("Scaled Data"))
					{
						// align the range to multiples of 20
						maxInt = DeviceToolManager.roundToCeilInt(maxInt /
								20.0) *
								20;
						// Integer division truncates toward zero, so 37 becomes 20 and -37 becomes
						// -20. The aligned values are written back into the caller's array.
						minInt = minInt / 20 * 20;
						maxMinSettingObject[i][1] = String.valueOf(maxInt);
						maxMinSettingObject[i][2] = String.valueOf(minInt);
					}
					AcceleratorDevice device = new AcceleratorDevice(
							(String) maxMinSettingObject[i][0], mode, maxInt, minInt);
					((RawDataItem) item).addDevice(device);
				}

				// The raw item supplies its own disposition, and the dialog is attached to it as
				// the receiver.
				disposition = ((RawDataItem) item).disposition;

				((RawDataItem) item).setDispositionInterface(dd);

			} else {
				item = new AcceleratorDevicesItem();
				disposition = new DelegatingCallbackDisposition(new DumpDisposition(dd));
				
				// add the devices to the item
				for (int i = 0; i < maxMinSettingObject.length; i++) {
					AcceleratorDevice device = new AcceleratorDevice(
							(String) maxMinSettingObject[i][0], mode,
							Integer.parseInt((String) maxMinSettingObject[i][1]), Integer.parseInt((String) maxMinSettingObject[i][2]));
					((AcceleratorDevicesItem) item).addDevice(device);
				}
			
			}

			if (globalSettingString[0].equalsIgnoreCase("DBDFLT"))
				dataEvent = new DefaultDataEvent();
			else if (globalSettingString[0].endsWith("Hz")) {
				// The label needs a space before "Hz". For example, "10 Hz" parses to 10 and gives
				// a 100 ms interval, while "0 Hz" throws on the division and is only printed.
				int callBackRate = Integer.parseInt(globalSettingString[0].substring(0,
						globalSettingString[0].indexOf(" Hz")));
				dataEvent = new DeltaTimeEvent(1000 / callBackRate, true);
			} else if (globalSettingString[0].equalsIgnoreCase("1_SHOT")) {
				dataEvent = new OnceImmediateEvent();
			} else if (globalSettingString[0].equalsIgnoreCase("NOSHOT")) {
				dataEvent = new DefaultDataEvent();
			} else if (globalSettingString[0].startsWith("EVT"))
				dataEvent = new ClockEvent(Integer.parseInt(globalSettingString[0].substring(3).trim(), 16));
			else
				dataEvent = new DefaultDataEvent();

			if (dataSource == null)
				dataSource = new AcceleratorSource();
			if (jcl == null)
				jcl = new DaqJobControl(null, null, null, true);

			dumpJob = new DaqJob(dataSource, disposition, item, dataEvent, daqUser, jcl);
			dumpJob.start();
			// showDialog gets the shared static frame. Once it returns, stopDump stops the job and
			// clears dumpJob.
			dd.showDialog(mainFrame);
			stopDump();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Does the same work as startDump with other indices: [1] is the event label, [3] the data
	 * type, and row columns 0, 4 and 5 are name, max and min. Data goes to the Dump_Bean, and the
	 * method returns at once with the job still running until stopDump or stopJob.
	 */
	public void startDump_html(String[] globalSettingString, String[][] maxMinSettingObject, int mode, Dump_Bean dm) {

		try {
			if (daqUser == null)
				daqUser = new DaqUser("d80user", D80MainWindow.SERVER_ENGINE);

			DataItem item = null;
			DataSource disposition = null;

			if (!globalSettingString[3].equalsIgnoreCase("scaled") || mode != 4) {
				item = new RawDataItem();
				// add the devices to the item
				for (int i = 0; i < maxMinSettingObject.length; i++) {
					int maxInt = Integer.parseInt(maxMinSettingObject[i][4]);
					int minInt = Integer.parseInt(maxMinSettingObject[i][5]);
					// The same alignment to 20 applies here. The rounded values go back into
					// columns 4 and 5 of the caller's array.
					if ((mode == 1 || mode == 5)
							&& globalSettingString[3].equalsIgnoreCase("scaled")) {
						// align the range to multiples of 20
						maxInt = DeviceToolManager
								.roundToCeilInt(maxInt / 20.0)
								* 20;
						minInt = minInt / 20 * 20;
						maxMinSettingObject[i][4] = String.valueOf(maxInt);
						maxMinSettingObject[i][5] = String.valueOf(minInt);
					}
					AcceleratorDevice device = new AcceleratorDevice(maxMinSettingObject[i][0], mode, maxInt, minInt);
					((RawDataItem) item).addDevice(device);
				}
				disposition = ((RawDataItem) item).disposition;
				((RawDataItem) item).setDispositionInterface(dm);
			} else {
				item = new AcceleratorDevicesItem();
				disposition = new DelegatingCallbackDisposition(new DumpDisposition(dm));
				// add the devices to the item
				for (int i = 0; i < maxMinSettingObject.length; i++) {
					AcceleratorDevice device = new AcceleratorDevice(maxMinSettingObject[i][0], mode, Integer
							.parseInt(maxMinSettingObject[i][4]), Integer.parseInt(maxMinSettingObject[i][5]));
					((AcceleratorDevicesItem) item).addDevice(device);
				}
			}

			// These labels parallel DBDFLT, 1_SHOT and NOSHOT in startDump. "No Shot" and any
			// unknown label both fall back to the default event.
			if (globalSettingString[1].equalsIgnoreCase("DB Default"))
				dataEvent = new DefaultDataEvent();
			else if (globalSettingString[1].endsWith("Hz")) {
				int callBackRate = Integer.parseInt(globalSettingString[1].substring(0, globalSettingString[1]
						.indexOf(" Hz")));
				dataEvent = new DeltaTimeEvent(1000 / callBackRate, true);
			} else if (globalSettingString[1].equalsIgnoreCase("One Shot")) {
				dataEvent = new OnceImmediateEvent();
			} else if (globalSettingString[1].equalsIgnoreCase("No Shot")) {
				dataEvent = new DefaultDataEvent();
			} else if (globalSettingString[1].startsWith("EVT"))
				dataEvent = new ClockEvent(Integer.parseInt(globalSettingString[1].substring(3).trim(), 16));
			else
				dataEvent = new DefaultDataEvent();

			if (dataSource == null)
				dataSource = new AcceleratorSource();
			if (jcl == null)
				jcl = new DaqJobControl(null, null, null, true);

			// The previous dump is stopped first, because this method does not block the way
			// startDump does.
			stopDump();
			dumpJob = new DaqJob(dataSource, disposition, item, dataEvent, daqUser, jcl);
			dumpJob.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void jobCompleted(DaqJob aDaqJob, int aReason) {
		// The counter is static, so it totals completions across all instances.
		numJobStopped++;
		System.out.println("DaqJob Stopped !" + numJobStopped);
	}

	public static JFrame getFrame() {
		return mainFrame;
	}

	/**
	 * Needs unitDevice from loadDevice. daqUser is passed as it stands, since only startJob and
	 * the dump methods create it. This job gets its own source and control, not the shared ones.
	 */
	public void startRawSettingJob() {

		stopRawSettingJob();

		AcceleratorDevicesItem rawSettingItem = new AcceleratorDevicesItem();
		// add the devices to the item
		AcceleratorDevice device = new AcceleratorDevice(unitDevice.getDeviceName(), 13,
				0, 0);
		rawSettingItem.addDevice(device);

		AcceleratorSource rawSettingSource = new AcceleratorSource();

		FermiDataDisposition rawSettingDispo = new FermiDataDisposition();

		rawSettingDispo.addFermiDataListener(new Listener());

		DefaultDataEvent rawSettingEvent = new DefaultDataEvent();

		DaqJobControl rawJobControl = new DaqJobControl();

		rawSettingJob = new DaqJob(rawSettingSource, rawSettingDispo, rawSettingItem, rawSettingEvent, daqUser,
				rawJobControl);

		try {
			rawSettingJob.start();
			// Blocks until the job reports setup, so the listener is attached before this returns.
			rawSettingJob.waitForSetup();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	public void stopRawSettingJob() {
		try {
			if (rawSettingJob != null) {
				rawSettingJob.stop();
				// The job's references are cleared after stopping it, before the field is
				// released.
				rawSettingJob.clearReferences();
				rawSettingJob = null;
				pt("rawSettingJob stoped...");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	class Listener implements FermiDataListener {
		/**
		 * Turns a byte[] reading into hex with the last byte first. For bytes {0x01, 0xAB}, 0x01
		 * gives "1", padded to "01". 0xAB is negative, so toHexString gives "FFFFFFAB" and the
		 * last two digits "AB" are kept, giving "AB01".
		 */
		public void receiveFermiData(Object source, FermiData fermiData) {

			if (fermiData instanceof SimpleData) {
				try {
					Object SimDatObj = ((SimpleData) fermiData).getData();

					if (SimDatObj instanceof byte[]) {
						byte newByteArray[] = (byte[]) SimDatObj;

						// build the hex string with the last byte first
						String padString = "00";
						String returnStr = "";

						returnStr = "";
						String tmpStr = "";
						for (int i = 0; i < newByteArray.length; i++) {
							tmpStr = Integer.toHexString(newByteArray[i]).toUpperCase().trim();

							if (tmpStr.length() < 2)
								returnStr = padString.substring(tmpStr.length()) + tmpStr + returnStr;
							else if (tmpStr.length() == 2)
								returnStr = tmpStr + returnStr;
							else if (tmpStr.length() > 2)
								returnStr = tmpStr.substring(tmpStr.length() - 2) + returnStr;
						}
						// Both displays are updated when both a frame and a bean are set.
						if (mainFrame != null)
							((D80MainWindow) mainFrame).settingPane.rawReadingTf.setText(returnStr);
						if (mainWindow_Bean != null)
							mainWindow_Bean.setBean.setRawReading(returnStr);
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}
	}

	/**
	 * Prints only while the static classBugs switch is on.
	 */
	public static void pt(String console) {
		if (classBugs)
			System.out.println(console);
	}

	private static int numJobStopped = 0;

	private transient DaqUser daqUser = null;
	private transient DataEvent dataEvent = null;
	private transient DataSource dataSource = null;
	private DaqJob daqJob = null;
	private DaqJob dumpJob = null;
	private DaqJob rawSettingJob = null;
	private transient DaqJobControl jcl = null;
	/**
	 * Set only by startJob. The dump methods use a local disposition instead.
	 */
	private DelegatingCallbackDisposition disposition = null;

	private static transient JFrame mainFrame;
	private transient UnitDevice unitDevice;
	private transient D80MainWindow_Bean mainWindow_Bean;

	/**
	 * Turns pt console output on for all instances.
	 */
	public static boolean classBugs = false;
}
