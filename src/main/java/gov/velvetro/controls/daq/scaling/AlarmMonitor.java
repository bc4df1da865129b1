/*
 * Monitors one device and prints whatever its job delivers. begin builds a single-device request
 * and starts a job with this object as the disposition; end stops that job. The request asks for
 * reading and analog data when analogMonitor is set, and for status and digital data otherwise. On
 * zero status each callback prints a prefixed line with the device name, the value and the
 * timestamp. On any other status it prints the status masked to 16 bits in hex.
 */
package gov.velvetro.controls.daq.scaling;

import gov.velvetro.controls.daq.acquire.DaqJob;
import gov.velvetro.controls.daq.acquire.DaqJobControl;
import gov.velvetro.controls.daq.acquire.DaqUser;
import gov.velvetro.controls.daq.acquire.DaqWho;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.datasource.AcceleratorSource;
import gov.velvetro.controls.daq.datasource.DataSource;
import gov.velvetro.controls.daq.datasource.MonitorChangeDisposition;
import gov.velvetro.controls.daq.events.DataEvent;
import gov.velvetro.controls.daq.events.DefaultDataEvent;
import gov.velvetro.controls.daq.items.DeviceNameArrayItem;
import gov.velvetro.controls.daq.items.WhatDaq;

import java.io.Serializable;
import java.util.Date;

public class AlarmMonitor extends MonitorChangeDisposition implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Shared by all instances, created on the first begin and reused afterwards.
	 */
	static DaqUser daqUser = null;
	static String emptyUnits = "....";

	/**
	 * These fields are transient, so a deserialized monitor has no device name or job.
	 */
	transient String		deviceName;
	transient boolean		analogMonitor;
	transient DaqJob		job = null;

	public AlarmMonitor(String deviceName, boolean isAnalogMonitor) {
		this.deviceName = deviceName;
		analogMonitor = isAnalogMonitor;
	}

	public void begin() {

		if (daqUser == null) {
			daqUser = DaqWho.getEngineDaqUser("AlarmMonitor", "engine-node.example");
		}

		// Set up parameters and assemble the job request
		DataSource source = new AcceleratorSource();
		DataSource disposition = this;
		String[] deviceNames = {deviceName};
		boolean wantReading = false;
		boolean wantSetting = false;
		boolean wantStatus = false;
		boolean wantAnalog = false;
		boolean wantDigital = false;
		if (analogMonitor) {
			wantReading = true;
			wantAnalog = true;
		} else {
			wantStatus = true;
			wantDigital = true;
		}
		DeviceNameArrayItem item =
			new DeviceNameArrayItem(
				deviceNames, wantReading, wantSetting, wantStatus, wantAnalog, wantDigital, true);
		DataEvent event = new DefaultDataEvent();
		try {
			DaqJobControl jcl =
				new DaqJobControl(null, null, null, false);
			// If building or starting the job throws, only a message is printed; job keeps
			// whatever was assigned, and end still tries to stop it.
			job = new DaqJob(source, disposition, item, event, daqUser, jcl);
			job.start();
		} catch (Exception e) {
			System.out.println("AlarmMonitor, job exception " + e);
		}
	}

	public void end() {
		// Stop job
		try {
			if (job != null) {
				job.stop();
				// Clearing job makes a second end do nothing; if stop throws, job is left set.
				job = null;
			}
		} catch (Exception e) {
			System.out.println("AlarmMonitor, job stop exception " + e);
		}
	}

	@Override
	public void reading(
		WhatDaq	device,
		int		indexNumber,
		int		status,
		Date		timestamp,
		CollectionContext context,
		double	conversionValue) {
		if (status == 0) {
			System.out.println(
				"AlarmMonitor_Reading " +
					device.getNameString() + " " + conversionValue + " " +
					device.getUnitsString(emptyUnits) + " " +
					timestamp.getTime() + " " + timestamp);
		} else {
			System.out.println(
				"AlarmMonitor_Reading " + device.getNameString() +
					" Err_0X" + Integer.toHexString(status & 0xFFFF));
		}
	}

	@Override
	public void setting(
		WhatDaq	device,
		int		indexNumber,
		int		status,
		Date		timestamp,
		CollectionContext context,
		double	conversionValue) {
		if (status == 0) {
			System.out.println(
				"AlarmMonitor_Reading " +
					device.getNameString() + " " + conversionValue + " " +
					device.getUnitsString(emptyUnits) + " " +
					timestamp.getTime() + " " + timestamp);
		} else {
			System.out.println(
				"AlarmMonitor_Reading " + device.getNameString() +
					" Err_0X" + Integer.toHexString(status & 0xFFFF));
		}
	}

	@Override
	public void analogAlarm(
		WhatDaq	device,
		int		indexNumber,
		int		status,
		Date		timestamp,
		CollectionContext context,
		Object	analogAlarm) {
		if (status == 0) {
			System.out.println(
				"AlarmMonitor_AnalogAlarm " + device.getNameString() + " " + analogAlarm + " " + timestamp.getTime() + " " + timestamp);
		} else {
			System.out.println(
				"AlarmMonitor_AnalogAlarm " + device.getNameString() + " Err_0X" +
					Integer.toHexString(status & 0xFFFF));
			// On error the alarm object is also printed on its own line, which the other error
			// branches do not do.
			System.out.println(analogAlarm);
		}
	}

	@Override
	public void digitalAlarm(
		WhatDaq	device,
		int		indexNumber,
		int		status,
		Date		timestamp,
		CollectionContext context,
		Object	digitalAlarm) {
		if (status == 0) {
			System.out.println(
				"AlarmMonitor_DigitalAlarm " + device.getNameString() + " " + digitalAlarm + " " + timestamp.getTime() + " " + timestamp);
		} else {
			System.out.println(
				"AlarmMonitor_DigitalAlarm " + device.getNameString() + " Err_0X" + Integer.toHexString(status & 0xFFFF));
		}
	}

	@Override
	public void digitalStatus(
		WhatDaq	device,
		int		indexNumber,
		int		status,
		Date		timestamp,
		CollectionContext context,
		Object	digitalStatus) {
		if (status == 0) {
			System.out.println(
				"AlarmMonitor_DigitalStatus " + device.getNameString() + " " + digitalStatus + " " + timestamp.getTime() + " " + timestamp);
		} else {
			System.out.println(
				"AlarmMonitor_DigitalStatus " + device.getNameString() + " Err_0X" +
					Integer.toHexString(status & 0xFFFF));
		}
	}
}
