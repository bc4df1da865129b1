/*
 * Reads or sets one device and acts as its own data callback. reading and setting keep the last
 * value in val and its error code in status. The completion, alarm and status callbacks only print
 * a line, and ping does nothing.
 */
package gov.velvetro.controls.applications.sdaedit;

import gov.velvetro.controls.daq.callback.GenericCallback;
import gov.velvetro.controls.daq.context.CollectionContext;
import gov.velvetro.controls.daq.items.AcceleratorDevice;
import gov.velvetro.controls.daq.items.WhatDaq;

import java.io.Serializable;
import java.util.Date;

public class TempDevice extends AcceleratorDevice implements Serializable, GenericCallback {
	private static final long serialVersionUID = 1L;
	/**
	 * val stays null and status stays -1 until a reading or setting that is not skipped arrives.
	 */
	public Double val = null;
	public int status = -1;
	
	TempDevice(String name, byte rs) {
		super(name, rs, 0, 0);
	}

	TempDevice(String name) {
		this(name, (byte)12);
	}
	
	TempDevice() {
		this("M:OUTTMP", (byte)12);
	}

	@Override
	public void reading(WhatDaq device, int element,
			int error, Date timestamp, CollectionContext context, double reading) {
		// Error -5104 is dropped and leaves val and status unchanged; any other error still stores
		// the reading, and it also prints the device and its default length.
		if ((error != 0) && (error == -5104))
			return;
		val = new Double(reading);
		status = error;
		if (error != 0)
			System.out.println(device+" "+device.getDefaultLength());
	}

	@Override
	public void setting(WhatDaq device, int element,
			int error, Date timestamp, CollectionContext context, double setting) {
		// Same filter as reading: -5104 is dropped, and other errors store the setting value with
		// its code.
		if ((error != 0) && (error == -5104))
			return;
		val = new Double(setting);
		status = error;
	}

	@Override
	public void settingComplete(WhatDaq device, int element,
			int error, Date timestamp, CollectionContext context) {
		if ((error != 0) && (error == -5104))
			return;
		// The error code is printed in hexadecimal.
		System.out.println("AcceleratorDeviceWithCallback.settingComplete " + device.getDeviceName() + ", err = 0x" + Integer.toHexString(error));

	}

	@Override
	public void analogAlarm(WhatDaq device, int element,
			int error, Date timestamp, CollectionContext context, Object aa) {
		System.out.println("AcceleratorDeviceWithCallback analogAlarm " + device.getDeviceName());

	}

	@Override
	public void digitalAlarm(WhatDaq device, int element,
			int error, Date timestamp, CollectionContext context, Object da) {
		System.out.println("AcceleratorDeviceWithCallback digitalAlarm " + device.getDeviceName());

	}

	@Override
	public void digitalStatus(WhatDaq device, int element,
			int error, Date timestamp, CollectionContext context, Object ds) {
		System.out.println("AcceleratorDeviceWithCallback digitalStatus " + device.getDeviceName());
	}

	@Override
	public void ping() {}
}
